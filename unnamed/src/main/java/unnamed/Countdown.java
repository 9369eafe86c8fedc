/*
 * Tracks a countdown or count-up relative to the moment `configure` runs, and renders the current
 * value as a row of word segments. `configure` reads the settings from a property table.
 * `createSegments` then builds one `Segment` per space-separated word of the prefix, pattern and
 * suffix, or of the time-up text if that has more words. On each `draw`, a segment reformats the
 * whole current value, takes the word at its own index, resizes itself and draws that word. It
 * then asks the owner for a repaint just after the next second boundary. Segments read the outer
 * state only through the static accessors.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class Countdown {

    /**
     * Maps preset keys to `TimeFormat` patterns. Quoted text is literal, and bracketed groups can
     * be dropped by the cleanup regex when they show no digit 1-9.
     */
    private static final Map<String, String> formats;

    static {

        formats = new HashMap<String, String>();
        try {
            formats.put("DE", "[d't'] [H'std'] [m'm'] s's'");
            formats.put("DE_MIN", "[d't'] [H'std'] m'm'");
            formats.put("DE_MED", "[d'Tage'] [H'Std'] [m'Min'] s'Sek'");
            formats.put("DE_LONG", "[d'Tage'] [H'Stunden'] [m'Minuten'] s'Sekunden'");
            formats.put("EN", "[d'd'] [H'h'] [m'm'] s's'");
            formats.put("EN_MIN", "[d'd'] [H'h'] m'm'");
            formats.put("EN_MED", "[d'days'] [H'hours'] [m'min'] s'sec'");
            formats.put("EN_LONG", "[d'days'] [H'hours'] [m'minutes'] s'seconds'");
        } catch (PointerException caught) {
            ;
        }
    }

    private Font font;
    private Color color;
    private FontMetrics metrics;
    private boolean outlined;
    private long startTime, time;
    private String pattern, timeUpText;
    private boolean zeroPadded = false, countingUp = false, compact = true;
    private String prefix, suffix;
    private Integer countFrom, countTo;
    private TextLabel2.SmileyButton owner;

    public Countdown(AppContext2 context, TextLabel2.SmileyButton owner, Font font, Color color, boolean outlined) {

        this.owner = owner;
        this.outlined = outlined;

        setFont(font);
        this.color = color;

        // The pattern defaults to the context language; a `format` property in `configure` can
        // replace it.
        pattern = getPattern(context);
    }

    public static String getPattern(AppContext2 context) {
        // Language code 1 selects English; any other code selects German.
        return formats.get(context.getLanguage() == 1 ? "EN" : "DE");
    }

    public static String formatTime(long time, boolean markup, boolean compact, AppContext2 context) {

        // Example: if formatting gives "[0d] [0h] [12m] 5s", the cleanup below yields "12m 5s".
        String data = TimeFormat.format(time, getPattern(context));

        if (!markup)
            data = data.replaceAll("\\[[^\\]1-9]+\\]", "");

        String result = data.replaceAll("[\\[\\]]", "");

        if (compact)
            result = result.replaceAll(" +", " ").trim();

        return result;
    }

    private Countdown() {
    }

    public void setFont(Font font) {
        try {
            this.font = font;
            metrics = TextUtils.getFontMetrics(font);
        } catch (PointerException caught) {
            ;
        }
    }

    public void configure(Hashtable properties) {

        try {

            // `draw` measures against this moment: remaining = startTime + time - now.
            startTime = AppletUtils.millis();

            Object value = properties.get("time");

            // Only `Integer` or `String` values set `time`; any other type keeps the previous
            // value.
            if (value instanceof Integer)
                time = ((Integer) value).intValue();
            else if (value instanceof String)
                time = Long.parseLong((String) value);

            value = properties.get("prefix");
            // A value of the wrong type throws `ClassCastException`, which the outer catch passes
            // to `handleException`. Fields assigned before that point keep their new values.
            prefix = (String) value;

            value = properties.get("suffix");
            suffix = (String) value;

            value = properties.get("countFrom");
            countFrom = (Integer) value;

            value = properties.get("countTo");
            countTo = (Integer) value;

            value = properties.get("timeUpText");
            timeUpText = (String) value;

            // The format may be a preset key, which is resolved through `formats`, or a literal
            // pattern used as given.
            if (properties.containsKey("format")) {
                value = properties.get("format");
                pattern = (String) value;
                if (formats.containsKey(pattern))
                    pattern = formats.get(pattern);
            }

            if (properties.containsKey("zeros"))
                zeroPadded = ((Integer) properties.get("zeros")).intValue() > 0;

            if (properties.containsKey("countUp")) {
                countingUp = ((Integer) properties.get("countUp")).intValue() > 0;
                // Negating `time` makes `draw` compute now - startTime + original time. With time
                // 0 the shown value is simply the elapsed milliseconds.
                if (countingUp)
                    time = -time;
            }
        } catch (Exception e) {
            AppContext2.handleException(e);
        }
    }

    public Segment[] createSegments() {

        // The prefix and suffix join the pattern without added spaces. The segment count comes
        // from the unformatted pattern words, and any segment past the formatted word count draws
        // nothing.
        String fullText = (prefix == null ? "" : prefix) + pattern + (suffix == null ? "" : suffix);
        int count = fullText.split(" ").length;

        // Time-up text only applies when counting down, and it may need more segments than the
        // pattern.
        if (!countingUp && timeUpText != null && !timeUpText.trim().equals(""))
            count = Math.max(count, timeUpText.split(" ").length);

        Segment[] segments = new Segment[count];
        for (int i = 0; i < count; i++)
            segments[i] = new Segment(i);

        return segments;
    }

    public static Color getColor(Countdown countdown) {
        return countdown.color;
    }

    public static Font getFont(Countdown countdown) {
        return countdown.font;
    }

    public static String getTimeUpText(Countdown countdown) {
        return countdown.timeUpText;
    }

    public static long getStartTime(Countdown countdown) {
        return countdown.startTime;
    }

    public static long getTime(Countdown countdown) {
        return countdown.time;
    }

    public static boolean isCountingUp(Countdown countdown) {
        return countdown.countingUp;
    }

    public static Integer getCountFrom(Countdown countdown) {
        return countdown.countFrom;
    }

    public static Integer getCountTo(Countdown countdown) {
        return countdown.countTo;
    }

    public static String getPattern(Countdown countdown) {
        return countdown.pattern;
    }

    public static String getPrefix(Countdown countdown) {
        return countdown.prefix;
    }

    public static String getSuffix(Countdown countdown) {
        return countdown.suffix;
    }

    public static boolean isZeroPadded(Countdown countdown) {
        return countdown.zeroPadded;
    }

    public static boolean isCompact(Countdown countdown) {
        return countdown.compact;
    }

    public static TextLabel2.SmileyButton getOwner(Countdown countdown) {
        return countdown.owner;
    }

    public static FontMetrics getMetrics(Countdown countdown) {
        return countdown.metrics;
    }

    public static boolean isOutlined(Countdown countdown) {
        return countdown.outlined;
    }

    /**
     * Holds one displayed word, chosen by `index`, together with its last measured size. The owner
     * uses that size for layout.
     */
    public final class Segment {
        private final int index;
        private int width, height;

        private Segment(int index) {
            this.index = index;
        }

        public void draw(Graphics2D g, int x, int y) {

            g.setColor(getColor(Countdown.this));
            g.setFont(getFont(Countdown.this));

            boolean last = false;
            String text = getTimeUpText(outerCountdown());
            // Milliseconds left until startTime + time; this is negative once the countdown has
            // passed.
            long remaining = getStartTime(Countdown.this) + getTime(Countdown.this) - AppletUtils.millis();

            if (isCountingUp(Countdown.this))
                remaining = -remaining;

            // An expired countdown shows the time-up text or runs it as a command. A value of
            // exactly 0 still takes the formatting branch.
            if (!isCountingUp(Countdown.this) && remaining < 0) {

                if (text != null && !"".equals(text)) {
                    String[] tokens = text.split(" ");
                    // The whole text "/close" disposes the parent window unless it is a chat
                    // frame. The early return skips sizing, repainting and the debug box.
                    if ("/close".equals(text)) {
                        TextLabel2 component = getOwner(Countdown.this).getLabel();
                        if (component != null) {
                            Frame frame = component.getParentWindow();
                            if (frame != null && !(frame instanceof ChatFrame) && !(frame instanceof PrivateChatFrame)) {
                                frame.dispose();
                                return;
                            }
                        }
                        text = null;
                    } else if (text.startsWith("/tp-showgrp ")) {
                        TextLabel2 component = getOwner(Countdown.this).getLabel();
                        if (component != null)
                            component.executeCommand(text);
                        text = null;
                    } else if (index < tokens.length) {
                        text = tokens[index];
                        // The last word gets no trailing space in its measured width.
                        last = (index == tokens.length - 1);
                    } else
                        text = null;
                }

            } else {

                // Maps remaining linearly onto the count range: remaining = time gives countFrom,
                // and 0 gives countTo. For example, countFrom 10, countTo 0, time 10000 and
                // remaining 5000 give 0 - round(-10*5000/10000) = 5.
                if ((getCountFrom(Countdown.this) != null) && (getCountTo(Countdown.this) != null))
                    remaining = getCountTo(Countdown.this).intValue() - Math.round((double) ((getCountTo(Countdown.this) - getCountFrom(Countdown.this).intValue()) * remaining) / getTime(Countdown.this));

                // Every segment reformats the full string and keeps only its own word, so all
                // segments show the same moment's value.
                String[] tokens = ((getPrefix(Countdown.this) == null ? "" : getPrefix(Countdown.this)) + TimeFormat.format(remaining, getPattern(Countdown.this)) + (getSuffix(Countdown.this) == null ? "" : getSuffix(Countdown.this))).split(" ");
                if (index < tokens.length) {
                    text = tokens[index];
                    last = (index == tokens.length - 1);

                    if (!isZeroPadded(Countdown.this))
                        text = text.replaceAll("\\[[^\\]1-9]+\\]", "");

                    text = text.replaceAll("[\\[\\]]", "");

                    if (isCompact(Countdown.this))
                        text = text.replaceAll(" +", " ").trim();

                    // the marker character stands for a space inside a single token
                    text = text.replaceAll("\u00b2", " ");
                } else
                    text = null;
            }

            // An empty word collapses the segment to zero size and schedules no repaint.
            if (text == null || "".equals(text)) {

                setSize(0, 0);

            } else {
                FontMetrics metrics = getMetrics(Countdown.this);
                // Adding a space to non-final words makes the widths include the gap between
                // adjacent segments.
                setSize(metrics.stringWidth(text + (last ? "" : " ")), getMetrics(Countdown.this).getHeight());
                if (isOutlined(Countdown.this))
                    GraphicsUtil.drawOutlinedText(g, 1f, "L:" + text, x, y, 1, getFont(Countdown.this).getSize(), getFont(Countdown.this).isBold(), false, getColor(Countdown.this), null);
                else
                    g.drawString(text, x, y);

                // schedule the next repaint shortly after the next full second
                if (isCountingUp(Countdown.this)) {
                    int millis;
                    // Before the start, remaining is negative. For example, -2300 gives 305 ms,
                    // and a delay under 10 ms is pushed out by a further second.
                    if (remaining <= 0) {
                        millis = (int) ((-remaining + 5) % 1000);
                        if (millis < 10)
                            millis += 1000;
                        getOwner(Countdown.this).scheduleRepaint(millis);
                    } else {
                        // Example: an elapsed 2300 gives 1000 - 300 + 5 = 705 ms, which lands just
                        // past 3000.
                        millis = (int) (1000 - (remaining % 1000) + 5);
                        getOwner(Countdown.this).scheduleRepaint(millis);
                    }
                } else {
                    int millis;
                    if (remaining > 0) {
                        // Example: remaining 2300 gives 305 ms, just after it drops to 2000. Once
                        // remaining is no longer positive, no further repaint is scheduled.
                        millis = (int) ((remaining % 1000) + 5);
                        getOwner(Countdown.this).scheduleRepaint(millis);
                    }
                }

            }

            // The debug box uses the size that was just set, with y as the text baseline.
            if (getOwner(Countdown.this).isDebugMode())
                g.drawRect(x, y - height, width, height);
        }

        public void setSize(int width, int height) {

            try {
                // The owner's layout is notified only when a dimension actually changes, so
                // repeated draws of the same word cause no relayout.
                boolean changed = (this.width != width || this.height != height);

                this.width = width;
                this.height = height;

                if (changed)
                    getOwner(Countdown.this).layoutChanged();
            } catch (PointerException caught) {
                ;
            }
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        private Countdown outerCountdown() {
            return Countdown.this;
        }
    }
}
