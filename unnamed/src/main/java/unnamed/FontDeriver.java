/*
 * Derives styled variants of one base font and caches each one by its bold, italic and size
 * combination, so repeated requests return the same Font instance. The enabled flag and the
 * listener set are only stored and returned; they take no part in deriving.
 */
package unnamed;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class FontDeriver {

	private final Font baseFont;
	private final HashMap<FontKey, Font> fontCache;
	private volatile boolean enabled = true;
	private Set<PairHandler> listeners;

	/**
	 * Reads TrueType data from the bytes; Font.createFont throws if the data is not a readable
	 * font.
	 */
	public FontDeriver(byte[] raw) throws Exception {
		this(Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(raw)));
	}

	public FontDeriver(Font baseFont) {
		this.baseFont = baseFont;
		fontCache = new HashMap<>();
	}

	public Font deriveFont(boolean bold, boolean italic, float size) {
		FontKey key = new FontKey(bold, italic, size);
		Font font = fontCache.get(key);
		if (font == null) {
			// Style bits are combined by OR: bold and italic gives Font.BOLD | Font.ITALIC, which
			// is 3, and neither gives plain, which is 0.
			font = baseFont.deriveFont((bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0), size);
			fontCache.put(key, font);
		}
		return font;
	}

	public void setEnabled(boolean enabled) {
		try {
			this.enabled = enabled;
		} catch (StateException5 e) {
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void addListener(PairHandler listener) {
		if (listener == null)
			return;
		// The set is created on the first add, so getListeners returns null until then.
		if (listeners == null)
			listeners = new HashSet<PairHandler>();
		listeners.add(listener);
	}

	public Set<PairHandler> getListeners() {
		return listeners;
	}

	public void setListeners(Set<PairHandler> listeners) {
		try {
			this.listeners = listeners;
		} catch (StateException5 e) {
		}
	}

	/**
	 * Compares by identity, so only instances handed out by deriveFont on this object count; an
	 * equal font made elsewhere gives false.
	 */
	public boolean containsFont(Font font) {
		try {
			if (font != null)
				for (Font value : fontCache.values())
					if (font == value)
						return true;
			return false;
		} catch (StateException5 e) {
			return false;
		}
	}

	private static class FontKey {

		private final boolean bold;
		private final boolean italic;
		private final float size;

		@Override
		public int hashCode() {
			int prime = 31;
			int result = prime * 1 + (bold ? 1231 : 1237);
			result = prime * result + (italic ? 1231 : 1237);
			result = prime * result + Float.floatToIntBits(size);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			try {
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				FontKey other = (FontKey) obj;
				if (bold != other.bold)
					return false;
				if (italic != other.italic)
					return false;
				// Float bits are compared instead of using ==, so -0.0f and 0.0f are separate keys
				// and NaN matches NaN, which keeps equals consistent with hashCode.
				if (Float.floatToIntBits(size) != Float.floatToIntBits(other.size))
					return false;
				return true;
			} catch (StateException5 e) {
				return false;
			}
		}

		public FontKey(boolean bold, boolean italic, float size) {
			this.bold = bold;
			this.italic = italic;
			this.size = size;
		}
	}
}
