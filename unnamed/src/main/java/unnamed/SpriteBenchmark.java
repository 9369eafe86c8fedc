/*
 * Opens a window holding a 1024x768 SpriteCanvas, places two shape sprites on it and gives the
 * second a long keyframe chain. A background thread then loops forever, adding a keyframe to the
 * first sprite and repainting the canvas about once a millisecond. Meanwhile the constructor
 * queues a grid of yellow tiles, flushes the queue in one call and prints how long that took.
 */
package unnamed;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JFrame;

public class SpriteBenchmark
extends AppFrame
implements Runnable
{
	private SpriteCanvas view = new SpriteCanvas(null, 1024, 768, 1000000);
	private Sprite primarySprite;
	private Sprite secondarySprite;
	
	public SpriteBenchmark()
	{
		view.setFixedSize(1024, 768);
		GraphicsUtil.textAntialiasEnabled = true;
		view.setBackground(Color.BLACK);
		
		add(view);
		pack();
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setVisible(true);

		primarySprite = new ShapeElement(1, "blub", Color.RED, new Rectangle(100, 100));
		primarySprite.addStep(new Keyframe(512, 384));

		view.addSprite(primarySprite);
		
		secondarySprite = new ShapeElement(1, "blub2", Color.BLUE, new Rectangle(100, 100));
		secondarySprite.addStep(new Keyframe(256, 256));
		
		view.addSprite(secondarySprite);
		// The second and third arguments cycle through four pairs, four times over, with a
		// seventeenth step returning to the first pair.
		secondarySprite.addStep(new Keyframe(1000, 256, 256, 1, 1, -1, false));
		secondarySprite.addStep(new Keyframe(1000, 768, 256, 1, 0, -1, false));
		secondarySprite.addStep(new Keyframe(1000, 768, 768, 1, 1, -1, false));
		secondarySprite.addStep(new Keyframe(1000, 256, 768, 1, 0, -1, false));
		secondarySprite.addStep(new Keyframe(1000, 256, 256, 1, 1, -1, false));
		secondarySprite.addStep(new Keyframe(1000, 768, 256, 1, 0, -1, false));
		secondarySprite.addStep(new Keyframe(1000, 768, 768, 1, 1, -1, false));
		secondarySprite.addStep(new Keyframe(1000, 256, 768, 1, 0, -1, false));
		secondarySprite.addStep(new Keyframe(1000, 256, 256, 1, 1, -1, false));
		secondarySprite.addStep(new Keyframe(1000, 768, 256, 1, 0, -1, false));
		secondarySprite.addStep(new Keyframe(1000, 768, 768, 1, 1, -1, false));
		secondarySprite.addStep(new Keyframe(1000, 256, 768, 1, 0, -1, false));
		secondarySprite.addStep(new Keyframe(1000, 256, 256, 1, 1, -1, false));
		secondarySprite.addStep(new Keyframe(1000, 768, 256, 1, 0, -1, false));
		secondarySprite.addStep(new Keyframe(1000, 768, 768, 1, 1, -1, false));
		secondarySprite.addStep(new Keyframe(1000, 256, 768, 1, 0, -1, false));
		secondarySprite.addStep(new Keyframe(1000, 256, 256, 1, 1, -1, false));

		// Started before the grid is built, so repaints already run while tiles are still being
		// queued.
		new Thread(this).start();
		
		// Starting from the negated clock and adding the later reading leaves the elapsed
		// nanoseconds; dividing by a million prints milliseconds.
		long t = -System.nanoTime();
		System.out.println("Create background");
		// grid of 32x32 tiles, leaving out every cell where (i ^ j) is a multiple of 7
		for (int i = 0; i < 128; i++)
		{
			for (int j = 0; j < 64; j++)
			{
				if ((i ^ j) % 7 != 0)
				{
					Sprite sprite = new ShapeElement(0, null, Color.YELLOW, new Rectangle(32, 32));
					// Shifting left by five multiplies by 32, so i=3, j=5 gives a keyframe at 96,
					// 160.
					sprite.addStep(new Keyframe(i << 5, j << 5));
					
					view.queueSprite(sprite);
				}
			}
		}
		
		view.flushQueue();

		t += System.nanoTime();
		System.out.println("Create background Finished " + (t / 1000000f));
	}
	
	public static void main(String[] args)
	{
		try
		{
			SpriteBenchmark b = new SpriteBenchmark();
		}
		catch (StartupException e) { }
	}

	@Override
	public void run()
	{
		// Never exits; an interrupt only prints its stack trace and the loop goes on.
		while (true)
		{
			primarySprite.addStep(new Keyframe(512, 384));

			view.repaint();
			
			try
			{
				Thread.sleep(1);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}
