/*
 * Runs a timed search game inside a chat channel's text view. A server start message creates the
 * widget. The widget places one target at random fractional coordinates: a door, or a findee plus
 * a copy of it drawn one image width further right. It also places 2 to 8 litter items, and it
 * draws litter and target only inside a spotlight circle that follows the mouse. Mouse events come
 * through the label's event filter chain. acceptEvent stores the mouse position and claims events
 * over a target or litter. dispatchEvent turns left-button events over a target into a found end
 * message, and events over litter into a litter message sent at most once a second. paintRegion
 * draws the scene while the hunt runs and the found target for four seconds afterwards. lastX,
 * lastY and lastDoor are static, so each new hunt avoids the previous hunt's position and door.
 */
package unnamed;

import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

/**
 * Reports zero width and height and leaves paintImage empty; all drawing goes through paintRegion
 * over the whole parent area.
 */
public class TreasureHunt extends CachedImage implements EventFilter {

	/*
	 * runtime constants
	 */
	private static final long NANOS_PER_MILLI  = 1000l * 1000l;
	/**
	 * Holds 1,000,000,000, set in the static block. Times from now() are compared with values
	 * built from it, so they are handled as nanoseconds.
	 */
	private static long NANOS_PER_SECOND;
	static {
		try {
			NANOS_PER_SECOND = 1000l * NANOS_PER_MILLI;
		} catch (GameException3 e) {
		}
	}

	/**
	 * Radius in pixels of the clip circle around the mouse, so the visible area is a 90 by 90
	 * pixel ellipse.
	 */
	private float SPOTLIGHT_RADIUS = 45;

	/**
	 * paintRegion raises smaller parent sizes to this minimum. For example, a 640 by 480 parent is
	 * drawn as 800 by 600, so a findee at posX 0.5 lands at x 400.
	 */
	private static int MIN_WIDTH = 800;
	private static int MIN_HEIGHT = 600;
	/**
	 * $NR is replaced by the door number 0 to 2 for doors, by the IMAGE kind string for findees,
	 * and by 0 or 1 for litter.
	 */
	private static final String DOOR_BG_PATH = "features/schatzsuche/door_$NR_bg.png";
	private static final String DOOR_UNCLICKED_PATH = "features/schatzsuche/door_$NR_unclicked.gif";
	private static final String DOOR_CLICKED_PATH = "features/schatzsuche/door_$NR_clicked.gif";
	/**
	 * Sound paths are loaded through host.loadSound, not loadPicture.
	 */
	private static final String DOOR_CLICK_SOUND_PATH = "pics/features/schatzsuche/door_$NR_clicked.mp";
	
	private static final String FINDEE_BG_PATH = "features/schatzsuche/findee_$NR_bg.png";
	private static final String FINDEE_UNCLICKED_PATH = "features/schatzsuche/findee_$NR_unclicked.gif";
	private static final String FINDEE_CLICKED_PATH = "features/schatzsuche/findee_$NR_clicked.gif";
	private static final String FINDEE_CLICK_SOUND_PATH = "pics/features/schatzsuche/findee_$NR_clicked.mp";
	
	private static final String SPOTLIGHT_PATH = "features/schatzsuche/spotlight_type2_darkring.png";
	
	private static final String LITTER_BG_PATH = "features/schatzsuche/litter_$NR_bg.png";
	private static final String LITTER_UNCLICKED_PATH = "features/schatzsuche/litter_$NR_unclicked.gif";
	
	/**
	 * Drawn by drawHint only when the kind is firstdoor.
	 */
	private static final String HINT_TEXT = "Suche mit der Maus die Tür im Channel.";

