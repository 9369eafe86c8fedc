/*
 * Plays a ten-second wind effect: four gust sprites sweep across the screen two seconds apart
 * while randomly chosen small images are spawned and blown along wobbling spline paths.
 * paintRegion runs once per frame and does three steps in order: the resting fly image, the
 * current gust sprite, then spawning and drawing of flyers. It reports completion once the finish
 * time has passed. drawWindSprite writes the shared direction field, and each new flyer copies it,
 * so flyers spawned during a gust travel the same way as that gust. All times are nanoseconds from
 * now(), fixed when the object is constructed.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

public class WeatherWind extends CachedImage {
	private static final long NANOS_PER_MILLI =  1000*1000;
	private static long NANOS_PER_SECOND = 1000*NANOS_PER_MILLI;
	/**
	 * Total run time of the effect; paintRegion returns true once this much time has passed since
	 * construction.
	 */
	public final long startDelay = 10*NANOS_PER_SECOND;
	private Random random;
	private static String wind1Path = "features/wettergott/wind/wind1_l-r.png";
	private static String wind2Path = "features/wettergott/wind/wind2_r-l.png";
	private static String wind3Path = "features/wettergott/wind/wind3_l-r.png";
	private static String wind4Path = "features/wettergott/wind/wind4_r-l.png";
	// wind sprites
	public AnimatedImage wind1Sprite;
	public AnimatedImage wind2Sprite;
	public AnimatedImage wind3Sprite;
	public AnimatedImage wind4Sprite;
	// wind timing
	private long finishTime;
	private long firstGustTime;
	private long secondGustTime;
	private long thirdGustTime;
	private long fourthGustTime;
	// flying object, not taking part in cyclone
	public String flyImagePath = "features/wettergott/wind/fly_sm_03...b.h_0.png";
	public AnimatedImage flyImage;
	private static String[] flyImagePaths = new String[] {
		"features/wettergott/wind/button1.gif", 	// 0
		"features/wettergott/wind/button2.gif",	// 1
		"features/wettergott/wind/button3.gif",	// 2
		"features/wettergott/wind/button4.gif",	// 3
		"features/wettergott/wind/fly_letter_01.png", 	// 4
		"features/wettergott/wind/fly_letter_02.png", 	// 5
		"features/wettergott/wind/fly_letter_03.png", 	// 6
		"features/wettergott/wind/fly_letter_04.png", 	// 7	
		"features/wettergott/wind/fly_letter_05.png", 	// 8	
		"features/wettergott/wind/fly_letter_06.png", 	// 9
		"features/wettergott/wind/fly_letter_07.png", 	// 10
		"features/wettergott/wind/fly_letter_08.png", 	// 11
		"features/wettergott/wind/fly_letter_09.png",	// 12
		"features/wettergott/wind/fly_letter_10.png",	// 13
		"features/wettergott/wind/fly_letter_11.png",	// 14
		"features/wettergott/wind/fly_letter_12.png",	// 15
		"features/wettergott/wind/fly_letter_13.png",	// 16
		"features/wettergott/wind/fly_sm_01.png",		// 17
		"features/wettergott/wind/fly_sm_02.png", 	// 18
		"features/wettergott/wind/fly_sm_03.png",	// 19
		"features/wettergott/wind/fly_sm_04.png", 	// 20
		"features/wettergott/wind/fly_sm_05.png", 	// 21
		"features/wettergott/wind/fly_sm_06.png", 	// 22
		"features/wettergott/wind/fly_sm_07.png", 	// 23
		"features/wettergott/wind/fly_sm_08.png", 	// 24
		"features/wettergott/wind/fly_sm_09.png", 	// 25
		"features/wettergott/wind/fly_sm_10.png", 	// 26
		"features/wettergott/wind/fly_sm_11.png", 	// 27
		"features/wettergott/wind/fly_sm_12.png",	// 28
		"features/wettergott/wind/fly_queen.gif",	// 29
		"features/wettergott/wind/fly_vampir.gif"	// 30
	};
	/**
	 * Static, so the first instance loads every path once and later instances reuse the same
	 * sprites.
	 */
	private static AnimatedImage[] flySprites = null;
	// flying objects currently shown
	private ArrayList<Flyer> flyers = new ArrayList<Flyer>();
	/**
	 * Set once the resting fly has been turned into a spinning flyer, so that flyer is added only
	 * once.
	 */
	public boolean launched = false;
	/**
	 * Copied into each new flyer: 0 moves left to right as the phase grows, -1 runs the same path
	 * reversed.
	 */
	public int direction = 0;
	/**
	 * Spawning happens at most once per second after this time.
	 */
	public long lastSpawnTime = 0;

	/**
	 * One moving image; its position is derived each frame from the time since startTime, so it
	 * keeps no per-frame state.
	 */
	private class Flyer {
		private long startTime;
		private int seed;
		private final AnimatedImage image;
		private double speed;
		private final int direction;
		private final boolean mirrored;
		private int offset = 0;
		
		public Flyer(AnimatedImage image, int direction, boolean mirrored, double speed, int offset) {
			super();
			this.image = image;
			this.direction = direction;
			this.mirrored = mirrored;
			this.speed = speed;
			this.startTime = now();
			this.seed = random.nextInt();	
			this.offset = offset;
		}
		
		/**
		 * speed is 0.8 minus the random draw, or 0.3 when the draw exceeds 0.7, so it lies in
		 * (0.1, 0.8]: a draw of 0.2 gives 0.6. Flyers created during a gust (combat) start at
		 * once; others start up to 799 ms later.
		 */
		public Flyer(AnimatedImage image, int direction,
				boolean mirrored, boolean combat) {
			super();
			this.image = image;
			this.direction = direction;
			this.mirrored = mirrored;
			double nextD = random.nextDouble();
			this.speed = 0.8 - (nextD>0.7? 0.5 : nextD);
			this.startTime = now() + random.nextInt(combat ? 1 : 800)*1000000L;
			this.seed = random.nextInt();
		}
		
		private final void drawAt(Graphics g, int x, int y, ImageObserver iob) {
			Graphics2D g2 = (Graphics2D) g;
			AffineTransform origTransform =	g2.getTransform();
			// 1.3 s converted to 1300 ms; the phase runs over that span.
			float phase = CachedImage.fractionSince(startTime, (int) (1.3*NANOS_PER_SECOND/1000000));
			float scale = phase;
			Position pos = new Position(0,0);
			// seed % 100 can be negative because the seed comes from nextInt(). The last argument
			// grows from 500 to 2500 as the phase goes from 0 to 1.
			KnuddelSprite.computeSpline(-5, 5, seed % 100, 500 + (int) (2000*scale), pos);
			float posAlternate = direction == -1 ? 1 - phase : phase;
			int screenX = offset + (int)((x ) * posAlternate + pos.posX * 50);
			// y * speed places the flyer at a fraction of the height. The flyer built with an
			// offset is lifted 30 pixels.
			int screenY = (int) (y * speed + pos.posY * 50) - (offset > 0.0? 30 : 0);
			cacheImage(image.getDisplayImage());
			if (mirrored) {
				// spin the flyer around a point near its top left
				g2.translate(screenX,screenY);
				// One full turn over the phase. The original transform is restored afterwards so
				// that later drawing is not rotated.
				g2.rotate(phase * 2 * Math.PI, 20, 100);
				image.drawAt(g, 0, 0, iob);
				g2.setTransform(origTransform);
			} else {
				image.drawAt(g, screenX, screenY, iob);
			}
		}

		/**
		 * A LoadFailure from one flyer is swallowed so the other flyers in the same frame still
		 * draw.
		 */
		public static void drawSafely(WeatherWind.Flyer flyer, Graphics g, int x, int y,
				ImageObserver iob) {
			try {
				flyer.drawAt(g, x, y, iob);
			} catch (LoadFailure e) {

			}	
		}
		
	}

	public WeatherWind(ChatFrame chatFrame, ClientContext clientContext,
			TextLabel2 titelhintergrundLeiste, Hashtable palette) {
		super(clientContext, palette, 0);
		long now = now();
		finishTime = now + startDelay;
		// load cyclone images
		wind1Sprite = loadPic(wind1Path);
		wind2Sprite = loadPic(wind2Path);
		wind3Sprite = loadPic(wind3Path);
		wind4Sprite = loadPic(wind4Path);
		// gusts follow each other two seconds apart
		firstGustTime = now + 2*NANOS_PER_SECOND;
		secondGustTime = firstGustTime + 2*NANOS_PER_SECOND;
		thirdGustTime = secondGustTime + 2*NANOS_PER_SECOND;
		fourthGustTime = thirdGustTime + 2*NANOS_PER_SECOND;
		// helper for distribution of randomly flying objects
		random = new Random();
		// load random flyer images
		if (flySprites == null) {
			flySprites = new AnimatedImage[flyImagePaths.length];
			for (int i = 0; i < flyImagePaths.length; i++) {
				flySprites[i] = loadPic(flyImagePaths[i]);
			}			
		}
		// load cyclone (static) flyer
		flyImage = loadPic(flyImagePath);
	}

	@Override
	public boolean paintRegion(Graphics g, int width, int height, int screenWidth, int screenHeight,
			ImageObserver iob) {
		// Cyclone fly
		spawnFlyAndDraw(g, width, height, screenWidth, screenHeight, iob);
		// Cyclone
		drawWindSprite(g, screenWidth, screenHeight, iob);
		// Cyclone flying objects
		updateFlyers(g, screenWidth, screenHeight, iob);
		long now = now();
		return now > finishTime;
	}	

	/**
	 * Until 3 s the fly rests at (width, height-2). After 3 s it becomes a mirrored flyer whose
	 * speed height/screenHeight maps y back to height, with offset width. At exactly 3 s neither
	 * branch runs.
	 */
	private final void spawnFlyAndDraw(Graphics g, int width, int height,
			int screenWidth, int screenHeight,
			ImageObserver iob) {
		long now = now();
		if (!launched && now > firstGustTime + 1*NANOS_PER_SECOND) {
			flyers.add(new Flyer(flyImage,direction, true,  (double)height/(double)screenHeight,width));
			launched = true;
		}
		else if (now < firstGustTime + 1*NANOS_PER_SECOND) {
			cacheImage(flyImage.getDisplayImage());
			flyImage.drawAt(g, width, height -2,  iob);
		}
	}

	private final void drawWindSprite(Graphics g, int width, int height, ImageObserver iob) {
		long now = now();
		float alpha = 0;
		AnimatedImage image = null;
		// Nothing is drawn after the last gust's two-second window, and nothing before the first
		// gust, since image stays null.
		if (now > fourthGustTime + 2*NANOS_PER_SECOND) return;
		if (now > fourthGustTime) {
			// Each gust uses the same 1300 ms sweep, so a gust finishes before the next one starts
			// two seconds later.
			alpha = fractionSince(fourthGustTime, (int) (1.3*NANOS_PER_SECOND/1000000));
			image = wind4Sprite;
			direction = -1;
		} else if (now > thirdGustTime) {
			alpha = fractionSince(thirdGustTime, (int) (1.3*NANOS_PER_SECOND/1000000));
			image = wind3Sprite;
			direction = 0;
		} else if (now > secondGustTime) {
			alpha = fractionSince(secondGustTime, (int) (1.3*NANOS_PER_SECOND/1000000));
			image = wind2Sprite;
			direction = -1;
		} else if (now > firstGustTime) {
			alpha = fractionSince(firstGustTime, (int) (1.3*NANOS_PER_SECOND/1000000));
			image = wind1Sprite;
			direction = 0;
		}
		Position pos = new Position(0,0);
		KnuddelSprite.computeSpline(-5, 5, 40, 500 + (int) (2000*alpha), pos);
		if (image != null) { 
			cacheImage(image.getDisplayImage());
			float posAlternate = direction == -1 ? 1 - alpha : alpha;
			// x goes from -spriteWidth at phase 0 to width at phase 1, so the sprite enters and
			// leaves fully off screen. For example, width 800, sprite 200 and phase 0.5 give -200
			// + 1000*0.5 = 300.
			image.drawAt(g, (int)(-1*image.getWidth(iob) + (width + image.getWidth(iob)) * posAlternate), (int)(1*height*0.3 + pos.posY * 50), iob);
		}
	}

	private final void updateFlyers(Graphics g, int width, int height, ImageObserver iob) {
		long now = now();
		// Outside gusts, one or two flyers are spawned per round. Within 0.2 s before to 0.5 s
		// after each gust, a fixed larger count is spawned with no start delay.
		int numFlyers = random.nextInt(2) + 1;
		boolean combat = false;
		// more flyers around each gust
		if (now > fourthGustTime -0.2*NANOS_PER_SECOND && now < fourthGustTime + 0.5*NANOS_PER_SECOND) { numFlyers = 3; combat = true; }
		else if (now > thirdGustTime -0.2*NANOS_PER_SECOND && now < thirdGustTime + 0.5*NANOS_PER_SECOND) { numFlyers = 5; combat = true; }
		else if (now > secondGustTime -0.2*NANOS_PER_SECOND && now < secondGustTime + 0.5*NANOS_PER_SECOND) { numFlyers = 4; combat = true; }
		else if (now > firstGustTime - 0.2*NANOS_PER_SECOND && now < firstGustTime + 0.5*NANOS_PER_SECOND) { numFlyers = 3; combat = true; }
		// Spawning stops one second before finishTime so late flyers are not cut off at once.
		if (now < finishTime - 1*NANOS_PER_SECOND && now > lastSpawnTime + 1*NANOS_PER_SECOND) {
			//spawn new flyer
			for (int i = 0; i < numFlyers; i++) {
				Flyer flyer = new Flyer(flySprites[random.nextInt(flySprites.length)],direction,random.nextBoolean(),combat);
				flyers.add(flyer);
			}
			lastSpawnTime = now;
		}
		// show flyers
		for (Flyer flyer : flyers) {
			Flyer.drawSafely(flyer, g, width,height,iob);
		}
	}


	/**
	 * All drawing happens in paintRegion; the widget reports zero size and disabled, so it takes
	 * no layout space.
	 */
	@Override
	public void paintImage(Graphics g, int width, int height, ImageObserver iob) {		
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
		return false;
	}

	@Override
	public void dispose() {
		// nothing to do
	}

	@Override
	public String getWidgetName() {
		return "WeatherWind";
	}

	/**
	 * Exposes the instance's shared Random to static callers.
	 */
	public static Random getRandom(WeatherWind weatherWind) {
		return weatherWind.random;
	}

	public static long getNanosPerSecond() {
		return NANOS_PER_SECOND;
	}	
}
