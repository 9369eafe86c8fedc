/*
 * Shows a fixed credits text in a separate, fixed-size Swing window. The constructor builds the
 * frame and keeps the client context, init attaches a single scrolling text panel to it, and
 * showCredits makes the frame visible and refills that panel with one long markup string. Calls
 * must go constructor, then init, then showCredits, because the panel field stays null until init
 * has run.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JFrame;

public class CreditsWindow {
	private JFrame frame;
	/**
	 * Guards init so that repeated calls do not add a second panel to the frame or reset the
	 * existing panel's scroll settings.
	 */
	private boolean initialized = false;
	private TextLabel2 panel;
	/**
	 * Kept only so init can pass it to the panel; the object must also be an ImageLoader, because
	 * init casts it to that type.
	 */
	private ClientContext context;

	/**
	 * Builds a 500 by 500 pixel frame that cannot be resized; no panel exists and nothing is shown
	 * until init and showCredits run.
	 */
	public CreditsWindow(ClientContext window){
		frame = new FadingFrame("SmileyWars Credits");
		frame.setSize(500, 500);
		frame.setResizable(false);
		context = window;
	}

	/**
	 * Only the first call configures and fills the frame; every later call returns at once, so
	 * calling it more than once is harmless. It must run before showCredits.
	 */
	public void init() {
		if (initialized) {
			return;
		}
		// Closing the window disposes only this frame instead of ending the program, so a later
		// showCredits call can display it again.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setBackground(Color.BLACK);
		// The cast throws ClassCastException here if the context given to the constructor is not
		// also an ImageLoader.
		panel = new TextLabel2((ImageLoader)context, 1500, 1000, true, false, true);
		panel.setPanelBackground(Color.BLACK);
		// Scrolling is switched on with the offset starting at 0, and the panel is only then added
		// to the frame.
		panel.setScrolling(true);
		panel.setScrollOffset(0);
		frame.add(panel);
		initialized = true;
	}

	/**
	 * Makes the frame visible, then clears the panel and hands it the whole credits string, so
	 * each call rebuilds the text rather than appending to it. Throws NullPointerException if init
	 * has not run, since panel is then still null.
	 */
	public void showCredits() {
		frame.setVisible(true);
		panel.clearText();
		// Credits text in the panel's markup format
		//@formatter:off
		String credits =
				"\u00b0W20\u00b0_SmileyWars Entwicklung_#"+
						"\u00b015\u00b0\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tobias Brenner - Programmierung#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Jonas Falkner - Programmierung#"+
						"\u00b015\u00b0\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Stefan Wendland - Game Design, Level Design#"+
						"\u00b015\u00b0\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Clara Vogt - Zus\u00e4tzliche Grafik#"+
						"\u00b015\u00b0\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Paul Renner - Game Design#"+
						"\u00b015\u00b0\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Nils Kramer - Grafik#"+
						"\u00b015\u00b0\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Lukas Ebert - Programmierung##"+
						"\u00b020\u00b0_Beispielfirma_#"+
						"\u00b015\u00b0\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Simon Hagen - Technische Unterst\u00fctzung#"+
						"\u00b015\u00b0\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Felix Lorenz - Technische Unterst\u00fctzung##"+
						"\u00b020\u00b0_Team_#"+
						"\u00b015\u00b0\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Mod01 - Testkoordinator#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Mod02 - Teamleitung#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Mod03 - Teamleitung##"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester01#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester02#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester03#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester04#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester05#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester06#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester07#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester08#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester09#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester10#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester11#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester12#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester13#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester14#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester15#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester16#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester17#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester18#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester19#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester20#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester21#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester22#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester23#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester24#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester25#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester26#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester27#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester28#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester29##"+
						"\u00b020\u00b0_Special Thanks_#"+
						"\u00b015\u00b0\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0An alle Betatester f\u00fcr ihre Teilnahme und R\u00fcckmeldungen#"+
						"\u00b015\u00b0\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester08 f\u00fcr Textkorrekturen und die Karte Fortress Junction#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Mod02 f\u00fcr die Karten Road to the Woods und Forest Siege#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0Tester22 f\u00fcr die Karte Frozen Coast#"+
						"\u00b0>smileywars/_interface/other/rivet...my_4.png<\u00b0klang01, klang02, klang03, klang04, klang05, klang06 und klang07 f\u00fcr die Soundeffekte von freesound.org";
		//@formatter:on
		panel.showText(credits);
	}
}