	private final TextLabel2 label;
	private long endTime;
	private long startTime;
	/**
	 * Shared by all instances; -1 means no earlier hunt has set a position yet.
	 */
	private static double lastX = -1, lastY = -1;
	private static int lastDoor = -1;
	private String channelName;
	private String kind;
	private int levelId;
	/**
	 * Once true, both event methods ignore input and paintRegion draws drawFrame instead of the
	 * scene.
	 */
	private boolean finished = false;
	private AnimatedImage spotlight;
	private Findee findee;
	/**
	 * Stays null in door mode; every use of it is guarded by !isDoor or by mirroredClicked, which
	 * only a findee hunt can set.
	 */
	private Findee mirroredFindee;
	private boolean isDoor;
	/**
	 * Chooses which of the two findees drawFrame shows after the find.
	 */
	private boolean mirroredClicked;
	public ArrayList<Litter> litter = new ArrayList<Litter>();
	/**
	 * Nanosecond time of the last litter message, used to send at most one per second.
	 */
	public long lastMessageTime = 0;
	/**
	 * Set by acceptEvent and read by drawScene as the spotlight centre and by hitTest as the point
	 * to test; dispatchEvent uses these, not the event's own coordinates.
	 */
	private int mouseX;
	private int mouseY;
	/**
	 * Hold the width and height passed to the last drawScene call, which hitTest multiplies with
	 * the fractional positions.
	 */
	private int drawX;
	private int drawY;
	/**
	 * True while the mouse hovers a target in findee mode; drawScene then draws the targets
	 * without the spotlight clip.
	 */
	private boolean pressed;
	private boolean isFirstDoor = false;

	/** Kept here: the menu registry holds its listeners weakly. */
	private static MessageListener starter;

	/**
	 * A TREASUREHUNT_START message {CHANNEL_NAME, TIMEOUT_SECONDS, IMAGE, LEVEL_ID} of the server
	 * starts a hunt in its channel's window; it ends with TREASUREHUNT_END or TREASUREHUNT_LITTER.
	 */
	public static void register(AppContext2 host) {
		// Returns false, and adds nothing, when the message names a channel with no open chat
		// frame.
		starter = message -> {
			ChatFrame frame = host.getChatFrame(((ConfigNode) message).getString("CHANNEL_NAME"));
			if (frame != null) {
				frame.getTextLabel().addWidget(new TreasureHunt(host, ((ConfigNode) message).getAttributes(), frame.getTextLabel()));
			}
			return frame != null;
		};
		host.getMenu().register(new Object[] {"TREASUREHUNT_START"}, starter);
	}

