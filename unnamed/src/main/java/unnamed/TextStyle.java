/*
 * Immutable bundle of color, font size and text. It is built directly, or read from a config
 * node's DEFAULT_COLOR child, its DEFAULT_FONTSIZE child and its TEXT value.
 */
package unnamed;

import java.awt.Color;

// immutable
public class TextStyle
{
	public final Color color;
	public final byte fontSize;
	public final String text;

	public TextStyle(Color color, byte fontSize, String text)
	{
		this.color = color;
		this.fontSize = fontSize;
		this.text = text;
	}
	
	public static TextStyle fromConfig(ConfigNode config)
	{
		ConfigNode n = config.getChild("DEFAULT_COLOR");
		Color color = n.getColor();
		n = config.getChild("DEFAULT_FONTSIZE");
		// The size comes from the FONTSIZE key inside the DEFAULT_FONTSIZE child, not from the
		// parent node.
		byte fontSize = n.getByte("FONTSIZE");
		String text = config.getString("TEXT");
		return new TextStyle(color, fontSize, text);
	}
}
