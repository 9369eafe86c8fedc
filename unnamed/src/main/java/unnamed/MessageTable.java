/*
 * Holds the user-interface texts as one shared table of key and text pairs, mostly English with a
 * few German rows for finishing a registration. Each row has exactly two strings, the key first
 * and the text second. Keys are mostly decimal numbers written as strings, plus three dotted names
 * for the video chat texts. Nothing here looks up, formats or substitutes anything. Placeholders
 * such as "$COUNT", "$NICK" and the bare word NICK, and the °, # and _ markers inside some texts,
 * stay exactly as written.
 */
package unnamed;

/**
 * Many values are fragments that only read as a sentence when joined with text known at run time.
 * Row "12" ends with an opening quote that row "13" closes, so a nick, "12", the channel name
 * lobby and "13" join to read: arrives here from channel "lobby". Rows "70" and "142" give the
 * plural and singular unit after a number. Leading and trailing spaces, as in "  Save  " and " (to
 * ", are part of the text and must be kept when editing.
 */
public class MessageTable
{
	/**
	 * Rows are not in key order. The first six keys come before "0", and "142" sits after "70".
	 * Numbers such as "22", "28" to "47", "65" and "94" to "98" have no row, so a row's position
	 * says nothing about its key. No key appears twice, though some texts do, such as "you" under
	 * "7" and "9", and "Channel: " under "5" and "72". Row "137" is one string joined from three
	 * literals at compile time. All code shares these same rows through the public static field.
	 */
	public static String[][] messages = new String[][]
	{
		{
			"3", "Nickname: "
		}, 
		{
			"5", "Channel: "
		}, 
		{
			"27", "-SENT-"
		}, 
		{
			"49", "Scrollspeed: "
		}, 
		{
			"71", ",  Nick: "
		}, 
		{
			"72", "Channel: "
		}, 

		{
			"0", "English"
		}, 
		{
			"1", "Enter"
		}, 
		{
			"2", "Connecting ..."
		}, 
		{
			"4", "Password: "
		}, 
		{
			"6", "Connecting to server - please wait ..."
		}, 
		{
			"7", "you"
		}, 
		{
			"8", " (private to "
		}, 
		{
			"9", "you"
		}, 
		{
			"10", " (private"
		}, 
		{
			"11", " arrives."
		}, 
		{
			"12", " arrives here from channel \""
		}, 
		{
			"13", "\"."
		}, 
		{
			"14", " left us."
		}, 
		{
			"15", " changes to channel \""
		}, 
		{
			"16", "The connection has been interrupted. Please reload."
		}, 
		{
			"17", "NICK has entered the channel."
		}, 
		{
			"18", "You have opened this channel in another window."
		}, 
		{
			"19", "Private Talk with "
		}, 
		{
			"20", "NICK has send a private message to you."
		}, 
		{
			"21", " (to "
		}, 
		{
			"23", "Preferred"
		}, 
		{
			"24", " to "
		}, 
		{
			"25", "ZIP Code: "
		}, 
		{
			"26", "This command can only be used in a 'Private Talk'-frame."
		}, 
		{
			"48", "Please wait ..."
		}, 
		{
			"50", "Only private messages are shown."
		}, 
		{
			"51", "All messages are shown."
		}, 
		{
			"52", "Only important messages are shown."
		}, 
		{
			"53", "Election: "
		}, // voting
		{
			"54", "-- Click here --"
		}, 
		{
			"55", "Candidates:"
		}, 
		{
			"56", "Submit votes"
		}, 

		{
			"57", "Positive"
		}, 
		{
			"58", "Negative"
		}, 
		{
			"59", "Choose nicks from list and# places votes with \u00b0R\u00b0_-_\u00b0r\u00b0 and \u00b0G\u00b0_+_\u00b0r\u00b0#(_"
		}, 
		{
			"60", "_ neg. and _"
		}, 
		{
			"61", "_ pos. votes)"
		}, 

		{
			"62", "Click \"select all\" and enter CTRL-C to copy text into the clipboard.Then place the cursor where you want to insert the text and hit CTRL-V to paste it."
		}, 

		// Entrance error messages 
		{
			"63", "No connection to server. (Firewall)"
		}, 
		{
			"64", "Server is under maintenance.\nRetry in "
		}, 
		{
			"66", "Reconnect"
		}, 
		{
			"67", "Could not load data."
		}, 

		{
			"68", " Categories: "
		}, 

		{
			"69", "This message is too long."
		}, 
		{
			"70", " seconds"
		}, 
		{
			"142", " second"
		}, 

		{
			"73", "Help"
		}, 
		{
			"74", " Report Member "
		}, 
		{
			"75", "Entering "
		}, 
		{
			"76", "Public messages"
		}, 
		{
			"77", "Sound"
		}, 
		{
			"78", "<Please type text here.>"
		}, 
		{
			"79", "The _\"f\u00b0B\u00b0or\u00b0R\u00b0ma\u00b0Y\u00b0tt\u00b0W\u00b0ed\"_\u00b0r\u00b0  text will be displayed here."
		}, 
		{
			"80", "<Copy the final text from here.>"
		}, 
		{
			"81", "Paste"
		}, 
		{
			"82", "billiards - Active player: "
		}, 
		{
			"83", "Your cue sticks"
		}, 
		{
			"84", "Critical!"
		}, 
		{
			"85", "Change cue stick"
		}, 
		{
			"86", "Pool table"
		}, 
		{
			"87", "click here"
		}, 
		{
			"88", " * (new message)"
		}, 

		// Cuesticks
		{
			"89", "Power:"
		}, 
		{
			"90", "Handling:"
		}, 
		{
			"91", "Precision:"
		}, 
		{
			"92", "Workmanship:"
		}, 
		{
			"93", "Condition:"
		}, 

		// More voting information

		{
			"99", "\u00b0B20\u00b0Usage:\u00b0r\u00b0#Please enter the first characters of the nickname you want to vote for into the search field. Then select the nickname from the list and distribute your votes with \u00b0R\u00b0_-\u00b0r\u00b0_ and \u00b0G\u00b0_+\u00b0r\u00b0_.#In the end, click _Submit vote_."
		}, 
		{
			"100", "... nickname not found."
		}, 
		{
			"101", "... please use the search field"
		}, 
		{
			"102", " entries"
		}, 
		{
			"103", "\u00b0A\u00b0no nickname selected"
		}, 
		{
			"104", "\u00b020B\u00b0Your votes:\u00b0r\u00b0#"
		}, 
		{
			"105", "#_Positive votes_ (still left: "
		}, 
		{
			"106", "_Negative votes_ (still left: "
		}, 
		{
			"107", "--- Categories ---"
		}, 

		{
			"108", "Please wait - loading pool table..."
		}, 
		{
			"109", "Please wait..."
		}, 

		{
			"110", " (public)\u00b0\u00b0"
		}, 

		{
			"111", "Betafeedback"
		}, 

		{
			"112", "private to "
		}, 
		{
			"113", "<html>Your message to "
		}, 
		{
			"114", "Open dialog in popup"
		}, 

		//Search
		{
			"115", "No search results."
		}, 
		{
			"116", "Search"
		}, 

		{
			"117", "Remember Me"
		}, 
		{
			"118", "Reenter"
		}, 

		{
			"119", "Reconnect to server."
		}, 
		{
			"120", "Connection establishment"
		}, 
		{
			"121", "Connecting to cardserver."
		}, 
		{
			"122", "Connection to carserver failed."
		}, 
		{
			"123", "$COUNT characters left"
		}, 
		{
			"124", "$COUNT characters too much"
		}, 
		{
			"125", "$NICK - settings"
		}, 
		{
			"126", "  Save  "
		}, 
		{
			"127", "  Cancel  "
		}, 
		{
			"128", "Edit"
		}, 
		{
			"129", "You haven't saved all your information. Do you want to save it before closing the window?"
		}, 
		{
			"130", "Save Your Data"
		}, 
		{
			"131", "Friends"
		}, 
		{
			"132", "Profile of "
		}, 
		{
			"133", "Font Size"
		}, 
		{
			"134", "Font Color"
		}, 
		{
			"135", "Insert Link"
		}, 
		{
			"136", "URL or Nickname"
		}, 
		{
			"137", "Registrierung abschlie"
					+ "\u00DF"
					+ "en"
		}, 
		{
			"138", "\u00b019\u00b0Deine Registrierung ist fast abgeschlossen!"
		}, 
		{
			"139", "##An welche Adresse magst du die Verifizierzungsmail senden?##"
		}, 
		{
			"140", "##Wir haben eine Mail an _"
		}, 
		{
			"141", "_ geschickt, in der du einen _Verifizierungs-Link_ findest.##\u00d6ffne jetzt die Mail und klicke auf den Link, dann kannst du sofort loschatten.##_\u00b0BB>_rEmail erneut senden|/optinverify new<\u00b0\u00b0\u00b0# # #\u00b0>center<\u00b0\u00b015>{button}  OK  ||call|_c|width|97|heigth|30<\u00b0"
		}, 
		{
			"videochat.error.startwebcam", "Failed to start video."
		}, 
		{
			"videochat.error.connect", "Failed to connect to the video server."
		}, 
		{
			"videochat.ui.startvideo", "Start video"
		}
	};

}
