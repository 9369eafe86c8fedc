/*
 * Demo chat widget that puts fifteen animated sprites on the canvas and keeps them moving:
 * whenever the background is drawn, each sprite without an active animation gets a new keyframe
 * toward a random point inside the canvas. Clicking a sprite posts a message carrying its number,
 * 1 to 15.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class DemoRoom extends ChatComponent {
	private CandleEditor[] sprites = new CandleEditor[15];
	
	public DemoRoom(MainWindow parent, ClientContext context, Hashtable videoChannels) {
		super(parent, context, parent.getTheme(), videoChannels, 0);
		
		for (int i = 0; i < sprites.length; i++) {
			CandleEditor fiv = new CandleEditor(0, "MI" + i, "pics",
				new String[] { "sm_abo_11-10_officespin.gif" }, new String[] { "sm_abo_11-10_officespin...freeze.gif" }, context);
			// Both arguments fall between -1000 and 999, since nextInt(2000) yields 0 to 1999.
			fiv.addStep(new Keyframe(random.nextInt(2000) - 1000, random.nextInt(2000) - 1000));
			// First argument rises by 1000 per sprite: 0 for the first, 14000 for the last.
			fiv.addStep(new ShapeRule(1000 * i, 250, 250));
			fiv.setClip(new Rectangle(20, 12, 22, 35));
			fiv.setClickCommand("/postMsg Huhu! Ich bin Nummer " + (i + 1) + " ...");
			canvas.addSprite(fiv);
			sprites[i] = fiv;
		}
	}
	
	@Override
	public void onResize(int x,int y, int w, int h) {
	}
	
	@Override
	public void paintImage(Graphics g,int x,int y,ImageObserver obs) {
	}
	
	
	@Override
	public void drawBackground(Graphics g,int x,int y,ImageObserver obs) {
		try {
			for (int i = 0; i < sprites.length; i++) {
				if (!sprites[i].hasActiveAnimation()) {
					sprites[i].addStep(new Keyframe(5000, random.nextInt( canvas.getWidth() ), random.nextInt( canvas.getHeight() )));
				}
			}
		} catch (PaintException e) {
		}
	}
	
	@Override
	public void drawForeground(Graphics g,int x,int y,ImageObserver obs) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			super.actionPerformed(e);
		} catch (PaintException ex) {
		}
	}
	
	@Override
	public String getWidgetName() {
		return "Demo";
	}
}
