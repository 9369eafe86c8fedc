package pelnoTo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Klasse die eine Kugel darstellt. Enthält die Werte für die Bewegung und
 * Position auf dem Spielfeld, die entsprechenden Methoden zur Berechnung und
 * Bestimmung von Kollisionsverhalten, sowie Methoden um die Kugel zu
 * visualisieren.
 */
public class Ball {
	/**
	 * DIMENSIONS ist die Anzahl an Dimensionen, die die Klasse unterstützt - auf 2
	 * gesetzt, da Billiard-Spiel auf 2D-Fläche statt findet
	 */
	public static final int DIMENSIONS = 2; // Anzahl an Dimensionen (2-! )
	/**
	 * PI - Die Zahl PI, so genau wie sie definiert ist
	 */
	public static double PI = Math.PI;

	/**
	 * Konstanten für Bandenabpraller: Anteil des erhaltenen Impulses vom
	 * Gesamt-Impuls, nach der Kollision mit einer Bande
	 */
	public static final double LINEIMPULSELOSS = 0.5274884363;

	/**
	 * Konstanten für Kollision von Kugeln: Skalierungsfaktor für die Übertragung
	 * des Impulses auf jede Kugel
	 */
	public static final double BALLIMPULSELOSS = 0.98;

	/**
	 * Konstanten für Kollision von Kugeln: Skalierungsfaktor für fixen Impuls
	 */
	public static final double MINIMPULSELOSS = 0.01;

	/**
	 * Drehimpulsverlust der angestoßenen Kugel
	 */
	public static final double ROTATIONIMPULSELOSS = 0.95;

	// Definition der verschiednen Status der Kugeln und
	// ihre darauf bezogenen Konstanten
	/**
	 * Status der Kugel: in Ruhe (=0)
	 */
	public static final int STILL = 0; // in Ruhe
	/**
	 * Status der Kugel: rollt (=1)
	 */
	public static final int ROLLING = 1; // rollt
	/**
	 * Status der Kugel: rutscht (gleitet) (=2)
	 */
	public static final int SLIDING = 2; // gleitet
	/**
	 * Status der Kugel: beschleunigt (=3)
	 */
	public static final int ACCELERATING = 3; // beschleunigt (evtl. bremst!)
	/**
	 * Status der Kugel: antibeschleunigt (=4)
	 */
	public static final int ANTIACCELERATING = 4; // anti-beschleunigt (evtl.
													// bremst)

	// Weitere Konstanten für die Position
	// Konstante für die Minimale gemessene Größe
	/**
	 * ROUNDOFF ist die Konstante für die Minimale gemessene Größe referenziert die
	 * Auflösung der Position (=(10)^-7)
	 */
	public static final double ROUNDOFF = 0.0000001;

	/**
	 * Konstanten für das Markieren von Kugeln
	 */
	public static final int NOMARK = 0;
	/**
	 * Markierung von Bällen mit LIGHT (=1), einer roten Umrandung
	 */
	public static final int LIGHT = 1;
	/**
	 * Markierung von Bällen mit STRONG (=2)
	 */
	public static final int STRONG = 2;

	// Bild für die Markierung mit STARK (=2) bzw LIGHT (=1)
	public static Image markImg_Light = null;
	public static Image markImg_Strong = null;

	private Color borderColor = Color.black;

	private Color col; // Farbe der Kugel
	private double size; // Radius der Kugel
	private int scrSize; // Radius auf Zeichenfläche

	private PhysicalVector direction; // Bildet zusammen mit speed den
										// Geschwindigkeitsvektor
	private double speed; // speed*direction=velocity
	private double rotationspeed; // relative Rotationsgeschwindigkeit

	// Position des Kugelmittelpunktes auf dem Spielfeld
	private PhysicalVector position;

	private int movementType = STILL; // Bewegungsart der aktuellen

	private Image ballImage = null;
	private Image ballMaskImage = null;
	private ImageObserver imgObserver = null;

	// Zusatz Flags
	private boolean onTable = false; // gibt an, ob Ball auf Tisch liegt
	private boolean markable = false; // gibt an, ob Ball markiert werden darf
	private int marked = NOMARK; // gibt an, ob Ball markiert ist

	// Namenstring
	public String name = ""; // Name des Balles

	// Reibungskonstanten
	/**
	 * SLIDINGFRICTION ist der Reibungsverlust-Koeffizient für gleitende bzw.
	 * beschleunigende Bälle
	 */
	public static final double SLIDINGFRICTION_norm = 123.0;
	/**
	 * ROLLINGFRICTION ist der Reibungsverlust-Koeffizient für rollende Bälle
	 */
	public static final double ROLLINGFRICTION_norm = 12.3;

	public double SLIDINGFRICTION = SLIDINGFRICTION_norm;
	public double ROLLINGFRICTION = ROLLINGFRICTION_norm;

	/**
	 * Erstellt einen neuen Ball mit der Größe size in der Farbe c.
	 */
	public Ball(double size, Color ballColor, Image ballImage, Image ballMaskImage, ImageObserver imgObs) {
		this.size = size;
		this.scrSize = (int) (size + 0.5);
		this.col = ballColor;
		this.ballImage = ballImage;
		this.ballMaskImage = ballMaskImage;
		this.imgObserver = imgObs;
		onTable = false;
		markable = false;
		marked = NOMARK;
		direction = new PhysicalVector(DIMENSIONS);
		speed = 0;
		rotationspeed = 0;
		position = new PhysicalVector(DIMENSIONS);
	}

	/**
	 * Setzt ein neues Bild für die Visualisierung des Balls
	 */
	public void setImage(Image ballImage) {
		this.ballImage = ballImage;
	}

	/**
	 * Setzt Markierung des Ball
	 */
	public void setMark(int type) {
		marked = type;
	}

	/**
	 * Gibt die Markierung des Balls zurück
	 */
	public int getMark() {
		return marked;
	}

	/**
	 * Gibt zurück, ob der Ball markiert ist
	 */
	public boolean isMarked(int type) {
		return marked == type;
	}

	/**
	 * Setzt Flag, ob der Ball markiert werden darf
	 */
	public void setMarkable(boolean markable) {
		this.markable = markable;
	}

	/**
	 * Gibt zurück, ob der Ball markiert werden darf
	 */
	public boolean isMarkable() {
		return markable;
	}

	public Ball getClone() {
		Ball rt = new Ball(size, col, ballImage, ballMaskImage, imgObserver);
		rt.name = name;
		rt.startWith(movementType);
		rt.setOnTable(onTable);
		rt.setSpeed(speed, rotationspeed, direction.getClone());
		rt.setPosition(position.getClone());
		rt.setMark(marked);
		rt.setMarkable(markable);
		rt.setROLLINGFRICTION(this.getROLLINGFRICTION());
		rt.setSLIDINGFRICTION(this.getSLIDINGFRICTION());
		return rt;
	}

