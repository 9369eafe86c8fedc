/*
 * Holds a fixed table of German user-interface texts as key/value rows, built once when the class
 * is first initialized. Each row is a two-element array: the first item is the lookup key and the
 * second is the displayed text. Keys are either dotted names grouped by feature, such as
 * messenger, quests, channel list and video chat, or bare numbers. Nothing in this class searches
 * the table; it only exposes it.
 */
package unnamed;

public class LocalizedStrings 
{
   /**
    * Public and not final, so code outside this class can reassign the reference or any row. The
    * rows are unsorted, and the numeric keys are neither contiguous nor in order: "71" and "72"
    * come before "0", "142" follows "70", and numbers such as 22, 23, 65 and 111 are absent. A
    * lookup therefore has to match the key string and cannot rely on a row index or on the numeric
    * value. No key appears twice, though different keys can share a text, for example "5" and
    * "72".
    */
   public static String[][] entries;
   
   static {
      // The empty handler assigns nothing, so if a LoadException7 is caught here, entries keeps
      // its default value of null.
      try {
         // Some texts carry placeholders with a leading dollar sign, stored literally: $time,
         // $min, $n, $amount, $nick, $other, $COUNT and $NICK. Upper- and lower-case names both
         // occur, so a replacement for $nick leaves $NICK untouched, and the bare word NICK in
         // "17" and "20" carries no dollar sign. Some values also embed inline markup built from
         // degree signs, underscores and # marks, and a few contain real \n line breaks. Leading
         // and trailing spaces, as in ",  Nick: " or "  Speichern  ", are part of the stored text.
         entries = new String[][]   {         
         //Briefkasten
         {"global.butlername","James"},
         {"global.nrsname","Meldesystem"},         
         {"global.butler.message","James (privat)"},
         {"messenger.forget","vergessen?"},
         //Zeitfester
         {"messenger.time.today","heute"},
         {"messenger.time.yesterday","gestern"},
         {"messenger.time.this.week","diese Woche"},
         {"messenger.time.this.month","diesen Monat"},
         {"messenger.time.this.year","dieses Jahr"},
         {"messenger.time.this.ever","jemals"},
         {"messenger.time.this.oclock","$time Uhr"},
         {"messenger.time.before.min","vor $min Minuten"},
         {"messenger.time.before.hour","vor $min Stunden"},
         {"messenger.time.days","$n Tage"},
         {"messenger.time.months","$n Monate"},
         {"messenger.time.year","$n Jahr"},
         {"messenger.time.years","$n Jahre"},
         {"messenger.button.load.past","Ältere Nachrichten laden: "},
         {"messenger.button.loadedall","alle Nachrichten geladen"},
         {"messenger.button.load.pastamount","nächste $amount laden"},
         {"messenger.awnser.cant","James kann nicht geschrieben werden."},
         //Hinweise
         {"messenger.functions.hint","°>{pp:$nick}<°Du verwendest den neuen Messenger. Deine Nachricht kannst du direkt hier schreiben. Sie wird dann automatisch gespeichert."},
         {"messenger.functions.nomessages","°>{pp:$nick}<°Es liegen keine aktuellen Nachrichten vor."},
         {"messenger.functions.hintOverview","Du verwendest den neuen Messenger. Verwende statt dem alten Briefkasten einfach die Gesprächsübersicht auf der linken Seite."},
         {"messenger.messages.received","°>$other|/m $other<° hat dir gerade eine Nachricht geschrieben."},
         {"messenger.error.nouser","Ich kenne niemand diesen Namens?!"},
         {"messenger.functions.hintSent","Empfangene sowie gesendete Nachrichten werden oben im Unterhaltungsverlauf mit dem Nutzer angezeigt. Verwende im Messenger den Nachlade-Button um ältere Nachrichtenverläufe anzuzeigen."},
         {"messenger.functions.hintOld","Empfangene sowie gesendete Nachrichten werden oben im Unterhaltungsverlauf mit dem Nutzer angezeigt. Verwende im Messenger den Nachlade-Button um ältere Nachrichtenverläufe anzuzeigen."},
         {"messenger.functions.hintFwd","Das Weiterleiten von Nachrichten ist aktuell nicht möglich."},
         {"messenger.functions.hintSelf","Du kannst dir nicht selbst schreiben."},
         //GUI
         {"messenger.gui.listname.Requests","Chatanfragen"},
            {"messenger.gui.listname.Active","Aktive Chats"},
            {"messenger.gui.listname.History","Ältere Chats"},
            {"messenger.gui.listname.Chats","Chatgespräche"},
            {"messenger.gui.listname.Contacts","Kontakte"},
         {"messenger.gui.title","Gesprächsübersicht"},
         
         {"messenger.gui.hint.dolater","Später"},
         {"messenger.gui.hint.markread","als gelesen markieren"},
         {"messenger.gui.hint.markunread","als ungelesen markieren"},
         {"messenger.gui.hint.markdeleted","Gelöscht"},
         {"messenger.gui.hint.undo","Rückgängig"},
         {"messenger.gui.hint.delete","Löschen"},
         {"messenger.gui.typing.notification","schreibt"},
         
         
         //Questübersicht
         {"quests.overview.title","Chatwelt - Questübersicht"},
         
         //Channelliste
         
         
         {"melderen.chanlst.cats","Kategorie"},
         {"melderen.chanlst.chan","Channel"},
         
         
         // VideoChat Feher
         {"videochat.error.startwebcam","Fehler beim starten des Videos."},
         {"videochat.error.connect","Der Verbindungsversuch mit dem Videoserver ist fehlgeschlagen."},
         // UI
         {"videochat.ui.startvideo","Video starten"},
         
         
         {"3","Nickname: "},
         {"5","Channel: "},
         {"27","-SENT-"},
         {"49","Scrollspeed: "},
         {"71",",  Nick: "},
         {"72","Channel: "},
         {"0","Deutsch"},
         {"1","Eintreten"},
         {"2","Verbinde..."},
         {"4","Passwort: "},
         {"6","Verbinde zum Server - Bitte warten ..."},
         {"7","Dich"},
         {"8"," (privat an "},
         {"9","Dir"},
         {"10"," (privat"},
         {"11"," eilt herbei."},
         {"12"," kommt aus dem Channel \""},
         {"13","\" herüber."},
         {"14"," hat uns verlassen."},
         {"15"," wechselt in den Channel \""},
         {"16","Die Verbindung zum Server wurde unterbrochen."},
         {"17","NICK hat den Channel betreten."},
         {"18","Du hast diesen Channel in einem anderen Fenster geöffnet."},
         {"19","Privates Gespräch mit "},
         {"20","NICK hat Dir eine private Nachricht gesendet."},
         {"21"," (an "},
         {"24"," an "},
         {"25","Postleitzahl: "},
         {"26","Dieser Befehl kann nur in einem 'Privates Gespräch'-Fenster benutzt werden."},
         {"48","Bitte warten..."},
         {"50","Es werden nur private Mitteilungen angezeigt."},
         {"51","Es werden alle Mitteilungen angezeigt."},
         {"52","Es werden nur wichtige Mitteilungen angezeigt."},
         {"53","Wahl: "},
         {"54","-- Hier klicken --"},
         {"55","Kandidaten:"},
         {"56","Wahl absenden"},
         {"57","Positiv"},
         {"58","Negativ"},
         {"59","Nicks aus der Liste wählen und mit °R°_-_°r° und °G°_+_°r° Stimmen verteilen!#(_"},
         {"60","_ neg. und _"},
         {"61","_ pos. Stimmen)"},
         {"62","Drücken Sie auf den Knopf \"select All\". Anschließend drücken Sie STRG + EINFG um den Text zu kopieren und ihn in einem Textverarbeitungsprogramm wieder einzufügen.\n\n"},
         {"63","Server nicht erreichbar. (Firewall)"},
         {"64","Verbindungsversuch fehlgeschlagen.  \nNeuer Versuch in "},
         {"66","Erneut verbinden"},
         {"67","Daten konnten nicht gelesen werden."},
         {"68"," Kategorien: "},
         {"69","Diese Nachricht ist zu lang."},
         {"70"," Sekunden"},
         {"142"," Sekunde"},
         {"73","Hilfe"},
         {"74","  Meldung  "},
         {"75","Betrete "},
         {"76","Öffentliche Nachrichten"},
         {"77","Sound"},
         {"78","<Bitte hier den Text eingeben.>"},
         {"79","Hier wird der Text dann mit den _\"F°B°or°R°ma°Y°ti°W°er°O°un°°gen\"_ angezeigt."},
         {"80","<Hier dann den fertigen Text rauskopieren.>"},
         {"81","Einfügen"},
         {"82","Billard - Aktiver Spieler: "},
         {"83","Deine Queues"},
         {"84","Kritisch!"},
         {"85","Queue wechseln"},
         {"86","Billardtisch"},
         {"87","Bitte hier klicken"},
         {"88"," * (Neue Nachricht)"},
         {"89","Power:"},
         {"90","Handling:"},
         {"91","Präzision:"},
         {"92","Verarbeitung:"},
         {"93","Zustand:"},
         {"99","°B20°Bedienung:°r°#Bitte im Suchfeld, die Anfangsbuchstaben, des zu wählenden Nicks tippen, den Nick in der Liste auswählen und dann mit °R°_-°r°_ und °G°_+°r°_ alle Stimmen verteilen.#Zum Abschluss auf _Wahl absenden_ klicken."},
         {"100","... Keinen Nick gefunden."},
         {"101","... Bitte Suchfeld nutzen"},
         {"102"," Einträge"},
         {"103","°A°kein Nick ausgewählt"},
         {"104","°20B°Stimmenverteilung:°r°#"},
         {"105","#_Positive Stimmen_ (noch max. "},
         {"106","_Negative Stimmen_ (noch max. "},
         {"107","--- Kategorien ---"},
         {"108","Bitte warten. Billardtisch wird geladen..."},
         {"109","Bitte warten ..."},
         {"110"," (öffentlich)°°"},
         {"112","privat an "},
         {"113","<html>Deine Nachricht an "},
         {"114","Dialog im Popup öffnen"},
         {"115","Leider keine Suchergebnisse."},
         {"116","Suche"},
         {"117","Merken"},
         {"118","Neu eintreten"},
         {"119","Verbindung zum Server#wiederherstellen."},
         {"120","Verbindungsaufbau"},
         {"121","Verbindung zum Cardserver\nwird aufgebaut."},
         {"122","Verbindung zum Cardserver\nkonnte nicht hergestellt\nwerden."},
         {"123","Noch $COUNT Zeichen"},
         {"124","$COUNT Zeichen zu viel"},
         {"125","$NICK - Profil bearbeiten"},
         {"126","  Speichern  "},
         {"127","  Abbrechen  "},
         {"128","Bearbeiten"},
         {"129","Du hast ungespeicherte Daten.\nMöchtest du speichern, bevor du das Fenster schließt?"},
         {"130","Ungesicherte Daten"},
         {"131","Freunde"},
         {"132","Profil von "},
         
         {"133","Schriftgröße"},
         {"134","Schriftfarbe"},
         {"135","Link einfügen"},
         {"136","URL oder Nickname"},
         {"137","Registrierung abschließen"},
         {"138","°19°Deine Registrierung ist fast abgeschlossen!"},
         {"139","##An welche Adresse magst du die Verifizierzungsmail senden?##"},
         {"140","##Wir haben eine Mail an _"},
         {"141","_ geschickt, in der du einen _Verifizierungs-Link_ findest.##Öffne jetzt die Mail und klicke auf den Link, dann kannst du sofort loschatten.##_°BB>_rEmail erneut senden|/optinverify new<°°°# # #°>center<°°15>{button}  OK  ||call|_c|width|97|heigth|30<°"}
         };         
      } catch (LoadException7 ex) {}
   
   }
   
   
}
