/*
 * Exercises the billiard calculator with JUnit 5. Each physics test builds a fresh two-ball table
 * with the table helper, runs a shot, a precalculation or a preview, and then checks the balls and
 * the event vector that the run fills. hasEvent reads events as double arrays whose entries 1 to 3
 * hold the event type and the two objects involved. The last two tests check PhysicalVector
 * parsing and the Ball square root on their own.
 */
package pelnoTo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.time.Duration;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class BilliardPhysicsTest {

    /** A 400x200 table with four cushions, a hole at (300,100) and two balls on the centre line. */
    private BillardTableDataCalculator table(double holeX) {
        // holeX decides whether a ball can drop. -100 puts the hole outside the table. 300 puts it
        // on the cue ball's row y=100, so a ball shot along +x from (50,100) crosses it. That ball
        // passes the red ball at (150,40) with 60 between centres, more than the 19 of two radii.
        BillardTableDataCalculator calc = new BillardTableDataCalculator();
        Ball[] balls = new Ball[2];
        for (int i = 0; i < 2; i++) {
            // Ball 0 is the white cue ball and ball 1 the red one; the tests use these indices as
            // event objects.
            balls[i] = new Ball(9.5, i == 0 ? Color.white : Color.red, null, null, null);
            balls[i].setOnTable(true);
        }
        balls[0].setPosition(PhysicalVector.parsePhysicalVector("50,100"));
        balls[1].setPosition(PhysicalVector.parsePhysicalVector("150,40"));
        calc.setBalls(balls);
        // The cushions run clockwise from the top edge, so index 1 is the right cushion at x=400,
        // which the first test expects to be hit.
        calc.setLines(new Line[] {new Line(0, 0, 400, 0), new Line(400, 0, 400, 200),
                                  new Line(400, 200, 0, 200), new Line(0, 200, 0, 0)});
        calc.setHoles(new Hole[] {new Hole(holeX, 100, 15)});
        calc.setBallRollingFriction(Ball.ROLLINGFRICTION_norm);
        calc.setBallSlidingFriction(Ball.SLIDINGFRICTION_norm);
        return calc;
    }

    /**
     * The Vector is raw, so entries that are not double arrays are skipped; the int casts truncate
     * the stored doubles.
     */
    private static boolean hasEvent(Vector events, int type, int o1, int o2) {
        for (Object e : events) {
            if (e instanceof double[] && (int) ((double[]) e)[1] == type
                && (int) ((double[]) e)[2] == o1 && (int) ((double[]) e)[3] == o2) {
                return true;
            }
        }
        return false;
    }

    @Test
    void shotMovesBallUntilItRestsAndBouncesOffCushion() {
        BillardTableDataCalculator calc = table(-100);
        Vector events = new Vector();
        // Shoots the cue ball along +x. The next assertion requires that all motion has ended once
        // the call returns.
        calc.calculate(0, 300, PhysicalVector.parsePhysicalVector("1,0"), events, false);
        assertFalse(calc.stillMoving());
        Ball cue = calc.getBalls()[0];
        assertTrue(cue.isOnTable());
        // With delta 1 this passes only if the ball ended more than 1 unit from its start x of 50.
        assertNotEquals(50.0, cue.getPosition().getComponentsDbl()[0], 1.0);
        // the ball runs into the right cushion (line 1) and stays inside the table
        assertTrue(hasEvent(events, BillardConstants.BALL2LINE, 0, 1));
        double x = cue.getPosition().getComponentsDbl()[0];
        // A ball of radius 9.5 keeps its centre between 9.5 and 390.5, so the bounds 9 and 391
        // leave a little slack.
        assertTrue(x > 9 && x < 391, "x=" + x);
        // the untouched ball keeps its place; the saved situation still holds the struck ball at its start
        assertArrayEquals(new double[] {150, 40}, calc.getBalls()[1].getPosition().getComponentsDbl(), 1e-9);
        assertArrayEquals(new double[] {50, 100}, calc.getSavedBalls()[0].getPosition().getComponentsDbl(), 1e-9);
    }

    @Test
    void ballRollingOverHoleDropsAndIsSentAsOffTable() {
        BillardTableDataCalculator calc = table(300);
        Vector events = new Vector();
        calc.calculate(0, 300, PhysicalVector.parsePhysicalVector("1,0"), events, false);
        assertTrue(hasEvent(events, BillardConstants.BALL2HOLE, 0, 0));
        assertFalse(calc.getBalls()[0].isOnTable());
        // the constellation line carries the hole event and -1,-1 for the dropped ball
        String line = calc.executeShotSendConstellation("", ";", events);
        // The line must carry the hole event as its type followed by ball 0 and hole 0.
        assertTrue(line.contains(";4;0;0"), line);
        // The dropped cue ball is written as -1,-1, and the red ball follows at its untouched
        // place.
        assertTrue(line.contains(";-1;-1;150.0;40.0"), line);
    }

    @Test
    void ballHitsBallAndPreCalculationRestoresStart() {
        BillardTableDataCalculator calc = table(-100);
        Ball[] before = calc.getBalls();
        // The direction (100,-60) from (50,100) points straight at the red ball's centre (150,40),
        // so a ball-to-ball event must follow.
        calc.getBalls()[0].setSpeed(300, 0, PhysicalVector.parsePhysicalVector("100,-60"));
        calc.getBalls()[0].startWith(Ball.SLIDING);
        Vector events = new Vector();
        calc.preCalculationExecuteShot(events);
        assertTrue(hasEvent(events, BillardConstants.BALL2BALL, 0, 1));
        // after the precalculation the original ball objects are back, still at rest where they were
        assertSame(before[1], calc.getBalls()[1]);
        assertArrayEquals(new double[] {150, 40}, calc.getBalls()[1].getPosition().getComponentsDbl(), 1e-9);
    }

    @Test
    void previewPowerGrowsWithCueValueAndPreviewEndsAtFirstContact() {
        BillardTableDataCalculator calc = table(-100);
        // Each lambda answers the same cue value whatever it is asked, so only the value 10 or 90
        // differs between the two calls.
        QueuePanelInterface weak = what -> 10, strong = what -> 90;
        assertTrue(calc.getPreviewPower(strong) > calc.getPreviewPower(weak));
        Vector path = new Vector();
        calc.calculatePreview(0, 300, 0, PhysicalVector.parsePhysicalVector("100,-60"), path, false);
        // start point plus the contact point(s) on the way to ball 1
        assertTrue(path.size() >= 2);
        double[] end = (double[]) path.lastElement();
        // Touching balls have centres 2 × 9.5 = 19 apart, so 19.1 allows only rounding around the
        // contact point.
        assertTrue(Math.hypot(end[0] - 150, end[1] - 40) < 19.1, end[0] + "," + end[1]);
    }

    @Test
    void unparsableComponentsAreReadAsZero() {
        assertArrayEquals(new double[] {0, 5}, PhysicalVector.parsePhysicalVector("x,5").getComponentsDbl());
        assertArrayEquals(new double[] {3, 0}, PhysicalVector.parsePhysicalVector("3,x").getComponentsDbl());
        // the text an empty vector prints reads back as one component of 0
        assertArrayEquals(new double[] {0}, PhysicalVector.parsePhysicalVector(new PhysicalVector(0).toString()).getComponentsDbl());
    }

    @Test
    void squareRootEndsForEveryInput() {
        // The preemptive timeout runs the block in another thread and fails after five seconds, so
        // a loop that never ends fails the test instead of hanging it.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            assertEquals(Math.sqrt(2), Ball.sqrt(2), 1e-15);
            assertEquals(Math.sqrt(0.3), Ball.sqrt(0.3), 1e-15);
            assertEquals(0, Ball.sqrt(0));
            assertEquals(Double.POSITIVE_INFINITY, Ball.sqrt(Double.POSITIVE_INFINITY));
            // Double.MIN_VALUE is the smallest positive subnormal, where iteration may converge
            // poorly; only a non-negative result is required.
            assertTrue(Ball.sqrt(Double.MIN_VALUE) >= 0);
        });
    }
}
