package unnamed;

/**
 * Chat features shown as a panel of their own; the code is the state a panel reports.
 */
public enum Feature {
    SBox((byte) 1), MyMacro((byte) 2);

    /**
     * SBox has code 1 and MyMacro has code 2; getCode returns it unchanged.
     */
    private final byte code;

    Feature(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
