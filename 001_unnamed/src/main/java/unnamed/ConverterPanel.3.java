package unnamed;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JFrame;

/**
 * Builds the converter dialog as markup strings for a TextLabel2, and lays a blocking overlay plus
 * a centred text panel onto the SpriteCanvas.
 */
public class ConverterPanel  implements FramePrompt, WindowListener, ActionListener, PropertyChangeListener, AdjustmentListener {
	private static final String startArmImagePath = "pics/features/converter/startarm_engaged...alwayscopy.gif";
    private static final String PIPE_START_IMAGE = "pics/features/converter/pipe_start...alwayscopy.gif";
    private static final String panelBackgroundImage = "pics/features/converter/converter_panelsbg.jpg";
    private static final String middleGroupName = "middleGroup";
    private static final String tpMachineGroupName = "tpMachineGroup";
    private static final String PIPE2_BUTTON_IMAGE_KEY = "btnimgPipe2";
    private static final String pipe3ClickedName = "pipe3clicked";
    private static final Color OVERLAY_COLOR;
    private SpriteCanvas screen;
    private AppContext2 client;
    
    
    private JFrame frame;
    private ArrayList<ConfigNode> items2 = new ArrayList<ConfigNode>();
    private boolean active = true;
    private static final int[] stepValues;
    private Hashtable<String, Integer> counts = new Hashtable<String, Integer>();
    
    private final String buildFooterText() {
    	final StringBuilder blb = new StringBuilder();
        blb.append("°>{bgImageBox}.noImages.bgColor_W<°");
        blb.append("_°B");
        blb.append(15);
        blb.append(">");
        blb.append("CENTER<");
        blb.append(">_");
        blb.append("hAbbrechen"); //$NON-NLS-1$
        blb.append("|/doconvert buttoncancel");
        blb.append("<");
        blb.append("°_");
        return blb.toString();
    }
    
    private final String helpButtonMarkup(final String helplink) {
        final StringBuilder text14 = new StringBuilder();
        text14.append("°>{bgImageBox}.noImages.bgColor_W<°");
        text14.append("#°+9510");
        text14.append("°°");
        text14.append("18");
        text14.append("K°_");
        text14.append(helplink);
        text14.append("#°+9020+5000");
        text14.append(">");
        text14.append("RIGHT<");
        text14.append("°");
        text14.append("°");
        text14.append("15");
        text14.append("B");
        text14.append(">_");
        text14.append("hHilfe"); //$NON-NLS-1$
        text14.append("|/h converter");
        text14.append("<");
        text14.append("b°");
        return text14.toString();
    }
    
    /**
     * Status 0 offers both the feature and the money start, status 1 only the money start. Status
     * 2 sets active to true and any other value sets it to false. Those two cases build no markup
     * and return null, so callers must handle null.
     */
    private final String buildDialogMarkup(byte status) {
        String ret = null;
        if (status == 0) {
            final StringBuilder statusText = new StringBuilder();
            statusText.append("Möchstest du den Konverter mit deinem °");
            statusText.append("[170,0,0]");
            statusText.append("°");
            statusText.append("Konverter-Feature");
            statusText.append("°K°");
            statusText.append(" oder für#°");
            statusText.append("[170,0,0]");
            statusText.append("°");
            statusText.append("100 Diamantsplitter");
            statusText.append("°K°");
            statusText.append(" starten?");
            statusText.append("#°+9520°");
            final String gotoStation5 = "Mit SmileyFeature starten";
            statusText.append(buildSlotText(gotoStation5, "buttonfeature", 210));
            statusText.append("#°+9510°");
            final String btnText6 = "Mit Diamantsplitter starten";
            statusText.append(buildSlotText(btnText6, "buttonmoney", 210));
            statusText.append("#°+9530°");
            final String cancelbtn = "Schließen";
            statusText.append(buildSlotText(cancelbtn, "buttoncancel", 150));
            ret = statusText.toString();
        }
        else if (status == 1) {
            final StringBuilder statusText2 = new StringBuilder();
            statusText2.append("Möchstest du den Konverter für#°");
            statusText2.append("[170,0,0]");
            statusText2.append("°");
            statusText2.append("100 Diamantsplitter");
            statusText2.append("°K°");
            statusText2.append(" starten?");
            statusText2.append("#°+9520°");
            final String gotoStation6 = "Ja";
            statusText2.append(buildSlotText(gotoStation6, "buttonmoney", 210));
            statusText2.append("#°+9530°");
            final String cancelbtn2 = "Schließen";
            statusText2.append(buildSlotText(cancelbtn2, "buttoncancel", 150));
            ret = statusText2.toString();
        }
        else if (status == 2) {
            this.active = true;
        }
        else {
            this.active = false;
        }
        return ret;
    }
    
