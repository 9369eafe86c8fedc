/*
 * Paints a time-driven sequence for each key: a water jet animation, tiles rising into a water
 * surface, a label revealed with a soft shadow, and now and then a fish swimming right to left
 * along the row. Each key's timing comes from firstSeen, set on its first paint, and from
 * startTimes, set by recordStart, which switches both the water and the label into their closing
 * animations. paint calls drawWaterjet and then drawLabel, so the label lies over the water, and
 * drawLabel calls drawFish only once the label is fully shown. Every phase is worked out from the
 * clock on each call, so the renderer must be painted repeatedly to animate, and forget clears a
 * key so its sequence starts over.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

/**
 Paints a water jet animation behind a label, then slides the label in with a
 shadow and lets a fish swim along the row.
*/

public class WaterjetRenderer implements Renderer{	
	public final ImageLoader loader; 
	private AnimatedImage tileImage;
	private AnimatedImage fishImage; 
	private final String waterjetPath = "pics/features/wasserwerfer/waterjet_ani...alwayscopy.gif" ;
	private final String tilePath     = "pics/features/wasserwerfer/water_tile_short.gif";
	private final String fishPath     = "pics/features/wasserwerfer/fish_1.gif";
	
	// Timestamps of the first paint of each key
	public Hashtable<String, Long> firstSeen     = new Hashtable<String, Long>();  
	
	// Timestamps recorded by recordStart
	public Hashtable<String, Long> startTimes     = new Hashtable<String, Long>(); 
	
	// Timestamps of the fish animations
	public Hashtable<String, Long> dropTimes     = new Hashtable<String, Long>(); 
 
	// Water jet animation images per key
	public Hashtable<String, AnimatedImage> imageCache = new Hashtable<String, AnimatedImage>();	
	// Elements to highlight
	public HashSet<String> highlighted        = new HashSet<String>();
	
	// Decides when a fish animation starts
	public Random random = new Random();
	
	private HyperList resources;
	
	/**
	 * Converts nanosecond spans into the millisecond durations passed to
	 * CachedImage.fractionSince, e.g. 2 * NANOS_PER_SECOND / NANOS_PER_MILLI = 2000.
	 */
	private final static long NANOS_PER_MILLI = 1000000;
	private static long NANOS_PER_SECOND;
	
	public final int margin = 2;
  
	public Color textColor  = new Color(61, 71, 136);
	
	/**
	 * Alpha 15 of 255 is faint on its own, but the shadow loops draw the label 25 times at offsets
	 * from -2 to 2 pixels, so the overlaps build a soft halo that is densest near the glyphs.
	 */
	public Color shadowColor = new Color(255, 255, 255, 15);
	
	static {
		try {
			NANOS_PER_SECOND = 1000000000L;
		} catch (RenderFault e) {
			
		}
	}

	/**
	 * The tile and fish images are loaded once and shared by all keys, while the water jet image
	 * is loaded per key on demand in drawWaterjet.
	 */
	public WaterjetRenderer(ImageLoader loader, HyperList resources) {
		this.loader    = loader;
		this.resources = resources;
		tileImage      = loader.loadImage(tilePath , resources);
		fishImage      = loader.loadImage(fishPath , resources);			
	}

	/**
	 Configuration is ignored.
	*/
	@Override
	public void configure(Map<String, String> m) {}

	@Override
	public boolean isInteractive() { 
		
		return false;
	}

	@Override
	public boolean isDirty() { 
		return false;
	}

	@Override
	public boolean isBlocking() { 
	
		return false;
	}

	@Override
	public boolean paintShadow(Graphics graphics, Renderer.RenderContext context) {
		return false;
	}

	/**
	 Adds key to set of elements to highlight.
	 @param key  the key to add to paint
	*/

	public void highlight(String key) {
		try {
			highlighted.add(key);
		} catch (RenderFault f) { }	

	}
	
	@Override
	public boolean paint(Graphics graphics, Renderer.RenderContext context) {
		
	  try {
			drawWaterjet(graphics, context);	
	  return drawLabel(graphics, context); 
		 } catch (Exception e) {
	
		  // Any exception from either phase falls back to plain text at the label position and
		  // returns true.
		  graphics.drawString(context.text, context.x, context.y); // just do a quick paint
			return true;
		}
	}

