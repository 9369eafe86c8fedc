package stubs.chat;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.StandInTests;
import unnamed.AlienAttackSprite;
import unnamed.AppContext2;
import unnamed.ArrowAnimation;
import unnamed.BedOfRoses;
import unnamed.BigKissEffect;
import unnamed.BubbleEffect;
import unnamed.CarvedInStoneScene;
import unnamed.ChatFrame;
import unnamed.CoconutCatchScreen;
import unnamed.CoffeeBreakScene;
import unnamed.HeartyShower;
import unnamed.ImageLoader;
import unnamed.LetItSnowScreen;
import unnamed.PaparazziSnapshot;
import unnamed.PetWalker;
import unnamed.PolonaiseLayer;
import unnamed.PyroEffect;
import unnamed.SnowfightIntro;
import unnamed.Sprite;
import unnamed.StarrySkyView;
import unnamed.SurferEffect;
import unnamed.WitchFlight;

/** Against the chat stand-in: the sprite effects anna starts by typed commands play over both channel windows; a coconut catch is answered. */
class ChatEffectsTest {
    private ChatServerStandIn server;
    private AppContext2 anna;
    private AppContext2 ben;

    @BeforeEach
    void enter() throws Exception {
        server = StandInTests.startChat();
        anna = StandInTests.enter(server, "anna", "Lounge");
    }

    /** Ben comes too (after anna: the coconut catch's starter is the last client's). */
    private void withBen() throws Exception {
        ben = StandInTests.enter(server, "ben", "Lounge");
        StandInTests.await("ben in anna's list", () -> anna.getChatFrame("Lounge").lists[0].model.indexOf("ben") >= 0);
    }

    @AfterEach
    void leave() throws Exception {
        anna.logout();
        if (ben != null) {
            ben.logout();
        }
        StandInTests.stop(server);
    }

    private void type(String text) throws Exception {
        EventQueue.invokeAndWait(() -> anna.getChatFrame("Lounge").sendInput(text, true, false, "typed"));
    }

    private static <T> T widget(AppContext2 who, Class<T> type) {
        for (Object w : who.getChatFrame("Lounge").getTextLabel().getWidgets()) {
            if (type.isInstance(w)) {
                return type.cast(w);
            }
        }
        return null;
    }

    /** What the event thread found. */
    private static boolean onEdt(BooleanSupplier check) {
        boolean[] result = new boolean[1];
        try {
            EventQueue.invokeAndWait(() -> result[0] = check.getAsBoolean());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result[0];
    }

    @Test
    void eachEffectIsStartedByItsCommandOverBothChannelWindows() throws Exception {
        withBen();
        Map<String, Class<?>> effects = new LinkedHashMap<>();
        effects.put("/effect bigkiss 3", BigKissEffect.class);
        effects.put("/effect arrow Getroffen", ArrowAnimation.class);
        effects.put("/effect heartyshower ben", HeartyShower.class);
        effects.put("/effect paparazzi ben", PaparazziSnapshot.class);
        effects.put("/effect stone Hallo|Welt", CarvedInStoneScene.class);
        effects.put("/effect bubble ben", BubbleEffect.class);
        effects.put("/effect pyro", PyroEffect.class);
        effects.put("/effect polonaise", PolonaiseLayer.class);
        effects.put("/effect bedofroses", BedOfRoses.class);
        effects.put("/effect starrysky Gute Nacht", StarrySkyView.class);
        effects.put("/effect surfer Welle", SurferEffect.class);
        effects.put("/effect petwalk", PetWalker.class);
        effects.put("/effect coffeebreak", CoffeeBreakScene.class);
        effects.put("/effect witch Hui", WitchFlight.class);
        effects.put("/effect letitsnow", LetItSnowScreen.class);
        effects.put("/snowball ben", SnowfightIntro.class);
        for (Map.Entry<String, Class<?>> e : effects.entrySet()) {
            type(e.getKey());
            for (AppContext2 who : List.of(anna, ben)) {
                StandInTests.await(e.getKey() + " for " + who.getNick(), () -> widget(who, e.getValue()) != null);
            }
        }
        // the alien ship goes to the nick list, and beams at ben's row there
        type("/effect alienattack ben");
        for (AppContext2 who : List.of(anna, ben)) {
            StandInTests.await("beam on ben for " + who.getNick(), () -> who.getChatFrame("Lounge").getEffects("alien").get("ben") instanceof AlienAttackSprite);
        }
    }

    @Test
    void coffeeMachineClicksTakeItsCupsUntilItIsEmpty() throws Exception {
        withBen();
        type("/effect coffeebreak");
        StandInTests.await("machine for anna", () -> widget(anna, CoffeeBreakScene.class) != null);
        StandInTests.await("machine for ben", () -> widget(ben, CoffeeBreakScene.class) != null);
        List<CoffeeBreakScene> machines = List.of(widget(anna, CoffeeBreakScene.class), widget(ben, CoffeeBreakScene.class));
        // the click on the brewed machine sends this; ten cups are in it
        for (int i = 0; i < 10; i++) {
            type("/kaffeepause +drink");
        }
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
        // without cups the machine is gone from both windows
        for (CoffeeBreakScene machine : machines) {
            StandInTests.await("empty machine", () -> onEdt(() -> machine.paintWithEffects(img.createGraphics(), 0, 0, 400, 300, null, new Hashtable())));
        }
        type("/kaffeepause +drink");
        StandInTests.await("no more coffee", () -> anna.getChatFrame("Lounge").getContentPanel().getText().contains("Hier gibt es keinen Kaffee."));
        assertFalse(anna.getChatFrame("Lounge").getContentPanel().getText().contains("Unbekannter Befehl"));
    }

    @Test
    void aCaughtCoconutIsCountedByTheServer() throws Exception {
        // the coconut's picture is missing art: a blank placeholder, as a resource pack brings it
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        ImageLoader.resources.put("pics/features/catch-the-coconut/coconut_falling-coconut.png", png.toByteArray());
        type("/coconut");
        StandInTests.await("coconut catch", () -> widget(anna, CoconutCatchScreen.class) != null);
        CoconutCatchScreen game = widget(anna, CoconutCatchScreen.class);
        BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
        // frames of the game until its first coconut falls (the game spreads three over its 30 s), then a press
        // on the canvas where it is drawn (the canvas hands it to the coconut and to its own listeners)
        boolean[] caught = new boolean[1];
        StandInTests.await("a falling coconut caught", () -> caught[0] || onEdt(() -> {
            game.paintRegion(img.createGraphics(), 0, 0, 800, 600, null);
            for (Sprite s : game.canvas.getItems(o -> ((Sprite) o).getName() != null && ((Sprite) o).getName().startsWith("coconut"))) {
                game.canvas.dispatchEvent(new MouseEvent(game.canvas, MouseEvent.MOUSE_PRESSED, 0, 0,
                        (int) s.getCenter().getX(), (int) s.getCenter().getY(), 1, false, MouseEvent.BUTTON1));
                if (game.canvas.getSprite(s.getName()) == null) {
                    return caught[0] = true;
                }
            }
            return false;
        }));
        StandInTests.await("the catch", () -> anna.getChatFrame("Lounge").getContentPanel().getText().contains("Du hast eine Kokosnuss gefangen, 1 von 3."));
        game.dispose();
    }
}
