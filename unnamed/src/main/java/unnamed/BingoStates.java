/*
 * Reads the bingo field and sheet state codes from a ConfigNode once, at construction, and keeps
 * them as final Byte fields. Each value is fetched by a group name and a constant name through
 * getConstant.
 */
package unnamed;

public final class BingoStates {
    public final Byte ANY_STATE;

    public final Byte NOT_SELECTED;

    public final Byte SELECTED;

    public final Byte DEAD;

    public final Byte GLOWING;

    public final Byte ACTIVE;

    public final Byte INACTIVE;

    public final Byte BINGO;

    public final Byte NO_BINGO_POSSIBLE;

    public final Byte JACKPOT;

    public final Byte GAME_END;

    public BingoStates(ConfigNode cfg) {
        // Field-level states come from the BINGO_FIELD_STATES group.
        ANY_STATE = cfg.getConstant("BINGO_FIELD_STATES",
                "ANY_STATE");
        NOT_SELECTED = cfg.getConstant("BINGO_FIELD_STATES",
                "NOT_SELECTED");
        SELECTED = cfg.getConstant("BINGO_FIELD_STATES", "SELECTED");
        DEAD = cfg.getConstant("BINGO_FIELD_STATES", "DEAD");
        GLOWING = cfg.getConstant("BINGO_FIELD_STATES", "GLOWING");
        // ACTIVE through GAME_END are sheet-level states and come from the separate
        // BINGO_SHEET_STATE_CONST group.
        ACTIVE = cfg.getConstant("BINGO_SHEET_STATE_CONST",
                "ACTIVE");
        INACTIVE = cfg.getConstant("BINGO_SHEET_STATE_CONST",
                "INACTIVE");
        BINGO = cfg.getConstant("BINGO_SHEET_STATE_CONST",
                "BINGO");

        NO_BINGO_POSSIBLE = cfg.getConstant("BINGO_SHEET_STATE_CONST",
                "NO_BINGO_POSSIBLE");
        JACKPOT = cfg.getConstant("BINGO_SHEET_STATE_CONST",
                "JACKPOT");
        GAME_END = cfg.getConstant("BINGO_SHEET_STATE_CONST",
                "GAME_END");
    }

}
