package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Image;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import pelnoTo.Ball;
import pelnoTo.PhysicalVector;

class GamesOneBilliardsTest {

    static final String SEP = "\u0000";

    /** A manager whose lines to the server are kept instead of sent. */
    public static class Recorder extends BilliardGameManager {
        static final List<String> sent = new CopyOnWriteArrayList<>();

        public Recorder() {
        }

        @Override
        public void sendCommand(String command) {
            sent.add(command);
        }

        @Override
        public Image loadImage(String imageId) {
            return null;
        }
    }

    private static StringTokenizer line(String... fields) {
        return new StringTokenizer(String.join(SEP, fields), SEP);
    }

    private static Vector<String> args(String... fields) {
        return new Vector<>(Arrays.asList(fields));
    }

    private static BilliardGame tableOf(BilliardGameManager m) throws Exception {
        Field f = BilliardGameManager.class.getDeclaredField("table");
        f.setAccessible(true);
        return (BilliardGame) f.get(m);
    }

    @Test
    void loadingTheManagerRegistersItUnderBiMa() throws Exception {
        Class.forName("unnamed.BillardManager");
        assertSame(BillardManager.class, AppContext2.registry.get("BiMa"));
    }

    @Test
    void serverInitSetsUpTheTableAnswersReadyAndResetStopsIt() throws Exception {
        Recorder.sent.clear();
        Recorder m = new Recorder();
        m.onCommand(null, null, "t1");
        m.parseArgs(line("i", "p1", "700", "380", "2", "185", "190", "400", "190"));
        assertEquals(List.of("h"), Recorder.sent);
        BilliardGame table = tableOf(m);
        for (int i = 0; i < 50 && table.calc.getBalls().length == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, table.calc.getBalls().length);
        assertTrue(table.calc.getBalls()[1].isOnTable());
        m.reset();
        assertEquals(0, table.runFlag);
        assertFalse(table.gameThread.isAlive());
    }

    @Test
    void ownShotIsSentWithItsEndConstellationAndPlaysTheSameForEveryone() throws Exception {
        Recorder.sent.clear();
        Recorder m = new Recorder();
        BilliardGame table = new BilliardGame(m, null, 700, 380);
        try {
            table.execute("bd", args("2", "185", "190", "400", "190"));
            table.execute("t", args("1"));
            table.sendShot(300, PhysicalVector.parsePhysicalVector("1,0"));
            String shot = Recorder.sent.get(0);
            // the balls wait at their start until the server passes the shot on
            assertArrayEquals(new double[] {185, 190}, table.calc.getBalls()[0].getPosition().getComponentsDbl(), 1e-9);
            assertFalse(table.calc.stillMoving());

            List<String> f = Arrays.asList(shot.split(SEP, -1));
            assertEquals(List.of("s", "0", "300.0", "1.0", "0.0"), f.subList(0, 5));
            // the cue ball hits ball 1 first
            assertEquals(List.of("1", "0", "1"), f.subList(6, 9));
            table.execute("s", new Vector<>(f.subList(1, f.size())));
            Ball[] balls = table.calc.getBalls();
            int end = f.size() - 4;
            assertEquals(Double.parseDouble(f.get(end + 2)), balls[1].getPosition().getComponentsDbl()[0], 1e-9);
            assertTrue(balls[1].getPosition().getComponentsDbl()[0] > 400);
            assertEquals("h", Recorder.sent.get(1));
        } finally {
            table.execute("f", args());
        }
    }

    @Test
    void ballRunningIntoAPocketLeavesTheTableAndOffTableBallsComeBack() throws Exception {
        Recorder.sent.clear();
        BilliardGame table = new BilliardGame(new Recorder(), null, 700, 380);
        try {
            // ball 0 rolls straight up into the middle pocket of the top cushion
            table.execute("bd", args("2", "350", "200", "100", "100"));
            Ball ball = table.calc.getBalls()[0];
            ball.setSpeed(200, 0, PhysicalVector.parsePhysicalVector("0,-1"));
            ball.startWith(Ball.SLIDING);
            for (int i = 0; i < 2000 && table.calc.stillMoving(); i++) {
                table.advance(0.05);
            }
            assertFalse(ball.isOnTable());
            assertTrue(table.calc.getBalls()[1].isOnTable());
            // a shot whose end constellation has the ball on its spot again puts it back
            table.execute("s", args("1", "0", "1", "0", "0", "185", "190", "100", "100"));
            assertTrue(ball.isOnTable());
            assertArrayEquals(new double[] {185, 190}, ball.getPosition().getComponentsDbl(), 1e-9);
            assertEquals(List.of("h"), Recorder.sent);
        } finally {
            table.execute("f", args());
        }
    }
}