	public TreasureHunt(ClientContext host, Hashtable args, TextLabel2 label) {
		super(host, args, 6000);
		this.label = label;
		

		this.channelName = (String)args.get("CHANNEL_NAME");
		// TIMEOUT_SECONDS and LEVEL_ID must be present as Integer; a missing value fails on
		// unboxing.
		int timeout = ((Integer)args.get("TIMEOUT_SECONDS")).intValue();
		this.kind = (String)args.get("IMAGE");
		this.levelId = ((Integer)args.get("LEVEL_ID")).intValue();

		this.startTime = now();
		// The int timeout is widened to long before multiplying. For example, 30 seconds gives
		// startTime plus 30,000,000,000.
		this.endTime = startTime + timeout * NANOS_PER_SECOND;
		Random z = new Random();
		
		double posX = randomX(z, !this.isDoor);
		double posY = randomY(z);
		
		// With a previous hunt at (0.4, 0.5), a new draw at (0.6, 0.6) is within 0.3 on both axes
		// and is redrawn; (0.8, 0.6) is 0.4 away on x and is kept.
		if (lastX != -1 || lastY != -1) {
			double[] r = pickPosition(lastX, lastY, posX, posY, z);
			posX = r[0];
			posY = r[1];
		}
		
		// Stored statically so the next hunt in this process steers away from this spot.
		lastX = posX;
		lastY = posY;
		
		spotlight = loadPicture(SPOTLIGHT_PATH);
		
		// firstdoor and door select door mode; any other kind string names the findee image set.
		isFirstDoor = kind.equals("firstdoor");
		isDoor = isFirstDoor || kind.equals("door");
		AnimatedImage unclickedImage, bgImage, clickedImage;
		AudioClip sound;
		if (isDoor) {
			// A repeat of the last door gets only one redraw. With lastDoor 1, drawing 1 twice
			// still shows door 1 again.
			int nextDoor = z.nextInt(3);
			if (nextDoor == lastDoor) {
				nextDoor = z.nextInt(3);
			}
			lastDoor = nextDoor;
			
			unclickedImage = loadPicture(DOOR_UNCLICKED_PATH.replace("$NR", "" + nextDoor));
			bgImage = loadPicture(DOOR_BG_PATH.replace("$NR", "" + nextDoor));
			clickedImage = loadPicture(DOOR_CLICKED_PATH.replace("$NR", "" + nextDoor)).copy();
			sound = host.loadSound(DOOR_CLICK_SOUND_PATH.replace("$NR", "" + nextDoor));
		} else {
			unclickedImage = loadPicture(FINDEE_UNCLICKED_PATH.replace("$NR", this.kind));
			bgImage = loadPicture(FINDEE_BG_PATH.replace("$NR", this.kind));
			clickedImage = loadPicture(FINDEE_CLICKED_PATH.replace("$NR", this.kind)).copy();
			sound = host.loadSound(FINDEE_CLICK_SOUND_PATH.replace("$NR", this.kind));
			// Shares the images and position with the main findee; its mirrored flag moves the
			// drawn spot and the hit box right by one image width.
			mirroredFindee = new Findee(unclickedImage, bgImage, clickedImage, sound, posX, posY, true);
		}

		this.findee = new Findee(unclickedImage, bgImage, clickedImage, sound, posX, posY, false);

		// Must run after findee and mirroredFindee are built, because the litter placement reads
		// their positions.
		populateLitter(z);

		// Registers for mouse events through acceptEvent and dispatchEvent; dispose removes the
		// registration.
		label.getEventFilters().addFilter(this);
		label.refresh();
	}

