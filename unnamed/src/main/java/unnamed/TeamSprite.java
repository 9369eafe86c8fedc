/*
 * Draws a panel that lists a team's players over a glass-style background. The background is built
 * from loaded images (top border, tiled pattern, optional header, row separators, bottom border),
 * given a horizontal alpha fade, and cached only once every draw call reports completion.
 * paintSelf draws that background, then each player in list order; the list index picks the row.
 * Each row gets a shadowed name in its team colour, a level icon with a number or "Bot", an
 * optional done overlay, and an optional icon for the highlighted name. Player colours are static
 * and shared by every instance.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.RGBImageFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TeamSprite extends Sprite {
	
	private final static int TEXT_OFFSET = 3;
	private static final int COMPACT_TEXT_OFFSET = -5;
	public static final int WIDTH = 477;
	public static final int BORDER_SIZE = 12;
	public static final int HEADER_HEIGHT = 43;
	public static final int ROW_HEIGHT = 26;
	/**
	 * Compact rows are 45 px tall, against 26 px for normal rows.
	 */
	public static final int COMPACT_ROW_HEIGHT = ROW_HEIGHT+19;
	public static final float DIM_ALPHA = 0.4f;
	
	private ClientContext server;
	private AnimatedImage patternImage;
	private AnimatedImage headlineImage;
	private AnimatedImage topImage;
	private AnimatedImage bottomImage;
	private AnimatedImage hrImage;
	private AnimatedImage doneImage;
	private AnimatedImage[] levelIcons;
	private AnimatedImage cachedImage;
	private AnimatedImage killTheKingIcon;
	
	private List<SpriteKey> players;
	private int rowCount;
	private boolean hasHeader;
	private boolean compact;
	/**
	 * Shared by all instances and indexed by SpriteKey.order; while it is null every name is drawn
	 * white.
	 */
	private static List<BytePair2> playerColors;
	private String highlightedName = null;
	
	/**
	 * Height covers the rows plus the optional header, e.g. 5 normal rows with a header give
	 * 5*26+43 = 173. Images are loaded before getBackground, because the background is composed
	 * from them.
	 */
	public TeamSprite(final int id, final String key, final int rowCount, final boolean hasHeader, final boolean compact, final int width, final ClientContext server, final boolean forceNoDimension) {
		super(id, key);
		this.rowCount = rowCount;
		this.server = server;
		this.players = Collections.synchronizedList(new ArrayList<SpriteKey>());
		this.width = width;
		this.height = rowCount*(compact?COMPACT_ROW_HEIGHT:ROW_HEIGHT) + (hasHeader?HEADER_HEIGHT:0);
		this.hasHeader = hasHeader;
		this.compact = compact;
		this.cachedImage = null;
		
		loadImages();
		getBackground();
	}
	
	/**
	 * Always uses width 477 and non-compact rows. compact still holds its default false when
	 * height is computed, so ROW_HEIGHT is used.
	 */
	public TeamSprite(final int id, final String key, final int rowCount, final boolean hasHeader, final ClientContext server, final boolean forceNoDimension) {
		super(id, key);
		this.rowCount = rowCount;
		this.server = server;
		this.players = Collections.synchronizedList(new ArrayList<SpriteKey>());
		this.width = TeamSprite.WIDTH;
		this.height = rowCount*(compact?COMPACT_ROW_HEIGHT:ROW_HEIGHT) + (hasHeader?HEADER_HEIGHT:0);
		this.hasHeader = hasHeader;
		this.compact = false;
		this.cachedImage = null;
		
		loadImages();
		getBackground();
	}
	
	/**
	 * Builds the background image and caches it once it was drawn completely.
	 * @return AnimatedImage
	 */
	private final AnimatedImage getBackground() {
		if (this.cachedImage == null) {
			// Create background image
			AnimatedImage result;
			// The extra 22 px hold the 11 px top border and the 11 px bottom border around the
			// body.
			final BufferedImage backgroundImage = new BufferedImage(width, height+22, BufferedImage.TYPE_INT_ARGB);
			final Graphics graphics = backgroundImage.getGraphics();
			// drawImage returns false while an image is not fully loaded, so any incomplete draw
			// clears ok and prevents caching; the next call then rebuilds.
			boolean ok = true;
			
			// Draw the top border
			ok &= graphics.drawImage(topImage.getDisplayImage(),0,hasHeader?0:2,width,11,null);
			
			// Draw the body
			final int patternWidth = patternImage.getWidth(null);
			final int patternHeight = patternImage.getHeight(null);
			// A size of -1 means the pattern is still loading, so tiling is skipped and the result
			// is not cached.
			if(patternWidth<=0 || patternHeight<=0){
				ok = false;
			}
			else {
				final int borderSize = 0;
				for (int y = 0; y < height; y += patternHeight+borderSize) {
					for (int x = 0; x < width; x += patternWidth+borderSize) {
						final int targetX1 = x;
						final int targetY1 = y;
						final int targetX2 = Math.min(x+patternWidth, width);
						final int targetY2 = Math.min(y+patternHeight, height);
						final int sourceX1 = 0;
						final int sourceY1 = 0;
						// Source size matches the clipped target, so edge tiles are cropped, not
						// stretched: with width 477 and a 100 px pattern, the last tile has x=400,
						// targetX2=477 and sourceX2=(476%100)+1=77. A full tile gives 100.
						final int sourceX2 = ((targetX2-1)%patternWidth)+1;
						final int sourceY2 = ((targetY2-1)%patternHeight)+1;
						
						// Shifted down 11 px so the body starts below the top border.
						ok &= graphics.drawImage(patternImage.getDisplayImage(), targetX1+0, targetY1+11,
								targetX2+0, targetY2+11,
								sourceX1, sourceY1, sourceX2, sourceY2, null);
					}
				}
			}
			
			// Draw the headline
			if (hasHeader) {
				// The header image is stretched to the full width and 43 px tall, just below the
				// top border.
				ok &= graphics.drawImage(headlineImage.getDisplayImage(),0,11,width,HEADER_HEIGHT,null);
			}
			// Draw the HRs
			for (int i = 0; i < rowCount; i++) {
				// Each 2 px separator sits at the top of row i, after the border and the optional
				// header.
				ok &= graphics.drawImage(
						hrImage.getDisplayImage(),0,11 + (hasHeader?HEADER_HEIGHT:0) + (compact?COMPACT_ROW_HEIGHT:ROW_HEIGHT)*i,width,2,null);
			}
			// Draw bottom border
			ok &= graphics.drawImage(bottomImage.getDisplayImage(),0,height+11,width,11,null);
			
			// Create background image
			result = AnimatedImage.createFromImage(backgroundImage, "TeamSprite.createImage()");
			
			// The result is returned even when ok is false, so this paint still shows a partial
			// image.
			result = applyTransparency(result);
			
			if (ok == true) {
				// Only cache it if all drawing succeeded
				cachedImage = result;
			}
			return result;
		} else {
			return cachedImage;
		}
	}
	
	/**
	 * @param image The image to make a gradient out of.
	 * @return The image with alpha information.
	 */
	private final AnimatedImage applyTransparency(final AnimatedImage image) {
		AnimatedImage result;
		// The filter reads the source image's width to place the right-hand fade.
		final GradientFilter filter = new GradientFilter(image);
		final FilteredImageSource producer = new FilteredImageSource(image.getDisplayImage().getSource(), filter);
		// The faded image is produced through the toolkit from the filtered pixel source.
		result = AnimatedImage.createFromImage(AppletUtils.getToolkit().createImage(producer), image.getSource()+".makeTransparencyGradient()");
		return result;
	}
	
	private final void loadImages() {
		// The constructors set server before calling this, so a null ClientContext fails at
		// construction.
		if(server==null){
			throw new RuntimeException("Server in TeamSprite not Set");
		}
		else {
			// Each null check means an image is requested at most once per instance.
			if (patternImage == null) {
				patternImage = server.loadImage("pics/smileywars/glass_pattern_cc.png");
			}
			if (headlineImage == null) {
				headlineImage = server.loadImage("pics/smileywars/glass_headline.png");
			}
			if (topImage == null) {
				topImage = server.loadImage("pics/smileywars/glass_top.png");
			}
			if (hrImage==null) {
				hrImage = server.loadImage("pics/smileywars/glass_hr.png");
			}
			if (doneImage == null) {
				// The done overlay gets the same edge fade as the background.
				doneImage = applyTransparency(server.loadImage("pics/smileywars/glass_done.png"));
			}
			if (bottomImage == null) {
				bottomImage = server.loadImage("pics/smileywars/glass_bottom.png");
			}
			if (levelIcons == null) {
				// One icon per LEVEL_STEPS entry; file numbers start at 1, so index 0 loads
				// level-icon_001_2px.png.
				levelIcons = new AnimatedImage[GameConstants.LEVEL_STEPS.length];
				for (int i = 0; i < GameConstants.LEVEL_STEPS.length; i++) {
					levelIcons[i] = server.loadImage("pics/smileywars/level-icon_00" + (i+1) + "_2px.png");
				}
			}
			if (killTheKingIcon == null) {
				killTheKingIcon = server.loadImage("pics/smileywars/icon_killtheking_alive.png");
			}
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void paintSelf(final GraphicsContext context) {
		// Cache context
		final Graphics2D g = context.getGraphics();
		
		// Draw the background
		g.drawImage(getBackground().getDisplayImage(), 0,0,null);
		
		// Draw the players on top of it
		int pos = 0;
		// Iterating a synchronized list requires holding its lock; pos makes the list index the
		// row number.
		synchronized (players) {
			for (final SpriteKey player : players) {
				drawPlayer(player, context, pos++);
			}
		}
	}
	
	private final void drawPlayer(final SpriteKey player, final GraphicsContext context, final int pos) {
		// Get team color 
		final Color[] TEAM_COLORS = GameConstants.TEAM_COLORS;
		// White is used when no colours are set or the entry's value is -1; otherwise the value
		// indexes TEAM_COLORS.
		Color color = playerColors!=null ? (playerColors.get(player.order).value != -1 ? TEAM_COLORS[playerColors.get(player.order).value] : Color.WHITE) : Color.WHITE;
		Color contrastColor = TextLabel2.isDark(color) ? Color.WHITE : Color.BLACK;
		Color shadow = Color.BLACK;
		
		// Cache graphics context
		Graphics2D g = context.getGraphics();
		
		// Shared variables
		Font font = null;
		float oldAlpha;
		FontMetrics metrics;
		Rectangle2D stringSize;
		String key;
		double stringWidth;
		int x;
		int y;
		
		// Calculate the font
		font = AppletUtils.getDefaultFont(true, false, 12);
		
		// Set up the graphics context
		g.setFont(font);
		// The context alpha is saved so it can be restored after the faded shadow passes.
		oldAlpha = context.getAlpha();
		
		// Measure the name of the player
		metrics = g.getFontMetrics();
		key = player.key;
		stringSize = metrics.getStringBounds(key, g);
		
		// Shadow color
		g.setColor(shadow);
		
		// Position of the name
		y = (hasHeader?HEADER_HEIGHT:0)+(compact?COMPACT_ROW_HEIGHT:ROW_HEIGHT)*pos + (compact?COMPACT_ROW_HEIGHT+COMPACT_TEXT_OFFSET:ROW_HEIGHT+TEXT_OFFSET)-2;
		// The baseline y lies near the bottom of row pos, e.g. normal rows with a header at pos 0
		// give 43+0+(26+3)-2 = 70, and compact rows give 43+(45-5)-2 = 81.
		stringWidth = stringSize.getWidth();
		x = compact ? 0 : (int)(width/2-stringWidth/2);
		// This overrides the value above, so names always start at 40 px and the level icon fits
		// to their left.
		x = 40;
		
		if (player.flag) {
			// The done overlay spans the full row and is placed 17 px (29 px compact) above the
			// baseline.
			g.drawImage(doneImage.getDisplayImage(), 0, y - (compact?29:17), width, compact?COMPACT_ROW_HEIGHT:ROW_HEIGHT, null);
		}
		
		key = player.key;
		if(!compact) {
			// Only non-compact rows are cut to 215 px with "..."; stringWidth keeps the
			// untruncated width.
			key = TextUtils.truncateText(player.key, 215, font, "...");
		}
		
		// Draws 24 copies in a 5x5 square around the text; (px|py)==0 only for the centre, which
		// is skipped.
		for (int px = -2; px <= 2; px++) {
			for (int py = -2; py <= 2; py++) {
				if ((px | py) == 0) {
					continue;
				}
				// Alpha is a³/(1.5+|px|·|py|). With a=1, straight offsets give 1/1.5≈0.67 and the
				// (2,2) corners give 1/5.5≈0.18, so far diagonals fade most.
				context.setAlpha(oldAlpha*oldAlpha*oldAlpha/(1.5f+(Math.abs(px)*Math.abs(py))));
				g.drawString(key,x+px,y+py);
			}
		}
		
		// Draw the text
		context.setAlpha(oldAlpha);
		g.setColor(color);
		g.drawString(key,x,y);
		
		// Draw mark - convert to level first
		byte mark = player.mark;
		// The level is at least 1, so index 0 is never drawn, and it must stay below
		// LEVEL_STEPS.length or the array access throws.
		int level = Math.max(1, GameScreen.xpToLevel(mark));
		ImageObserver observer = context.getDrawableObserver(levelIcons[level]);
		int imageX = x;
		int imageY = y;
		
		// Draw the level icon left of the name
		imageX -= levelIcons[level].getWidth(observer) + 3;
		// The icon's bottom sits 8 px below the text baseline.
		imageY -= levelIcons[level].getHeight(observer) - 8;
		g.drawImage(levelIcons[level].getDisplayImage(), imageX, imageY, observer);
		
		g.setFont(AppletUtils.getDefaultFont(true, false, 11));
		FontMetrics metrix = g.getFontMetrics();
		// The label is "Bot" for a mark below 1, otherwise the byte's decimal value.
		Rectangle2D textBounds = metrix.getStringBounds((mark < 1?"Bot":mark)+"", g);
		double textWidth = textBounds.getWidth();
		// The label is centred horizontally on the icon; its baseline is 4 px below the icon's
		// middle.
		int textX = (int)(imageX + (levelIcons[level].getWidth(observer)/2 - textWidth/2));
		int textY = imageY + (levelIcons[level].getHeight(observer)/2 + 4);
		
		g.setColor(Color.BLACK);
		// Same faded outline as the name, but only the 8 direct neighbours.
		for(int px = -1; px <= 1; px++) {
			for(int py = -1; py <= 1; py++) {
				if((px | py) == 0) {
					continue;
				}
				context.setAlpha(oldAlpha*oldAlpha*oldAlpha/(1.5f+(Math.abs(px)*Math.abs(py))));
				g.drawString((mark < 1?"Bot":mark)+"",textX + px, textY+py);
			}
		}
		
		g.setColor(Color.WHITE);
		g.drawString((mark < 1?"Bot":mark)+"",textX,textY);
		
		if(highlightedName != null) {
			if(highlightedName.equals(player.key)) {
				// The icon is placed right after the measured name width, 11 px above the
				// baseline.
				g.drawImage(killTheKingIcon.getDisplayImage(), (int)(x + stringWidth), y - 11, context.getDrawableObserver(killTheKingIcon));
			}
		}
	}
	
	/**
	 * This is the live synchronized list; iterating it outside this class also requires
	 * synchronizing on it.
	 */
	public List<SpriteKey> getPlayers() {
		return players;
	}
	
	/**
	 * @param player The player to add to the team.
	 */
	public void addPlayer(final SpriteKey player) {
		// Duplicates, by equals, are ignored, so each player takes one row.
		if (players.contains(player) == false) {
			players.add(player);
		}
	}
	
	/**
	 * @param player The player to remove from the team.
	 */
	public void removePlayer(final SpriteKey player) {
		try {
			// Removing a player not in the list leaves it unchanged; the remaining rows move up.
			players.remove(player);
		} catch (final ProtocolException11 ex) {
			return;
		}
	}
	
	/**
	 * @param player The player to search for.
	 * @return Returns the index of the player in this team.
	 */
	public int indexOfPlayer(final SpriteKey player) {
		try {
			// Returns -1 when the player is absent; otherwise the index equals the row paintSelf
			// draws it in.
			return players.indexOf(player);
		} catch (final ProtocolException11 ex) {
			return 0;
		}
	}
	
	/**
	 * Passes the component images, the level icons and the cached background into imageSet.
	 */
	@Override
	public void collectImages(final Set imageSet) {
		collectOne(imageSet, patternImage);
		collectOne(imageSet, headlineImage);
		collectOne(imageSet, topImage);
		collectOne(imageSet, bottomImage);
		collectOne(imageSet, hrImage);
		collectOne(imageSet, doneImage);
		collectAll(imageSet, levelIcons);
		collectOne(imageSet, cachedImage);
	}
	
	/**
	 * Fades the alpha channel out towards the left and right edges of the image.
	 */
	private static class GradientFilter extends RGBImageFilter {
		
		private final AnimatedImage sprite;
		
		/**
		 * @param image The image that provides the width of the gradient.
		 */
		public GradientFilter(final AnimatedImage image) {
			this.sprite = image;
		}

		/** {@inheritDoc} */
		@Override
		public final int filterRGB(final int x, final int y, final int argb) {
			try {
				final int blue = argb & 0xff;
				final int green = (argb >> 8) & 0xff;
				final int red = (argb >> 16) & 0xff;
				int alphaComponent = (argb >> 24) & 0xff;
				// Maps a full edge width to 100
				final float edgeScale = 1.8181819f;
				final int edgeWidth = 55;
				
				// Fade out towards the right edge
				if (x >= sprite.getWidth(null)-edgeWidth) {
					// Distance to the right edge: with width 477 and x=470, 55-(470-422)=7,
					// keeping about 12.7% of the alpha.
					final int requiredOffset = edgeWidth - (x - (sprite.getWidth(null)-edgeWidth));
					alphaComponent = (int)((alphaComponent/100.0f) * (requiredOffset*edgeScale));
				}
				// Fade in from the left edge
				if (x <= edgeWidth) {
					// At x=0 alpha becomes 0, and at x=55 it stays unchanged; on images narrower
					// than 110 px both fades multiply.
					alphaComponent = (int)((alphaComponent/100.0f) * (x*edgeScale));
				}
				
				// Only alpha changes; the colour channels are repacked as they were.
				return (alphaComponent << 24) | (red << 16) | (green << 8) | blue;
			} catch (final ProtocolException11 ex) {
				return 0;
			}
		}
	}
	
	/**
	 * Static, so it changes the colours of every TeamSprite on its next paint.
	 */
	public static void setPlayerColors(List<BytePair2> colors) {
		playerColors = colors;
	}
	
	/**
	 * null turns the icon off; otherwise it goes beside the player whose key equals s.
	 */
	public void setHighlightedName(String s) {
		this.highlightedName = s;
	}

}
