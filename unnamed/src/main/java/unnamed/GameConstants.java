/*
 * Holds the game's shared constants as static final fields of an abstract class: unit and player
 * limits, color palettes, German display strings, a timeout, small numeric codes, game-type names
 * with two icon path tables, and experience and level tables. Many groups reuse the same small
 * values, and several are defined from the BYTE_ series. Equal numbers therefore appear under
 * different names, and comparing values cannot tell one group from another.
 */
package unnamed;

import java.awt.Color;

public abstract class GameConstants {
	
	/**
	 * Written as a product, this is the compile-time constant 36.
	 */
	public static final int MAX_UNITS = 6 * 6;
	public static final int MAX_PLAYERS = 25;
	/**
	 * Each color is parsed from a six-digit hex RGB string with radix 16. Color(int) ignores the
	 * top byte, so every entry is fully opaque.
	 */
	public static final Color[] PLAYER_COLORS = new Color[] {
		new Color(Integer.parseInt("ffff00", 16)), // YELLOW
		new Color(Integer.parseInt("46ffaf", 16)), // GREEN
		new Color(Integer.parseInt("242eff", 16)), // BLUE
		new Color(Integer.parseInt("f600ff", 16)), // MAGENTA
		new Color(Integer.parseInt("ef0000", 16)), // RED
	};
	/**
	 * Ten entries. The first four are the same objects as PLAYER_COLORS[0] to [3]. Index 4 is a
	 * new Color with the same RGB as PLAYER_COLORS[4], so it matches by equals() but not by ==.
	 */
	public static final Color[] TEAM_COLORS = new Color[] {
		PLAYER_COLORS[0],
		PLAYER_COLORS[1],
		PLAYER_COLORS[2],
		PLAYER_COLORS[3],
		new Color(Integer.parseInt("ef0000", 16)),
		new Color(Integer.parseInt("ff7777", 16)),
		new Color(Integer.parseInt("ffb400", 16)),
		new Color(Integer.parseInt("baff00", 16)),
		new Color(Integer.parseInt("19d6ff", 16)),
		new Color(Integer.parseInt("8400ff", 16)),
	};
	/**
	 * Four entries, in descending order from 10 to 2, against the ten in TEAM_COLORS.
	 */
	public static final int[] TEAM_SIZES = new int[] {
		10,
		6,
		3,
		2,
	};
	   
	/**
	 * These German literals and the primitive fields are compile-time constants that Java inlines
	 * into the classes using them, so those classes must be recompiled after a value changes here.
	 */
	public static final String STATUS_READY = "Bereit";
	public static final String STATUS_BARRACKS = "Baracke";

	public static final String PHASE_ATTACK = "Angriffsphase";
	public static final String PHASE_MOVE = "Bewegungsphase";

	public static final String STATUS_WAITING = "Warte auf andere Spieler...";
	public static final String STATUS_WON = "Gewonnen!";
	public static final String STATUS_LOST = "Verloren!";
	   
	public static final String LABEL_FIELD_UNITS =     "Feldeinheiten";
	public static final String LABEL_REINFORCEMENT = "Verstärkung";
	
	/**
	 * 1600 milliseconds, that is 1.6 seconds.
	 */
	public static final long TIMEOUT_MS = 1600;
	