	// Methoden für Bewegung des Balls
	/**
	 * Setzt die Geschwindigkeit des Balls auf 0
	 */
	public void stop() {
		speed = 0;
		rotationspeed = 0;
		movementType = STILL;
	}

	/**
	 * Setzt den Ball vom Spielfeld runter
	 */
	public void drop() {
		stop();
		setMark(NOMARK);
		onTable = false;
	}

	/**
	 * Bewegt den Ball für time "Zeiteinheiten" weiter Es muss zuvor mit
	 * startWith(..) eine Bewegungsart festgelegt worden sein!--> Ausnahme STILl
	 */
	public void move(double time) {
		// With STILL, getFriction returns infinity; this test keeps that infinity out of the
		// position update.
		if (isReallyMoving()) {
			double friction = getFriction();
			PhysicalVector temp = direction.mul(speed * time);
			// The quadratic term s = v*t ± f*t²/2 is only added for forward steps; a negative time
			// moves the ball back linearly without friction.
			if (time > 0) {
				PhysicalVector pv = direction.mul(friction * time * time / 2);
				// Only ACCELERATING gains speed from friction; every other moving type loses it.
				if (movementType == ACCELERATING) {
					temp.addIntern(pv);
				} else {
					temp.subIntern(pv);
				}
			}

			position.addIntern(temp);

			switch (movementType) {
			case ROLLING: {
				speed -= friction * time;
				// While rolling, the spin is tied to the speed.
				rotationspeed = speed;
			}
				break;
			case SLIDING: {
				speed -= friction * time;
				// Sliding friction slows the ball and builds up spin at the rate ROTATIONCONST,
				// until both are equal.
				rotationspeed += friction * time * ROTATIONCONST;
			}
				break;
			case ACCELERATING: {
				speed += friction * time;
				rotationspeed -= friction * time * ROTATIONCONSTACC;
			}
				break;
			case ANTIACCELERATING: {
				speed -= friction * time;
				rotationspeed += friction * time * ROTATIONCONSTACC;
			}
				break;
			}
		}
	}

	/**
	 * Bewegt den Ball für time "Zeiteinheiten" weiter Beschleunigt/Bremst um force
	 * (unabhängig von Oberflächenreibung)
	 */
	public void forceMove(double time, double force) {
		PhysicalVector temp = direction.mul(speed * time);
		if (time > 0) {
			temp.subIntern(direction.mul(force * time * time / 2));
		}
		position.addIntern(temp);
		speed -= force * time;
	}

	/**
	 * Setzt die Bewegungsart des Balls Effekt (von Kugel auf plane):
	 * Geschwindigkeit = const Rotation = force/(r*pi*2) *x (solange rollt !!) *x+1
	 * (wenn gleitet - ACHTUNG, Reibung muss beachtet werden
	 */
	public void startWith(int type) {
		switch (type) {
		case STILL: {
			stop();
		}
			break;
		case ROLLING: {
			rotationspeed = speed;
		}
			break;
		case SLIDING: {
			// Sliding never starts with a negative spin; it is clamped to zero.
			if (rotationspeed < 0) {

				rotationspeed = 0;
			}
		}
			break;
		case ACCELERATING: {

			// Beschleunigungssituation kann nur erreicht werden, wenn
			// die Kugel in die andere Richtung rotiert als die Drall
			// sie nach vorwärts treiben wuerde!
			if (speed < 0) {
				speed = 0;
			}
			if (rotationspeed < 0) {
				direction.mulIntern(-1);
				rotationspeed = -rotationspeed;
			}
		}
			break;
		}
		// The type is stored even when it matches no case, so unknown values stay in movementType.
		movementType = type;
	}

	// Zugriffsmethoden
	/**
	 * Gibt die Größe des Balls zurück
	 */
	public double getSize() {
		return size;
	}

	/**
	 * Gibt zurück, ob der Ball in Bewegung ist und auf dem Tisch liegt
	 */
	public boolean isMovingOnTable() {
		if (onTable) {
			return isReallyMoving();
		} else {
			return false;
		}
	}

	/**
	 * Gibt zurück, ob der Ball in Bewegung ist
	 */
	public boolean isReallyMoving() {
		// A ball with zero speed but non-zero spin still counts as moving.
		return !(speed == 0 && rotationspeed == 0);
	}

	/**
	 * Gibt zurück, ob der Ball auf dem Tisch liegt
	 */
	public boolean isOnTable() {
		return onTable;
	}

	/**
	 * Setzt, ob der Ball auf dem Tisch liegt
	 */
	public void setOnTable(boolean toTable) {
		onTable = toTable;
	}

	/**
	 * Gibt den Richtungsvektor der Bewegung zurück
	 */
	public PhysicalVector getDirection() {
		return direction;
	}

	/**
	 * Gibt die Geschwindigkeit des Balls zurück
	 */
	public double getSpeed() {
		return speed;
	}

	/**
	 * Gibt die Rotationsgeschwindigkeit des Balls zurück
	 */
	public double getRotationspeed() {
		return rotationspeed;
	}

	/**
	 * Zum debuggen: Gibt die Bewegungsart zurück
	 */
	public int getMovementType() {
		return movementType;
	}

	// NUR EFFEKTIV, wenn nicht vorher evtl rotationspeed gesetzt wurde!!

	/**
	 * Setzt die Geschwindigkeit des Balls auf den Positiv gewählten speed
	 * ACHTUNG,EVTL.:ist nur effektiv, wenn nicht vorher evtl rotationspeed schon
	 * mit dem Ball assoziiert wurde, und wichtig, dass Richtungsvektor gesetzt ist!
	 */
	public void setSpeed(double s) {
		speed = s;
	}

	/**
	 * Setzt Geschwindigkeit und Richtung des Balls mit rotation
	 */
	public void setSpeed(double s, double r, PhysicalVector direction) {
		// Zero speed and zero spin leave the old direction unchanged and switch to STILL;
		// otherwise the given vector is normalized in place and stored as the direction.
		if (s == 0 && r == 0) {
			stop();
		} else {
			this.direction = direction.normToLengthIntern(1);
			speed = s;
			rotationspeed = r;
		}
	}

	/**
	 * Gibt die Position des Mittelpunktes zurück
	 */
	public PhysicalVector getPosition() {
		return position;
	}

	/**
	 * Setzt die Position des Mittelpunktes
	 */
	public void setPosition(PhysicalVector pos) {
		position = pos;
	}