	private final void populateLitter(Random z) {
		// nextInt(7) gives 0 to 6, so each hunt has 2 to 8 litter items, each using litter image 0
		// or 1.
		int litterLength = z.nextInt(7) + 2;

		for (int i=0; i<litterLength; i++) {
			int litterId = z.nextInt(2);
			AnimatedImage bgImage = loadPicture(LITTER_BG_PATH.replace("$NR", "" + litterId));
			AnimatedImage fImage = loadPicture(LITTER_UNCLICKED_PATH.replace("$NR", "" + litterId));
			
			double posX = randomX(z, !this.isDoor);
			double posY = randomY(z);

			// nudge the litter away from the findee and from the litter placed before
			if (i > 0) {
				// The first branch shifts litter within 0.3 of the findee on both axes. For
				// example, findee (0.5, 0.4) and litter (0.6, 0.5) give x 0.6 minus 0.4 = 0.2 and
				// y 0.5 plus 0.1 = 0.6.
				if (Math.abs(Findee.getPosX(this.findee) - posX) < 0.3) {
					if (Math.abs(Findee.getPosY(this.findee) - posY) < 0.3) {
						if (Math.abs(Findee.getPosX(this.findee) - posX) < 0.3) {
							posX += posX < 0.5 ? 0.4 : -0.4;
							posY += posY < 0.8 ? 0.1 : -0.1;
						} else {
							posX += posX < 0.8 ? 0.1 : -0.1;
							posY += posY < 0.5 ? 0.4 : -0.4;
						}
					}
				}
				
				if (!this.isDoor) {
					// Compares against the mirrored findee's position offset by 0.1 on both axes,
					// moving 0.4 on each axis toward the middle.
					if (Math.abs((Findee.getPosX(this.mirroredFindee) + 0.1) - posX) < 0.3) {
						if (Math.abs((Findee.getPosY(this.mirroredFindee) + 0.1) - posY) < 0.3) {
							posX += posX < 0.5 ? 0.4 : -0.4;
							posY += posY < 0.5 ? 0.4 : -0.4;
						}
					}
				}
				
				// Two passes over the earlier items, newest first, let an item pushed next to
				// another be pushed again. Each shift keeps x within 0 to 1.
				for (int j=0; j<2; j++) {
					for (int k=i-1; k>=0; k--) {
						if (Math.abs(Litter.getPosX(this.litter.get(k)) - posX) <  0.2) {
							if (Math.abs(Litter.getPosY(this.litter.get(k)) - posY) < 0.3) {
								if (Math.abs(Litter.getPosX(this.litter.get(k)) - posX) < 0.2) {
									posX += posX < 0.6 ? 0.3 : -0.3;
									posY += posY < 0.8 ? 0.1 : -0.1;
								} else {
									posX += posX < 0.7 ? 0.2 : -0.2;
									posY += posY < 0.7 ? 0.2 : -0.2;
								}
							}
						}
					}
				}
			}
			
			// Applies to every item, including the first, which skips the wider checks above. For
			// example, findee (0.3, 0.3) and litter (0.35, 0.4) move the litter to (0.55, 0.5).
			if (Math.abs(Findee.getPosX(this.findee) - posX) <  0.2) {
				if (Math.abs(Findee.getPosY(this.findee) - posY) < 0.2) {
					if (Math.abs(Findee.getPosX(this.findee) - posX) < 0.2) {
						posX += posX < 0.7 ? 0.2 : -0.2;
						posY += posY < 0.8 ? 0.1 : -0.1;
					} else {
						posX += posX < 0.8 ? 0.1 : -0.1;
						posY += posY < 0.7 ? 0.2 : -0.2;
					}
				}
			}
			
			if (!this.isDoor) {
				if (Math.abs(Findee.getPosX(this.mirroredFindee) + 0.1 - posX) < 0.2) {
					if (Math.abs(Findee.getPosY(this.mirroredFindee) + 0.1 - posY) < 0.2) {
						posX += posX < 0.7 ? 0.2 : -0.2;
						posY += posY < 0.7 ? 0.2 : -0.2;
					}
				}
			}

			// Passes the litter background as the Litter's unclickedImage and the unclicked gif as
			// its clickedImage; isHit tests against the latter.
			Litter theLitter = new Litter(bgImage, fImage, posX, posY);
			this.litter.add(theLitter);
		}
	}
	
	/**
	 * Redraws both coordinates until the point is at least 0.3 from the last one on some axis, and
	 * returns them as {x, y}.
	 */
	private final double[] pickPosition(double lastX, double lastY, double posX, double posY, Random z) {
		try {
			if (lastX != -1 && lastY != -1) {
				while (Math.abs(lastX - posX) < 0.3 && Math.abs(lastY - posY) < 0.3) {
					/*
					 * try again
					 */
					posX = randomX(z, !this.isDoor);
					posY = randomY(z);
				}
			}
			
			double[] pos = new double[2];
			pos[0] = posX;
			 pos[1] = posY;
			 return pos;
		} catch (GameException3 e) {
			return null;
		}
	}

	/**
	 * Rejection sampling: values above the bound are redrawn, so x lies in 0 to 0.75 for a findee
	 * and 0 to 0.85 otherwise.
	 */
	private final double randomX(Random z, boolean isFindee) {
		double posX = z.nextDouble();
		while (posX > (isFindee ? 0.75 : 0.85)) {
			posX = z.nextDouble();
		}
		return posX;
	}

	/**
	 * Same redraw loop with a 0.85 bound, for every kind.
	 */
	private final double randomY(Random z) {
		try {
			double posY = z.nextDouble();
			while (posY > 0.85) {
				posY = z.nextDouble();
			}
			return posY;
		} catch (GameException3 e) {
		}
		return 0D;
	}

