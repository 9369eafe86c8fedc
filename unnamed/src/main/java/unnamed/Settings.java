/*
 * Mutable holder for a text string, a width, a height and three byte values named mode, kind and
 * level. Each setter assigns its field inside a try that ignores StateException9. No value is
 * checked, and fields keep Java defaults (null or 0) until they are set.
 */
package unnamed;

public class Settings {
    private String text;
    private int width;
    private int height;
    /**
     * The byte fields hold -128 to 127, so a larger int must be cast by the caller before it is
     * stored.
     */
    private byte mode;
    private byte kind;
    private byte level;

    public void setText(String text) {
        try {
            this.text = text;

        } catch (StateException9 e) {

        }

    }

    public String getText() {
        return text;
    }

    public void setWidth(int width) {
        try {
            this.width = width;

        } catch (StateException9 e) {

        }

    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        try {
            this.height = height;

        } catch (StateException9 e) {

        }

    }

    public int getHeight() {
        return height;
    }

    public void setMode(byte mode) {
        try {
            this.mode = mode;

        } catch (StateException9 e) {

        }

    }

    public byte getMode() {
        return mode;
    }

    public void setKind(byte kind) {
        try {
            this.kind = kind;

        } catch (StateException9 e) {

        }

    }

    public byte getKind() {
        return kind;
    }

    public void setLevel(byte level) {
        try {
            this.level = level;

        } catch (StateException9 e) {

        }

    }

    public byte getLevel() {
        return level;
    }
}
