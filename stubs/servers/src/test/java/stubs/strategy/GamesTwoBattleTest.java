package stubs.strategy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.StandInTests;
import stubs.chat.ChatServerStandIn;
import unnamed.AppContext2;
import unnamed.ChallengeScreen;
import unnamed.ChatFrame;
import unnamed.ClientProtocol;
import unnamed.ClientSession;
import unnamed.GameScreen;
import unnamed.GameWindowController;
import unnamed.LobbyScreen;
import unnamed.PointKey;
import unnamed.SpriteKey;
import unnamed.Terrain;

/**
 * The strategy game's battle as users reach it against the stand-ins: a challenge's "Beitreten" in
 * the meta game opens the battle module, whose lobby is the LobbyScreen; the host starts the game
 * once all are ready, the players move and attack in turns until one team is left, and the winner
 * of a first battle gets the post-game tutorial.
 */
class GamesTwoBattleTest {
    private ChatServerStandIn server;
    private StrategyServerStandIn strategy;

    @BeforeEach
    void start() throws Exception {
        server = StandInTests.startChat();
        strategy = new StrategyServerStandIn(0);
        server.strategyPort = strategy.getPort();
        server.strategyPassword = strategy.getPassword();
        strategy.battle.moduleOpener = server::openModule;
        Thread t = new Thread(strategy::run);
        t.setDaemon(true);
        t.start();
        // the lobby's sound switch: this machine has no sound
        GameScreen.debugMode = false;
    }

    @AfterEach
    void stop() throws Exception {
        strategy.close();
        StandInTests.stop(server);
    }

    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static <T> T module(AppContext2 ctx, Class<T> type) {
        for (Object module : AppContext2.pendingTasks(ctx).values()) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    private static GameScreen battle(AppContext2 ctx) {
        ClientSession session = module(ctx, ClientSession.class);
        return session == null ? null : (GameScreen) field(session, "gameView");
    }

    private static void type(AppContext2 ctx, String text) throws Exception {
        ChatFrame frame = ctx.getChatFrame("Flirt");
        EventQueue.invokeAndWait(() -> ctx.processInput(frame, frame, null, text, false));
    }

    /** A click of the challenge window: the command its sprite sends. */
    private static void click(Object screen, String command) throws Exception {
        EventQueue.invokeAndWait(() -> ((java.awt.event.ActionListener) screen).actionPerformed(new ActionEvent(screen, 0, command)));
    }

    /** A click on the battle canvas (the lobby or the battle field). */
    private static void click(GameScreen screen, String command) throws Exception {
        EventQueue.invokeAndWait(() -> screen.getCanvas().fireAction(command));
    }

    /** "/smw 3", the challenge window, the first challenge, "Beitreten": the battle module's lobby opens. */
    private GameScreen join(AppContext2 ctx) throws Exception {
        type(ctx, "/smw 3");
        StandInTests.await("challenge list", () -> {
            ClientProtocol meta = module(ctx, ClientProtocol.class);
            GameWindowController w = meta == null ? null : (GameWindowController) field(meta, "gameScreen");
            ChallengeScreen c = w == null ? null : (ChallengeScreen) field(w, "challengeScreen");
            return c != null && !((List<?>) field(c, "entries")).isEmpty();
        });
        ChallengeScreen challenges = (ChallengeScreen) field(field(module(ctx, ClientProtocol.class), "gameScreen"), "challengeScreen");
        click(challenges, "GameEntryBack:0");
        click(challenges, "Join");
        // the lobby is set once its own entry is in: onUnits assigns the field before the lobby takes the canvas's clicks
        StandInTests.await("battle lobby", () -> battle(ctx) != null && field(battle(ctx), "lobby") != null && player(battle(ctx), ctx.getNickname()) != null);
        return battle(ctx);
    }

    private static SpriteKey player(GameScreen screen, String name) {
        for (SpriteKey p : screen.getPlayers()) {
            if (p.key.equals(name)) {
                return p;
            }
        }
        return null;
    }

    private BattleStandIn.Game game() {
        return strategy.battle.games.get("Das Wegkreuz");
    }

    /** Both join, ben and then anna (the host) are ready, anna starts. */
    private GameScreen[] startBattle(AppContext2 anna, AppContext2 ben) throws Exception {
        GameScreen a = join(anna);
        GameScreen b = join(ben);
        StandInTests.await("ben in anna's lobby", () -> player(a, "ben") != null);
        click(b, "Ready");
        click(a, "Ready");
        StandInTests.await("both ready", () -> player(a, "ben") != null && player(a, "ben").flag && player(a, "anna").flag);
        click(a, "Start");
        StandInTests.await("battle field on both", () -> a.getCanvas().getSprite("Tile:0:0") != null && b.getCanvas().getSprite("Tile:0:0") != null);
        return new GameScreen[] { a, b };
    }

    @Test
    void joiningAChallengeOpensTheBattlesLobbyThroughLobbyScreen() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Flirt");
        AppContext2 ben = StandInTests.enter(server, "ben", "Flirt");
        GameScreen a = join(anna);
        assertInstanceOf(LobbyScreen.class, field(a, "lobby"));
        assertEquals("Central Tower", a.getMapHeader().mapName);
        assertTrue(a.isLocalPlayer(), "the first to join hosts the game");
        assertNotNull(a.getCanvas().getSprite("Ready"), "the lobby's bottom bar");
        StandInTests.await("anna in her lobby", () -> player(a, "anna") != null);
        assertEquals(0, player(a, "anna").order);
        assertEquals(List.of((byte) 0), player(a, "anna").data, "a Landwehr of the barracks on the field");

        GameScreen b = join(ben);
        assertFalse(b.isLocalPlayer());
        StandInTests.await("ben in the other team of anna's lobby", () -> player(a, "ben") != null && player(a, "ben").order == 1);
        assertNotNull(a.getCanvas().getSprite("Start"), "the host's start button with a second player");
        assertNull(b.getCanvas().getSprite("Start"));
        anna.logout();
        ben.logout();
    }