	// Methoden zur Bestimmung der Bewegungsart
	/**
	 * Bestimmt die genaue Bewegungsart (Superviser)
	 */
	public void adjustMovementType() {
		double s = speed;
		double r = rotationspeed;

		// Mögliche Situationen: Rollend, Beschl. rollend, slidend,
		// antibeschl. rollen, stehend
		if (s < ROUNDOFF && r < ROUNDOFF && r > -ROUNDOFF) {
			stop();
		} else if (r + ROUNDOFF > s && r - ROUNDOFF < s) {
			startWith(ROLLING);
		} else if (r >= -ROUNDOFF && r < s) {
			startWith(SLIDING);
		} else if (r < 0) {
			startWith(ANTIACCELERATING);
		} else if (r > s) {
			startWith(ACCELERATING);
		}
	}

	/**
	 * Gibt die Reibung für den aktuellen Ball zurück
	 */
	public double getFriction() {
		switch (movementType) {
		case ROLLING:
			return getROLLINGFRICTION();
		case SLIDING:
		case ACCELERATING:
		case ANTIACCELERATING:
			return getSLIDINGFRICTION();
		default:
			// STILL or unknown types have infinite friction, which makes every time formula that
			// divides by it return zero or be skipped.
			return Double.POSITIVE_INFINITY;
		}
	}

	// Methoden zur Bestimmung des Balles zu einem bestimmten Zeitpunkt
	double[] temp_pos = new double[2];

	/**
	 * Bestimmt die Position des Balles zu einem bestimmten Zeitpunkt
	 */
	public double[] getPosition(double time) {
		if (isReallyMoving() && time > 0.0) {
			double[] temp, temp2;
			temp = direction.getComponentsDbl();
			temp2 = position.getComponentsDbl();
			double acc = -1;
			if (movementType == ACCELERATING) {
				acc = 1;
			}
			acc *= getFriction();
			// Uses s = (v + a*t/2)*t along the direction, with a negative for every type except
			// ACCELERATING.
			temp_pos[0] = temp[0] * (speed + acc * time / 2) * time + temp2[0];
			temp_pos[1] = temp[1] * (speed + acc * time / 2) * time + temp2[1];
			return temp_pos;
		} else {
			return position.getComponentsDbl();
		}
	}

	/**
	 * auch fuer Hilfszweck benutzt: gibt den Abstand im Quadrat zurueck
	 */
	private double getSquareDistance(Ball b, double time) {
		double[] d = this.getPosition(time);
		double[] e = b.getPosition(time);
		double x = d[0] - e[0];
		double y = d[1] - e[1];
		return x * x + y * y;
	}

	/**
	 * Bisection between earliest and latest for the first time the squared distance falls to sizes
	 * (the squared sum of the radii). It returns infinity if the balls already touch at earliest.
	 * The loop also stops when the midpoint stops changing, so floating-point rounding cannot make
	 * it spin forever.
	 */
	private double approximateCollisionTime(Ball b, double earliest, double latest, double sizes) {
		double nearestEvent = Double.POSITIVE_INFINITY;
		if (getSquareDistance(b, earliest) > sizes) {
			double min = earliest, temp = 0;
			double max = latest;
			double tempOld = min;
			// Intervallhalbierung
			while (min != max) {
				temp = (min + max) / 2;
				if (temp == tempOld) {
					break;
				} else {
					tempOld = temp;
				}
				if (getSquareDistance(b, temp) <= sizes) {
					max = temp;
				} else {
					min = temp;
				}
			}
			// Returns the last time still outside contact, so the balls are never placed
			// overlapping.
			nearestEvent = min;
		}
		return nearestEvent;
	}

	/**
	 * Returns the coefficients, highest power first, of the squared centre distance as a
	 * fourth-degree polynomial in time. The last entry is the squared distance at time zero. The
	 * formula assumes DIMENSIONS is 2.
	 */
	private double[] distanceFunktion(Ball b) {
		// ACHTUUUNG: distanceFunktion sagt Abstand2 zu einem bestimmten
		// Zeit-
		// punkt aus, wenn sie 0 geskaled wurde, kommt der Abst. Quadrat raus,
		// wenn sie quadriert wurde, kommt wie 4. Potenz raus
		// hier wird direkt der Abstand2 ermittelt, folglich ergibt eine
		// Nullstelle im trivialen Fall x=0 sogar
		// 2 (!!) Lösungen a,b für die Bälle mit |a-b|<2rl

		// Speicher fuer Werte
		// ACHTUNG: nur für DIMENSIONS=2 (numerische methode wirds sonst
		// verhauen)
		// Abkuerzungen
		// hier spielt nur die gerichtete Beschleunigung,
		// nicht Antibeschleunigung eine Rolle
		double a1 = getFriction() * (movementType == ACCELERATING ? -1 : 1);
		double a2 = b.getFriction() * (b.getMovementType() == ACCELERATING ? -1 : 1);
		double speed1 = speed;
		double speed2 = b.getSpeed();
		double[] temp = direction.getComponentsDbl();
		double x1 = temp[0];
		double y1 = temp[1];
		temp = b.getDirection().getComponentsDbl();
		double x2 = temp[0];
		double y2 = temp[1];
		temp = this.position.sub(b.getPosition()).getComponentsDbl();
		double dx = temp[0];
		double dy = temp[1];

		double[] coeff = new double[5];
		coeff[0] = (y1 * y1 + x1 * x1) * a1 * a1 / 4 - (x1 * x2 + y1 * y2) * a1 * a2 / 2
				+ (y2 * y2 + x2 * x2) * a2 * a2 / 4;
		coeff[1] = ((y2 * y1 + x2 * x1) * a1 - (y2 * y2 + x2 * x2) * a2) * speed2
				+ ((y1 * y2 + x1 * x2) * a2 - (x1 * x1 + y1 * y1) * a1) * speed1;
		coeff[2] = (y2 * dy + x2 * dx) * a2 - (y1 * dy + x1 * dx) * a1 + (x2 * x2 + y2 * y2) * speed2 * speed2
				- (x1 * x2 + y1 * y2) * 2 * speed1 * speed2 + (x1 * x1 + y1 * y1) * speed1 * speed1;
		coeff[3] = (x1 * dx + y1 * dy) * speed1 * 2 - (y2 * dy + x2 * dx) * speed2 * 2;
		coeff[4] = dx * dx + dy * dy;
		return coeff;
	}

	/**
	 * Derivative of a polynomial with its highest power first. Example: {1,2,3} (x²+2x+3) gives
	 * {2,2}. An input of length 1 returns null.
	 */
	private double[] diff(double[] coeff) {
		double[] c = null;
		int l = coeff.length;
		if (l > 1) {
			l--;
			c = new double[l];
			for (int i = 0; i < c.length; i++) {
				c[i] = coeff[i] * l--;
			}
		}
		return c;
	}

	/**
	 * Horner evaluation with the highest power first. Example: {1,2,3} at t=2 gives 11.
	 */
	private double evalFct(double[] coeff, double t) {
		double sum = 0;
		for (int i = 0; i < coeff.length; i++) {
			sum *= t;
			sum += coeff[i];
		}
		return sum;
	}

