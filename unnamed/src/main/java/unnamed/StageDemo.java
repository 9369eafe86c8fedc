package unnamed;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

/**
 * A Swing test window that shows colored boxes on a {@link SpriteCanvas}.
 */
public class StageDemo {
	/**
	 * Returns a random color.
	 */
	private final Color randomColor() {
		// Each channel is Math.random()*256 truncated, so it falls in 0 to 255, the full range the
		// Color constructor accepts.
		try {
			return new Color(
				(int)(Math.random()*256),
				(int)(Math.random()*256),
				(int)(Math.random()*256));
		} catch (GameException e) {
			return null;
		}
	}
	
	/**
	 * The panel the sprites are added to.
	 */
	private SpriteCanvas canvas;
	
	/**
	 * Image sprites.
	 */
	private HoverImage firstSprite;
	private HoverImage secondSprite;
	private AnimatedImage image;
	
	/**
	 * Creates the canvas, the image sprites and the window that shows the canvas.
	 */
	public void createWindow() throws MalformedURLException {
		canvas = new SpriteCanvas(null, 800, 800);
		// Painting stays off while the window is built; populateCanvas turns it back on.
		canvas.setPaintEnabled(false);
		String filename = "http://chat.example/pics/que.gif";
		Toolkit toolkit = AppletUtils.getToolkit();
		// Throws MalformedURLException before any frame exists, so a bad address aborts
		// createWindow with no window shown.
		URL url = new URL(filename);
		Image img = toolkit.createImage(url);
		// Both hover sprites below share this one animated image instance.
		image = AnimatedImage.createFromImage(img, filename);
		firstSprite = new HoverImage(1, image, null, null,
			null);
		secondSprite = new HoverImage(2, image, null, null,
			null);
		JFrame frame = new FadingFrame("StageTest");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(canvas);
		// The frame is 30 pixels taller than the 800 by 800 canvas.
		frame.setSize(800, 830);
		frame.setVisible(true);
	}
	
	/**
	 * Populates {@link #canvas} with a diagonal row of randomly colored boxes.
	 */
	public void populateCanvas() {
		//Initialize some colored squares.
		for (int i = 0; i < 100; i++) {
			Sprite s = new ColorBox2(0, null, randomColor(), 50,
				50);
			// Box i is placed at (50+i*10, 50+i*10), so box 0 sits at (50, 50) and box 99 at
			// (1040, 1040), past the 800 pixel canvas.
			s.addStep(new Keyframe(50+i*10, 50+i*10));
			// About half of the boxes end up locked.
			s.setLocked(Math.random() < 0.5);
			canvas.addSprite(s);
		}
		
		canvas.setPaintEnabled(true);
		canvas.setBackground(Color.GRAY);
	}

	/**
	 * Loads an image from a local file.
	 */
	private final AnimatedImage loadImage(String name) {
		StringBuilder builder = new StringBuilder();
		// The path is relative, so it resolves against the working directory; the absolute path is
		// printed on failure to show where it looked.
		builder = builder.append("../ChatApplet/bin/").append(name);
		String filename = builder.toString();
		File src = new File(filename);
		try {
			return AnimatedImage.createFromImage(ImageIO.read(src), filename);
		} catch (IOException e) {
			System.out.println(src.getAbsolutePath());
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Launches the app.
	 */
	public static void main(final String[] args) throws Exception {
		try {
			StageDemo window = new StageDemo();
			// The window is built before populateCanvas, which needs canvas to be non-null.
			window.createWindow();
			window.populateCanvas();
			return;
		} catch (GameException e) {
			return;
		}
	}
}