	private final void drawWaterjet(Graphics graphics, Renderer.RenderContext context){
		Long start    = startTimes.get(context.key);
		Long first    = firstSeen.get(context.key);
		if (first == null) {
			first = AppletUtils.nanoTime();
			firstSeen.put(context.key, first);
		}
		long now = AppletUtils.nanoTime();
		
		int level  = context.level;
		// context.level is the right edge up to which tiles are laid, and they start 3 pixels left
		// of the label.
		int x = context.x - 3;
		int y;
		
		if (start != null) {

			// About 0.3 s after recordStart the tiles begin to sink, moving down by the elapsed
			// fraction of their own height over a 2000 ms span; before that 0.3 s is up, control
			// falls through to the first-seen phases below.
			if (now - start > .3 * NANOS_PER_SECOND) {
				Shape oldClip = graphics.getClip(); 
				long clip_start = start + ((long) (.3 * NANOS_PER_SECOND));
				float ellapsed  = CachedImage.fractionSince(clip_start, (int) ( 2 * NANOS_PER_SECOND/ NANOS_PER_MILLI));  
			
				FontMetrics fm = graphics.getFontMetrics(); 

				Rectangle r = new Rectangle();
				r.y      = context.y - (int)(fm.getHeight() / 1.2);
				r.height = (int) (fm.getHeight() * 1.2);
				// The rectangle keeps x = 0, so the clip spans from the left edge to level,
				// starting fontHeight/1.2 above the baseline with a height of 1.2 font heights;
				// e.g. a 12 pixel font gives y - 10 and height 14.
				r.width  = level;
				graphics.setClip(r);
			
				// the tiles sink by the elapsed fraction of their height
				y = context.y  - getTileOffset();
				float imageHeight = this.tileImage.getDisplayImage().getHeight(null);
				y += (int) (imageHeight * ellapsed);
				 int x2 = x;  
			// Tiles repeat at their own width until x2 reaches level, so the last one may extend
			// past level and is cut off by the clip.
			while(x2 < level){
				 graphics.drawImage(this.tileImage.getDisplayImage(),  x2, y, null);
				    x2 += tileImage.getDisplayImage().getWidth(null);   
				 }  
			
				graphics.setClip(oldClip); 
				return;
			}
		}
		// More than 4 s after the first paint, the tiles simply rest at their settled height.
		if(now - first > 4 * NANOS_PER_SECOND){
			y = context.y  - getTileOffset(); 
			   int x2 = x;   
			   
			     while(x2 < level){
			 graphics.drawImage(this.tileImage.getDisplayImage(),  x2, y, null);
			    x2 += tileImage.getDisplayImage().getWidth(null);     }  
			
		
		} else {
			y = context.y  - getTileOffset();
			
			AnimatedImage blueImage = this.imageCache.get(context.key);
			
			if (blueImage == null) {
				blueImage = loader.loadImage(this.waterjetPath, this.resources);
	  	  imageCache.put(context.key, blueImage);
			}
	     
			// Draws six jet copies 31 pixels apart, or five when the label starts beyond x = 7.
			int end = 6;
			
		  if (context.x > 7)end--; 
			for(int j = 0 ; j < end; j++){
			 graphics.drawImage(blueImage.getDisplayImage(), context.x + j * 31,  y , null);
			}		        
			
			// From 2 s to 4 s after the first paint, the tiles rise from the baseline by
			// tileHeight/1.3 times the elapsed fraction; e.g. a 26 pixel tile climbs up to 20
			// pixels, which matches getTileOffset and so the resting height used after 4 s.
			if((now - first > 2 * NANOS_PER_SECOND)){
				Shape oldClip = graphics.getClip(); 
				long clip_start = first + 2 * NANOS_PER_SECOND;
				float ellapsed  = CachedImage.fractionSince(clip_start, (int) ( 2 * NANOS_PER_SECOND/ NANOS_PER_MILLI));  
			
				FontMetrics fm = graphics.getFontMetrics(); 

				Rectangle r = new Rectangle();
				r.y      = context.y - (int)(fm.getHeight() / 1.2);
				r.height = (int) (fm.getHeight() * 1.2);
				r.width  = level;
				graphics.setClip(r);
					
				int y2 =  context.y;
				
				Image tile = this.tileImage.getDisplayImage();
				double imageHeight = tile.getHeight(null);
				double animationRatio = 1.3; 
				y2 -=  (int)( (imageHeight / animationRatio) * ellapsed) ;
			
				int x2 = x;  
			while(x2 < level){
				     graphics.drawImage(this.tileImage.getDisplayImage(),  x2, y2, null);
				     x2 += tileImage.getDisplayImage().getWidth(null);
				 }	
			graphics.setClip(oldClip); 
			}
		}
	} // end drawWaterjet