    /**
     * The action is always sent as "/doconvert <action>", so buttonmoney becomes "/doconvert
     * buttonmoney". Only the width varies; the height stays 30 and the colours stay fixed.
     */
    public static String buildSlotText(final String text, final String action, final int width) {
        final StringBuilder blb = new StringBuilder();
        blb.append("°b°_°>{button}");
        blb.append(text);
        blb.append("||call|/");
        blb.append("doconvert");
        blb.append(" ");
        blb.append(action);
        // The "heigth" key is written exactly as the markup reader receives it, so its spelling
        // must stay as is.
        blb.append("|width|");
        blb.append(width);
        blb.append("|heigth|");
        blb.append(30);
        blb.append("|color|");
        blb.append("70,190,70");
        blb.append("~");
        blb.append("70,190,70");
        blb.append("~");
        blb.append("0,120,0");
        blb.append("<");
        blb.append("°_");
        return blb.toString();
    }
    
    /**
     * Unlike buildSlotText, the call token goes out as given with no "/doconvert" prefix. The
     * width is fixed at 210.
     */
    public static String callButtonMarkup(final String text, final String callToken) {
        final StringBuilder blb = new StringBuilder();
        blb.append("°b°_°>{button}");
        blb.append(text);
        blb.append("||call|");
        blb.append(callToken);
        blb.append("|width|");
        blb.append(210);
        blb.append("|heigth|");
        blb.append(30);
        blb.append("|color|");
        blb.append("70,190,70");
        blb.append("~");
        blb.append("70,190,70");
        blb.append("~");
        blb.append("0,120,0");
        blb.append("<");
        blb.append("°_");
        return blb.toString();
    }
    
    /**
     * The overlay box and the text panel are found again by their names "colorboxOverlay" and
     * "tpOverlay". Renaming either one breaks refreshOverlays.
     */
    private final void buildOverlay(final String buttonText, final int mh) {
        final StringBuilder sb = new StringBuilder();
        sb.append("°16>{bgImageBox}.noImages.bgColor_W.bgCornerRadius_15<°");
        sb.append("°+0020+5020+9520");
        sb.append(">");
        sb.append("CENTER<");
        sb.append("K°_");
        sb.append(buttonText);
        final String markup = sb.toString();
        // full-screen box that only catches mouse input behind the dialog
        final ColorBox2 overlay = new ColorBox2(2004, "colorboxOverlay", ConverterPanel.OVERLAY_COLOR, 750, 600);
        overlay.setAnchor(Anchor2.TOP_LEFT);
        overlay.setPivot(Anchor2.TOP_LEFT);
        overlay.setDescription("Does nothing but block mouse");
        overlay.setScaleMode("all");
        overlay.setPosition(new Keyframe(0, 0));
        overlay.setSize(750, 600);
        this.screen.addSprite(overlay);
        final ZoomPanel buttonPanel = new ZoomPanel(2005, this.client, "tpOverlay", mh, 340, false, 10, 100, true);
        buttonPanel.setFitHeight(true);
        final TextLabel2 buttonTextLabel = buttonPanel.getView();
        buttonTextLabel.setText(markup);
        buttonTextLabel.setBackgroundColor(Color.white);
        buttonTextLabel.setFrame(this.frame);
        buttonPanel.setAnchor(Anchor2.CENTER);
        buttonPanel.setPivot(Anchor2.CENTER);
        buttonPanel.setScaleMode("all");
        buttonPanel.setPosition(new Keyframe(373, 285));
        this.screen.addSprite(buttonPanel);
    }
    