	@Override
	public boolean paintRegion(Graphics graphics, int x, int y, int parentWidth2, int parentHeight2, ImageObserver imageObserver) {
		// Returns true once now() passes endTime; after a find, endTime is four seconds after the
		// click, and after dispose it is the dispose time.
		int width = parentWidth2;
		if (width < MIN_WIDTH) {
			width = MIN_WIDTH;
		}
		int height = parentHeight2;
		if (height < MIN_HEIGHT) {
			height = MIN_HEIGHT;
		}

		if (this.finished) {
			drawFrame(graphics, width, height, imageObserver);
		} else {
			drawScene(graphics, width, height, imageObserver);
		}

		boolean didTimeRunOut = now() > this.endTime;
		// drawScene has already sent the not-found message by this point; this only asks for
		// another paint.
		if (!this.finished && didTimeRunOut) {
			this.label.requestRepaint();
		}

		return didTimeRunOut;
	}

	private final void drawScene(Graphics graphics, int parentWidth, int parentHeight, ImageObserver imageObserver) {
		// Saved here so that later hit tests scale positions with the size last drawn.
		this.drawX = parentWidth;
		this.drawY = parentHeight;
		
		if (isFirstDoor) {
			drawHint(graphics);
		}
		
		Shape old = graphics.getClip();
			
		// only what lies under the spotlight around the mouse is drawn
		graphics.setClip(new Ellipse2D.Float(this.mouseX - this.SPOTLIGHT_RADIUS, this.mouseY - this.SPOTLIGHT_RADIUS, this.SPOTLIGHT_RADIUS * 2, this.SPOTLIGHT_RADIUS * 2));
		for (Litter litter : this.litter) {
			Litter.drawSafely(litter, graphics, parentWidth, parentHeight, imageObserver);
		}
		
		// Restores the full clip while a target is hovered, so that target shows whole rather than
		// only inside the circle.
		if (pressed) {
			graphics.setClip(old);
		}
		Findee.drawSafely(this.findee, graphics, imageObserver, parentWidth, parentHeight);
		if (!this.isDoor) {
			Findee.drawSafely(this.mirroredFindee, graphics, imageObserver, parentWidth, parentHeight);
		}
		graphics.setClip(old);
		
		// Drawn after the clip is restored and offset by the findee's image size. With a 100 by 80
		// image and the mouse at (300, 200), it is drawn at (255, 165).
		cacheImage(this.spotlight.getDisplayImage());
		this.spotlight.drawAt(graphics, this.mouseX - Findee.getUnclickedImage(this.findee).getWidth(imageObserver) / 2 + 5, this.mouseY - Findee.getUnclickedImage(this.findee).getHeight(imageObserver) / 2 + 5, imageObserver);
		
		boolean timedOut = now() > this.endTime;
		if (timedOut) {
			sendEndMessage(this.channelName, false, this.levelId);
		}
	}
	
	private final void drawHint(Graphics graphics) {
		try {
			this.label.canvas.drawText(graphics, 1f, 0, 0, 25, HINT_TEXT, Color.WHITE, (byte) 2);
		} catch (GameException3 e) {
		}
	}

	/**
	 * Stops at the first item whose hit box contains the mouse.
	 */
	private final boolean anyLitterHit(ImageObserver observer) {
		for (Litter litter : this.litter) {
			if (litter.isHit(observer)) {
				return true;
			}
		}
		return false;
	}
	