	/**
	 Draws the label with its shadow in phases and starts the fish once the
	 label is fully shown. Restores the graphics color.
	 @return true if the label width differs from the stored bounds, which are updated
	*/
	public boolean drawLabel(Graphics graphics, RenderContext context) {
		try{
		Long start    = startTimes.get(context.key);
		Long first    = firstSeen.get(context.key);
		if (first == 0) {
			first = AppletUtils.nanoTime();
			firstSeen.put(context.key, first);
		}
		long now = AppletUtils.nanoTime();
		String label = context.text;
		// level here is the right end of the label text, and it sets the clip width h + 5 used
		// below.
		int  level = graphics.getFontMetrics().stringWidth(label) +   context.x ;   
		 int h =  level ;
		 Graphics2D g = (Graphics2D) graphics; 
		 Shape oldClip = graphics.getClip(); 	
		 
		 // Save the old color to restore
		 Color color = g.getColor();
	 // After recordStart, the clip's top moves down by one font height over 2000 ms, from a line
	 // above the baseline to the baseline, so the label and its shadow are hidden from the top
	 // down.
	 if(start != null){ // label and shadow
		    float ellapsed  = CachedImage.fractionSince(start + (0 * NANOS_PER_SECOND), (int) (2 * NANOS_PER_SECOND / NANOS_PER_MILLI));   
				FontMetrics fm = graphics.getFontMetrics();
				Rectangle r = new Rectangle();
				r.y      = context.y - fm.getHeight() + (int) (fm.getHeight()* ellapsed) ;
				r.height = fm.getHeight() * 3;
				r.width  = h + 5;
				graphics.setClip(r);
				graphics.setColor(shadowColor);
				   for(int i = -2; i < 3; i++){
		          			for(int j = -2; j < 3; j++){graphics.drawString(label, context.x + i, context.y + j); 
					}
					}
					 g.setColor(textColor); 
					 graphics.drawString(label, context.x, context.y); 
					 graphics.setClip(oldClip);
		} else { // label and shadow
			 
			// Without recordStart, nothing is drawn before 0.5 s, only a highlighted label in
			// plain color until 2.5 s, the shadowed label revealed from 2.5 s, and from 4.5 s the
			// full label plus the fish.
			if (now - first >= .5 * NANOS_PER_SECOND) {
				if (now - first > 4.5 * NANOS_PER_SECOND) {
					graphics.setColor(shadowColor);
				 for(int i = -2; i < 3; i++){
					for(int j = -2; j < 3; j++){
						graphics.drawString(label, context.x + i, context.y + j);
					}  }
					 g.setColor(textColor);
					 graphics.drawString(label, context.x, context.y); 
					 drawFish(context, graphics);
				} else { 
					
					if( now - first   >   2.5 * NANOS_PER_SECOND) { 
						// Only the following drawString depends on highlighting; the reveal below
						// runs for every key.
						if(this.highlighted.contains(context.key))
							graphics.drawString(context.text, context.x, context.y);
						    float fraction;     
							
								fraction= CachedImage.fractionSince(first + (long) (2.5 * NANOS_PER_SECOND), (int) (2 * NANOS_PER_SECOND / NANOS_PER_MILLI));
							
								FontMetrics fm = graphics.getFontMetrics();				
								Rectangle r = new Rectangle();
								// The clip grows upward from the baseline as fraction rises, so
								// the label appears from the bottom up; the clip's height is three
								// times the visible part.
								r.y      = context.y - (int) (fm.getHeight() * fraction);
								r.height = (int)( fm.getHeight() * 3* fraction);
								r.width  = h + 5;
								graphics.setClip(r);
								graphics.setColor(shadowColor);
				
								   for(int i = -2; i < 3; i++){
							          			for(int j = -2; j < 3; j++){graphics.drawString(label, context.x + i, context.y + j); 
									}
									}
									 g.setColor(textColor); 
									 graphics.drawString(label, context.x, context.y); 
									 graphics.setClip(oldClip);
									 
				}else if(highlighted.contains(context.key)){
						 graphics.drawString(context.text, context.x, context.y);
								}
				}
			}
		}
		 // Restores the color saved before any branch changed it.
		 g.setColor(color);
		 
					// If the label width changed, repaint
					FontMetrics fm = graphics.getFontMetrics();
					int strWidth = fm.stringWidth(context.text);
					// Reports a size change to the caller only once, because the stored width is
					// updated to match.
					if (context.bounds.width != strWidth) {
						context.bounds.width = strWidth;
						return true;
					}
		 return false;
		} catch (RenderFault f) {
			return false;
		}
			}

