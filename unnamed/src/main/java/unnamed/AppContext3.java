/*
 * Builds the AWT search tab for a session-bound class that also registers as mouse, key, focus,
 * window, item, action and property-change listener. buildSearchTab turns three compact
 * description strings into parameter forms through buildForm, stacks them with a results label in
 * a one-column grid, hands that stack to buildRows with three tab entries, and arranges everything
 * in a GridBagLayout under a title button. It reads the public session and listener fields, so
 * callers must assign both before building the tab.
 */
package unnamed;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;

public class AppContext3 implements MouseMotionListener, MouseListener, ActionListener, WindowListener, ComponentCallback, FocusListener,
        KeyListener, ItemListener, ViewCallback, PropertyChangeListener {
  private static final String
    message2Key = "message2",
    MINIMIZE_ICON = "button_chat_minimize.gif",
    detachIcon = "button_chat_detach2.gif",
    CLOSE_ICON = "button_X_100.gif";

  private static final Color
    BORDER_COLOR;
  private static Font titleFont1;
  /**
   * Must be assigned before buildSearchTab runs, because that method passes it straight into the
   * TextLabel2 constructor.
   */
  public AppContext2 session;
  /**
   * Also read by buildSearchTab, which registers it on the results label, so it must be set before
   * that call too.
   */
  public ComponentStrip listener;

  private Component currentPanel;
  /**
   * Holds the results label built in buildSearchTab. That method also declares a local Container
   * with the same name, so inside it only this.filterPanel reaches this field.
   */
  private TextLabel2 filterPanel;
  private static final Color highlightColor;
  private long lastAddTime=-1;

  /**
   * Each call builds a fresh component tree and overwrites the filterPanel field with a new label,
   * so earlier references to the old label stop reflecting what the tab shows.
   */
  private final Container buildSearchTab() {
    Container tab = new Container();

    // Title button across the top of the tab, in an 18-point default font on the shared
    // highlightColor background.
    TabButton groupSearchButton1=new TabButton("Suche nach Online-Mitgliedern");
     groupSearchButton1.setFont(AppletUtils.getDefaultFont(true, false, 18));
groupSearchButton1.setBackground(highlightColor);
     groupSearchButton1.setFill(256, 172);
    // Each of the three forms pairs its description string with its own static layout array and
    // passes false as the last argument to buildForm.
    Container cSearchParameters1=buildForm("A :+e~B :+ ~C :+ ~D :+ ~E :+ ~F :+ ~G :+ ~H :+ ~I :+ ~J :+ ~K :+ ~L :+ ~\n~A :+ " +
                                          "~H-:h Grundeinstellungen~\n~A :+ ~B :L Alter:" +
                                          "~C ageFrom:F 18" +
                                          "~D :Lcbis" +
                                          "~E ageTo:F 35" +
                                          "~F :+ ~H :L Geschlecht:" +
                                          "~J gender:O egal|weibl.|männl.~\n" +
                                          "~A :+k~E :- ~F :+ " +
                                          "~J :- ~\n~A :+ " +
                                          "~K :L Du suchst jemanden zum...~\n" +
                                          "~B :+ ~F forTalk:CxReden" +
                                          "~I forFriendship:C Freundschaft knüpfen" +
                                          "~K forFlirt:C Flirten/Kennenlernen~\n" +
                                          "~B :+ ~F forMeet:C Rendezvous" +
                                          "~I forMarry:C Heiraten" +
                                          "~K forCS:C Abenteuer~\n" +
                                          "~A :+r~K :- ~\n" +
                                          "~A :+ ~B labelTags:L <html>Tags <span style=\"font-weight:normal\">[?]</span>:" +
                                          "~J tags:F (Begriffe durch Komma getrennt)" +
                                          "~K topTags:Lr<html><font color=blue><u>Beliebteste Tags</u></font></html>" +
                                          "~\n~A :+r~K :- ~\n~K :+l",formLayoutA,false);

    Container cAdvancedParameters1=buildForm("A :+ ~F-:h Erweiterte Einstellungen~\n~A :+e~B :+ ~C :+ ~D :+ ~E :+ ~F :+ ~G :+ ~" +
                          "\n~A :+ ~F showOnlyFoto:C Nur Mitglieder mit Foto anzeigen~" +
                          "\n~A :+f~C :- ~\n~A :+ ~F preferSingles:C Singles bevorzugen~\n~A :+f~C :- ~\n~A :+ ~B labelNear:l <html>Mitglieder in meiner Nähe <span style=\"font-weight:normal\">[?]</span>:~C nearMembers:O anzeigen|bevorzugt anzeigen|nicht anzeigen~F needPLZ:Lr<html><font color=red><u>Bitte PLZ angeben.</u></font></html>" +
                          "~\n~A :+f~C :- ~\n~A :+ ~B labelNew:l <html>Neue Mitglieder <span style=\"font-weight:normal\">[?]</span>:~C newMembers:O anzeigen|bevorzugt anzeigen|nicht anzeigen" +
                          "~\n~A :+f~C :- ~\n" +
                          "~A :+ ~B :l Sexuelle Ausrichtung:" +
                          "~C wantedSex:O hetero|$HOMO|bi~D :+ ~\n" +
                          "~A :+f~C :- ~\n~B :+t~\n",formLayoutB,false);
    Container finderParameters1=buildForm("A :+ ~D-:h Andere finden mich...~\n~A :+e~B :+ ~C :+ ~D :+ ~E :+ ~"+
                                          "\n~A :+ ~D foundIfStammi:C <html>wenn der Suchende schon länger bei ExampleChat ist <span style=\"font-weight:normal\">[?]</span>~\n" +
                                          "~A :+f~D :- ~\n" +
                                          "~A :+ ~D foundIfCrossMatch:C <html>wenn der Suchende auf meine Suchkriterien passt <span style=\"font-weight:normal\">[?]</span>~\n" +
                                          "~A :+f~D :- ~\n" +
                                          "~A :+ ~D foundIfSearching:C <html>nur wenn ich selbst die Suche benutze <span style=\"font-weight:normal\">[?]</span>~\n" +
                                          "~A :+f~D :- ~\n" +
                                          "~A :+ ~D foundNever:C niemals~\n~A :+f" +
                                          "~D :- ~\n" +
                                          "~A :+ ~D foundOften:C häufig~E :+ ~\n~A :+f~D :- ~\n~D :+t~\n" +
                                          "~B :+ ~C doSearch:B SUCHEN~\n",formLayoutC,false);

    // The listener is attached right after construction, before text is set, so it is already
    // registered when the initial message is applied.
    this.filterPanel=new TextLabel2(session,50,500,true,true,false);
    filterPanel.setListener(listener);
    filterPanel.setBackgroundColor(AppletUtils.parseHexColor("ffffff"));
    filterPanel.setBackgroundImage("fc827d.gif-", null,9);
    filterPanel.setPreferredDimensions(200, 180);
    filterPanel.setBorders(true,true,true,true);
    // Initial text is the no-results message, so the panel shows it until something replaces the
    // text.
    filterPanel.setText("\u00b03>JUSTIFY<\u00b0 #\u00b0W18\u00b0_Keine Ergebnisse_\u00b0-12K\u00b0 #Mit den aktuellen Suchein-\u00b0K\u00b0stellungen konnten _derzeit keine_ passenden Ergebnisse gefunden werden.# #\u00c4ndere deine Suchparameter oder versuche es sp\u00e4ter noch einmal.",true,false);

    Container searchPanel1,paramEditor1,filterContainer1;
    // Only the label itself is supplied to layoutBorder here; the other four slots are null.
    Container resultsPanel=layoutBorder(null,null,null,this.filterPanel,null);
    Container filterPanel=new Container();
    // GridLayout with 0 rows and 1 column gives any number of rows in a single column, each of
    // equal height, so the three children below share the height evenly.
    filterPanel.setLayout(new GridLayout(0,1));
    filterPanel.add(cSearchParameters1);
    filterPanel.add(cAdvancedParameters1);
    // The finder form and the results panel are combined into one cell, making them the third
    // equal-height row.
    filterPanel.add(layoutBorder(null,null,finderParameters1,null,resultsPanel));
    filterContainer1=buildLayout(filterPanel);

    // searchPanel1, filterContainer1 and sendNotification all name the same container; it is
    // passed to buildRows and later added to the tab directly.
    searchPanel1=filterContainer1;
    Container sendNotification=searchPanel1;

    paramEditor1=buildRows("12 searchTab:Suchergebnisse" +
"\nsearchFormTab:Anpassen" +
"\nfriendsTab:Freunde",sendNotification);

    // Grid trace: row 0 is a TabButton.create(1,8) component spanning 100 columns; row 1 splits
    // into a 1-column TabButton.create(6,1) and the 99-column title button (1 + 99 = 100); row 2
    // repeats the 100-wide component; row 3 holds the tab row from buildRows.
    GridBagConstraints gbc;
    gbc=new GridBagConstraints();
    tab.setLayout(new GridBagLayout());
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=0;
    gbc.gridy=0;
    gbc.gridwidth=100;
    tab.add(TabButton.create(1,8),gbc);
    gbc.gridy++;
    gbc.gridwidth=1;
    tab.add(TabButton.create(6,1),gbc);
    gbc.gridwidth=99;
    gbc.gridx++;
    tab.add(groupSearchButton1,gbc);
    gbc.gridx=0;
    gbc.gridwidth=100;
    gbc.gridy++;
    tab.add(TabButton.create(1,8),gbc);
    gbc.gridy++;
    tab.add(paramEditor1,gbc);
    gbc.gridy++;
    // Only this row gets weight 1 in both directions with BOTH fill, so it absorbs all extra space
    // when the tab grows; the weights are reset to 0 below so the closing row stays at its
    // preferred height.
    gbc.weightx=1;
    gbc.weighty=1;
    gbc.fill=GridBagConstraints.BOTH;
    gbc.gridx=0;
    gbc.gridwidth=100;
    tab.add(sendNotification,gbc);
    gbc.gridx=0;
    gbc.gridwidth=100;
    gbc.weightx=0;
    gbc.weighty=0;
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridy++;
    tab.add(TabButton.create(1,8),gbc);
    gbc.gridy++;
    return tab;

  }
  
  
  /**
   * One static layout array per form: formLayoutA goes with the search form, formLayoutB with the
   * advanced form and formLayoutC with the finder form in buildSearchTab.
   */
  private static final int[] formLayoutA;
  private static final int[]
    formLayoutB,
    formLayoutC;
}