	private final void drawFrame(Graphics graphics, int parentWidth, int parentHeight, ImageObserver imageObserver) {
		// Saves the current value so it can be restored after the faded draw.
		float alpha = GraphicsUtil.getScale(graphics);
		long now = now();
		// Fades only in the last second before endTime; after onFound that is the fourth second of
		// the display.
		if (now > this.endTime - NANOS_PER_SECOND) {
			GraphicsUtil.setAlpha(graphics, 1f - fractionSince(this.endTime - NANOS_PER_SECOND, (int)(NANOS_PER_SECOND / NANOS_PER_MILLI)));
		}
		if (this.mirroredClicked) {
			this.mirroredFindee.draw(graphics, imageObserver, parentWidth, parentHeight);
		} else {
			this.findee.draw(graphics, imageObserver, parentWidth, parentHeight);
		}
		GraphicsUtil.setAlpha(graphics, alpha);
	}
	
	/**
	 * finished makes both event methods ignore further input, so the end message is sent only
	 * once per find.
	 */
	private final void onFound() {
		// The message goes out before finished is set. endTime is then pushed four seconds ahead,
		// so paintRegion keeps drawing the found target until then.
		sendEndMessage(channelName, true, this.levelId);
		this.finished = true;
		Findee.getSound(this.findee).play();
		this.endTime = now() + 4 * NANOS_PER_SECOND;
		this.label.requestRepaint();
	}
	
	/**
	 * The box has the given image's size at the scaled position. For example, drawX 800, x 0.5 and
	 * a 60-pixel-wide image give a box starting at 400, or at 460 when mirrored, matching
	 * Findee.draw.
	 */
	private final boolean hitTest(ImageObserver observer, AnimatedImage findee, double x, double y, boolean isMirrored) {
		try {
			if (isMirrored) {
				return new Rectangle((int)(this.drawX * x) + findee.getWidth(observer), (int)(this.drawY * y), findee.getWidth(observer), findee.getHeight(observer)).contains(this.mouseX, this.mouseY);
			}
			return new Rectangle((int)(this.drawX * x), (int)(this.drawY * y), findee.getWidth(observer), findee.getHeight(observer)).contains(this.mouseX, this.mouseY);
		} catch (GameException3 e) {
		}
		return false;
	}

	/**
	 * GAME_ID carries the level id; the node is handed to host.showScreen.
	 */
	public void sendEndMessage(String channelName, boolean hit, int gameId) {
		ConfigNode msg = this.host.getCurrentScreen().createNode("TREASUREHUNT_END");
		msg.putString("CHANNEL_NAME", channelName);
		msg.putBoolean("FOUND", hit);
		msg.putInt("GAME_ID", gameId);
		this.host.showScreen(msg);
	}

	/**
	 * Same routing as sendEndMessage, without the FOUND flag.
	 */
	private final void sendLitterMessage(String channelName, int gameId) {
		ConfigNode msg = this.host.getCurrentScreen().createNode("TREASUREHUNT_LITTER");
		msg.putString("CHANNEL_NAME", channelName);
		msg.putInt("GAME_ID", gameId);
		this.host.showScreen(msg);
	}

	@Override
	public void paintImage(Graphics graphics, int x, int y, ImageObserver imageObserver) {
	}

	@Override
	public int getWidgetHeight() {
		return 0;
	}

	@Override
	public int getWidgetWidth() {
		return 0;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}


	@Override
	public void dispose() {
		if (this.label.getEventFilters() != null) {
			this.label.getEventFilters().removeFilter(this);
		}
		// Moving endTime to now makes paintRegion report the time as run out from here on.
		this.endTime = now();
	}
	
	@Override
	public String getWidgetName() {
		return "TreasureHunt";
	}


	@Override
	public boolean acceptEvent(AWTEvent e) {
		try {
			if (this.finished) {
				return false;
			}
			
			if (e instanceof MouseEvent) {
				MouseEvent me = (MouseEvent) e;
				// Stored for every mouse event, even those not claimed.
				this.mouseX = me.getX();
				this.mouseY = me.getY();

				// In findee mode, mouse moves also set or clear pressed; door mode never sets it,
				// so a door shows only through the spotlight.
				if (!this.isDoor && me.getID() == MouseEvent.MOUSE_MOVED) {
					if (this.findee.isHit(null) || this.mirroredFindee.isHit(null)) {
						this.pressed = true;
						return true;
					}

					if (anyLitterHit(null)) {
						return true;
					}
					
					this.pressed = false;
					return false;
				}
				
				// Other mouse events in findee mode, and all events in door mode, are claimed over
				// a target or litter.
				return this.findee.isHit(null) || (!this.isDoor && this.mirroredFindee.isHit(null)) || anyLitterHit(null);
			}
		} catch (GameException3 e1) {
			return false;
		}

		return false;
	}