    @Test
    void aJoinedBattleIsPlayedToItsEndAndTheWinnerGetsThePostGameTutorial() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Flirt");
        AppContext2 ben = StandInTests.enter(server, "ben", "Flirt");
        GameScreen[] screens = startBattle(anna, ben);
        BattleStandIn.Game game = game();
        Map<String, GameScreen> byName = Map.of("anna", screens[0], "ben", screens[1]);
        for (int turn = 0; turn < 40 && game.teamsWithUnits().size() > 1; turn++) {
            BattleStandIn.Player now = game.players.get(game.turn % game.players.size());
            BattleStandIn.Unit unit = game.units.values().stream().filter(u -> u.owner == now).findFirst().get();
            BattleStandIn.Unit enemy = game.units.values().stream().filter(u -> u.owner != now).findFirst().get();
            GameScreen screen = byName.get(now.name);
            StandInTests.await(now.name + "'s unit may act", () -> ((Set<?>) field(screen, "activeUnits")).contains(unit.id));
            click(screen, "BattleUnit:" + unit.id);
            int before = game.turn;
            if (BattleStandIn.distance(unit.x, unit.y, enemy.x, enemy.y) <= 1) {
                click(screen, "Attack:" + enemy.x + ":" + enemy.y);
            } else {
                // the offered field nearest to the enemy
                PointKey best = null;
                for (PointKey move : (Set<PointKey>) field(screen, "possibleMoves")) {
                    if (move.index == unit.id && (best == null || BattleStandIn.distance(move.point.x, move.point.y, enemy.x, enemy.y)
                            < BattleStandIn.distance(best.point.x, best.point.y, enemy.x, enemy.y))) {
                        best = move;
                    }
                }
                click(screen, "Move:" + best.point.x + ":" + best.point.y);
                Point to = best.point;
                // the other player sees the move
                GameScreen other = byName.get(now.name.equals("anna") ? "ben" : "anna");
                StandInTests.await("the move seen by the other player", () -> to.equals(((Map<?, ?>) field(other, "unitFields")).get(unit.id)));
            }
            StandInTests.await("the turn passes", () -> game.turn != before || game.teamsWithUnits().size() < 2);
        }
        assertEquals(1, game.teamsWithUnits().size(), "one team left");
        String winner = game.units.values().iterator().next().owner.name;
        String loser = winner.equals("anna") ? "ben" : "anna";
        StandInTests.await("the result on both", () -> screens[0].getCanvas().getSprite("Result") != null && screens[1].getCanvas().getSprite("Result") != null);
        BattleStandIn.Unit survivor = game.units.values().iterator().next();
        for (GameScreen screen : screens) {
            // the fallen unit has left both fields; the survivor's hit points are the server's
            assertEquals(1, ((Map<?, ?>) field(screen, "unitFields")).size());
            assertEquals(survivor.hp, ((Map<?, ?>) field(screen, "hitPoints")).get(survivor.id));
        }
        assertNotNull(field(byName.get(winner), "postGame"), "the first won battle is followed by the post-game tutorial");
        assertNull(field(byName.get(loser), "postGame"));
        assertTrue(((java.util.List<?>) field(byName.get(winner), "messages")).stream().noneMatch(m -> "Game Full!".equals(m)));
        // the loser's "Spiel beenden" leaves the ended game: the winner's result stays, with both players' lines
        Object result = ((Map<?, ?>) field(byName.get(winner), "sections")).get("tables");
        click(byName.get(loser), "Ready");
        StandInTests.await("the loser gone", () -> game.players.size() == 1);
        assertFalse(StandInTests.poll(() -> ((Map<?, ?>) field(byName.get(winner), "sections")).get("tables") != result), "no second result");
        anna.logout();
        ben.logout();
    }

    @Test
    void theHostStartsOnlyWhenAllAreReadyAndTwoTeamsHavePlayers() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Flirt");
        AppContext2 ben = StandInTests.enter(server, "ben", "Flirt");
        GameScreen a = join(anna);
        click(a, "Ready");
        click(a, "Start");
        StandInTests.await("alone: not started", () -> ((List<?>) field(a, "messages")).size() > 0);
        assertFalse(game().running);
        GameScreen b = join(ben);
        StandInTests.await("ben in anna's lobby", () -> player(a, "ben") != null);
        click(a, "Start");
        StandInTests.await("ben not ready: not started", () -> ((List<?>) field(a, "messages")).size() > 1);
        assertFalse(game().running);
        click(b, "Ready");
        StandInTests.await("ben ready", () -> player(a, "ben").flag);
        click(b, "Start");
        // ben into anna's team (answered after ben's start): one team with players
        click(b, "Team:0");
        StandInTests.await("ben in team 1", () -> player(a, "ben").order == 0);
        assertFalse(game().running, "only the host starts");
        click(b, "Ready");
        StandInTests.await("ben ready again", () -> player(a, "ben").flag);
        click(a, "Start");
        StandInTests.await("one team: not started", () -> ((List<?>) field(a, "messages")).size() > 2);
        assertFalse(game().running);
        anna.logout();
        ben.logout();
    }

    @Test
    void aUnitIsOfferedTheFieldsWithinItsMovementThatItsClassMayEnter() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Flirt");
        AppContext2 ben = StandInTests.enter(server, "ben", "Flirt");
        GameScreen[] screens = startBattle(anna, ben);
        BattleStandIn.Game game = game();
        BattleStandIn.Unit unit = game.units.values().stream().filter(u -> u.owner.name.equals("anna")).findFirst().get();
        StandInTests.await("anna's moves", () -> !((Set<?>) field(screens[0], "possibleMoves")).isEmpty());
        Set<PointKey> moves = (Set<PointKey>) field(screens[0], "possibleMoves");
        for (PointKey move : moves) {
            assertTrue(BattleStandIn.distance(unit.x, unit.y, move.point.x, move.point.y) <= 2, "within the Landwehr's movement 2");
            assertTrue(game.tile(move.point.x, move.point.y) != Terrain.WATER.getId(), "no Landwehr on water");
        }
        // from (0,1): (2,1) is two steps away, (3,1) three
        assertTrue(moves.stream().anyMatch(m -> m.point.equals(new Point(2, 1))));
        assertFalse(moves.stream().anyMatch(m -> m.point.equals(new Point(3, 1))), "three steps away");
        // a field that is not offered leaves the unit and the turn; then an offered one
        click(screens[0], "BattleUnit:" + unit.id);
        click(screens[0], "Move:4:1");
        click(screens[0], "BattleUnit:" + unit.id);
        click(screens[0], "Move:2:1");
        StandInTests.await("anna's turn done", () -> game.turn == 1);
        assertEquals(new Point(2, 1), new Point(unit.x, unit.y));
        anna.logout();
        ben.logout();
    }

    @Test
    void aKnockIntoARunningGameGetsGameFull() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Flirt");
        AppContext2 ben = StandInTests.enter(server, "ben", "Flirt");
        startBattle(anna, ben);
        AppContext2 clara = StandInTests.enter(server, "clara", "Flirt");
        type(clara, "/module unnamed.ClientSession serverPort=" + strategy.getPort() + " OTP=" + strategy.getPassword() + " PlayerName=clara");
        StandInTests.await("Game Full!", () -> battle(clara) != null && ((List<?>) field(battle(clara), "messages")).contains("Game Full!"));
        assertNull(field(battle(clara), "lobby"));
        anna.logout();
        ben.logout();
        clara.logout();
    }
}
