package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Rules the chat windows rest on: markup, word completion, anchors, easing and traded smileys. */
class ChatRulesTest {

    /** The chat markup read as plain text: colour/size codes and "_" go, "#" is a blank, "\\" escapes, links keep their label. */
    @Test
    void markupAsPlainText() {
        assertEquals("fett neu", TextUtils.toPlainText("°12°_fett_#neu", false));
        // Two adjacent underscores are kept as they are.
        assertEquals("a__b", TextUtils.toPlainText("a__b", false));
        // Escaped "_" and "#" stay as literal characters.
        assertEquals("_x#", TextUtils.toPlainText("\\_x\\#", false));
        assertEquals("Klick!", TextUtils.toPlainText("°>Klick|/go x<°!", false));
        assertEquals("xy", TextUtils.toPlainText("x°>icons/a.png<°y", false));
        // With true, picture markup is kept instead of being dropped.
        assertEquals("x°>icons/a.png<°y", TextUtils.toPlainText("x°>icons/a.png<°y", true));
        // a nick put into link markup cannot end the link or start a command
        assertEquals("a\\|b\\<c\\\\", TextUtils.escapeMarkup("a|b<c\\"));
    }

    /** Display groups: a {displayGroup}N section shows while N is chosen, a {displayGroup}!N one while it is not; hidden links take no click. */
    @Test
    void displayGroupSectionsShowByTheChosenGroup() {
        TextLabel2 label = new TextLabel2(null, 1, 10, false, false, false);
        label.setSize(300, 100);
        List<String> clicked = new ArrayList<>();
        label.addCommandHandler((FramePrompt) (command, a, b, frame, c) -> clicked.add(command));
        label.setText("°>{setdisplaygroup}2<°°>{displayGroup}!2<°°>eins|/a<°°>{displayGroup}2<°°>zwei|/b<°°>{displayGroupEnd}<°");
        // The click lands on the first line, where the one shown link lies.
        MouseEvent click = new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 6, 8, 1, false);
        label.mouseClicked(click);
        // Group 2 was chosen by the setdisplaygroup tag, so the first click ran "/b". With group 1
        // chosen, the "!2" section shows.
        label.getDisplayGroups().clear();
        label.getDisplayGroups().add(1);
        // The label is laid out again so that the second click hits the section now shown.
        label.relayout();
        label.mouseClicked(click);
        assertEquals(List.of("/b", "/a"), clicked);
    }

    /** The last word is completed with the first entry that starts with it, ignoring case. */
    @Test
    void lastWordCompletion() {
        String[] nicks = { "Bernd", "ben", "Anna" };
        // The first matching entry wins: "Bernd" comes before "ben" in the array.
        assertEquals("hallo Bernd", ChatFrame.completeWord(nicks, "hallo be"));
        // The completed word takes the entry's own case.
        assertEquals("hallo BEN", ChatFrame.completeWord(new String[] { "BEN" }, "hallo b"));
        // An empty last word is not completed.
        assertEquals("hallo ", ChatFrame.completeWord(nicks, "hallo "));
        assertEquals("hallo xy", ChatFrame.completeWord(nicks, "hallo xy"));
    }

    @Test
    void anchorsMirrorAndMarginOnTheirSides() {
        assertEquals(Anchor2.BOTTOM_RIGHT, Anchor2.TOP_LEFT.opposite());
        assertEquals(Anchor2.LEFT, Anchor2.RIGHT.opposite());
        assertEquals(Anchor2.CENTER, Anchor2.CENTER.opposite());
        // Insets are top, left, bottom, right: the margin lies on the top and right sides only.
        assertEquals(new Insets(10, 0, 0, 10), Anchor2.TOP_RIGHT.offset(10));
        assertEquals(new Insets(0, 0, 0, 0), Anchor2.CENTER.offset(10));
        assertTrue(Anchor2.BOTTOM.isBottom() && Anchor2.BOTTOM.isHorizontalCenter() && !Anchor2.BOTTOM.isLeft());
    }

    @Test
    void easingMovesByFractionAndByElapsedTime() {
        Easing.Coordinates from = new Easing.Coordinates(0, 10, 100);
        // Halfway from (0, 10, 100) to (10, 20, 0) gives (5, 15, 50).
        Easing.Coordinates half = Easing.extrapolate(10, 20, 0, from, 0.5f);
        assertEquals(5, half.x, 1e-9);
        assertEquals(15, half.y, 1e-9);
        assertEquals(50, half.z, 1e-9);
        // two periods at rate 0.5 cover three quarters of the way; no time passed moves nothing
        assertEquals(75, Easing.interpolate(100, 0, 0, new Easing.Coordinates(0, 0), 0.5f, 10, 1020, 1000).x, 1e-9);
        assertEquals(0, Easing.interpolate(100, 0, 0, new Easing.Coordinates(0, 0), 0.5f, 10, 1000, 1000).x, 1e-9);
    }

    @Test
    void smileyPricesAndImages() {
        Smiley s = new Smiley((short) 7, "Herz", "", "S1", (short) 1, "sm/herz.freeze_1.gif<>sm/b.gif", 5, 100, 0.5f,
                "", (byte) 0, -1, 0, 3);
        assertEquals(100, s.getLevel());
        assertFalse(s.isFeatured());
        assertFalse(s.hasLevelChange(true));
        s.setPreviousRanks(100, 4);
        // hasLevelChange(false) turns true only once update moves the level from 100 to 120.
        assertFalse(s.hasLevelChange(false));
        assertTrue(s.hasLevelChange(true));
        s.update(120, 4, -1, 0, (byte) 1, 3);
        assertTrue(s.hasLevelChange(false));
        // "<>" separates the images. The name keeps ".freeze_1", the format drops it.
        assertArrayEquals(new String[] { "sm/herz.freeze_1.gif", "sm/b.gif" }, s.getImageName());
        assertArrayEquals(new String[] { "sm/herz.gif", "sm/b.gif" }, s.getImageFormat());
        assertEquals(-1, new Smiley(-1).getId());
    }

    /** A label of the client drawn into a picture of its size. */
    private static BufferedImage paint(TextLabel2 label) {
        BufferedImage image = new BufferedImage(label.getWidth(), label.getHeight(), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        // A white ground makes every pixel the label draws show as a change.
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        label.paint(g);
        return image;
    }

    private static boolean same(BufferedImage a, BufferedImage b) {
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** °[r,g,b]° colours the text after it, as the toolbar writes a colour ("°[255,0,0]°Rot°K°" in the whois). */
    @Test
    void rgbColourCodeColoursTheText() {
        TextLabel2 label = new TextLabel2(null, 1, 10, false, false, false);
        label.setSize(100, 30);
        label.setText("°[255,0,0]°Rot°K°");
        BufferedImage shot = paint(label);
        boolean red = false;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                red |= shot.getRGB(x, y) == java.awt.Color.RED.getRGB();
            }
        }
        assertTrue(red);
    }

    /** A '#' in a code starts a new line as one outside it does (the p-panel's "°#+9505#°" between the nick and the line). */
    @Test
    void lineBreakInACodeStartsANewLine() {
        TextLabel2 label = new TextLabel2(null, 1, 10, false, false, false);
        label.setSize(300, 100);
        label.setText("ben°#+9505#°bist du da?");
        // The text width is that of "bist du da?" alone, so "ben" stands on a line of its own.
        assertEquals(label.padding + label.getFontMetrics(label.font).stringWidth("bist du da?"), label.getTextWidth());
    }

    /** {imageboxstart}…{imageboxend} (the side bar's buy button): a box of its colour and size behind its text; a click in it runs its click. */
    @Test
    void imageBoxIsDrawnBehindItsTextAndRunsItsClick() {
        TextLabel2 label = new TextLabel2(null, 1, 10, false, false, false);
        label.setSize(100, 60);
        List<String> clicked = new ArrayList<>();
        label.addCommandHandler((FramePrompt) (command, a, b, frame, c) -> clicked.add(command));
        label.setText("°>{imageboxstart}.bgColor_255,0,0.hover.bgColorH_0,0,255.click_/buyKnuddel sid~sidebarHeadNew.bgCornerRadius_8.w_40.h_40.mx_4.my_6<°#0°>{imageboxend}<°");
        // This pixel lies inside the 40 x 40 box, so it shows the box's red.
        assertEquals(java.awt.Color.RED.getRGB(), paint(label).getRGB(24, 40));
        label.mouseClicked(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 40, 40, 1, false));
        assertEquals(List.of("/buyKnuddel sid~sidebarHeadNew"), clicked);
    }

    /**
     * The side bar's badge: a picture that takes no room (w_0.h_0) stays on its icon's line, which keeps its
     * height, and lies over the icon's top right corner (mx, my) at its size (mw, mh) with its count (label_).
     */
    @Test
    void badgeLiesOverItsIconWithItsCount() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png); // black
        // A black 8 x 8 PNG is cached under the name the badge markup below is loaded by, so no
        // file is read.
        ImageLoader.resources.put("pics/gui3/badge.png#.img", png.toByteArray());
        TextLabel2 label = new TextLabel2(new AppContext2("localhost", 1), 1, 10, true, false, false);
        label.setSize(100, 100);
        String row = "Kopf#°>{table|40|w1}<>{tr}<>transparent.png#...w_43.h_36.img<°";
        label.setText(row + "°>{endtable}<°");
        // The icon's top is the content height less the icon's 36 and the bottom padding.
        int height = label.getContentHeight(), top = height - 36 - label.padding;
        label.setText(row + "°>gui3/badge.png#...w_0.h_0.mw_16.mh_16.mx_-26.my_-12.labelborder_0.labelcolor_W.label_7.img<>{endtable}<°");
        // The badge takes no room: the content height stays as it was without it.
        assertEquals(height, label.getContentHeight());
        int black = 0, white = 0;
        // The badge may appear only on a later paint, so the label is repainted every 50 ms for up
        // to 5 s.
        for (long end = System.currentTimeMillis() + 5000; black == 0 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            BufferedImage shot = paint(label);
            black = white = 0;
            // The icon's right edge is at padding + 43. With mx -26 and my -12, the 16 x 16 badge
            // spans x from padding + 17 and y from top - 12.
            for (int x = label.padding + 43 - 26; x < label.padding + 43 - 10; x++) {
                for (int y = top - 12; y < top + 4; y++) {
                    black += (shot.getRGB(x, y) & 0xffffff) == 0 ? 1 : 0;
                    white += (shot.getRGB(x, y) & 0xffffff) == 0xffffff ? 1 : 0;
                }
            }
        }
        // Every pixel of the badge is either its black picture or its white count.
        assertTrue(black > 0 && white > 0 && black + white == 16 * 16, black + " black, " + white + " white");
    }

    /** "…" (the toolbar's /italic) is drawn italic, without the quotes; the text after it is plain again. */
    @Test
    void quotedTextIsItalicWithoutItsQuotes() {
        TextLabel2 quoted = new TextLabel2(null, 1, 10, false, false, false), plain = new TextLabel2(null, 1, 10, false, false, false);
        quoted.setSize(300, 40);
        plain.setSize(300, 40);
        quoted.setText("\"kursiv\" und nicht");
        plain.setText("kursiv und nicht");
        // The plain width, with "kursiv" measured in italic instead: the quotes take no width.
        assertEquals(plain.getTextWidth() - plain.getFontMetrics(plain.font).stringWidth("kursiv")
                + plain.getFontMetrics(plain.font.deriveFont(Font.ITALIC)).stringWidth("kursiv"), quoted.getTextWidth());
        assertFalse(same(paint(plain), paint(quoted)));
    }

    /** {table|…}: a cell starts at its column (a width, or a share wN of the rest), the text after {endtable} below the row. */
    @Test
    void tableCellsStartAtTheirColumns() {
        TextLabel2 label = new TextLabel2(null, 1, 10, false, false, false);
        label.setSize(300, 100);
        label.setText("°>{table|100|w1}<°eins°>{tc}<°zwei#drei°>{endtable}<°");
        java.awt.FontMetrics fm = label.getFontMetrics(label.font);
        // The second cell starts at column 100. The "#" breaks inside the cell, so the wider of
        // its two lines counts.
        assertEquals(label.padding + 100 + Math.max(fm.stringWidth("zwei"), fm.stringWidth("drei")), label.getTextWidth());
        assertEquals(label.padding + 2 * fm.getHeight() + label.padding, label.getContentHeight());
        label.setText("°>{table|min30|w1|w3}<°a°>{tc}<°b°>{tc}<°c°>{endtable}<°");
        // 300 less the padding at both sides: 30, then the rest shared 1 : 3
        int rest = 300 - 2 * label.padding - 30;
        assertEquals(label.padding + 30 + rest / 4 + fm.stringWidth("c"), label.getTextWidth());
    }

    /**
     * {countdown}: the smiley box's countdown shows its time-up text once the time is over, a snap's
     * (SnapWidget's markup, size 15 from the code inside its tag block) the seconds left.
     */
    @Test
    void countdownTagShowsTheTimeLeftOrItsTimeUpText() throws InterruptedException {
        AppContext2 client = new AppContext2("localhost", 1);
        TextLabel2 smileys = new TextLabel2(client, 1, 10, false, false, false);
        smileys.setSize(300, 40);
        smileys.setText("°>{countdown}time=0|format=DE|timeUpText=bereit<°");
        // The sleep ensures a countdown with time=0 is over.
        Thread.sleep(5); // its time is over
        // The label is painted first so that the countdown's text is in place before its width is
        // measured.
        paint(smileys);
        assertEquals(smileys.getFontMetrics(smileys.font).stringWidth("bereit") + smileys.padding, smileys.getTextWidth());
        TextLabel2 snap = new TextLabel2(client, 1, 10, false, false, false);
        snap.setSize(300, 40);
        snap.setText("°>{table|110}<>CENTER<W15>{textborder}<>{countdown}|time=600000|format=s's'<>{textborder}<>{endtable}<°");
        paint(snap);
        // 600s or, a second later, 599s: digits are equally wide
        assertEquals(snap.getFontMetrics(snap.font.deriveFont(15f)).stringWidth("600s") + snap.padding, snap.getTextWidth());
    }

    /**
     * The toolbar's dialogs: the font size {choice} and the colour {textfield} are built, the colour typed
     * into the field and Enter, or the size chosen and OK, reach the toolbar through serializeValues, which
     * wraps the selection in their codes; a click on a colour's swatch wraps it too; /italic wraps it in quotes.
     */
    @Test
    void toolbarDialogFormValuesReachTheToolbar() throws Exception {
        AppContext2 client = new AppContext2("localhost", 1);
        SpriteCanvas canvas = new SpriteCanvas(client, 600, 400);
        InputField input = new InputField("Hallo", canvas);
        ScaledComponentPane pane = new ScaledComponentPane(1, canvas, "editor", 300, 100, input);
        ToolbarWidget toolbar = new ToolbarWidget(2, "toolbar", client);
        canvas.addSprite(toolbar);
        toolbar.configure(pane, new HashMap());
        toolbar.buildToolbar();
        // The private commands list holds each dialog's label at a fixed offset after "/bold": +4
        // the colour dialog, +3 the font size dialog.
        java.lang.reflect.Field f = ToolbarWidget.class.getDeclaredField("commands");
        f.setAccessible(true);
        Vector commands = (Vector) f.get(toolbar);
        TextLabel2 dialog = toolbar.tooltip.getView();

        // the colour dialog, as a click on its button shows it: the field takes the keys typed, Enter sends
        input.select(0, 5);
        toolbar.tooltip.setLabel((String) commands.get(commands.indexOf("/bold") + 4));
        dialog.focusField(0);
        java.awt.EventQueue.invokeAndWait(() -> {
            for (char c : "255,0,0".toCharArray()) {
                dialog.keyTyped(new KeyEvent(dialog, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            }
            dialog.keyPressed(new KeyEvent(dialog, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        assertEquals("°[255,0,0]°Hallo°K°", input.getText());

        // its swatches: boxes of their colour, with the grid of their clicks laid over them (+9100); a click colours the selection
        input.setText("Hallo");
        input.select(0, 5);
        toolbar.tooltip.setLabel((String) commands.get(commands.indexOf("/bold") + 4));
        // This pixel lies on the swatch of (255, 216, 181). The click below at the same point
        // chooses it.
        assertEquals(new java.awt.Color(255, 216, 181).getRGB(), paint(dialog).getRGB(70, 46));
        dialog.mouseClicked(new MouseEvent(dialog, MouseEvent.MOUSE_CLICKED, 0, 0, 70, 46, 1, false));
        assertEquals("°[255,216,181]°Hallo°K°", input.getText());

        // the font size dialog: its choice starts at 12
        input.setText("Hallo");
        input.select(0, 5);
        toolbar.tooltip.setLabel((String) commands.get(commands.indexOf("/bold") + 3));
        // Field 0 holds the size 12.
        assertEquals("0:12", dialog.serializeValues());
        dialog.executeCommand("/fontsize");
        assertEquals("°12°Hallo°12°", input.getText());

        input.setText("Hallo");
        input.select(0, 5);
        dialog.executeCommand("/italic");
        assertEquals("\"Hallo\"", input.getText());
    }
}
