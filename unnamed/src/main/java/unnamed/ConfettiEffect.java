/*
 * Paints a full-panel confetti animation in phases, driven by repeated paintRegion calls. The
 * first call builds columns of particles sized from the panel, and each later frame draws them
 * until none asks for another frame. At that point finished is set and the clock restarts. A
 * sweeper image then crosses left to right, clearing and thinning the columns it passes. Once it
 * leaves the panel, a wave image is shown at the bottom right until paintRegion returns true.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Hashtable;

public class ConfettiEffect extends CachedImage {
	
	private static final String SWEEPER_PATH = "pics/features/confetti/sm_james-sweeper.gif";
	
	private static final String WAVE_PATH = "pics/features/confetti/sm_james-wave...alwayscopy.gif";
	
	/**
	 * Converts sweeper time to pixels at 50 per 1000 units, so 2000 gives 100 pixels.
	 */
	private static final int SPEED_SCALE = 50;
	
	private static final int DURATION = 20000;
	
	/**
	 * Time after endTime, as measured by elapsedSince, before the wave image appears.
	 */
	private static final int DELAY = 2000;
	private static final int LIMIT = 7000; 
	
	/**
	 * Set by the first start call, so the particle grid is built once per instance.
	 */
	private volatile boolean running;

	/**
	 * One sorted array per column; compaction can leave null entries, and sweeping can empty whole
	 * columns.
	 */
	private Particle[][] particles;
	
	/**
	 * Set once no particle needs another frame; from then on particles are drawn as dots and the
	 * sweeper runs.
	 */
	private boolean finished;
	
	/**
	 * Set once the sweeper has moved fully past the right edge, which starts the wave phase.
	 */
	private boolean triggered;
	/**
	 * The sweeper's right-edge x in pixels, recomputed each frame and reset to 0 by restart.
	 */
	private int offset;
	private long startTime;
	private long endTime;
	
	private AnimatedImage sweeperImage;
	
	private AnimatedImage waveImage;

	public ConfettiEffect(AppContext2 loader, Hashtable parameters) {
		super(loader, parameters, 0);
		sweeperImage = loader.loadImage(SWEEPER_PATH, (java.awt.Component) null);
	}

	private final void start(int panelWidth, int panelHeight) {
		if (!running) {
			running = true;
			// Three fifths of the width halved, clamped to 150..300; a 1000-pixel panel gives 600
			// / 2 = 300 columns.
			int scaledWidth = panelWidth * 3 / 5;
			int cols = scaledWidth / 2;
			cols = cols > 300 ? 300 : cols;
			cols = cols < 150 ? 150 : cols;
			
			double offset = Math.random() * 100;
			int particles = getIntOr("particles", 12);
			this.particles = new Particle[cols] [];
			
			for (int r = 0; r < cols; r++) {
				final int particleCount = computeCount(r, cols, particles, offset);
				this.particles[r] = new Particle[particleCount];
				
				for (int p = 0; p < particleCount; p++) {
					this.particles[r][p] = new Particle(panelHeight);
				}
				
				// Uses Particle's natural ordering; compactRow later keeps the last entries of
				// this order.
				Arrays.sort(this.particles[r]);
			}
		}
	}
	
	/**
	 * Gives a smooth, randomly phased count between 2/3 and 4/3 of the particle setting, scaled
	 * linearly to zero in the outer 5% on each side. With 12 particles, middle columns get 8 to
	 * 16, and column 3 of 150 (x = 0.02) is scaled by 0.4.
	 */
	private final int computeCount(double c, int cols, int particles, double offset) {
		final double x = c / (float) cols;
		final double distanceToMiddle = Math.abs(x - 0.5);
		
		// columns close to the edges get fewer particles
		final double xMinusMiddle = 0.5 - distanceToMiddle;
		final double smallXMinusMiddle = xMinusMiddle > 0.05 ? 0.05 : xMinusMiddle;
		final double variancy = smallXMinusMiddle * 20;
		
		final double phase = c / 30 + offset;
		
		final double doubleSin = sine(phase) * 2;
		final double tripleHalfSin = sine(phase / 2) * 3;
		final double shapeResult = sine(doubleSin + tripleHalfSin) * particles;
		
		final double inside = shapeResult / 3 + particles;
		
		final double computeCount = variancy * inside;
		
		return (int) computeCount;
	}
	
	private final double sine(double value) {
		return Math.sin(value);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void paintImage(Graphics g, int x, int y, ImageObserver o) {
		//NOP
	}

	@Override
	public boolean paintRegion(Graphics g, int left, int top, int width, int height, ImageObserver o) {
		try {
			start(width, height);
			return renderParticles(g, width, height);
		} catch (ReplayException e) {
		}
		return false;
	}

	private final boolean renderParticles(Graphics g, int width, int height) {
		try {
			final int elapsedMillis = elapsedMillis();
			
			if (triggered && drawWave(g, width, height)) {
				//the wave animation is over
				return true;
			}
			
			// Short-circuiting means the sweeper runs only between the finish of the particles and
			// the wave. The frame in which it leaves the panel records endTime and skips drawing
			// the particles.
			if (finished && (!triggered && drawSweeper(g, width, height))) {
				triggered = true;
				endTime = now();
				return false;
			}
			
			boolean redraw = false;
			int cols = particles.length;
			// Columns are passed as offsets from the middle, so with 150 columns they run from -75
			// to 74.
			int searchStop = cols / 2;
			
			for (int c = 0; c < cols; c++) {
				Particle[] columnParticles = particles[c];
				
				for (int r = 0; r < columnParticles.length; r++) {
					final Particle p = columnParticles[r];
					
					if (p != null) {
						if (finished) {
							// 3 * r / length places each particle in band 0, 1 or 2 of its column.
							p.drawDot(g, c - searchStop, r, width, height, elapsedMillis, 3 * r / columnParticles.length);
						} else {
							redraw |= p.draw(g, c - searchStop, r, width, height, elapsedMillis, 3 * r / columnParticles.length);
						}						
					}					
				}
			}
			
			// On the first frame with nothing left to redraw, the effect switches to dots and
			// restarts the sweeper timer.
			if (!redraw && !finished) {
				finished = true;
				restart();				
			}
			
			return false;
		} catch (ReplayException e) {
		}
		
		return false;
	}
	
	private final boolean drawWave(Graphics g, int width, int height) {
		// Retries loading until the image has raw data, then keeps a copy.
		if (waveImage == null || !waveImage.hasRawImage()) {
			waveImage = host.loadImage(WAVE_PATH, null);
			
			if (waveImage != null && waveImage.hasRawImage()) {
				waveImage = waveImage.copy();
			}
		}
		
		final int elapsed = elapsedSince(endTime);
		
		final int imageWidth = waveImage.getWidth(null);
		final int imageHeight = waveImage.getHeight(null);
		
		if (elapsed > DELAY) {
			waveImage.drawAt(g, width - imageWidth, height - imageHeight, null);
			
			cacheImage(waveImage.getDisplayImage());
			
			return elapsed > 9000;
		}
		
		return false;
	}
	
	private final boolean drawSweeper(Graphics g, int width, int height) {
		sweeperImage = host.loadImage(SWEEPER_PATH, null);
		// Sweeper time counts from DURATION * 1,000,000 units after startTime, in the units of
		// now().
		final long endTime = startTime + DURATION * 1000000L;
		final int elapsedMillis = elapsedSince(endTime);

		final int div = 1000;
		final int convertedMillis = elapsedMillis * SPEED_SCALE / div;
		
		offset = convertedMillis;
		centerParticles(width);

		final int imageWidth = sweeperImage.getWidth(null);
		
		g.drawImage(sweeperImage.getDisplayImage(), offset - imageWidth, height - sweeperImage.getHeight(null), null);
		
		cacheImage(sweeperImage.getDisplayImage());
		
		// True once the image's left edge has passed the panel's right edge.
		return offset - imageWidth > width;
	}
	
	/**
	 * Treats the grid as 2 pixels per column, centred in the panel width. With width 500 and 150
	 * columns, the margin is (500 - 300) / 2 = 100, so offset 160 sweeps (160 - 100) / 2 = 30
	 * columns.
	 */
	private final void centerParticles(int player) {
		int particleX1 = offset;
		int particleX2 = player;
		int width = 0;
		int space = 0;
		int toShift = 0;
		
		width = 2 * particles.length;
		space = particleX2 - width;
		space /= 2;
		
		toShift = particleX1 - space;				
		toShift /= 2;
		
		final int coerced = toShift;
		
		if (coerced < 0) {
			//nop
		} else if (coerced < particles.length) {
			for (int i = 0; i < coerced; i++) {
				if (particles[i].length > 0) {
					particles[i] = new Particle[0];
				}				
			}
			
			//shift to 0
			for (int i = coerced; i < particles.length; i++) {
				final int index = i - coerced;
				// Column coerced keeps 4 particles, the next one 5, and so on; the loop stops at
				// the first column already within its limit.
				final boolean quit = compactRow(particles[i], index + 4);
				if (quit) {
					break;
				}
			}
		} else {
			particles = new Particle[0] [];
		}
	}
	
	/**
	 * Keeps the last compactionRadius of the leading non-null run, moved to the front with nulls
	 * after it. For example, 10 particles with radius 4 shift by 6. Returns true when nothing
	 * needed trimming.
	 */
	private final boolean compactRow(Particle[] row, int compactionRadius) {
		int countOfParticles = 0;
		
		for (int subIndex = 0; subIndex < row.length; subIndex++) {
			if (row[subIndex] != null) {
				countOfParticles++;
			} else {
				break;
			}
		}
		
		final int particleShift = countOfParticles - compactionRadius;
		
		if (particleShift <= 0) {
			return true;
		} else {
			for (int i = 0; i < row.length; i++) {
				if (i + particleShift < row.length) {
					row[i] = row[i + particleShift];
				} else {
					row[i] = null;
				}
			}
			
			return false;
		}
	}
	
	private final void restart() {
		try {
			offset = 0;
			startTime = now();
		} catch (ReplayException e) {
		}
	}

	@Override
	public void dispose() {
		//NOP
	}

	@Override
	public String getWidgetName() {
		return "Confetti";
	}

	@Override
	public int getWidgetHeight() {
		return 0;
	}

	@Override
	public int getWidgetWidth() {
		return 0;
	}
}