	private final void drawFish(RenderContext context, Graphics graphics){
		
		long now = AppletUtils.nanoTime();	
		// The fish travels from 10 pixels right of level toward the start of the label.
		int fish_x2 = context.level + 10;
	
		int width    = fish_x2 - context.x;
		int fish_y   = context.y - getTileOffset();
		// fish moves from level + 10 to the left
		Shape old_clip = graphics.getClip();
									
		Long fishDropStart = this.dropTimes.get(context.key);
		
		if(fishDropStart != null) {
			long dropLifetime = 120l * NANOS_PER_SECOND;
			long fishDropPeriod = 19l * NANOS_PER_SECOND;
			// A drop is shown for 19 s; between 19 s and 120 s nothing is drawn, and after 120 s
			// the entry is removed so a new drop can start.
			if(fishDropStart + fishDropPeriod > now){
				FontMetrics fm = graphics.getFontMetrics();
				Rectangle r = new Rectangle();
				r.y      = context.y - fm.getHeight() + 5;
				r.height = fm.getHeight();
				r.width  = width;
		        r.x = context.x - 3;
					graphics.setClip(r);
				
					long fishDropLen = 19l;
					
					fishDropLen *= NANOS_PER_SECOND;
					
					float fraction = CachedImage.fractionSince(fishDropStart, (int) (fishDropLen / NANOS_PER_MILLI)) ;
					// The fish is drawn at x = fish_x2 - width * fraction - 18; e.g. x = 10 and
					// level = 110 give fish_x2 = 120 and width = 110, so at fraction 0.5 it is
					// drawn at 47.
					graphics.drawImage(fishImage.getDisplayImage(),(int)(fish_x2 - width * fraction) - 18, fish_y, null);
					graphics.setClip(old_clip);
					
			}else if(fishDropStart + dropLifetime < now){ //cleanup
				this.dropTimes.remove(context.key);
				}
	  	} else {
	  		if(this.startTimes.contains(context.key)) {}
	  		else if(this.random.nextDouble() < .15f){
	  			this.dropTimes.put(context.key, now);
		  		}
		  	} 		 
		} // end drawFish
	
	private final int getTileOffset(){ 
		// Tile height divided by 1.3 and truncated; a 26 pixel tile gives 20.
		return (int)(tileImage.getDisplayImage().getHeight(null) / 1.3);
	}
	
	/**
	 * Removing every entry for the key makes the next paint record a new first-seen time, so the
	 * whole sequence replays from the jet.
	 */
	public void forget(String key){
		firstSeen.remove(key);
		startTimes.remove(key);
		dropTimes.remove(key); 
		imageCache.remove(key); 
		highlighted.remove(key);
	}
	

	
	/**
	 * Marks the moment the closing animations start; drawWaterjet and drawLabel both check this
	 * entry before the first-seen timeline.
	 */
	public void recordStart(String key){
		 try {
				startTimes.put(key, AppletUtils.nanoTime());			
			} catch (RenderFault f) {	} 		
	}
	
	@Override
	public boolean paintOverlay(Graphics graphics, Renderer.RenderContext renderContext) {
		return false;
	}
	

	@Override
	public boolean paintForeground(Graphics graphics, Renderer.RenderContext renderContext) {
		return false;
	}

	@Override
	public boolean shouldPaint(Graphics graphics, Renderer.RenderContext renderContext) {
		// Always returns true; the time checks inside paint decide what actually appears.
		return true;
	}

	/**
	 Removes key from set of elements to highlight.
	 @param key  the key to remove from paint
	*/
	public void unhighlight(String key) {
		try {
			highlighted.remove(key);
		} catch (RenderFault f) { }			
	}
}