	/**
	 * Each BYTE_n holds n written in hex, so BYTE_10 is 0x0a and BYTE_35 is 0x23. The series goes
	 * from BYTE_24 (0x18) straight to BYTE_26 (0x1a), with no BYTE_25.
	 */
	public static final byte BYTE_0 = 0x00;
	public static final byte BYTE_1 = 0x01;
	public static final byte BYTE_2 = 0x02;
	public static final byte BYTE_3 = 0x03;
	public static final byte BYTE_4 = 0x04;
	public static final byte BYTE_5 = 0x05;
	public static final byte BYTE_6 = 0x06;
	public static final byte BYTE_7 = 0x07;
	public static final byte BYTE_8 = 0x08;
	public static final byte BYTE_9 = 0x09;
	public static final byte BYTE_10 = 0x0a;
	public static final byte BYTE_11 = 0x0b;
	public static final byte BYTE_12 = 0x0c;
	public static final byte BYTE_13 = 0x0d;
	public static final byte BYTE_14 = 0x0e;
	public static final byte BYTE_15 = 0x0f;
	public static final byte BYTE_16 = 0x10;
	public static final byte BYTE_17 = 0x11;
	public static final byte BYTE_18 = 0x12;
	public static final byte BYTE_19 = 0x13;
	public static final byte BYTE_20 = 0x14;
	public static final byte BYTE_21 = 0x15;
	public static final byte BYTE_22 = 0x16;
	public static final byte BYTE_23 = 0x17;
	public static final byte BYTE_24 = 0x18;
	public static final byte BYTE_26 = 0x1a;
	public static final byte BYTE_27 = 0x1b;
	public static final byte BYTE_28 = 0x1c;
	public static final byte BYTE_29 = 0x1d;
	public static final byte BYTE_30 = 0x1e;
	public static final byte BYTE_31 = 0x1f;
	public static final byte BYTE_32 = 0x20;
	public static final byte BYTE_33 = 0x21;
	public static final byte BYTE_34 = 0x22;
	public static final byte BYTE_35 = 0x23;

	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	   
	/**
	 * Negative byte codes running from -1 down to -12.
	 */
	public static final byte CODE_NEG1 = -1;
	public static final byte CODE_NEG2 = -2;
	public static final byte CODE_NEG3 = -3;
	public static final byte CODE_NEG4 = -4;
	public static final byte CODE_NEG5 = -5;
	public static final byte CODE_NEG6 = -6;
	public static final byte CODE_NEG7 = -7;
	public static final byte CODE_NEG8 = -8;
	/**
	 * Each _ALT constant has exactly the value of the same-numbered constant above, so CODE_NEG2
	 * == CODE_NEG2_ALT is true.
	 */
	public static final byte CODE_NEG2_ALT = -2;
	public static final byte CODE_NEG3_ALT = -3;
	public static final byte CODE_NEG4_ALT = -4;
	public static final byte CODE_NEG5_ALT = -5;
	public static final byte CODE_NEG6_ALT = -6;
	public static final byte CODE_NEG7_ALT = -7;
	public static final byte CODE_NEG8_ALT = -8;
	public static final byte CODE_NEG9 = -9;
	public static final byte CODE_NEG10 = -10;
	public static final byte CODE_NEG11 = -11;
	public static final byte CODE_NEG12 = -12;

	/**
	 * STATE_ values include both positive and negative bytes. PHASE_COUNT below is an int, not a
	 * byte.
	 */
	public static final byte STATE_0 = 0;
	public static final byte STATE_1 = 1;
	public static final byte STATE_2 = 2;
	public static final byte STATE_NEG1 = -1;
	public static final byte STATE_NEG2 = -2;
	public static final int PHASE_COUNT = 5;
	
	public static final byte CLASS_0 = 0;
	public static final byte CLASS_1 = 1;
	public static final byte CLASS_2 = 2;
	public static final byte CLASS_3 = 3;
	public static final byte CLASS_4 = 4;
	public static final byte CLASS_5 = 5;
	public static final byte ORDER_0 = 0;
	public static final byte ORDER_1 = 1;
	public static final byte ORDER_2 = 2;
	public static final byte ORDER_3 = 3;
	
	/**
	 * Four names at indices 0 to 3, the same length as GAME_TYPE_ICONS_A and GAME_TYPE_ICONS_B, so
	 * one index can pick a name and an icon from either table.
	 */
	public static final String[] GAME_TYPE_NAMES = new String[] {
        "Deathmatch", "Kill the King", "Domination", "Story"
    };
    /**
     * Relative image paths. Indices 0 and 3 begin with "../../" and are identical in both tables;
     * only indices 1 and 2 differ between the A and B sets.
     */
    public static final String[] GAME_TYPE_ICONS_A = new String[] {
		"../../icon_gametype_deathmatch.png", "icon-whiteglow_killtheking.png", "icon-whiteglow_domination.png", "../../icon_gametype_story.png"
	};
	public static final String[] GAME_TYPE_ICONS_B = new String[] {
		"../../icon_gametype_deathmatch.png", "icon_killtheking.png", "icon_domination.png", "../../icon_gametype_story.png"
	};
    /**
     * ROLE_0 to ROLE_3 pair up by value with ROLE_ZERO to ROLE_THREE. The word-named ones are
     * declared in the order 1, 0, 3, 2.
     */
    public static final byte ROLE_0 = 0;
    public static final byte ROLE_1 = 1;
    public static final byte ROLE_2 = 2;
    public static final byte ROLE_3 = 3;
	public static final byte ROLE_ONE = 1;
	public static final byte ROLE_ZERO = 0;
	public static final byte ROLE_THREE = 3;
	public static final byte ROLE_TWO = 2;

