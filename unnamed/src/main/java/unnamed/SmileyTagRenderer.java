package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Paints a smiley image in front of an element, using one cached panel per smiley key.
 */
public class SmileyTagRenderer implements Renderer {
	
	private ImageLoader context;
	private final static int ICON_SIZE = 40;
	
	private Map<String, String> variables;
	
	public HashMap<String, TextPanel> cache;
	
	/**
	 * Markup that centres the smiley in a table next to a transparent 1x1 GIF image.
	 */
	private static final String SMILEY_TEMPLATE = "°>{table|w1,middle|0}<°°>center<>$SMILEY<°°>{tc}<>transparent1x1...h_" + ICON_SIZE + 
			".gif<°°>{endtable}<°";
	private final Component component;
	
	/**
	 * @param context image loader handed to the cached panels
	 * @param component component the panels are attached to and painted on
	 */
	public SmileyTagRenderer(ImageLoader context, Component component) {
		this.context = context;
		this.component = component;
		
		cache = new HashMap<String, TextPanel>();
	}

	/** {@inheritDoc} <br>
	 * Paints the smiley for the context's key left of its position, vertically centred. The panel
	 * is created from the template on first use and cached by key.
	 */
	@Override
	public boolean paint(Graphics g, RenderContext ctx) {
		String source = SMILEY_TEMPLATE;
		
		// The template holds no "$ID" token, so this replace leaves the text unchanged; the panel
		// is keyed by ctx.key in the cache instead.
		source = source.replace("$ID", ctx.key.hashCode() + "");
		// An unmapped key inserts the text "null", because String.valueOf turns a missing entry
		// into that string.
		source = source.replace("$SMILEY", lookupVariable(ctx.key));

		Color previous = g.getColor();
		
		// The template text is only read when the panel is first built, so later changes to the
		// variables do not reach a cached key until removeFromCache drops it.
		TextPanel panel = cache.get(ctx.key);

		if(panel == null) {
			Hashtable<String, Object> attrs = new Hashtable<String, Object>();
			attrs.put("text", source);
			attrs.put("width", ICON_SIZE);
			attrs.put("height", ICON_SIZE);
			panel =  new TextPanel(context, component, attrs);
			panel.getTextArea().content.attachTo(component);
			cache.put(ctx.key, panel);
		}
		
		// Centres the icon on the element's middle row, shifted up one pixel; with y 100, height
		// 20 and size 40 this gives 89.
		int y = ctx.y + ctx.bounds.height / 2 - ICON_SIZE / 2 - 1;
		
		// Paints in the gap opened by offsetBounds: 40 pixels of icon plus 3 of spacing to the
		// left of x.
		panel.paintWithEffects(g, ctx.x - ICON_SIZE - 3, y, ICON_SIZE, ICON_SIZE, component, null);
		
		// Restores the colour the panel may have changed, so later painting on the same Graphics
		// keeps its colour.
		g.setColor(previous);
		return true;
	}
	
	/**
	 * Sets the map from smiley keys to the markup inserted for them.
	 */
	@Override
	public void configure(Map<String, String> variables) {
try {
		this.variables = variables;
} catch(ValidationException2 e) {}
	}
	
	private final String lookupVariable(String key) {
try {
		return String.valueOf(variables.get(key));
} catch(ValidationException2 e) {
	return null;
}
	}

	@Override
	public boolean shouldPaint(Graphics g, RenderContext ctx) {
		return false;
	}
	
	@Override
	public boolean isInteractive() {
		return false;
	}
	
	@Override
	public boolean paintForeground(Graphics g, RenderContext ctx) {
		return false;
	}
	
	@Override
	public boolean paintOverlay(Graphics g, RenderContext ctx) {
		return true;
	}
	
	@Override
	public boolean isDirty() {
		return true;
	}
	
	@Override
	public boolean isBlocking() {
		return false;
	}
	
	/**
	 * Shifts the position and bounds right to make room for the smiley.
	 */
	@Override
	public boolean paintShadow(Graphics g, RenderContext ctx) {
		// Must stay equal to the gap used in paintSmiley, or the icon and the text overlap or
		// drift apart.
		ctx.x += ICON_SIZE + 3;
		ctx.bounds.x = ctx.bounds.x + ICON_SIZE + 3;
		
		return false;
	}
	
	/**
	 * Drops the panel for a key so the next paint builds it again from the current variables.
	 */
	public void removeFromCache(String key) {
		try {
			cache.remove(key);
		} catch(ValidationException2 e) {}
	}
}