    /**
     * Removes the two sprites that buildOverlay adds, looked up by the same names, so a new
     * overlay does not stack on top of an old one.
     */
    private final void refreshOverlays() {
        this.screen.remove2((ZoomPanel)this.screen.getSprite("tpOverlay"));
        this.screen.remove2((ColorBox2)this.screen.getSprite("colorboxOverlay"));
    }
    
    /**
     * Appends to items2 without clearing it, so calling this twice lists each entry twice. If the
     * list is missing, the exception is swallowed and items2 stays as it was.
     */
    private final void addItem(final ConfigNode args) {
        try {
            for (final Object listEntry : args.getList("SF_CONVERTIBLE_LIST")) {
                this.items2.add((ConfigNode) listEntry);
            }
        }
        catch (StateRuntimeException4 ex) {}
    }
    
    /**
     * Returns null when the type child or its NAME is missing. The caller's StringBuilder then
     * prints the text "null".
     */
    private final String getConvertibleName(final ConfigNode convertibleNode) {
        try {
            return convertibleNode.getChild("SF_CONVERTIBLE_TYPE").getString("NAME");
        }
        catch (StateRuntimeException4 ex) {
            return null;
        }
    }
    
    /**
     * The selected index is drawn highlighted and gets no click action. Every other row sends
     * "doconvert category:<i>", for example "doconvert category:2". A selected value outside
     * 0..size-1 leaves every row clickable.
     */
    private final String buildCategoryText(final int selected) {
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append("°>{bgImageBox}.noImages.bgColor_W.bgBorderColor_191,191,191<°");
            sb.append("°");
            sb.append("13");
            sb.append("W>{linkhovercolor}<K°_");
            for (int i = 0; i < this.items2.size(); ++i) {
                final ConfigNode convertibleNode = this.items2.get(i);
                final String convertibleName = this.getConvertibleName(convertibleNode);
                if (i == selected) {
                    sb.append("#°W>{imageboxstart}.noImages.bgColor_65,172,32.mh_-1");
                }
                else {
                    sb.append("#°K>{imageboxstart}.noImages.hover.bgColorH_65,172,32.mh_-1.click__p/");
                    sb.append("doconvert");
                    sb.append(" category:");
                    sb.append(i);
                }
                sb.append("<°#°+9503°");
                sb.append(convertibleName);
                sb.append("#°+9503°°>{imageboxend}<°");
            }
            sb.append("#°+9010°");
            return sb.toString();
        }
        catch (StateRuntimeException4 ex) {
            return null;
        }
    }
    
    /**
     * The key is the type joined directly with min, so type "x" and min 5 look up "x5". A missing
     * key counts as 0.
     */
    private final int getCountFor(final String type, final int min) {
        final Integer ret = this.counts.get(new StringBuilder().append(type).append(min).toString());
        return (ret == null) ? 0 : ret;
    }
    
    /**
     * A count of 0 switches the entry to the "A" style instead of "K". One choose command is added
     * for each step value that the count reaches, in stepValues order. For example, with steps 1,
     * 10 and 100 and a count of 12, the commands for 1 and 10 are added.
     */
    private static void appendEntryMarkup(final StringBuilder sb, final String name, final int count, final int max, final int min) {
        try {
            sb.append("#°>{imageboxstart}.noImages.hover.bgColorH_189,225,178.mx_1.mw_-1<°#°+9515°");
            if (count == 0) {
                sb.append("°A°");
            }
            else {
                sb.append("°K°");
            }
            sb.append("                    ");
            sb.append(name);
            sb.append(" (x ");
            sb.append(count);
            sb.append(")");
            for (int i = 0; i < ConverterPanel.stepValues.length; ++i) {
                final int val = ConverterPanel.stepValues[i];
                if (count >= val) {
                    appendChooseCommand(sb, max, min, val);
                }
            }
            sb.append("#°+9515°°>{imageboxend}<°#°+9010°");
        }
        catch (StateRuntimeException4 ex) {}
    }
}