	/**
	 * The LEVEL_, COLOR_, SLOT_ and TYPE_ groups are defined from the BYTE_ series, so LEVEL_2,
	 * COLOR_2, SLOT_2 and TYPE_2 all equal BYTE_2, which is 2.
	 */
	public static final byte LEVEL_0 = BYTE_0;
	public static final byte LEVEL_1 = BYTE_1;
	public static final byte LEVEL_2 = BYTE_2;
	public static final byte LEVEL_3 = BYTE_3;

	public static final byte COLOR_0 = BYTE_0;
	public static final byte COLOR_1 = BYTE_1;
	public static final byte COLOR_2 = BYTE_2;
	public static final byte COLOR_3 = BYTE_3;

	public static final byte SLOT_0 = BYTE_0;
	public static final byte SLOT_1 = BYTE_1;
	public static final byte SLOT_2 = BYTE_2;
	public static final byte SLOT_3 = BYTE_3;
	public static final byte SLOT_4 = BYTE_4;
	public static final byte SLOT_5 = BYTE_5;
	public static final byte SLOT_6 = BYTE_6;
	public static final byte SLOT_7 = BYTE_7;

	public static final byte TYPE_0 = BYTE_0;
	public static final byte TYPE_1 = BYTE_1;
	public static final byte TYPE_2 = BYTE_2;
	public static final byte TYPE_3 = BYTE_3;
	public static final byte TYPE_4 = BYTE_4;
	public static final byte TYPE_5 = BYTE_5;

	public static final byte KIND_A0 = 0;
	public static final byte KIND_A1 = 1;
	public static final byte KIND_A2 = 2;

	public static final byte FLAG_0 = 0;
	public static final byte FLAG_1 = 1;
	public static final byte FLAG_2 = 2;
	public static final byte FLAG_3 = 3;
	public static final byte FLAG_4 = 4;

	/**
	 * The letter suffix only separates the names: ZERO_A, ZERO_B and ZERO_C are all 0, and ONE_A
	 * equals ONE_B.
	 */
	public static final byte ZERO_A = (byte) 0;
	public static final byte ZERO_B = (byte) 0;
	public static final byte ZERO_C = (byte) 0;
	public static final byte ONE_A = (byte) 1;
	public static final byte ONE_B = (byte) 1;
	public static final byte TWO_A  = (byte) 2;
	public static final byte THREE_A = (byte) 3;
	public static final byte FOUR_A = (byte) 4;
	public static final byte FIVE_A = (byte) 5;
	
	/**
	 * 1.25f is exactly 5/4 in binary, so the factor itself carries no rounding error.
	 */
	public static final float SCALE_FACTOR = 1.25f;

	/**
	 * These are int values, unlike the byte KIND_A0 to KIND_A2 above.
	 */
	public static final int KIND_0 = 0;
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	public static final int KIND_3 = 3;
	public static final int KIND_4 = 4;
	public static final int KIND_5 = 5;
	public static final int KIND_6 = 6;
	public static final int KIND_7 = 7;

	/**
	 * Thirty strictly ascending entries starting at 0. The gaps widen from 200 (0 to 200) to 56500
	 * (330500 to 387000). For example, 600 lies between index 2 (500) and index 3 (950).
	 */
	public static final int[] EXPERIENCE_THRESHOLDS = new int[] {
		0,      200,    500,    950,    1500,   2250,
		3250,   4400,   6000,   7950,   10500,  13000,
		16500,  21000,  26000,  32000,  39500,  48000,
		58500,  70500,  85000,  101500, 121500, 144500,
		171500, 202500, 239000, 281500, 330500, 387000
    };
    public static final int SOME_LIMIT_20 = 20;
	/**
	 * Eight ascending entries: steps of 5 from 0 up to 30, then a jump to 60.
	 */
	public static final int[] LEVEL_STEPS = new int[] {
        0, 5, 10, 15, 20, 25, 30, 60
	};
    public static final int SOME_LIMIT_10 = 10;
    /**
     * The 60L literal makes the whole product long arithmetic: 60 * 60 * 1000 = 3,600,000 ms.
     */
    public static final long ONE_HOUR_MS = 60L * 60 * 1000;
    public static final int SIZE_150 = 150;
    public static final int SIZE_50 = 50;
    public static final byte OPTION_0 = 0;
    public static final byte OPTION_1 = 1;
    
}