	/**
	 * Kubik-Wurzel aus Complex-Zahl
	 */
	private double[] thrdRt(double[] a) {
		double[] rt = new double[2];

		double l = a[0] * a[0] + a[1] * a[1];

		if (l > 0) {
			l = sqrt(l);
			if (a[1] >= 0) {
				rt[0] = thirdOfAngle(a[0] / l, 0.5, 1);
				rt[1] = sqrt(1 - rt[0] * rt[0]);
			} else {
				rt[0] = thirdOfAngle(a[0] / l, 0.5, -0.5);
				rt[1] = sqrt(1 - rt[0] * rt[0]);
			}
			l = thrdrt(l);
			rt[0] *= l;
			rt[1] *= l;
		}
		return rt;
	}

	/**
	 * teilt die erste Komplex-Zahl durch die 2. innerhalb des arrays, Ergebnis
	 * steht dann in der 1.
	 */
	private void divide(double a[], double b[]) {
		double r, i, l;
		l = b[0] * b[0] + b[1] * b[1];
		r = a[0] * b[0] - a[1] * b[1];
		i = a[1] * b[0] - a[0] * b[1];
		a[0] = r / l;
		a[1] = i / l;
	}

	/**
	 * loest ein Polynom (dritter Ordnung !) mit Default-Werten
	 */
	private double[] solvePolynom(double[] co) {
		double p;
		double c2, c3;
		double d2, d3;
		double e2;
		double[] s1, s2, s3, temp;
		double[] sol = new double[3];

		// determine which coeff we can struck and calculate roots
		if (co.length == 4 && co[0] != 0) {
			// x^3+cx^2+dx^1+e
			double c = co[1] / co[0];
			double d = co[2] / co[0];
			double e = co[3] / co[0];

			c2 = c * c;
			d2 = d * d;
			e2 = e * e;
			c3 = c * c * c;
			d3 = d * d * d;

			// vorberechnung
			// berechnung des 3 grades
			double[] root = new double[2];

			// berechne sqrt
			root[0] = 12 * d3 - 3 * d2 * c2 - 54 * c * d * e + 81 * e2 + 12 * e * c3;
			if (root[0] >= 0) {
				root[0] = sqrt(root[0]);
			} else {
				root[1] = sqrt(-root[0]);
				root[0] = 0;
			}
			// berechne 3. potenz (mit complex rechnen)
			temp = new double[2];
			temp[0] = 36 * c * d - 108 * e - 8 * c3 + 12 * root[0];
			temp[1] = 12 * root[1];
			double[] root3 = thrdRt(temp);

			// hier dürfte nun root3 größer null sein
			// vollständige berechnung des 3 grades
			// 1,2,3 IST NICHT ZUWEISBAR, SONDERN BINDET DIE PHASENVERSCHOBENEN LÖSUNGEN
			// (1,-,+)
			p = d / 3 - c2 / 9;
			temp[0] = p;
			temp[1] = 0;
			divide(temp, root3);
			s1 = new double[2];
			s1[0] = root3[0] / 6 - c / 3 - 6 * temp[0];

			s2 = new double[2];
			s2[0] = -root3[0] / 12 + 3 * temp[0] - c / 3 - sqrt(3) / 2 * (root3[1] / 6 + 6 * temp[1]);

			s3 = new double[2];
			s3[0] = -root3[0] / 12 + 3 * temp[0] - c / 3 + sqrt(3) / 2 * (root3[1] / 6 + 6 * temp[1]);

			// ordne 3 wurzeln
			sol[0] = s1[0];
			sol[1] = s2[0];
			sol[2] = s3[0];
			double t;
			if (sol[0] > sol[1]) {
				t = sol[1];
				sol[1] = sol[0];
				sol[0] = t;
			}
			if (sol[0] > sol[2]) {
				t = sol[2];
				sol[2] = sol[0];
				sol[0] = t;
			}
			if (sol[1] > sol[2]) {
				t = sol[2];
				sol[2] = sol[1];
				sol[1] = t;
			}
		} else if (co.length == 4 && co[2] != 0) {
			// entartete Ableitung (linear): einziges Extremum
			sol[0] = sol[1] = sol[2] = -co[3] / co[2];
		}
		return sol;

	}

