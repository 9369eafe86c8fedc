package stubs.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import smileywarseditor.util.TileType;
import stubs.StandInTests;
import stubs.cards.CardServerStandIn;
import stubs.strategy.StrategyServerStandIn;
import unnamed.AnimatedImage;
import unnamed.AppContext2;
import unnamed.BingoFrame;
import unnamed.CardTableView;
import unnamed.CoconutCatchScreen;
import unnamed.Sprite;
import unnamed.SpriteCanvas;
import unnamed.TextLabel2;
import unnamed.TreasureHunt;

/**
 * The games' pictures come from the chat port as blank placeholders of the chat stand-in, so their
 * sprites can be hit: each game is played here by a click of the mouse on its canvas, where the
 * placeholder was drawn.
 */
class GamesPicturesTest {
    private ChatServerStandIn server;
    private CardServerStandIn cards;
    private StrategyServerStandIn strategy;

    /** The chat stand-in with its card-table and strategy stand-ins, as its main starts them. */
    @BeforeEach
    void start() throws Exception {
        server = StandInTests.startChat();
        cards = new CardServerStandIn(0);
        server.cardPort = cards.getPort();
        strategy = new StrategyServerStandIn(0);
        server.strategyPort = strategy.getPort();
        server.strategyPassword = strategy.getPassword();
        for (Runnable r : new Runnable[] { cards::run, strategy::run }) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            t.start();
        }
    }

    @AfterEach
    void stop() throws Exception {
        cards.close();
        strategy.close();
        StandInTests.stop(server);
    }

    /** A user in a channel, whose client loads pictures from the chat port as GroupChatStandalone.buildMainWindow sets it. */
    private AppContext2 enter(String nick, String channel) throws Exception {
        AppContext2 ctx = new AppContext2("localhost", server.getPort());
        ctx.baseUrl = new URL("http", "localhost", server.getPort(), "/");
        ctx.submitLogin(nick, "pw", channel, false);
        StandInTests.await(channel + " window of " + nick, () -> ctx.getChatFrame(channel) != null);
        return ctx;
    }

    private static void type(AppContext2 ctx, String channel, String text) throws Exception {
        EventQueue.invokeAndWait(() -> ctx.getChatFrame(channel).sendInput(text, true, false, "typed"));
    }

    private static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends Window> T window(Class<T> type, Predicate<T> which) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        StandInTests.await(type.getSimpleName(), () -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && which.test(type.cast(w))) {
                    found.set(type.cast(w));
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** The paths of a sprite's pictures. */
    private static Set<String> pictures(Sprite s) {
        Set<Object> images = new HashSet<>();
        s.collectImages(images);
        Set<String> paths = new HashSet<>();
        for (Object i : images) {
            paths.add(((AnimatedImage) i).getSource());
        }
        return paths;
    }

    /** A point of the canvas where one of the sprites wanted is hit, or null. */
    private static Point pointOf(SpriteCanvas canvas, Predicate<Sprite> wanted, AtomicReference<Sprite> hit) {
        return pointOf(canvas, canvas.getWidth(), canvas.getHeight(), wanted, hit);
    }

    private static Point pointOf(SpriteCanvas canvas, int width, int height, Predicate<Sprite> wanted, AtomicReference<Sprite> hit) {
        for (int y = 0; y < height; y += 3) {
            for (int x = 0; x < width; x += 3) {
                // a click goes down through the sprites without a click of their own (a number over its piece)
                for (Sprite s : canvas.getSpritesAt(x, y)) {
                    if (wanted.test(s)) {
                        hit.set(s);
                        return new Point(x, y);
                    }
                }
            }
        }
        return null;
    }

    /** A sprite hit somewhere on the canvas that is one of those wanted, or null. */
    private static Sprite shown(SpriteCanvas canvas, Predicate<Sprite> wanted) {
        AtomicReference<Sprite> hit = new AtomicReference<>();
        try {
            EventQueue.invokeAndWait(() -> pointOf(canvas, wanted, hit));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return hit.get();
    }

    /** The screen point of a wanted sprite once it stays where it is (pieces fly in, cards slide in and lift under the mouse). */
    private static Point restingPoint(SpriteCanvas canvas, Predicate<Sprite> wanted, AtomicReference<Sprite> hit) throws Exception {
        AtomicReference<Point> at = new AtomicReference<>();
        StandInTests.await("a sprite to click", () -> {
            Point before = at.get();
            try {
                Thread.sleep(300);
                EventQueue.invokeAndWait(() -> {
                    Point p = pointOf(canvas, wanted, hit);
                    if (p != null) {
                        SwingUtilities.convertPointToScreen(p, canvas);
                    }
                    at.set(p);
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return at.get() != null && at.get().equals(before);
        });
        return at.get();
    }

    /** Moves the mouse (the screen's, as a user does) onto a wanted sprite, then clicks it where it rests under the mouse; the sprite clicked. */
    private static Sprite click(SpriteCanvas canvas, Predicate<Sprite> wanted) throws Exception {
        AtomicReference<Sprite> hit = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> SwingUtilities.getWindowAncestor(canvas).toFront());
        Point at = restingPoint(canvas, wanted, hit);
        Robot mouse = new Robot();
        mouse.mouseMove(at.x, at.y);
        Sprite sprite = hit.get();
        at = restingPoint(canvas, s -> s == sprite, hit);
        mouse.mouseMove(at.x, at.y);
        mouse.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        mouse.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        return sprite;
    }

    @Test
    void bingoNumberAndBingoButtonAreClicked() throws Exception {
        AppContext2 anna = enter("anna", "Bingo");
        type(anna, "Bingo", "/bingo");
        BingoFrame bingo = window(BingoFrame.class, b -> true);
        SpriteCanvas scene = find(bingo.getContentPane(), SpriteCanvas.class);
        // a number's piece: the answer puts a selected piece in its place
        Sprite piece = click(scene, s -> s.getName() != null && s.getName().startsWith("Field_"));
        assertTrue(pictures(piece).contains("pics/bingo/piece.png"));
        StandInTests.await("the number marked", () -> shown(scene, s -> pictures(s).contains("pics/bingo/piece_selected.png")) != null);
        // the Bingo button: no bingo is possible with one number, which greys the board and hides the button
        Sprite button = click(scene, s -> s.getClickCommand() != null && s.getClickCommand().startsWith("/bingo bingo "));
        assertTrue(pictures(button).contains("pics/bingo/bingobutton.png"));
        StandInTests.await("the button hidden", () -> shown(scene, s -> s == button) == null);
        anna.logout();
    }

    @Test
    void aCardIsPlayedByAClickAtAMauMauAndAPokerTable() throws Exception {
        String[][] players = { { "anna", "MauMau" }, { "ben", "Poker1" } };
        Set<CardTableView> tables = new HashSet<>();
        for (String[] player : players) {
            AppContext2 ctx = enter(player[0], player[1]);
            CardTableView view = window(CardTableView.class, v -> !tables.contains(v));
            tables.add(view);
            // one player alone at the table has the turn: a click on a card of the hand plays it onto the table
            String played = play(view);
            StandInTests.await("the card on the table", () -> onTable(view, played));
            ctx.logout();
        }
    }

    /** Clicks a card of the table's hand; the card's picture. */
    private static String play(CardTableView view) throws Exception {
        Sprite card = click(view.board, s -> pictures(s).stream().anyMatch(p -> p.startsWith("pics/poker/cards/") && !p.endsWith("shadow.png")));
        return pictures(card).stream().filter(p -> !p.endsWith("shadow.png")).findFirst().get();
    }

    /** Whether the card's picture lies on the table, the board's upper half (the hand lies below it). */
    private static boolean onTable(CardTableView view, String picture) {
        AtomicReference<Sprite> onTable = new AtomicReference<>();
        try {
            EventQueue.invokeAndWait(() -> pointOf(view.board, view.board.getWidth(), view.board.getHeight() / 2, s -> pictures(s).contains(picture), onTable));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return onTable.get() != null;
    }

    @Test
    void aLineTypedIntoTheCardTablesInputLineIsSent() throws Exception {
        AppContext2 anna = enter("anna", "MauMau");
        CardTableView view = window(CardTableView.class, v -> true);
        // the board hands its keys to its input line: the letters type the line, Enter sends it
        for (char c : "hallo tisch\n".toCharArray()) {
            KeyEvent key = c == '\n' ? new KeyEvent(view.board, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, c)
                    : new KeyEvent(view.board, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c);
            EventQueue.invokeAndWait(() -> view.board.dispatchEvent(key));
        }
        StandInTests.await("the line in the table's chat", () -> view.getController().getTheme().getText().contains("hallo tisch"));
        anna.logout();
    }

    @Test
    void twoPlayersAtACardTableSeeEachOthersCard() throws Exception {
        // ben first in another channel: a client that connects later makes the earlier ones ask for their channels again
        AppContext2 ben = enter("ben", "Lounge");
        AppContext2 anna = enter("anna", "MauMau");
        CardTableView annaTable = window(CardTableView.class, v -> true);
        type(ben, "Lounge", "/go MauMau");
        CardTableView benTable = window(CardTableView.class, v -> v != annaTable);
        // anna sat down first and has the turn; her card comes to ben's table, then ben's to hers
        String annas = play(annaTable);
        StandInTests.await("anna's card at ben's table", () -> onTable(benTable, annas));
        String bens = play(benTable);
        StandInTests.await("ben's card at anna's table", () -> onTable(annaTable, bens));
        anna.logout();
        ben.logout();
    }

    @Test
    void aTileAndAnObjectArePlacedInTheMapEditor() throws Exception {
        AppContext2 anna = enter("anna", "Lounge");
        type(anna, "Lounge", "/mapeditor");
        Frame editor = window(Frame.class, f -> "SmileyWars Karteneditor".equals(f.getTitle()));
        StandInTests.await("the editor's tabs", () -> find(editor, JTabbedPane.class) != null && find(editor, JTabbedPane.class).getTabCount() > 1);
        JTabbedPane tabs = find(editor, JTabbedPane.class);
        SpriteCanvas map = find(editor, SpriteCanvas.class);
        // the Tiles tab's second button (forest), then a tile of the map: the tile is a forest
        EventQueue.invokeAndWait(() -> ((AbstractButton) find((Container) tabs.getComponentAt(0), JToggleButton.class).getParent().getComponent(1)).doClick());
        Sprite tile = click(map, s -> s.getName() != null && s.getName().matches("\\d+:\\d+"));
        StandInTests.await("a forest", () -> pictures(map.getSprite(tile.getName())).contains(TileType.FOREST.getSpriteKey(1)));
        // the Objects tab's first object, then a tile: the object's sprite (x:y:id:data) is on the map
        EventQueue.invokeAndWait(() -> {
            tabs.setSelectedIndex(1);
            find((Container) tabs.getComponentAt(1), JToggleButton.class).doClick();
        });
        Sprite target = click(map, s -> s.getName() != null && s.getName().matches("\\d+:\\d+"));
        StandInTests.await("the object on the map", () -> map.getItems(null).stream()
                .anyMatch(s -> s.getName() != null && s.getName().startsWith(target.getName() + ":")));
        // it is drawn over its tile: the map's picture there has the object's colour; and every button shows its picture
        EventQueue.invokeAndWait(() -> {
            AtomicReference<Sprite> object = new AtomicReference<>();
            Point at = pointOf(map, s -> s.getName() != null && s.getName().startsWith(target.getName() + ":"), object);
            BufferedImage drawn = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB);
            map.paint(drawn.getGraphics());
            Set<Object> images = new HashSet<>();
            object.get().collectImages(images);
            BufferedImage picture = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            picture.getGraphics().drawImage(((AnimatedImage) images.iterator().next()).getImage(), 0, 0, null);
            assertEquals(picture.getRGB(0, 0), drawn.getRGB(at.x, at.y));
            for (int tab = 0; tab < 2; tab++) {
                for (Component button : find((Container) tabs.getComponentAt(tab), JToggleButton.class).getParent().getComponents()) {
                    assertTrue(((AbstractButton) button).getIcon().getIconWidth() > 1, "a button's picture");
                }
            }
            // then a third tile type for its field
            tabs.setSelectedIndex(0);
            ((AbstractButton) find((Container) tabs.getComponentAt(0), JToggleButton.class).getParent().getComponent(2)).doClick();
        });
        click(map, s -> s == map.getSprite(target.getName()));
        // the field changed and the object is kept: the status line names both
        JLabel status = (JLabel) ((BorderLayout) ((JFrame) editor).getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        StandInTests.await("the field's new type", () -> status.getText().contains(TileType.MOUNTAINS.name()));
        assertTrue(status.getText().contains("Haus"), status.getText());
        anna.logout();
    }

    @Test
    void aCoconutIsCaughtByAClick() throws Exception {
        AppContext2 anna = enter("anna", "Lounge");
        // a window as wide as the game (800), so every coconut falls where it can be seen
        EventQueue.invokeAndWait(() -> anna.getChatFrame("Lounge").setSize(1300, 900));
        type(anna, "Lounge", "/coconut");
        TextLabel2 label = anna.getChatFrame("Lounge").getTextLabel();
        StandInTests.await("the game", () -> label.getWidgets().stream().anyMatch(w -> w instanceof CoconutCatchScreen));
        CoconutCatchScreen game = (CoconutCatchScreen) label.getWidgets().stream().filter(w -> w instanceof CoconutCatchScreen).findFirst().get();
        // the channel's text is drawn on the window's canvas, where the label's bounds are its place
        Component host = label.getSpriteCanvas() != null ? label.getSpriteCanvas() : label;
        EventQueue.invokeAndWait(() -> SwingUtilities.getWindowAncestor(host).toFront());
        Robot mouse = new Robot();
        // a click where a falling coconut is drawn catches it: it leaves the canvas and "+1" rises there
        AtomicReference<Sprite> caught = new AtomicReference<>();
        StandInTests.await("a coconut caught", () -> {
            AtomicReference<Sprite> hit = new AtomicReference<>();
            AtomicReference<Point> at = new AtomicReference<>();
            try {
                EventQueue.invokeAndWait(() -> {
                    Point p = pointOf(game.canvas, label.getWidth(), label.getHeight(), s -> s.getName() != null && s.getName().startsWith("coconut"), hit);
                    if (p != null) {
                        if (host != label) {
                            p.translate(label.getX(), label.getY());
                        }
                        SwingUtilities.convertPointToScreen(p, host);
                    }
                    at.set(p);
                });
                if (caught.get() == null && at.get() != null) {
                    mouse.mouseMove(at.get().x, at.get().y);
                    mouse.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                    mouse.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
                    Thread.sleep(200);
                    if (game.canvas.getSprite(hit.get().getName()) == null) {
                        caught.set(hit.get());
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return caught.get() != null;
        });
        // the coconut has left the canvas and "+1" rises where it was
        StandInTests.await("+1", () -> game.canvas.getSprite("hit" + caught.get().getName()) != null);
        anna.logout();
    }

    @Test
    void theTreasureIsFoundByAClick() throws Exception {
        AppContext2 anna = enter("anna", "Lounge");
        type(anna, "Lounge", "/treasurehunt");
        TextLabel2 label = anna.getChatFrame("Lounge").getTextLabel();
        StandInTests.await("the hunt", () -> label.getWidgets().stream().anyMatch(w -> w instanceof TreasureHunt));
        TreasureHunt hunt = (TreasureHunt) label.getWidgets().stream().filter(w -> w instanceof TreasureHunt).findFirst().get();
        // the mouse searches the channel (the hunt lays it out on at least 800x600); a click where the
        // hunt takes the mouse finds the treasure or a piece of litter; once found, it takes no more
        AtomicReference<Boolean> found = new AtomicReference<>(false);
        StandInTests.await("the treasure found", () -> {
            try {
                EventQueue.invokeAndWait(() -> {
                    // a frame of the channel, as the window paints it: the hunt lays its scene out
                    hunt.paintRegion(new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB).getGraphics(), 0, 0, label.getWidth(), label.getHeight(), null);
                    for (int y = 0; y < Math.max(label.getHeight(), 600) && !found.get(); y += 4) {
                        for (int x = 0; x < Math.max(label.getWidth(), 800) && !found.get(); x += 4) {
                            MouseEvent move = new MouseEvent(label, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0, false);
                            if (hunt.acceptEvent(move)) {
                                label.dispatchEvent(move);
                                label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                                        MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
                                found.set(!hunt.acceptEvent(move));
                            }
                        }
                    }
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return found.get();
        });
        anna.logout();
    }
}
