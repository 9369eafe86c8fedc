package unnamed;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

public class AnimationBackgrounds
{
	private static final Logger logger;

	private static final String flakePath = "pics/features/w2_winter-2013/flake_0";
	private static final int BLOOM_SIZE = 31;
	
	private static final int MAX_FLAKES = 50;
	
	private static final String ADVENT_DIR = "features/advent_2018/";
	
	/**
	 * The stripe holds five frames, so dayOfTheMonth % 5 picks one of them. A negative day would
	 * give a negative index.
	 */
	public static AnimatedImage loadAdventStripe(int dayOfTheMonth, SpriteCanvas canvas) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("pics/features/advent_2018/w2_advent-2018_fire-stripe...imgstripe_0,0,60,85,5,")
		.append(dayOfTheMonth % 5)
		.append(",100.alwayscopy.png");
		
		String pathName = sb.toString();
		
		return AppContext2.context.load(pathName, canvas);
	}
	
	private static void scheduleWaterFreezeAnimation(final SpriteCanvas canvas, final Random random,
			final FadingImageView view, final String TAG)
	{
		final Keyframe first = new Keyframe(65, 0, 0, 1.0F, 0.0F, 0, false)
		{
			@Override
			public void startAt(long time)
			{
				super.startAt(time);
				
				// The time is treated as nanoseconds. Each pool frame shows for 130 ms, so at 2000
				// ms the frame is (2000 / 130) % 16 = 15.
				long timelapse = TimeUnit.NANOSECONDS.toMillis(time);
				
				// the pool animation cycles through 16 frames
				long frameIndex = (timelapse / 130L) % 16L;
				
				String fileName = new StringBuilder().append("features/")
						.append("w2_summerpool/").append("water_128x128...")
						.append("freeze_").append(frameIndex).append(".gif")
						.toString();
				
				AnimatedImage ai = AppContext2.context.load(
						new StringBuilder().append("pics/").append(fileName).toString(), canvas);
				ai.attachTo(canvas);
				// The picture is loaded on the canvas only once the image reports it is ready.
				if(ai.isReady2())
				{
					canvas.loadPicture(fileName);
				}
			}
		};
		
		first.setSprite(new ImageSpawner(canvas, view, random, TAG));
		
		view.addKeyframe(first);
	}
	
	private static void scheduleDogSequence(final SpriteCanvas canvas, final Random random,
			final FadingImageView dog1View, final FadingImageView dog2View, final String TAG)
	{
		final int density = 1;
		final long descreaseSpeed = 90;
		// amplitude of the random variation applied to the speed
		final double jitter = 0.0;
		
		// With descreaseSpeed 90 this is 90 / 7.5 = 12.0.
		final double tripLengthMultiplier = descreaseSpeed / (7.5);
		
		// With descreaseSpeed 90 and density 1 the period is 10125000 / 90 = 112500 ms.
		final int flakePeriod = (int)(10125000L / descreaseSpeed) / density;
		
		// With descreaseSpeed 90 this is 27000 ms, and waveMin1 below is 40500 ms.
		final int waveMax1 = (int)(TimeUnit.SECONDS.toMillis(descreaseSpeed) * 30l / 100) / density;
		final int waveMin1 = (int)(TimeUnit.SECONDS.toMillis(descreaseSpeed) * 45l / 100) / density;
		
		double coeff = tripLengthMultiplier * density;
		
		// While jitter is 0 the speed is fixed at 12.0 / 1000 = 0.012.
		double speed = coeff * (1.0 + (random.nextDouble() * 2.0 - 1.0) * jitter) / 1000.0;
		
		double widthR = canvas.getWidth() + 20.0;
		double canvasHeight = canvas.getHeight();
		int halfHeight = (int)(canvasHeight / 2.0);
		final int margin = -205;
		
		int flakesToPeriod = (int)widthR;
		
		boolean firstDog = dog1View.getTags().contains("dog1FirstTime");
		if(firstDog)
		{
			dog1View.setTag("dog");
		}
		
		int dog1TotalScreenTimeMillis = addFlakes(random, dog1View, 214.0, speed, canvasHeight,
				margin, flakesToPeriod);
		
		// time left in the period once the first dog has passed
		int dog1RemainingMillis = 0;
		if(dog2View != null)
		{
			dog1RemainingMillis = flakePeriod - dog1TotalScreenTimeMillis;
			
			if(dog2View.getTags().contains("dog2FirstTime"))
			{
				// nextInt needs a positive bound, so waveMin1 must stay above waveMax1. Here the
				// delay falls in [0, 13500), which starts the second dog between 27000 and 40499
				// ms.
				int randomDelay = random.nextInt(waveMin1 - waveMax1);
				
				Keyframe shiftForward; 
	
				shiftForward =
						new Keyframe(waveMax1 + randomDelay, margin, halfHeight);
				dog2View.addKeyframe(shiftForward);
				dog2View.setTag("dog2");
			}
			
			int dog2TotalScreenTimeMillis = addFlakes(
					random, dog2View, 214.0, speed, canvasHeight, margin, flakesToPeriod);
			
			int dog2RemainingMillis = flakePeriod - dog2TotalScreenTimeMillis;
			// A pass longer than the period is clamped to 0 so the ShapeRule never gets a negative
			// wait.
			if(dog2RemainingMillis < 0)
			{
				System.out.println(
						"dog2TotalScreenTimeMillis longer than expected: " +
				dog2TotalScreenTimeMillis + " ms");
				dog2RemainingMillis = 0;
			}
			
			Keyframe rotating = new ShapeRule(dog2RemainingMillis, flakesToPeriod, halfHeight);
			
			dog2View.addKeyframe(rotating);
			
			Keyframe travel = new Keyframe(margin, halfHeight);
			dog2View.addKeyframe(travel);
					
		}
		
		if(dog1RemainingMillis < 0)
		{
			System.out.println("dog1TotalScreenTimeMillis longer than expected: " +
					dog1TotalScreenTimeMillis + " ms");
			dog1RemainingMillis = 0;
		}
		
		Keyframe restartKeyFrame = new ShapeRule(dog1RemainingMillis,
				flakesToPeriod, halfHeight);
		
		dog1View.addKeyframe(restartKeyFrame);
		
		// attach a spawner only if the keyframe has none yet
		if(restartKeyFrame.getSprite() == null)
		{
			restartKeyFrame.setSprite(new ImageSpawner(canvas, dog1View, dog2View, random, TAG));
		}
	}
}