	@Override
	public void dispatchEvent(AWTEvent e) {
		if (this.finished) {
			return;
		}
		if (e instanceof MouseEvent) {
			MouseEvent me = (MouseEvent)e;

			// These tests use mouseX and mouseY stored by acceptEvent.
			boolean isNearFindee = this.findee.isHit(null);
			boolean isNearMirrored = !this.isDoor && this.mirroredFindee.isHit(null);
			boolean isNearLitter = anyLitterHit(null);

			if ((isNearFindee || isNearMirrored) || isNearLitter) {
				this.label.canvas.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			// A single left click delivers pressed, released and clicked. Over a target, the first
			// of these calls onFound, and finished then drops the rest; over litter, the
			// one-second limit lets only the first send a message.
			boolean isClicked = (me.getID() == MouseEvent.MOUSE_CLICKED || me.getID() == MouseEvent.MOUSE_PRESSED || me.getID() == MouseEvent.MOUSE_RELEASED) && me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() > 0;
			if (isClicked) {
				// Tested first, so when both findees overlap the mirrored one counts as found and
				// drawFrame shows it.
				if (isNearMirrored) {
					this.mirroredClicked = true;
					onFound();
				} else if (isNearFindee) {
					onFound();
				} else if (now() > lastMessageTime + NANOS_PER_SECOND && isNearLitter) {
					sendLitterMessage(this.channelName, this.levelId);
					lastMessageTime = now();
				}
			}
		}
	}
	
	/**
	 * Lets Findee and Litter reach hitTest; a GameException3 gives false.
	 */
	public static boolean checkHit(TreasureHunt instance, ImageObserver observer, AnimatedImage findee, double x, double y, boolean isMirrored) {
		try {
			return instance.hitTest(observer, findee, x, y, isMirrored);
		} catch (GameException3 e) {
		}
		return false;
	}
	
	/**
	 * Positions are fractions of the drawn area; mirrored moves x right by the background image's
	 * width.
	 */
	private class Findee {
		
		private final AnimatedImage unclickedImage;
		private final AnimatedImage backgroundImage;
		private final AnimatedImage clickedImage;
		private final AudioClip sound;
		private final double posX;
		private final double posY;
		private final boolean mirrored;

		public Findee(AnimatedImage unclickedImage, AnimatedImage backgroundImage, AnimatedImage clickedImage, AudioClip sound, double posX, double posY, boolean mirrored) {
			this.unclickedImage = unclickedImage;
			this.backgroundImage = backgroundImage;
			this.clickedImage = clickedImage;
			this.sound = sound;
			this.posX = posX;
			this.posY = posY;
			this.mirrored = mirrored;
		}

		/**
		 * Draws background, unclicked and clicked images at one spot; drawFrame uses it to show
		 * the found target.
		 */
		public void draw(Graphics graphics, ImageObserver imageObserver, int parentWidth, int parentHeight) {
			int x = this.mirrored ? (int)(parentWidth * this.posX) + this.backgroundImage.getWidth(imageObserver) : (int)(parentWidth * this.posX);
			cacheImage(backgroundImage.getDisplayImage());
			this.backgroundImage.drawAt(graphics, x, (int)(parentHeight * this.posY), imageObserver);
			cacheImage(this.unclickedImage.getDisplayImage());
			this.unclickedImage.drawAt(graphics, x, (int)(parentHeight * this.posY), imageObserver);
			cacheImage(this.clickedImage.getDisplayImage());
			this.clickedImage.drawAt(graphics, x, (int)(parentHeight * this.posY), imageObserver);
		}
		
		/**
		 * Same spot as draw but without the clicked image; drawScene uses it while the hunt runs.
		 */
		private final void drawAlt(Graphics graphics, ImageObserver imageObserver, int parentWidth, int parentHeight) {
			int x = this.mirrored ? (int)(parentWidth * this.posX) + this.backgroundImage.getWidth(imageObserver) : (int)(parentWidth * this.posX);
			cacheImage(backgroundImage.getDisplayImage());
			this.backgroundImage.drawAt(graphics, x, (int)(parentHeight * this.posY), imageObserver);
			cacheImage(this.unclickedImage.getDisplayImage());
			this.unclickedImage.drawAt(graphics, x, (int)(parentHeight * this.posY), imageObserver);
		}

		/**
		 * Tests against the background image's bounds, with the same mirrored shift as the
		 * drawing.
		 */
		public boolean isHit(ImageObserver observer) {
			try {
				return checkHit(TreasureHunt.this, observer, backgroundImage, posX, posY, mirrored);
			} catch (GameException3 e) {
			}

			return false;
		}
		
		public static double getPosX(Findee findee) {
			return findee.posX;
		}
		
		public static double getPosY(Findee findee) {
			return findee.posY;
		}
		
		public static void drawSafely(Findee findee, Graphics graphics, ImageObserver imageObserver, int parentWidth, int parentHeight) {
			try {
				findee.drawAlt(graphics, imageObserver, parentWidth, parentHeight);
			} catch (GameException3 e) {
			}
		}

		public static AnimatedImage getUnclickedImage(Findee findee) {
			return findee.unclickedImage;
		}

		public static AudioClip getSound(Findee findee) {
			return findee.sound;
		}
	}

	/**
	 * From populateLitter, unclickedImage holds the litter background and clickedImage the
	 * unclicked gif.
	 */
	private class Litter {
		
		private final AnimatedImage unclickedImage;
		private final AnimatedImage clickedImage;
		private final double posX;
		private final double posY;

		public Litter(AnimatedImage unclickedImage, AnimatedImage clickedImage, double posX, double posY) {
			this.unclickedImage = unclickedImage;
			this.clickedImage = clickedImage;
			this.posX = posX;
			this.posY = posY;
		}
		
		/**
		 * Both layers are drawn at the scaled position, with no mirroring.
		 */
		private final void drawAt(Graphics graphics, int parentWidth, int parentHeight, ImageObserver imageObserver) {
			cacheImage(this.unclickedImage.getDisplayImage());
			this.unclickedImage.drawAt(graphics, (int)(parentWidth * this.posX), (int)(parentHeight * this.posY), imageObserver);
			cacheImage(this.clickedImage.getDisplayImage());
			this.clickedImage.drawAt(graphics, (int)(parentWidth * this.posX), (int)(parentHeight * this.posY), imageObserver);
		}

		/**
		 * Tests against the clickedImage bounds; litter is never mirrored.
		 */
		public boolean isHit(ImageObserver observer) {
			try {
				return checkHit(TreasureHunt.this, observer, clickedImage, posX, posY, false);
			} catch (GameException3 e) {
			}

			return false;
		}
		
		public static double getPosX(Litter litter) {
			return litter.posX;
		}
		
		public static double getPosY(Litter litter) {
			return litter.posY;
		}

		/**
		 * A GameException3 while drawing skips this item only, and the remaining litter is still
		 * drawn.
		 */
		public static void drawSafely(Litter litter, Graphics graphics, int x, int y, ImageObserver observer) {
			try {
				litter.drawAt(graphics, x, y, observer);
			} catch (GameException3 e) {
			}
		}
	}
}