	/**
	 * Überprüft, ob der Ball b mit der gegebenen Abstandsdistanz dist innerhalb
	 * von latest den Abstand sizes überhaupt unterschreiten kann; kicker1/kicker2
	 * geben an, welche Kugel sich auf die andere zubewegt
	 */
	public boolean canReach(Ball b, double dist, double latest, boolean kicker1, boolean kicker2, double sizes) {
		// Worst case in which both approaching balls close the gap along the line joining them. If
		// even that motion cannot close dist minus sizes by latest, no collision is possible.
		double v0 = (kicker2 ? b.getSpeed() : 0) + (kicker1 ? this.speed : 0);
		double acc = (kicker1 ? this.getFriction() * (this.movementType == ACCELERATING ? -1 : 1) : 0)
				+ (kicker2 ? b.getFriction() * (b.getMovementType() == ACCELERATING ? -1 : 1) : 0);
		if (v0 * latest - acc / 2 * latest * latest + sizes < dist - ROUNDOFF) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Ermittelt ab aktuellem Zeitpunkt, ob der Ball diesen Ball ueberhaupt am
	 * beruehren kann und wenn ja, wann frühstens
	 */
	public double predictCollision(Ball b, double latest) {
		double nearestEvent = Double.POSITIVE_INFINITY;
		// Nur Berechnung fuer Bälle, die sich auch wirklich auf dem Tisch befinden
		if (isOnTable() && b.isOnTable()) {
			if (this.isReallyMoving() && b.isReallyMoving()) {
				// aktueller Abstand anhand von default-Positionen

				// Abstand
				double sizes = this.size + b.getSize();

				PhysicalVector tempV = b.getPosition().sub(position);
				boolean kicker1 = (this.getDirection().mul(tempV) > 0);
				boolean kicker2 = (b.getDirection().mul(tempV) < 0);
				// vorabtest
				if ((kicker1 || kicker2) && canReach(b, tempV.getLength(), latest, kicker1, kicker2, sizes)) {

					// Vorbedingungen fuer Abbruch abhaengig von sizeQ angeglichen
					double sizesQ = sizes * sizes;
					double tempSq, temp;

					// parameter für distfkt laden
					double[] coeff = distanceFunktion(b);
					// Only balls that are not already in contact are examined. The extrema of the
					// squared distance (roots of its derivative) split the time range; the first
					// extremum that lies inside contact becomes the end of the bisection interval.
					if (coeff[4] > sizesQ) {
						double[] coeff2 = diff(coeff);
						double[] sol = solvePolynom(coeff2);

						// Setze Endpunkt auf wahrscheinlichste Zeiten,
						double[] start = new double[2];
						start[0] = 0;
						start[1] = getSquareDistance(b, 0);
						double[] end = new double[2];

						// Suche nach Nullstelle (mit Vorzeichenwechsel, also
						// auch Max)
						for (int i = 0; i < 3; i++) {
							temp = sol[i];
							// wenn im relevanten Bereich
							if (temp > 0 && temp < latest) {
								// teste auf null
								tempSq = getSquareDistance(b, temp);
								if (tempSq < sizesQ) {
									end[0] = temp;
									end[1] = tempSq;
									break;
								} else {
									// Falls >0 -> Nullstelle -> Setze start
									start[0] = temp;
									start[1] = tempSq;
								}
							} // << wenn im relevanten Bereich

						} // << for

						// If no extremum lies inside contact, the interval runs up to latest.
						if (end[0] == 0) {
							end[0] = latest;
							end[1] = getSquareDistance(b, latest);
						}
						if (end[1] <= sizesQ) {
							nearestEvent = approximateCollisionTime(b, start[0], end[0], sizesQ);
						}
					} // << kommt nah innerhalb von latest ran
				} // << nach canReach
			} // << wenn beide bälle real am rollen sind
			else if (b.isReallyMoving()) {
				// rechne mithilfe eines Ersatzlochs die Ball-Loch-Kollision
				Hole h = new Hole(position, size * 2);
				nearestEvent = b.predictCollision(h);
			} else if (isReallyMoving()) // vertausch von a und b, weil fkt. zuvor
			{// so aufgebaut ist
				Hole h = new Hole(b.getPosition(), b.getSize() * 2);
				nearestEvent = this.predictCollision(h);
			}

		}
		return nearestEvent;
	}

	/**
	 * Überprüft ab dem aktuellen Zeitpunkt der internen Zeit, wann (und ob) der
	 * Ball diese Linie beruehrt. Es muss zuvor mit startWith(Ball.???) eine
	 * Bewegungsart festgelegt worden sein! Gibt die genaue gerechnete Zeit
	 * zurueck.
	 */
	public double predictCollision(Line l) {
		double nearestEvent = Double.POSITIVE_INFINITY;
		if (isReallyMoving()) {
			// hole Daten aus Parametern
			PhysicalVector al, dl, nl;
			al = l.getStartPoint();
			dl = l.getDirection();
			// The line is shifted by one radius toward the ball, so the contact is found by
			// tracking the centre.
			nl = dl.getNormal().normToLengthIntern(size);
			PhysicalVector ab, db;
			ab = getPosition();
			db = getDirection();

			// test ob al+nl oder al-nl der geeigenete part ist -> al diffundieren
			PhysicalVector temp1 = al.add(nl);
			PhysicalVector temp2 = al.sub(nl);
			if (temp1.sub(ab).getLengthSquare() < temp2.sub(ab).getLengthSquare()) {
				al = temp1;
			} else {
				al = temp2;
				nl.mulIntern(-1);
			}

			// wenn die Kugel schon in die richtige Richtung guckt
			// und noch nicht berührt (aus vorheriger detection)
			if (db.mul(nl) < 0) {

				// groebere berechnungen mit a für Angriffspunkt (Vektor)
				// und b für Richtung (Vektor)
				double ax, ay, bx, by, cx, cy, dx, dy;
				ax = al.getComponentsDbl()[0];
				ay = al.getComponentsDbl()[1];
				bx = dl.getComponentsDbl()[0];
				by = dl.getComponentsDbl()[1];
				cx = ab.getComponentsDbl()[0];
				cy = ab.getComponentsDbl()[1];
				dx = db.getComponentsDbl()[0];
				dy = db.getComponentsDbl()[1];

				// rechne nun mithilfe von lösung eines gaußischen
				// gleichungssystems aus
				// Ergebnis ist der Angriffspunkt der Kugel auf die Linie und
				// der Abstand
				// den die Kugel noch fahren muss, bevor sie diese trifft

				double divisor = bx * dy - dx * by;
				// Wenn (noch) keine Re-Beschleunigung stattfindet
				// berücksichtige dies für berechnung bei accelerating
				double friction = getFriction();
				if (movementType == ACCELERATING) {
					friction = -friction;
				}

				if (divisor != 0.0) {
					double lPos = -(ax * dy - cx * dy - dx * ay + dx * cy) / divisor;
					// wenn erreichbar
					if (lPos >= 0 && lPos < 1) {
						double dist = -(ax * by - bx * ay + bx * cy - cx * by) / divisor;
						// wenn richtige richtung
						if (dist > 0) {
							double v0 = speed;
							double root = v0 * v0 - 2 * friction * dist;
							if (root >= 0) {
								// Solves dist = v0*t - f*t²/2 for its smaller root. Example:
								// v0=10, f=2, dist=9 gives (10-8)/2 = 1.
								nearestEvent = (v0 - sqrt(root)) / friction;
							}
						}
					} // << wenn erreichbar
				}
			} // << wenn richtig ausgerichtet
		}
		return nearestEvent;
	}

	/**
	 * Überprüft , wann (Zeitdifferenz zur aktuellen Zeit) der Ball diesen PUNKT
	 * beruehrt. Es muss zuvor mit startWith(Ball.???) eine Bewegungsart festgelegt
	 * worden sein!
	 */
	public double predictCollision(PhysicalVector p) {
		double nearestEvent = Double.POSITIVE_INFINITY;
		// extrahiere relativen Ortsvektor auf den Punkt
		PhysicalVector c = p.sub(position);
		// <--diese und die folgende Zeile sind vorbereitungen für die
		// berechnung...
		// wenn die Kugel schon in die richtige Richtung guckt
		if ((c.mul(direction)) > 0) {

			// groebere berechnungen mit a für Angriffspunkt (Vektor)
			// und b für Richtung (Vektor)
			double a1, a2, b1, b2, e;
			a1 = c.getComponentsDbl()[0];
			a2 = c.getComponentsDbl()[1];
			b1 = direction.getComponentsDbl()[0];
			b2 = direction.getComponentsDbl()[1];
			// ROUNDOFF widens the radius slightly, so a ball that only grazes the point still
			// counts.
			e = size * size + ROUNDOFF; // size^2 für effizienz

			// rechne nun mithilfe von lösung eines gaußischen
			// gleichungssystems aus
			// Ergebnis ist der Angriffspunkt der Kugel auf die Linie und
			// der Abstand
			// den die Kugel noch fahren muss, bevor sie diese trifft
			// (eigentlich die mitternachtsformel...)

			double friction = getFriction();
			// Wenn (noch) keine Re-Beschleunigung stattfindet
			// berücksichtige dies für berechnung bei accelerating
			if (movementType == ACCELERATING) {
				friction = -friction;
			}

			double root = 2 * a2 * b2 * a1 * b1 - b2 * b2 * a1 * a1 + b2 * b2 * e + b1 * b1 * e - b1 * b1 * a2 * a2;
			// wenn erreichbar
			if (root >= 0) {
				// The smaller root of the ray-circle intersection is the first contact along the
				// direction; the denominator is 1 for a unit direction.
				double dist = (a2 * b2 + a1 * b1 - sqrt(root)) / (b2 * b2 + b1 * b1);
				// wenn richtige richtung
				if (dist > 0) {
					double v0 = speed;
					double root2 = v0 * v0 - 2 * friction * dist;
					if (root2 >= 0) {
						nearestEvent = (v0 - sqrt(root2)) / friction;
					}
				}
			} // << wenn erreichbar
		} // << wenn richtig ausgerichtet
		return nearestEvent;
	}

	/**
	 * überprüft, wann der Ball an diese Stelle (Kroch aufm loch, oder hs) kommt
	 * benutzt verringerten Hilfsball
	 */
	public double predictCollision(Hole h) {
		double nearestEvent = Double.POSITIVE_INFINITY;
		// extrahiere relativen Ortsvektor auf den Punkt
		PhysicalVector c = h.getCenter().sub(position);
		// <--diese und die folgende Zeile sind vorbereitungen für die
		// berechnung...
		// wenn die Kugel schon in die richtige Richtung guckt
		if ((c.mul(direction)) > 0) {

			// groebere berechnungen mit a für Angriffspunkt (Vektor)
			// und b für Richtung (Vektor)
			double a1, a2, b1, b2, e;
			a1 = c.getComponentsDbl()[0];
			a2 = c.getComponentsDbl()[1];
			b1 = direction.getComponentsDbl()[0];
			b2 = direction.getComponentsDbl()[1];
			e = h.getRadius();
			e = e * e;
			// radius^2 für effizienz

			// rechne nun mithilfe von lösung eines gaußischen
			// gleichungssystems aus
			// Ergebnis ist der Angriffspunkt der Kugel auf die Linie und
			// der Abstand
			// den die Kugel noch fahren muss, bevor sie diese trifft
			// (eigentlich die mitternachtsformel...)

			double friction = getFriction();
			// Wenn (noch) keine Re-Beschleunigung stattfindet
			// berücksichtige dies für berechnung bei accelerating
			if (movementType == ACCELERATING) {
				friction = -friction;
			}

			// quadratisches ergänzen!!! (fuer lösungswurzel)
			double root = 2 * a2 * b2 * a1 * b1 - b2 * b2 * a1 * a1 + b2 * b2 * e + b1 * b1 * e - b1 * b1 * a2 * a2;
			// wenn erreichbar
			if (root >= 0) {
				double dist = (a2 * b2 + a1 * b1 - sqrt(root)) / (b2 * b2 + b1 * b1);
				// wenn richtige richtung
				if (dist > 0) {
					double v0 = speed;
					double root2 = v0 * v0 - 2 * friction * dist;
					if (root2 >= 0) {
						nearestEvent = (v0 - sqrt(root2)) / friction;
					}
				}
			} // << wenn erreichbar
		} // << wenn richtig ausgerichtet
		return nearestEvent;
	}

	/**
	 * Ball prallt an der Linie l ab. Gibt die Stärke des Aufpralls (Länge der
	 * senkrechten Komponente) zurück
	 */
	public double collide(Line l) {
		PhysicalVector a = this.direction;
		PhysicalVector b = l.getDirection().normToLength(1.0);
		// b becomes the projection of the movement onto the line and c the perpendicular part; the
		// length of c is the impact strength that is returned.
		b.normToLengthIntern(a.mul(b));
		PhysicalVector c = a.sub(b);
		double energy = c.getLength();
		// The perpendicular part is reversed and scaled by LINEIMPULSELOSS; the part along the
		// line is kept.
		c.mulIntern(-LINEIMPULSELOSS);
		b.addIntern(c);
		// IMPULS!!
		this.speed *= b.getLength();
		this.direction = b.normToLengthIntern(1.0);
		// Spin is scaled by the cosine between the old and new direction, so a head-on bounce
		// reverses it.
		this.rotationspeed *= this.direction.mul(a) * ROTATIONIMPULSELOSS;
		this.adjustMovementType();
		return energy;
	}

	/**
	 * erlaubt dem Ball zur not auch, von einem weiteren Punkt im Raum abzuprallen
	 */
	public double collide(PhysicalVector p) {
		this.startWith(SLIDING);

		// Bounces as if off a line tangent at p, perpendicular to the line between the centres.
		PhysicalVector b = position.sub(p).getNormal().normToLength(1.0);
		// exploit line routine:
		return this.collide(new Line(0.0, 0.0, b));
	}

	/**
	 * Rechnet die Geschwindigkeitsänderungen im Punkte der Kollision für den Ball
	 * b aus und liefert die dabei freigewordene Energie zurück Kollidiert NUR MIT
	 * DER ANNAHME, DAS dies mathematisch moeglich ist !! (muss zuvor mit
	 * isInside((b) geprueft werden!!)
	 */
	public double collide(Ball b, double MATERIALCONST) {
		// MATERIALCONST 1 gives ELASTICITY 1, meaning a full exchange of the normal components; 0
		// gives 0.5, meaning both balls keep the mean.
		final double ELASTICITY = (MATERIALCONST + 1.0) / 2.0;
		PhysicalVector p = this.getPosition();
		PhysicalVector d = this.getDirection();
		PhysicalVector s = d.mul(this.speed);
		PhysicalVector op = b.getPosition();
		PhysicalVector od = b.getDirection();
		PhysicalVector os = od.mul(b.getSpeed());

		PhysicalVector diff = op.sub(p); // pos2-pos1

		// überprüfe nun, ob die EINKOMPONENTE der kugeln auch wirklich auf die
		// Stelle, wo der andere ist oder nicht
		// wenn nicht, würde der Impuls zu einer verschärfung der Kollision
		// führen (speziell wenn kugel n über ihre zeit hinaus fliegt
		boolean isKicker1 = (d.mul(diff) > 0);
		boolean isKicker2 = (od.mul(diff) < 0);

		// ABBRUCH, falls differenz-vektor unerwartet groß
		if (diff.getLength() > 3.0 * size) {
			this.stop();
			b.stop();
			return 0.0;
		}

		// normiere hilfsvektor auf 1
		diff.normToLengthIntern(1.0);

		// puffere "einkomponenten" zindex
		double v1 = diff.mul(s);
		double v2 = diff.mul(os);
		double energy = v1 - v2;
		if (energy < 0) {
			energy = -energy;
		}
		// Impulserhaltungssatz
		// (NEWTONSCHER IMPULSERHALTUNGSSATZ)

		// hole vektor-komponente
		PhysicalVector sp1 = diff.normToLength(v1);
		PhysicalVector sp2 = diff.normToLength(v2);
		// finde einkomponenten-vektor
		s.subIntern(sp1);
		os.subIntern(sp2);
		// schreibe elastischen Impuls zurück
		// (MINIMPULSLOSS wird zuerst angerechnet bzw abgezogen)
		double v3 = v2 * (ELASTICITY) + v1 * (1 - ELASTICITY);
		double v4 = v1 * (ELASTICITY) + v2 * (1 - ELASTICITY);

		// The loss is only applied when just one ball is heading into the other; MINIMPULSELOSS
		// moves v3 or v4 toward zero by a fixed amount.
		if (isKicker1 && !isKicker2) {
			v3 *= BALLIMPULSELOSS;
			if (v3 < 0) {
				v3 += MINIMPULSELOSS;
			} else {
				v3 -= MINIMPULSELOSS;
			}
		} else if (isKicker2 && !isKicker1) {
			v4 *= BALLIMPULSELOSS;
			if (v4 < 0) {
				v4 += MINIMPULSELOSS;
			} else {
				v4 -= MINIMPULSELOSS;
			}
		}

		// zähle die alten zusammen
		s.addIntern(diff.normToLength(v3));
		os.addIntern(diff.normToLength(v4));

		// finde skalar v1, und setze rotationsgeschw relativ auf v1
		double r, or;
		v1 = s.getLength();
		v2 = os.getLength();

		// achtung: hier wird der richtung/die einheitlänge wichtig...
		s.normToLengthIntern(1.0);
		os.normToLengthIntern(1.0);

		// Each spin is scaled by how much its ball's direction changed.
		r = s.mul(d) * this.rotationspeed * ROTATIONIMPULSELOSS;
		or = os.mul(od) * b.getRotationspeed() * ROTATIONIMPULSELOSS;

		// setze den neuen Zustand
		this.setSpeed(v1, r, s);
		b.setSpeed(v2, or, os);
		this.adjustMovementType();
		b.adjustMovementType();

		// fertig
		return energy;
	}

	/**
	 * Ermittelt, ob sich dieser Ball und der Ball b überlappen
	 */
	public boolean isInside(Ball b) {
		double size = b.size + this.size;
		double diff = this.position.sub(b.getPosition()).getLengthSquare() - size * size;
		return (diff < 0);
	}

	/**
	 * Ermittelt, ob der Ball einen Kreis mit Mittelpunkt (x,y) und Radius size
	 * berührt oder überlappt (mit kleiner Toleranz)
	 */
	public boolean isInContact(double x, double y, double size) {
		double d[] = position.getComponentsDbl();
		double a = d[0] - x;
		double b = d[1] - y;
		double c = size + this.size;
		double diff = a * a + b * b - c * c;
		// The 5e-11 tolerance counts barely touching circles as contact.
		return (diff <= 5e-11);
	}

	/**
	 * Zeichnet den Ball an der Position x, y
	 * 
	 * @param g
	 * @param x
	 * @param y
	 */
	public void paint(Graphics g, double x, double y) {
		paint(g, x, y, false);
	}

	public int[] paintData = new int[3];

	public void paint(Graphics g, double x, double y, boolean ignoreOnTable) {
		if (onTable || ignoreOnTable) {
			if (ballImage != null) {
				int xp, yp;
				xp = (int) (x - size + 1.0);
				yp = (int) (y - size + 1.0);
				g.drawImage(ballImage, xp, yp, imgObserver);
				if (ignoreOnTable && ballMaskImage != null) {
					g.drawImage(ballMaskImage, xp, yp, imgObserver);
				}
				paintData[0] = xp;
				paintData[1] = yp;
				paintData[2] = ballImage.getWidth(null);

				// Zeichne Bild aus,falls ball markiert

				if (marked != NOMARK) {
					int div = 2;
					Image img = null;
					if (marked == LIGHT) {
						img = markImg_Light;
						g.setColor(Color.red);
						div = 1;
					} else if (marked == STRONG) {
						img = markImg_Strong;
						g.setColor(Color.white);
					}
					if (img == null) {

						// Without a marker image, a ring slightly larger than the ball is drawn.
						g.drawOval((int) (x - size + 0.5), (int) (y - size + 0.5), scrSize * 2 + 2, scrSize * 2 + 2);
					} else {
						final int w = img.getWidth(null);
						// The marker is centred horizontally; STRONG markers are centred
						// vertically (div 2), LIGHT markers sit with their whole height above the
						// ball's centre line (div 1).
						xp = (int) (xp + size - w / 2);
						yp = (int) (yp + size - img.getHeight(null) / div);
						if (w > paintData[2]) {
							paintData[0] = xp;
							paintData[1] = yp;
							paintData[2] = w;
						}
						g.drawImage(img, xp, yp, null);
					}
				}

			} else {
				// determine upper left
				int xp = (int) (x - size + 0.5);
				int yp = (int) (y - size + 0.5);

				paintData[0] = xp;
				paintData[1] = yp;
				paintData[2] = scrSize * 2 + 1; // count as Ellipse Bound

				// setze hintergrundfarbe
				g.setColor(col);
				g.fillOval(xp, yp, scrSize * 2, scrSize * 2);

				// Zeichne Umriss schwarz
				g.setColor(borderColor);
				g.drawOval(xp, yp, scrSize * 2, scrSize * 2);
			}
		}
	}

	/**
	 * Print of ball if moving with interpolation
	 * 
	 * @param g
	 * @param time
	 */
	public void paint(Graphics g, double time) {
		paint(g, time, false);
	}

	public void paint(Graphics g, double time, boolean ignoreOnTable) {
		if (!onTable && !ignoreOnTable) {
			// -1 in paintData[2] signals that nothing was drawn.
			paintData[2] = -1;
		} else {
			double p[];
			if (isReallyMoving() && time > 0.0) {
				// geblitzte Position des MITTELPUNKTES
				p = getPosition(time);
			} else {
				p = position.getComponentsDbl();
			}
			paint(g, p[0], p[1], ignoreOnTable);
		}
	}

	/**
	 * Gibt Distanz zu einem Objekt zurück
	 */
	public double getDistance(double x, double y) {
		double d[] = new double[2];
		d[0] = x;
		d[1] = y;
		PhysicalVector p = new PhysicalVector(d);
		return (p.subIntern(this.position)).getLength();
	}

	/**
	 * Returns data
	 */
	public String toDataString() {
		String mt = "-";
		switch (movementType) {
		case STILL: {
			mt = "STOP";
		}
			break;
		case ROLLING: {
			mt = "ROLL";
		}
			break;
		case SLIDING: {
			mt = "SLD";
		}
			break;
		case ACCELERATING: {
			mt = "ACC";
		}
			break;
		case ANTIACCELERATING: {
			mt = "ANTIACC";
		}
			break;
		}
		return "(" + mt + ") speed=" + speed + " \trot=" + rotationspeed + " \tdirection: " + direction.toString()
				+ "\tPos=" + position.toString();
	}

	/**
	 * Gibt den Ball als String zurück
	 */
	public String toString() {
		if (ballImage != null) {
			return ballImage.toString();
		} else {
			return col + "";
		}
	}

	public int nextMovementType = STILL; // die Bewegungsart direkt nach
											// Beendigung der akt.

	/**
	 * Sagt die nächste mögliche Änderung der Bewegungsart voraus. Bei den
	 * unterschiedlichen Bewegungsarten sind verschiedene Fälle zu beachten: Wenn
	 * die Kugel rollt, wird sie in einiger Zeit von selbst stoppen -> bei der Art
	 * geht es um Bremsen bzw Aufhören komplett Wenn die Kugel nur rutscht, wird es
	 * entweder zum rollen kommen oder nur zum Drall und anschließend rollen ->
	 * beschleunigung zum rollen kommt, oder antibeschleunigung anschließend -> wo
	 * früher, hängt von Anfangsgeschwindigkeit ab (unbekannt) Deshalb wird die
	 * Kugel dann beim Schnittpunkt dieser beiden Funktionen angenommen (da hier
	 * gleiche Geschw) und dann die Formel quadr Geschw=2vt-bt dann aufgestellt
	 * Wenn die Kugel durch Drall angetrieben wird, wird sie zurückrollen, bis der
	 * Schnittpunkt mit der 0-Drehgeschwindigkeitsgraden erreicht wird. Sie wird
	 * immer Rutschen, solange rotspeed-speed=0 (da bedeutet perfekte
	 * Begleitbewegung und nach Fehlen der notwendigen Kraft, wird sie alleine
	 * rollen) Wenn zwischendrin aufgrund Richtungswechsels woanderes weitergemacht
	 * werden müsste, wird weiter schon mal undefiniert beschleunigt.
	 */
	public double predictNextMovementChange() {
		switch (movementType) {
		// Wenn in Ruhe -> keine Änderung
		default:
		case STILL: {
			nextMovementType = STILL;
			return Double.POSITIVE_INFINITY;
		}
		// wenn beschl. rollen -> stehen bleiben in speed/friction Zeit
		case ROLLING: {
			nextMovementType = STILL;
			// Rolling decelerates linearly with the rolling friction, so the ball stops after
			// speed/friction.
			return speed / getROLLINGFRICTION();
		}
		// wenn rutschen zu rollen
		case SLIDING: {
			nextMovementType = ROLLING;
			// Sliding ends when speed and spin meet: speed falls by f*t, spin rises by
			// f*ROTATIONCONST*t, so they are equal after
			// (speed-rotationspeed)/(f*(1+ROTATIONCONST)). Example: speed 10, spin 4, f 1 gives
			// 6/(1+ROTATIONCONST).
			return (speed - rotationspeed) / (getSLIDINGFRICTION() * (1 + ROTATIONCONST));
		}
		// wenn beschleunigen abbremsen zu rutschen
		case ACCELERATING: {
			nextMovementType = ROLLING;
			// Accelerating closes the gap from the other side: speed rises by f*t and spin falls
			// by f*ROTATIONCONSTACC*t, so they meet after
			// (rotationspeed-speed)/(f*(1+ROTATIONCONSTACC)).
			return (rotationspeed - speed) / (getSLIDINGFRICTION() * (1 + ROTATIONCONSTACC));
		}
		// wenn abbremsen
		case ANTIACCELERATING: {
			// t1 is when the negative spin reaches zero, t2 is when speed reaches zero; whichever
			// comes first decides the next movement type.
			double t1 = -(rotationspeed) / (getSLIDINGFRICTION() * ROTATIONCONSTACC);
			double t2 = (speed) / (getSLIDINGFRICTION());
			if (t1 < t2) {
				nextMovementType = SLIDING;
				return t1;
			} else {
				nextMovementType = ACCELERATING;
				return t2;
			}
		}
		}
	}

	// Konstanten für Reibung Beschleunigungsphase
	public static final double MATERIALCONST = 0.7;
	public static final double ROTATIONENERGYLOSS = 0.5;
	public static final double ROTATIONCONST = sqrt(1.25) * 2 * PI;
	public static final double ROTATIONCONSTACC = sqrt(5) * 2 * PI;

	/**
	 * Berechnet die Quadratwurzel einer Zahl mithilfe des Newton-Verfahrens
	 */
	public static double sqrt(double a) {
		if (a < 0 || Double.isNaN(a)) {
			return Double.NaN;
		} else {
			// Newton iteration x ← x/2 + (a/2)/x, starting at or above the root (a, or 1 for a
			// below 1) so the values decrease; it stops as soon as they stop decreasing. For a=0
			// it returns 0.
			double n = a / 2;
			double x = Double.POSITIVE_INFINITY;
			double x2 = Math.max(a, 1);
			double c5 = 0.5;
			while (x > x2) {
				x = x2;
				x2 = x * c5 + n / x;
			}
			return x;
		}
	}

	/**
	 * Berechnet die Kubikwurzel einer Zahl mithilfe des Newton-Verfahrens
	 */
	public static double thrdrt(double a) {
		if (a < 0 || Double.isNaN(a)) {
			return Double.NaN;
		} else {
			// Newton iteration for the cube root, starting from above so the values decrease; it
			// stops as soon as they stop decreasing.
			double c = 2.0 / 3.0;
			double n = a / 3.0;
			double x2 = a * c + n / (a * a);
			double x = x2 * 2;
			while (x > x2) {
				x = x2;
				x2 = x * c + n / (x * x);
			}
			return x2;
		}
	}

	/**
	 * Intervallhalbierung
	 */
	public static double thirdOfAngle(double a, double start, double end) {
		if (Double.isNaN(a)) {
			return Double.NaN;
		} else {
			double x, x2 = start;
			while (start != end) {
				x = (start + end) / 2.0;
				if (x == x2) {
					return x;
				} else {
					x2 = x;
				}
				double y = (4 * x * x - 3) * x - a;
				if (y > 0) {
					end = x;
				} else if (y < 0) {
					start = x;
				} else {
					return x;
				}
			}
			return start;
		}
	}

	public void setSLIDINGFRICTION(double sLIDINGFRICTION) {
		SLIDINGFRICTION = sLIDINGFRICTION;
	}

	public double getSLIDINGFRICTION() {
		return SLIDINGFRICTION;
	}

	public void setROLLINGFRICTION(double rOLLINGFRICTION) {
		ROLLINGFRICTION = rOLLINGFRICTION;
	}

	public double getROLLINGFRICTION() {
		return ROLLINGFRICTION;
	}

}
