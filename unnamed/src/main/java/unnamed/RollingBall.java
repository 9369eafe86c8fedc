/*
 * Moves, times and draws one ball in a plane. The ball has a position, a unit direction, a speed
 * along that direction and a separate rotation value. settle compares rotation with speed and
 * picks one of five states. Each state fixes a constant rate from currentSpeed, and update,
 * projectPoint, quarticCoeffs, canCollideWithin and the timeTo methods all use that same rate, so
 * positions they predict agree. The timeTo methods return how long until contact with another
 * ball, a segment, a point or a circle, or until the state must change, and return positive
 * infinity when no such time is found. advance, rollTo and resolveBounce rewrite direction, speed
 * and rotation and then call settle; draw paints the ball at given pixel coordinates and records
 * the painted area in pixelBounds.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

public class RollingBall {
    /**
     * Dimension passed to the Vector2 constructor for the direction and position vectors.
     */
    public static final int     vectorSize        = 2;

    /**
     * Assigned from Math.PI in the static block; it is not final, so the block can set it.
     */
    public static double        PI;

    /**
     * defaultLength and defaultRadiusScale are only the starting values of mass and inertia below.
     */
    public static final double  defaultLength     = 123.0;
    public static final double  defaultRadiusScale= 12.3;
    /**
     * advance multiplies the reversed off-line part of the direction by this factor, so about 53
     * percent of that part survives a bounce.
     */
    public static final double  dampingCoef       = 0.5274884363;
    /**
     * resolveBounce scales a one-sided collision's normal speed by bounceFactor, then moves it
     * 0.01 toward negative or positive as the code there shows.
     */
    public static final double  bounceFactor      = 0.98;
    public static final double  bounceOffset      = 0.01;
    /**
     * Scales rotation in advance and resolveBounce, so every bounce loses at least 5 percent of
     * rotation.
     */
    public static final double  rollFactor        = 0.95;

    /**
     * Values of state; settle and setState choose among them, and currentSpeed, update and
     * timeToStop switch on them.
     */
    public static final int     STATE_STOP        = 0;
    public static final int     STATE_ROLL        = 1;
    public static final int     STATE_SLIDE       = 2;
    public static final int     STATE_ACCEL       = 3;
    public static final int     STATE_ANTIACCEL   = 4;

    public static final double  slideFriction     = 0.7;
    public static final double  halfFactor        = 0.5;

    public static final double  sqrtFactorA;          // 2*PI*sqrt(1.25)
    public static final double  sqrtFactorB;          // 2*PI*sqrt(5)

    /**
     * Tolerance used by settle to treat speed and rotation as equal or zero, by canCollideWithin
     * as slack on distance, and by timeToBoundary as slack on the squared reach.
     */
    public static final double  EPSILON           = 1e-07;
    /**
     * Values that timeToStop stores in resultCode; that method also stores a bare 3 for the
     * speed-first case of STATE_ANTIACCEL.
     */
    public static final int KIND_ZERO         = 0;
    public static final int KIND_ONE          = 1;
    public static final int KIND_TWO          = 2;

    /**
     * Shared by all balls: draw uses redImage for mode 1 and whiteImage for mode 2, and draws an
     * outline oval instead when the chosen one is null.
     */
    public static Image         redImage          = null;
    public static Image         whiteImage        = null;

    /**
     * outlineColor and fillColor are used only when no image is set.
     */
    private Color               outlineColor      = Color.black;
    private Color               fillColor;

    private double              radius;
    /**
     * Radius rounded to whole pixels for oval drawing; for radius 10.4 it is 10, and for 10.6 it
     * is 11.
     */
    private int                 radiusPixels;

    /**
     * After setMotion this holds a vector of length 1, so distances along it equal distances
     * travelled.
     */
    private Vector2             dirVector;
    private double              speed;              // of translation
    /**
     * Compared with speed by settle: equal means rolling, below speed means sliding, negative
     * means STATE_ANTIACCEL and above speed means STATE_ACCEL.
     */
    private double              rotation;
    private Vector2             position;

    /**
     * Selects the rate in currentSpeed and the rule in update; change it through setState or
     * settle so the matching adjustments to speed and rotation are applied.
     */
    private int                 state             = STATE_STOP;

    private Image               image             = null;
    private Image               overlayImage      = null;
    private ImageObserver       imageObserver     = null;

    /**
     * Gates drawing and collision timing: timeToCollision returns infinity unless both balls are
     * active, and draw paints nothing unless active or forced.
     */
    private boolean             active            = false;
    /**
     * Only stored, returned and copied by the code shown.
     */
    private boolean             locked            = false;

    /**
     * Chooses the marker drawn over an image: 0 none, 1 red, 2 white, any other value an outline
     * oval.
     */
    private int                 mode              = 0;

    public String               label = "";

    /**
     * currentSpeed returns mass in the slide and both accel states and inertia in the roll state;
     * each is a rate of change of speed per unit time.
     */
    public double               mass       = defaultLength;
    public double               inertia    = defaultRadiusScale;

    /**
     * Output buffer reused by projectPoint; each call overwrites it, so read the result before
     * projecting this ball again.
     */
    public double[]             scratch = new double[2];
    /**
     * Pixel x, y and width of the last drawn area; drawPredicted sets the width to -1 when it
     * draws nothing.
     */
    public int[]                pixelBounds = new int[3];
    /**
     * Set by timeToStop to tell which event its returned time refers to.
     */
    public int                  resultCode = 0;

    static {
        // Locals start at 0.0, so if a FaultException is raised both factors keep zero instead of
        // leaving the finals unassigned.
        double factorA = 0.0;
        double factorB = 0.0;
        try {
            PI = Math.PI;
            factorA = sqrt(1.25) * 2.0 * PI;
            factorB = sqrt(5.0) * 2.0 * PI;
        } catch (FaultException exception) {
        }
        sqrtFactorA = factorA;
        sqrtFactorB = factorB;
    }

    // *************************************************************************
    // Constructor
    // *************************************************************************
    public RollingBall(double radius0, Color fillColor0, Image image0, Image overlayImage0, ImageObserver parent0) {
        // New balls start at rest in STATE_STOP, inactive, with mode 0; dirVector and position
        // come from the Vector2 constructor.
        radius = radius0;
        // Adding 0.5 before the int cast rounds a positive radius to the nearest pixel.
        radiusPixels = (int)(radius+.5);
        fillColor = fillColor0;
        image = image0;
        overlayImage = overlayImage0;
        imageObserver = parent0;

        active = false;
        locked = false;
        mode = 0;
        dirVector = new Vector2(vectorSize);
        speed = 0.0;
        rotation = 0.0;
        position = new Vector2(vectorSize);
    }

    public void setImage(Image image0) {
        try {
            image = image0;
        } catch (FaultException exception) {
        }
    }

    public void setMode(int mode0) {
        try {
            mode = mode0;
        } catch (FaultException exception) {
        }
    }

    public int getMode() {
        return mode;
    }

    public boolean hasMode(int mode0) {
        try {
            return (mode == mode0);
        } catch (FaultException exception) {
            return false;
        }
    }

    public void setLocked(boolean locked0) {
        try {
            locked = locked0;
        } catch (FaultException exception) {
        }
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Builds a second ball with the same radius, images, observer and label, then restores state,
     * motion, position, mode, lock and rates through the setters.
     */
    public RollingBall copy() {
        RollingBall ball = new RollingBall(radius, fillColor, image, overlayImage, imageObserver);

        ball.label = label;

        // setState runs before setMotion, and setMotion with zero speed and zero rotation calls
        // reset, so a copy of a motionless ball always ends in STATE_STOP whatever the source
        // state was.
        ball.setState(state);
        ball.setActive(active);

        ball.setMotion(speed, rotation, dirVector.copy());
        ball.setPosition(position.copy());

        ball.setMode(mode);
        ball.setLocked(locked);

        ball.setInertia(getInertia());
        ball.setMass(getMass());

        return ball;
    } /* public RollingBall copy() */

    /**
     * Keeps direction, position, active and mode; only the motion and the state are cleared.
     */
    public void reset() {
        speed = 0.0;
        rotation = 0.0;
        state = STATE_STOP;
    }

    /**
     * Unlike reset, also clears the marker mode and deactivates the ball, so draw and
     * timeToCollision then ignore it.
     */
    public void stop() {
        reset();
        setMode(0);
        active = false;
    }

    // *************************************************************************
    // function update
    // *************************************************************************
    public void update(double delta) {
        // Advances the ball by delta under constant rate: position first, using the pre-step
        // speed, then speed and rotation per state.
        if (hasMotion()) {
            double current = currentSpeed();

            // Distance at the start speed; the correction below adds or removes the rate's share,
            // current*delta²/2.
            Vector2 vector = dirVector.scale(speed*delta);

            if (delta > 0.0) {
                // Worked case in STATE_ROLL with speed 10, inertia 12.3 and delta 0.1: 10*0.1
                // minus 12.3*0.01/2 gives a move of 0.9385 along dirVector.
                Vector2 correction = dirVector.scale(current*delta*delta/2.0);
                if (state == STATE_ACCEL) {
                    vector.addInPlace(correction);
                } else {
                    vector.subtractInPlace(correction);
                }
            }

            position.addInPlace(vector);

            // Continuing that case, speed drops by 12.3*0.1 to 8.77 and rotation is set to 8.77.
            switch (state) {
                case STATE_ROLL:
                    speed = speed - current*delta;
                    // Rolling keeps rotation equal to speed, which is what settle treats as the
                    // roll state.
                    rotation = speed;
                    break;
                case STATE_SLIDE:
                    speed = speed - current*delta;
                    // Sliding narrows the gap between speed and rotation at mass*(1+sqrtFactorA)
                    // per unit time, the rate timeToStop divides by.
                    rotation = rotation + current*delta*sqrtFactorA;
                    break;
                case STATE_ACCEL:
                    // STATE_ACCEL is the only state where speed grows; rotation falls at
                    // sqrtFactorB times that rate until the two meet.
                    speed = speed + current*delta;
                    rotation = rotation - current*delta*sqrtFactorB;
                    break;
                case STATE_ANTIACCEL:
                    // Both speed and rotation move toward zero here, rotation from below;
                    // timeToStop reports whichever reaches zero first.
                    speed = speed - current*delta;
                    rotation = rotation + current*delta*sqrtFactorB;
                    break;
                default:
                    break;
            }
        }

    } /* public void update(double delta) */

    /**
     * Moves the ball by delta under a caller-given rate of speed loss, slope, with no state change
     * and rotation left as is.
     */
    public void integrateStep(double delta, double slope) {
        Vector2 vector = dirVector.scale(speed*delta);

        if (delta > 0.0) {
            vector.subtractInPlace(dirVector.scale(slope*delta*delta/2.0));
        }

        position.addInPlace(vector);

        speed = speed - slope*delta;
    } /* public void integrateStep(double delta, double slope) */


    // *************************************************************************
    // function setState
    // *************************************************************************
    public void setState(int state0) {
        // Applies the adjustment each state needs before storing it; the assignment comes last so
        // reset's STATE_STOP is overwritten by the same value.
        switch (state0) {
            case STATE_STOP:
                reset();
                break;
            case STATE_ROLL:
                // Entering roll forces rotation to equal speed.
                rotation = speed;
                break;
            case STATE_SLIDE:
                // Sliding never starts with negative rotation.
                if (rotation < 0.0) {
                    rotation = 0.0;
                }
                break;
            case STATE_ACCEL:
                // Entering STATE_ACCEL clamps speed at zero, and a negative rotation is turned
                // positive by reversing the direction vector along with it.
                if (speed < 0.0) {
                    speed = 0.0;
                }
                if (rotation < 0.0) {
                    dirVector.scaleInPlace(-1.0);
                    rotation = -rotation;
                }
                break;
            default:
                break;
        }
        state = state0;
    } /* public void setState(int state0) */

    public double getRadius() {
        return radius;
    }

    /**
     * True only for an active ball that has speed or rotation.
     */
    public boolean isActiveAndMoving() {
        try {
            if (active) {
                return hasMotion();
            }
            return false;
        } catch (FaultException exception) {
            return false;
        }
    } /* public boolean isActiveAndMoving() */

    public boolean hasMotion() {
        try {
            // Rotation alone counts as motion, so a ball with zero speed but non-zero rotation
            // still moves in update.
            return (speed != 0.0 || rotation != 0.0);
        } catch (FaultException exception) {
            return false;
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active0) {
        try {
            active = active0;
        } catch (FaultException exception) {
        }
    }

    public Vector2 getDirVector() {
        return dirVector;
    }

    public double getSpeed() {
        return speed;
    }

    public double getRotation() {
        return rotation;
    }

    public int getState() {
        return state;
    }

    public void setSpeed(double speed0) {
        try {
            speed = speed0;
        } catch (FaultException exception) {
        }
    }

    public void setMotion(double speed0, double rotation0, Vector2 dirVector0) {
        // Zero speed and zero rotation stop the ball and leave dirVector as it was; any other
        // input stores the direction at length 1 and leaves state unchanged, so call settle or
        // setState afterwards.
        if (speed0 == 0.0 && rotation0 == 0.0) {
            reset();
        } else {
            dirVector = dirVector0.setNorm(1.0);
            speed = speed0;
            rotation = rotation0;
        }
    }

    public Vector2 getPosition() {
        return position;
    }

    public void setPosition(Vector2 position0) {
        try {
            position = position0;
        } catch (FaultException exception) {
        }
    }

    public void settle() {
        // Chooses the state from speed and rotation, trying each test in order with EPSILON slack.
        // Examples with speed 5: rotation 5 gives roll, 2 gives slide, -1 gives STATE_ANTIACCEL;
        // speed 2 with rotation 5 gives STATE_ACCEL. If no test matches, as with NaN, the state is
        // kept.
        double speed1 = speed;
        double rotation1 = rotation;
        // A negative speed with near-zero rotation also lands here and stops the ball.
        if (speed1 < EPSILON && (rotation1 < EPSILON && rotation1 > -EPSILON)) {
            reset();
        } else if (rotation1 + EPSILON > speed1 && rotation1 - EPSILON < speed1) {
            setState(STATE_ROLL);
        } else if (rotation1 >= -EPSILON && rotation1 < speed1) {
            setState(STATE_SLIDE);
        } else if (rotation1 < 0.0) {
            setState(STATE_ANTIACCEL);
        } else if (rotation1 > speed1) {
            setState(STATE_ACCEL);
        }
    }

    public double currentSpeed() {
        try {
            // Returns the rate for the current state; STATE_STOP and any unknown state give
            // positive infinity, and a FaultException gives 0.0.
            switch (state) {
                default:                return Double.POSITIVE_INFINITY;
                case STATE_SLIDE:
                case STATE_ACCEL:
                case STATE_ANTIACCEL:   return getMass();
                case STATE_ROLL:        return getInertia();
            }
        } catch (FaultException exception) {
            return 0.0;
        }
    } /* public double currentSpeed() */

    public double[] projectPoint(double deltaTime) {
        // Predicts the centre after deltaTime without changing the ball, with the same formula as
        // update's position step. With speed 10, inertia 12.3 and deltaTime 0.1 in roll, the
        // factor is (10 - 0.615)*0.1 = 0.9385 along the direction.
        if (hasMotion() && deltaTime > 0.0) {
            double[] direction0 = dirVector.getValues();
            double[] position0 = position.getValues();
            // Rate is added in STATE_ACCEL and subtracted in every other state.
            double current = currentSpeed() * (state == STATE_ACCEL ? 1 : -1 );
            scratch[0] = direction0[0] * (speed + current*deltaTime/2.0) * deltaTime + position0[0];
            scratch[1] = direction0[1] * (speed + current*deltaTime/2.0) * deltaTime + position0[1];
            return scratch;
        }
        // With no motion or a non-positive time, the current position is the prediction.
        return position.getValues();
    } /* public double[] projectPoint(double deltaTime) */

    private final double distanceSquared(RollingBall otherBall, double deltaTime) {
        // Each ball writes into its own scratch buffer, so the two points here do not overwrite
        // each other.
        double[] point0 = projectPoint(deltaTime);
        double[] point1 = otherBall.projectPoint(deltaTime);
        double delta0 = point0[0]-point1[0];
        double delta1 = point0[1]-point1[1];
        return delta0*delta0 + delta1*delta1;
    }

    // *************************************************************************
    // function bisectTime
    // *************************************************************************
    private final double bisectTime(RollingBall otherBall, double deltaTime0, double deltaTime1, double radiiSquared) {
        try {
            // Searches between deltaTime0 and deltaTime1 for the last time the balls are still
            // apart, keeping low always apart and high always touching; callers must ensure the
            // balls touch at deltaTime1.
            double deltaTime = Double.POSITIVE_INFINITY;

            // If the balls already touch at deltaTime0, there is no earlier free time and positive
            // infinity is returned.
            if (distanceSquared(otherBall, deltaTime0) > radiiSquared) { // sanity check
                double low = deltaTime0;
                double high = deltaTime1;
                double checkTime = low;

                // Halving stops when the midpoint repeats, which happens once low and high are
                // adjacent doubles.
                while (low != high) {
                    double middle = (low + high) / 2.0; // halfway
                    if (middle == checkTime) {
                        break;
                    }
                    checkTime = middle;
                    if (distanceSquared(otherBall, middle) <= radiiSquared) {
                        high = middle;
                    } else {
                        low = middle;
                    }
                }
                // Returns the free side of the bracket, so advancing by this time never places the
                // balls overlapping.
                return low;
            }
            return deltaTime;
        } catch (FaultException exception) {
            return 0.0;
        }
    } /* private final double bisectTime(RollingBall otherBall,double deltaTime0,double deltaTime1,double radiiSquared) */

    // *************************************************************************
    // function quarticCoeffs
    // *************************************************************************

    private final double[] quarticCoeffs(RollingBall otherBall) {
        // squared distance = a[0]*t^4 + a[1]*t^3 + a[2]*t^2 + a[3]*t + a[4]
        double current0 = currentSpeed() * (state == STATE_ACCEL ? -1 : 1);
        // Each ball is modelled as p + d*(v*t - c*t²/2), with c the state rate negated in
        // STATE_ACCEL, matching projectPoint; the coefficients below expand the squared length of
        // the difference of two such paths, highest power first.
        double current1 = otherBall.currentSpeed() * (otherBall.getState() == STATE_ACCEL ? -1 : 1);
        double speed0 = speed;
        double speed1 = otherBall.getSpeed();
        double[] values = dirVector.getValues();
        double dir0x = values[0];
        double dir0y = values[1];
        values = otherBall.getDirVector().getValues();
        double dir1x = values[0];
        double dir1y = values[1];
        // rel is this centre minus the other centre at time zero.
        values = position.subtract(otherBall.getPosition()).getValues();
        double relX = values[0];
        double relY = values[1];
        double[] a = new double[5];

        // t^4 term: a quarter of the squared length of d0*c0 - d1*c1.
        a[0] = (dir0y*dir0y + dir0x*dir0x)*current0*current0/4.0 - (dir0x*dir1x + dir0y*dir1y)*current0*current1/2.0
                + (dir1y*dir1y + dir1x*dir1x)*current1*current1/4.0;
        // t³ term: minus the dot product of d0*v0 - d1*v1 with d0*c0 - d1*c1.
        a[1] = ((dir1y*dir0y + dir1x*dir0x)*current0 - (dir1y*dir1y + dir1x*dir1x)*current1)*speed1
                + ((dir0y*dir1y + dir0x*dir1x)*current1 - (dir0x*dir0x + dir0y*dir0y)*current0)*speed0;
        // t² term: squared length of d0*v0 - d1*v1, minus the dot product of rel with d0*c0 -
        // d1*c1.
        a[2] = (dir1y*relY + dir1x*relX)*current1 - (dir0y*relY + dir0x*relX)*current0 + (dir1x*dir1x + dir1y*dir1y)*speed1*speed1
                - (dir0x*dir1x + dir0y*dir1y)*2.0*speed0*speed1 + (dir0x*dir0x + dir0y*dir0y)*speed0*speed0;
        // t term: twice the dot product of rel with d0*v0 - d1*v1.
        a[3] = (dir0x*relX + dir0y*relY)*speed0*2.0 - (dir1y*relY + dir1x*relX)*speed1*2.0;
        // Constant term: the squared distance now, which timeToCollision compares with the squared
        // radius sum.
        a[4] = relX*relX + relY*relY;

        return a;

    } /* private final double[] quarticCoeffs(RollingBall otherBall) */


    // *************************************************************************
    // function derivative
    // *************************************************************************

    private final double[] derivative(double[] a) {
        // Differentiates a polynomial stored highest power first, returning one fewer coefficient,
        // or null for a constant. Example: [1,2,3,4,5] gives [4,6,6,4].
        double[] ans = null;
        int degree = a.length;

        if (degree > 1) {
            degree--;
            ans = new double[degree];
            for (int index = 0; index < ans.length; index++) {
                // degree falls after each use, so the leading coefficient is multiplied by the
                // highest power.
                ans[index] = a[index]*(degree--);
            }
        }
        return ans;
    } /* private final double[] derivative(double[] a) */

    // *************************************************************************
    // function evalPoly
    // *************************************************************************

    private final double evalPoly(double[] a,double x) {
        // Horner evaluation with coefficients highest power first; [1,2,3] at x = 2 gives
        // ((1*2)+2)*2+3 = 11.
        double ans = 0.0;

        for (int index = 0; index < a.length; index++) {
            ans = ans*x + a[index];
        }
        return ans;
    } /* private final double evalPoly(double[] a,double x) */

    // *************************************************************************
    // function solveQuadratic
    // *************************************************************************

    private final double[] solveQuadratic(double[] a) {
        // cube root of the complex number a[0] + i*a[1]
        double[] ans = new double[2];
        double root0;
        // Squared modulus of the input; zero input skips all work and returns [0,0].
        double root01 = a[0]*a[0] + a[1]*a[1];
        double root21;

        // Cosine of the root comes from 4x³ - 3x = cos of the input angle, the triple-angle
        // identity, so bisect finds x = cos of one third of that angle.
        if (root01 > 0.0) {
            root0 = sqrt(root01);

            // With a non-negative imaginary part the angle lies in [0, pi], so its third has a
            // cosine in [0.5, 1].
            if (a[1] >= 0.0) {
                ans[0] = bisect(a[0]/root0, 0.5, 1.0);
                ans[1] = sqrt(1.0-ans[0]*ans[0]);
            } else {
                // With a negative imaginary part the cosine is searched in [-0.5, 0.5] and the
                // sine is still taken positive; that is the cube root with angle (theta + 2pi)/3,
                // also valid. Every returned root thus has a non-negative imaginary part. Example:
                // [8, 0] gives about [2, 0].
                ans[0] = bisect(a[0]/root0, 0.5, -0.5);
                ans[1] = sqrt(1.0-ans[0]*ans[0]);
            }
            root21 = cbrt(root0);                                       // cube root of new modulus
            ans[0] *= root21;                                           // scale cosine
            ans[1] *= root21;                                           // scale sine
        }
        return ans;
    } /* private final double[] solveQuadratic(double[] a) */


    // *************************************************************************
    // function complexDivide
    // *************************************************************************

    private final void complexDivide(double[] quot, double[] den) {
        // Overwrites quot with the quotient. With quot[1] zero, as solveCubic passes it, the
        // result is quot[0]/den; for 1 divided by 0+2i, tank is 4 and the result is 0 - 0.5i.
        double tank = den[0]*den[0] + den[1]*den[1];
        double real = quot[0]*den[0] - quot[1]*den[1];
        double imag = quot[1]*den[0] - quot[0]*den[1];

        quot[0] = real/tank;
        quot[1] = imag/tank;
    } /* private final void complexDivide(double[] quot,double[] den) */

    // *************************************************************************
    // function solveCubic
    // *************************************************************************

    private final double[] solveCubic(double[] a) {
        // Returns three candidate roots of a cubic given highest power first, sorted ascending; a
        // wrong length or zero leading coefficient gives three zeros.
        double[] x = new double[3];

        if(a.length == 4 && a[0] != 0.0) {
            // Divides through by the leading coefficient so the cubic reads x³ + a2*x² + a1*x +
            // a0.
            double a2 = a[1]/a[0];
            double a1 = a[2]/a[0];
            double a0 = a[3]/a[0];
            double a22 = a2*a2;
            double a11 = a1*a1;
            double a00 = a0*a0;
            double a222 = a2*a2*a2;
            double a111 = a1*a1*a1;
            double[] disc = new double[2];

            // disc is complex: its real square root goes in disc[0], or for a negative value the
            // root of its negation goes in disc[1].
            disc[0] = 12.0*a111 - 3.0*a11*a22 - 54.0*a2*a1*a0 + 81.0*a00 + 12.0*a0*a222;
            if (disc[0] >= 0.0) {
                disc[0] = sqrt(disc[0]);
            } else {
                disc[1] = sqrt(-disc[0]);
                disc[0] = 0.0;
            }
            double[] src = new double[2];
            // src is the complex number whose cube root, divided by 6, is Cardano's term u.
            src[0] = 36.0*a2*a1 - 108.0*a0 - 8.0*a222 + 12.0*disc[0];
            src[1] = 12.0*disc[1];
            double[] root = solveQuadratic(src);
            // src becomes p/(3*root) with p = a1 - a2²/3, so 6*src equals p/(3u) for u = root/6.
            src[0] = a1/3.0 - a22/9.0;
            src[1] = 0.0;
            complexDivide(src, root);
            double[] root0 = new double[2];
            // First root is u - p/(3u) - a2/3; only real parts are kept from here on.
            root0[0] = root[0]/6.0 - a2/3.0 - 6.0*src[0];
            double[] root1 = new double[2];
            // The other two roots multiply u by each complex cube root of unity, and p/(3u) by its
            // conjugate; the sqrt(3)/2 terms are the imaginary parts carried into the real part.
            root1[0] = -root[0]/12.0 + 3.0*src[0] - a2/3.0 - sqrt(3.0)/2.0*(root[1]/6.0 + 6.0*src[1]);
            double[] root2 = new double[2];
            root2[0] = -root[0]/12.0 + 3.0*src[0] - a2/3.0 + sqrt(3.0)/2.0*(root[1]/6.0 + 6.0*src[1]);
            x[0] = root0[0];
            x[1] = root1[0];
            x[2] = root2[0];
            // Three compare-and-swap steps sort the roots; [3,1,2] becomes [1,3,2], then [1,2,3].
            if (x[0] > x[1]) {
                double u = x[1];
                x[1] = x[0];
                x[0] = u;
            }
            if (x[0] > x[2]) {
                double u = x[2];
                x[2] = x[0];
                x[0] = u;
            }
            if (x[1] > x[2]) {
                double u = x[2];
                x[2] = x[1];
                x[1] = u;
            }
        }
        return x;
    } /* private final double[] solveCubic(double[] a) */

    // *************************************************************************
    // function canCollideWithin
    // *************************************************************************
    public boolean canCollideWithin(RollingBall otherBall,
                double distance, double deltaTime, boolean thisActive, boolean otherActive, double radiusSum)
    {
        try {
            // Gives an upper bound on how far the two balls can close in deltaTime, counting only
            // balls whose flag is true. Example: speeds 3 and 2, both rolling at 12.3 and
            // deltaTime 0.1: reach is 0.5 - 24.6/2*0.01 = 0.377, so with radius sum 1 and distance
            // 2 it returns false.
            double totalSpeed = (otherActive ? otherBall.getSpeed() : 0.0) + (thisActive ? speed : 0.0);
            double totalAcceleration = (thisActive ? currentSpeed() * (state == STATE_ACCEL ? -1 : 1) : 0.0)
                    + (otherActive ? otherBall.currentSpeed() * (otherBall.getState() == STATE_ACCEL ? -1 : 1) : 0.0);
            double reach = totalSpeed * deltaTime - totalAcceleration / 2.0 * deltaTime * deltaTime;

            // Only a clear miss returns false; a FaultException returns false as well.
            if (reach + radiusSum < distance - EPSILON) {
                return false;
            }
            return true;
        } catch (FaultException exception) {
            return false;
        }
    } /* public boolean canCollideWithin(RollingBall otherBall, double distance, double deltaTime, boolean thisActive, boolean otherActive, double radiusSum) */

    // *************************************************************************
    // function timeToCollision
    // *************************************************************************

    public double timeToCollision(RollingBall otherBall, double timeLimit) {
        // Finds the last contact-free time before the balls first touch within timeLimit, or
        // positive infinity. Both balls must be active. When only one moves, it falls back to
        // timeToCircle.
        double deltaTime = Double.POSITIVE_INFINITY;

        if (isActive() && otherBall.isActive()) {
            if (hasMotion() && otherBall.hasMotion()) {
                double radiusSum = (radius + otherBall.getRadius());
                // Vector from this centre to the other centre, used to test which ball is heading
                // toward the other.
                Vector2 distance = otherBall.getPosition().subtract(position);
                Vector2 direction = getDirVector();
                boolean forward = direction.dot(distance) > 0.0;
                boolean backward = otherBall.getDirVector().dot(distance) < 0.0;

                // If neither ball heads toward the other, they cannot meet and infinity is kept.
                if (forward || backward) {
                    // The cheap bound is checked before building the quartic; only approaching
                    // balls count toward the closing speed.
                    if (canCollideWithin(otherBall, distance.norm(), timeLimit, forward, backward, radiusSum)) {
                        double radiusSumSquared = radiusSum*radiusSum;
                        double[] a = quarticCoeffs(this == null ? null : otherBall);

                        // Balls already touching get infinity here rather than zero.
                        if (a[4] > radiusSumSquared) { // not touching
                            // Real parts of the roots of the derivative are where the squared
                            // distance has a minimum or maximum; solveCubic returns them sorted,
                            // so they are scanned in time order.
                            double[] crossings = solveCubic(derivative(a));
                            double[] before = new double[2];

                            before[0] = 0.0;
                            // before holds the latest known time with the balls apart, starting at
                            // zero.
                            before[1] = distanceSquared(otherBall, 0.0);

                            double[] after = new double[2];
                            for (int index = 0; index < 3; index++) {
                                // Only extrema strictly inside (0, timeLimit) are considered.
                                if (crossings[index] > 0.0 && crossings[index] < timeLimit) {
                                    double test = distanceSquared(otherBall, crossings[index]);
                                    // The first extremum that is inside contact ends the scan, and
                                    // it brackets the contact with before.
                                    if (test < radiusSumSquared) {
                                        after[0] = crossings[index];
                                        after[1] = test;
                                        break;
                                    }
                                    // An extremum that is still apart moves the lower bracket
                                    // forward.
                                    before[0] = crossings[index];
                                    before[1] = test;
                                }
                            }
                            // If no extremum was in contact, timeLimit is tried as the upper end.
                            if (after[0] == 0.0) {
                                after[0] = timeLimit;
                                after[1] = distanceSquared(otherBall, timeLimit);
                            }
                            // No bracket with contact at its upper end means no collision within
                            // timeLimit.
                            if (after[1] <= radiusSumSquared) {
                                deltaTime = bisectTime(otherBall, before[0], after[0], radiusSumSquared);
                            }
                            return deltaTime;
                        }
                    }
                }
            } else {
                // With one ball still, the moving one is timed against a circle around the still
                // centre whose radius is twice the still ball's radius, which equals the radius
                // sum when the radii are equal.
                if (otherBall.hasMotion()) {
                    deltaTime = otherBall.timeToCircle(new OffsetPoint(position, radius * 2.0));
                } else if (hasMotion()) {
                    deltaTime = timeToCircle(new OffsetPoint(otherBall.getPosition(), otherBall.getRadius() * 2.0));
                }
            }
        }
        return deltaTime;
    } /* public double timeToCollision(RollingBall otherBall, double timeLimit) */


    // *************************************************************************
    // function timeToSegment
    // *************************************************************************

    public double timeToSegment(LineSegment segment) {
        // Times the ball's circle against a segment by moving the segment toward the ball by one
        // radius and intersecting the ball's centre path with that line. Result is positive
        // infinity if the ball is not moving toward it, misses it, or stops first.
        double deltaTime = Double.POSITIVE_INFINITY;

        if (hasMotion()) {
            Vector2 segorigin = segment.getOrigin();
            Vector2 segdelta = segment.getDirection();

            // Offset of length radius, perpendicular to the segment.
            Vector2 bias = segdelta.perpendicular().setNorm(radius);
            Vector2 position0 = getPosition();

            Vector2 direction0 = getDirVector();
            Vector2 pivotSegment = segorigin.add(bias);
            Vector2 perimSeg0 = segorigin.subtract(bias);
            Vector2 perimSeg1;

            // The side whose shifted origin is nearer the ball is chosen, and bias is flipped when
            // needed so it always points from the segment toward that side.
            if (pivotSegment.subtract(position0).squaredNorm() < perimSeg0.subtract(position0).squaredNorm()) {
                perimSeg1 = pivotSegment;
            } else {
                perimSeg1 = perimSeg0;
                bias.scaleInPlace(-1.0);
            }

            // Only a direction with a component against bias, that is toward the segment, can hit
            // it.
            if (direction0.dot(bias) < 0.0) {
                double startX = perimSeg1.getValues()[0];
                double startY = perimSeg1.getValues()[1];
                double segX = segdelta.getValues()[0];
                double segY = segdelta.getValues()[1];
                double posX = position0.getValues()[0];
                double posY = position0.getValues()[1];
                double dirX = direction0.getValues()[0];
                double dirY = direction0.getValues()[1];
                // Two-dimensional cross product of the segment direction and the ball direction;
                // zero means they are parallel and never meet.
                double cross = segX*dirY - dirX*segY;
                double current = currentSpeed();
                if (state == STATE_ACCEL) {
                    current = -current;
                }

                // Solving start + u*segdelta = position + s*direction gives u as a fraction of
                // segdelta and s in units of the direction.
                if (cross != 0.0) {
                    // parameter of the hit point along the segment
                    double segmentParam = -(startX*dirY - posX*dirY - dirX*startY + dirX*posY) / cross;

                    // Half-open range: a hit exactly at the far end is not counted.
                    if (segmentParam >= 0.0 && segmentParam < 1.0) {
                        // distance travelled until the hit
                        double distanceAlong = -(startX*segY - segX*startY + segX*posY - posX*segY) / cross;

                        // Only hits ahead of the ball count.
                        if (distanceAlong > 0.0) {
                            // From s = speed*t - current*t²/2; a negative value means the ball
                            // stops before covering that distance. Example: speed 10, rate 12.3,
                            // distance 2: 100 - 49.2 = 50.8 and t = (10 - 7.127)/12.3, about
                            // 0.234.
                            double remaining = speed*speed - 2.0*current*distanceAlong;
                            if (remaining >= 0.0) {
                                // Smaller root of the quadratic; in STATE_ACCEL the rate is
                                // negative and both numerator and denominator are negative, so the
                                // time stays positive.
                                deltaTime = (speed - sqrt(remaining)) / current;
                            }
                        }
                    }
                }
            }
        }
        return deltaTime;
    } /* public double timeToSegment(LineSegment segment) */

    // *************************************************************************
    // function timeToBoundary
    // *************************************************************************

    public double timeToBoundary(Vector2 boundPosition) {
        // Times when the centre comes within radius of the point boundPosition, moving along
        // dirVector under the state's rate. Unlike the other timeTo methods, no motion check is
        // made here.
        double deltaTime = Double.POSITIVE_INFINITY;

        Vector2 perpendicular = boundPosition.subtract(position);

        // Negative or zero projection means the point is not ahead, so infinity is returned.
        if (perpendicular.dot(dirVector) > 0.0) {
            double offsetX = perpendicular.getValues()[0];
            double offsetY = perpendicular.getValues()[1];
            double dirX = dirVector.getValues()[0];
            double dirY = dirVector.getValues()[1];
            // EPSILON widens the reach slightly, so a ball already at exactly one radius still
            // gets a hit.
            double reachSquared = radius*radius + EPSILON;
            double currentSpeed = currentSpeed();
            if (state == STATE_ACCEL) {
                currentSpeed = -currentSpeed;
            }
            // Discriminant of |offset - s*dir|² = reachSquared; negative means the path misses the
            // point's circle.
            double slope = 2.0*offsetY*dirY*offsetX*dirX - dirY*dirY*offsetX*offsetX + dirY*dirY*reachSquared
                    + dirX*dirX*reachSquared - dirX*dirX*offsetY*offsetY;

            if (slope >= 0.0) {
                // Nearer of the two crossings. Example: ball at (0,0) heading (1,0), point at
                // (5,0), radius 1: discriminant is about 1, so s is about 4.
                double distanceAlong = (offsetY*dirY + offsetX*dirX - sqrt(slope)) / (dirY*dirY + dirX*dirX);

                if (distanceAlong > 0.0) {
                    // Converts distance to time as in timeToSegment; a negative value means the
                    // ball stops first.
                    double remaining = speed*speed - 2.0*currentSpeed*distanceAlong;
                    if (remaining >= 0.0) {
                        deltaTime = (speed - sqrt(remaining)) / currentSpeed;
                    }
                }
            }
        }

        return deltaTime;
    }

    // *************************************************************************
    // function timeToCircle
    // *************************************************************************

    public double timeToCircle(OffsetPoint offsetCenter) {

        // Same computation as timeToBoundary, with the circle centre from getOffset and its radius
        // from getWeight, and no EPSILON slack.
        double deltaTime = Double.POSITIVE_INFINITY;
        Vector2 perpendicular = offsetCenter.getOffset().subtract(position);

        if (perpendicular.dot(dirVector) > 0.0) {
            double offsetX = perpendicular.getValues()[0];
            double offsetY = perpendicular.getValues()[1];
            double dirX = dirVector.getValues()[0];
            double dirY = dirVector.getValues()[1];
            double weight = offsetCenter.getWeight();
            double reachSquared = weight*weight;
            double currentSpeed = currentSpeed();
            if (state == STATE_ACCEL) {
                currentSpeed = -currentSpeed;
            }
            double slope = 2.0*offsetY*dirY*offsetX*dirX - dirY*dirY*offsetX*offsetX + dirY*dirY*reachSquared
                    + dirX*dirX*reachSquared - dirX*dirX*offsetY*offsetY;

            if (slope >= 0.0) {
                double distanceAlong = (offsetY*dirY + offsetX*dirX - sqrt(slope)) / (dirY*dirY + dirX*dirX);

                if (distanceAlong > 0.0) {
                    double remaining = speed*speed - 2.0*currentSpeed*distanceAlong;
                    if (remaining >= 0.0) {
                        deltaTime = (speed - sqrt(remaining)) / currentSpeed;
                    }
                }
            }
        }

        return deltaTime;
    }

    // *************************************************************************
    // function advance
    // *************************************************************************

    public double advance(LineSegment seg) {
        // Bounces the direction off a line whose direction is given by seg: the part along the
        // line is kept, the part across it is reversed and scaled by dampingCoef. Speed scales by
        // the new vector's length, rotation is cut, and settle picks the new state. The returned
        // value is the length of the across part.
        Vector2 oldDirection = dirVector;
        Vector2 normal = seg.getDirection().withNorm(1.0);

        // normal is rescaled to the dot product of the old direction with the unit line direction,
        // becoming the along-line part.
        normal.setNorm(oldDirection.dot(normal));
        Vector2 replacement = oldDirection.subtract(normal);

        // For a unit direction this is the sine of the angle between the path and the line; it is
        // 1 for a head-on hit.
        double deltaTime = replacement.norm();

        // Example: direction (0,1) against a line along (1,0); the across part (0,1) becomes
        // (0,-0.5275), so speed is multiplied by 0.5275 and the direction becomes (0,-1).
        replacement.scaleInPlace(-dampingCoef);
        normal.addInPlace(replacement);
        speed = speed * normal.norm();
        dirVector = normal.setNorm(1.0);
        // Rotation is multiplied by the cosine between new and old directions and by rollFactor;
        // in the head-on example it becomes -0.95 times its old value, and settle then chooses
        // STATE_ANTIACCEL.
        rotation = rotation * (dirVector.dot(oldDirection) * rollFactor);
        settle();
        return deltaTime;
    }

    // *************************************************************************
    // function rollTo
    // *************************************************************************

    public double rollTo(Vector2 point) {
        // Forcing the slide state first clamps a negative rotation to zero before the bounce.
        setState(STATE_SLIDE);
        // The line used for the bounce is perpendicular to the line from the point to the centre,
        // so the ball bounces as if off the point.
        Vector2 direction = position.subtract(point).perpendicular().withNorm(1.0);

        return advance(new LineSegment(0.0, 0.0, direction));
    }

    // *************************************************************************
    // function resolveBounce
    // *************************************************************************

    public double resolveBounce(RollingBall otherBall, double proportion) {
        // Maps proportion from [-1, 1] to [0, 1]: 1 stays 1 and swaps the normal speeds, 0 becomes
        // 0.5 and gives both balls their average, and -1 becomes 0 and leaves them unchanged.
        proportion = (proportion+1.0) / 2.0;
        Vector2 startPosition = getPosition();
        Vector2 startDirection = getDirVector();
        Vector2 startVelocity = startDirection.scale(speed);
        Vector2 endPosition = otherBall.getPosition();
        Vector2 endDirection = otherBall.getDirVector();
        Vector2 endVelocity = endDirection.scale(otherBall.getSpeed());
        Vector2 minDistance = endPosition.subtract(startPosition);

        // Front means this ball heads toward the other; rear means the other heads toward this
        // ball.
        boolean frontCollision = startDirection.dot(minDistance) > 0.0;
        boolean rearCollision = endDirection.dot(minDistance) < 0.0;

        // Centres more than three of this ball's radii apart stop both balls and report zero
        // impact.
        if (minDistance.norm() > 3.0 * radius) { // sanity check
            reset();
            otherBall.reset();
            return 0.0;
        }
        minDistance.setNorm(1.0);
        // Normal components of each velocity along the unit line between centres.
        double normalSpeed0 = minDistance.dot(startVelocity);
        double normalSpeed1 = minDistance.dot(endVelocity);
        // Returned impact speed is the absolute difference of the normal components.
        double impactSpeed = normalSpeed0 - normalSpeed1;
        if (impactSpeed < 0.0) {
            impactSpeed = -impactSpeed;
        }
        // Removing the normal parts leaves only the tangential parts, which are kept unchanged.
        Vector2 normalPart0 = minDistance.withNorm(normalSpeed0);
        Vector2 normalPart1 = minDistance.withNorm(normalSpeed1);
        startVelocity.subtractInPlace(normalPart0);
        endVelocity.subtractInPlace(normalPart1);

        // Example with mapped proportion 1, normal speeds 4 and 0: newNormal0 becomes 0 and
        // newNormal1 becomes 4.
        double newNormal0 = normalSpeed1*proportion + normalSpeed0*(1.0 - proportion);
        double newNormal1 = normalSpeed0*proportion + normalSpeed1*(1.0 - proportion);

        // Only a one-sided collision is damped, and only the mover's side: damped values below
        // zero gain 0.01, others lose 0.01. In the example, newNormal0 becomes -0.01.
        if (frontCollision && !rearCollision) {
            double damped = newNormal0 * bounceFactor;
            if (damped < 0.0) {
                newNormal0 = damped + bounceOffset;
            } else {
                newNormal0 = damped - bounceOffset;
            }
        } else if (rearCollision && !frontCollision) {
            double damped = newNormal1 * bounceFactor;
            if (damped < 0.0) {
                newNormal1 = damped + bounceOffset;
            } else {
                newNormal1 = damped - bounceOffset;
            }
        }
        // Puts each new normal part back onto its tangential part.
        startVelocity.addInPlace(minDistance.withNorm(newNormal0));
        endVelocity.addInPlace(minDistance.withNorm(newNormal1));

        // Speeds are the vector lengths taken before normalizing, so they are not lost by the
        // setNorm calls below.
        double newSpeed0 = startVelocity.norm();
        double newSpeed1 = endVelocity.norm();
        startVelocity.setNorm(1.0);
        endVelocity.setNorm(1.0);
        // Rotation is multiplied by the cosine between new and old directions and by rollFactor,
        // as in advance.
        double newRotation0 = startVelocity.dot(startDirection) * rotation * rollFactor;
        double newRotation1 = endVelocity.dot(endDirection) * otherBall.getRotation() * rollFactor;

        // setMotion stores the unit vectors as new directions, and settle then picks a state for
        // each ball.
        setMotion(newSpeed0, newRotation0, startVelocity);
        otherBall.setMotion(newSpeed1, newRotation1, endVelocity);
        settle();
        otherBall.settle();
        return impactSpeed;
    } /* public double resolveBounce(RollingBall otherBall, double proportion) */

    // *************************************************************************
    // function isSeparating
    // *************************************************************************
    public boolean isSeparating(RollingBall otherBall) {
        // Returns true only when the centres are closer than the sum of the radii; exact touching
        // returns false.
        double totalRadius = otherBall.radius + radius;
        Vector2 difference = position.subtract(otherBall.getPosition());

        return (difference.squaredNorm() - totalRadius * totalRadius < 0.0);
    }


    // *************************************************************************
    // function isWithinRadius
    // *************************************************************************
    public boolean isWithinRadius(double xPosition, double yPosition, double checkRadius) {
        // True when the given point lies within checkRadius plus this radius of the centre.
        // Example: centre (0,0), radius 1, point (3,0), checkRadius 2 gives 9 - 9 = 0, so true.
        double[] posTVal = position.getValues();
        double gapx = posTVal[0] - xPosition;
        double gapy = posTVal[1] - yPosition;
        double check = checkRadius + radius;

        // The comparison is on squared distances with 5e-11 slack, so points that differ from the
        // boundary only by rounding error still count.
        return ((gapx*gapx + gapy*gapy) - check*check <= 5e-11);
    }

    public void drawAt(Graphics graphics, double pixelX, double pixelY) {
        try  {
            // Never forces drawing, so inactive balls are skipped.
            draw(graphics, pixelX, pixelY, false);
        } catch (FaultException exception) {
        }
    }

    // *************************************************************************
    // function draw
    // *************************************************************************
    public void draw(Graphics graphics, double pixelX, double pixelY, boolean force) {
        // Draws only an active ball unless force is set, treating pixelX and pixelY as the ball
        // centre.
        if (active || force) {
            int xPixelInt;
            int yPixelInt;

            if (image != null) {
                // draw a "ball" image
                xPixelInt = (int) (pixelX - radius + 1.0);
                // Truncation after adding 1.0 places the image's top-left corner about one radius
                // up and left of the centre.
                yPixelInt = (int) (pixelY - radius + 1.0);
                graphics.drawImage(image,xPixelInt,yPixelInt,imageObserver);
                // The overlay image is drawn only on forced draws.
                if(force && (overlayImage != null) ) {
                    graphics.drawImage(overlayImage,xPixelInt,yPixelInt,imageObserver);
                }

                // Records the drawn area; getWidth with a null observer may be -1 while the image
                // is not yet loaded.
                pixelBounds[0] = xPixelInt;
                pixelBounds[1] = yPixelInt;
                pixelBounds[2] = image.getWidth(null);

                // Markers apply only on the image path; the plain circle path below never draws
                // them.
                if (mode != 0) {
                    Image currentImage = null;
                    int heightDivisor = 2;

                    // Mode 1 uses divisor 1, so the red marker's bottom edge sits at the centre
                    // row; mode 2 uses 2, so the white marker is centred vertically.
                    if (mode == 1){
                        currentImage = redImage;
                        graphics.setColor(Color.red);
                        heightDivisor = 1;
                    } else if(mode == 2){
                        currentImage = whiteImage;
                        graphics.setColor(Color.white);
                    }

                    // Without a marker image, an outline oval two pixels larger than the ball is
                    // drawn in the colour last set on graphics.
                    if (currentImage == null) {
                        graphics.drawOval((int) (pixelX - radius + 0.5), (int) (pixelY - radius + 0.5),
                                (radiusPixels << 1) + 2 , (radiusPixels << 1) + 2);
                    } else {
                        int width = currentImage.getWidth(null);
                        // Integer division halves the width before the double radius is added; the
                        // int cast then truncates.
                        int markX = (int) (xPixelInt + radius - width / 2);
                        int markY = (int) (yPixelInt + radius - currentImage.getHeight(null) / heightDivisor);

                        // A marker wider than the ball image replaces the recorded bounds so they
                        // cover it.
                        if (width > pixelBounds[2]) {
                            pixelBounds[0] = markX;
                            pixelBounds[1] = markY;
                            pixelBounds[2] = width;
                        }
                        graphics.drawImage(currentImage,markX,markY,null);
                    }
                }
            } else {
                // draw a "ball" circle
                xPixelInt = (int) (pixelX - radius + 0.5);
                // Rounded to the nearest pixel here, unlike the image path, which adds 1.0.
                yPixelInt = (int) (pixelY - radius + 0.5);
                pixelBounds[0] = xPixelInt;
                pixelBounds[1] = yPixelInt;
                // Width one pixel more than the diameter, so the outline drawn below is inside the
                // recorded bounds.
                pixelBounds[2] = (radiusPixels << 1) + 1;

                // Fill first, then outline, so the outline is not covered.
                graphics.setColor(fillColor);
                graphics.fillOval(xPixelInt,yPixelInt,radiusPixels << 1,radiusPixels << 1);
                graphics.setColor(outlineColor);
                graphics.drawOval(xPixelInt,yPixelInt,radiusPixels << 1,radiusPixels << 1);
            }
        }
    } /* public void draw(Graphics graphics,double pixelX,double pixelY,boolean force) */

    // *************************************************************************
    // function drawInterpolated
    // *************************************************************************

    public void drawInterpolated(Graphics graphics,double deltaTime) {
        try {
            // Never forces drawing.
            drawPredicted(graphics,deltaTime,false);
        } catch (FaultException exception) {}
    }

    // *************************************************************************
    // function drawPredicted
    // *************************************************************************

    public void drawPredicted(Graphics graphics,double deltaTime, boolean force)
    {
        try {
            // Width -1 in pixelBounds tells callers nothing was drawn.
            if (!active && !force) {
                pixelBounds[2] = -1;
            } else {
                double[] point;
                // A moving ball is drawn where it will be after deltaTime; its stored position is
                // left unchanged.
                if (hasMotion() && deltaTime > 0.0) {
                    point = projectPoint(deltaTime);
                } else {
                    point = position.getValues();
                }
                // Position units are passed straight through as pixel coordinates.
                draw(graphics, point[0], point[1], force);
            }
        } catch (FaultException exception) {
        }
    }

    public double distanceToPosition(double x, double y) {
        // Euclidean distance from (x, y) to the centre; the in-place subtraction acts on the new
        // vector built here.
        double[] values = new double[2];

        values[0] = x;
        values[1] = y;
        Vector2 otherPosition = new Vector2(values);

        return otherPosition.subtractInPlace(position).norm();
    }

    // *************************************************************************
    // function describe
    // *************************************************************************

    public String describe() {
        String stateS = "-";

        // Unknown state values print as "-".
        switch (state) {
            case STATE_STOP:        stateS = "STOP";   break;
            case STATE_ROLL:        stateS = "ROLL";   break;
            case STATE_SLIDE:       stateS = "SLD";    break;
            case STATE_ACCEL:       stateS = "ACC";    break;
            case STATE_ANTIACCEL:   stateS = "ANTIACC";break;
            default: break;
        }

        StringBuilder bufDescribe = new StringBuilder();
        bufDescribe = bufDescribe.append("(").append(stateS);
        bufDescribe = bufDescribe.append(") speed=");
        bufDescribe = bufDescribe.append(this.speed);
        bufDescribe = bufDescribe.append(" \trot=");
        bufDescribe = bufDescribe.append( this.rotation);
        bufDescribe = bufDescribe.append(" \tdirection: ");
        bufDescribe = bufDescribe.append(dirVector.toString());
        bufDescribe = bufDescribe.append("\tPos=");
        return bufDescribe.append(position.toString()).toString();

    }

    @Override
    public String toString() {
        // Identifies the ball by its image when it has one, otherwise by its fill colour.
        if (image != null) {
            return image.toString();
        } else {
            StringBuilder chaine = new StringBuilder();
            chaine = chaine.append("").append(this.fillColor);
            return  chaine.toString();
        }
    }

    // *************************************************************************
    // function timeToStop
    // *************************************************************************

    public double timeToStop() {
        // Returns how long the current state lasts under update's rules and sets resultCode to
        // name the ending event. Rolling ends when speed reaches zero, for example speed 12.3 at
        // inertia 12.3 lasts 1.0.
        switch (state) {
            case STATE_ROLL:
                resultCode = KIND_ZERO;
                return speed / getInertia();
            case STATE_SLIDE:
                resultCode = KIND_ONE;
                // Speed falls at mass and rotation rises at mass*sqrtFactorA, so the gap closes at
                // mass*(sqrtFactorA+1). Example: speed 10, rotation 0, mass 123: about 10/987.05,
                // or 0.0101.
                return (speed - rotation) / (getMass() * (sqrtFactorA + 1.0));
            case STATE_ACCEL:
                resultCode = KIND_ONE;
                // Speed rises at mass and rotation falls at mass*sqrtFactorB, so the gap rotation
                // - speed closes at mass*(sqrtFactorB+1).
                return (rotation - speed) / (getMass() * (sqrtFactorB + 1.0));
            case STATE_ANTIACCEL: {
                // rotationTime is when rotation rises to zero; speedTime is when speed falls to
                // zero.
                double rotationTime = -rotation / (getMass() * sqrtFactorB);
                double speedTime = speed / getMass();
                // Rotation reaching zero first gives KIND_TWO; a tie or speed first stores 3 and
                // returns the speed time.
                if (rotationTime < speedTime) {
                    resultCode = KIND_TWO;
                    return rotationTime;
                }
                resultCode = 3;
                return speedTime;
            }
            default:
                // STATE_STOP and unknown states have no end time.
                resultCode = KIND_ZERO;
                return Double.POSITIVE_INFINITY;
        }
    } /* public double timeToStop() */


    // *************************************************************************
    // function sqrt
    // *************************************************************************


    public static double sqrt(double v) {
        // Negative and NaN inputs give NaN, and zero gives zero.
        // Newton steps start from v (1 for v below 1), at or above the root, and stop when an
        // iterate no longer decreases. Example: 4 gives 2.5, then 2.05, and settles at 2.
        if (v < 0.0 || Double.isNaN(v)) {
          return Double.NaN;
        }

        double check = Double.POSITIVE_INFINITY;

        double eval = Math.max(v, 1.0);
        double half = v/2.0;

        while (check > eval) {
            check = eval;
            eval = check/2.0 + half / check;   // Newton's method
        }

        return check;

    } /* public static double sqrt(double v) */


    // *************************************************************************
    // function cbrt
    // *************************************************************************

    public static double cbrt(double v)  {
        // Newton's method for a cube root; negative and NaN inputs give NaN.
        if (v < 0.0 || Double.isNaN(v)) {
          return Double.NaN;
        }

        double twoThirds = 0.6666666666666666;
        double third = v/3.0;
        // Starts from the first Newton step taken from v itself; for positive v every Newton step
        // lands at or above the root, so the iterates then fall toward it.
        double eval = v*twoThirds + third/(v*v);
        double check = eval*2.0;

        // Stops at the first iterate that no longer decreases and returns that iterate.
        while (check > eval) {
            check = eval;
            eval = check*twoThirds + third/(check*check);   // Newton's method
        }

        return eval;

    } /* public static double cbrt(double v) */


    // *************************************************************************
    // function bisect
    // *************************************************************************

    // solves 4*x^3 - 3*x = range_val for x between start and finish
    public static double bisect(double range_val, double start, double finish) {

        // Keeps start where 4x³ - 3x - range_val is negative and finish where it is positive, so
        // start may be above finish, as solveQuadratic uses with 0.5 and -0.5.
        if (Double.isNaN(range_val)) {
          return Double.NaN;
        }

        double previous = start;

        // Ends when the bounds meet, when the midpoint repeats at the limit of double precision,
        // or on an exact hit.
        while (start != finish) {
            double val = (start + finish) / 2.0;
            if (val == previous) {
                return val;
            }
            previous = val;
            // Horner form of 4*val³ - 3*val - range_val.
            double val2 = (4.0 * val * val - 3.0) * val - range_val;
            if (val2 > 0.0) {
                finish = val;
                continue;
            }
            // Reached only when val2 is exactly zero, an exact root.
            if (!(val2 < 0.0)) {
                return val;
            }
            start = val;
        }
        // Returned only when start and finish became equal.
        return start;
    } /* public static double bisect(double range_val, double start, double finish) */


    // *************************************************************************
    // Accessor functions
    // *************************************************************************
    public void setMass(double var){
       try{
       mass = var;
       } catch (FaultException exception) {}
    }
    /**
     * Rate for the slide and both accel states, read by currentSpeed and timeToStop.
     */
    public double getMass(){
       return mass;
    }

    public void setInertia(double var){
       try{
       inertia = var;
       } catch (FaultException exception) {}
    }
    /**
     * Rate for the roll state, read by currentSpeed and timeToStop.
     */
    public double getInertia(){
       return inertia;
    }

} /* public class RollingBall */
