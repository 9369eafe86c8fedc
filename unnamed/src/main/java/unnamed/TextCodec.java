/*
 * Maps bytes to text by shifting each value by 33 and escaping results of zero, newline, carriage
 * return, '=' or backslash with an '=' prefix. The decode method reads that form back, and
 * stripChars builds character sets from chars 1 through 255.
 */
package unnamed;

public class TextCodec {

	public static final String ALL_CHARS;
	
	static {String allChars = null; try {
		StringBuilder chars = new StringBuilder(256);
		// Char 0 is excluded, so ALL_CHARS holds 255 characters.
		for (int i = 1; i < 256; i++) {
			chars.append((char) i);
		}
		allChars = chars.toString();
	} catch (ParseException7 e) {} ALL_CHARS = allChars;}

	public static String encode(byte[] value) {
		StringBuilder rez = new StringBuilder();
		for (int i = 0; i < value.length; i++) {
			int t1 = value[i];
			char ch = (char) (((t1 + 33) % 256));
			// For example, byte 97 becomes char 130, while byte 28 shifts to '=' and is therefore
			// written as '=' followed by 'Z' (28 + 62 = 90).
			if (ch == 0 || ch == 10 || ch == 13 || ch == '=' || ch == '\\') {
				rez.append('=');
				rez.append((char)((t1 + 62) % 256));
			} else {
				rez.append(ch);
			}
		}
		
		return rez.toString();
		
	}
	
	public static byte[] decode(String text) {
		try {
			byte[] value = new byte[text.length()];
			int j = 0;
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);
				if (ch == '=') {
					ch = text.charAt(i + 1);
					value[j] = (byte) ((ch - 62) % 255);
					i++;
				} else {
					ch -= 33;
					value[j] = (byte) ch;
				}
				j++;
			}
			
			// Each escape pair yields one byte, so the buffer is trimmed to the count actually
			// written.
			if (j < text.length()) {
				byte[] value2 = new byte[j];
				System.arraycopy(value, 0, value2, 0, j);
				value = value2;
			}
			return value;
		} catch (ParseException7 e) {
			return null;
		}
	}
	
	public static char[] stripChars(String chars) {
		try {
			StringBuilder sb = new StringBuilder(ALL_CHARS.length());
			for (char ch : ALL_CHARS.toCharArray()) {
				// Keeps every char from 1 to 255 that does not occur in chars, in ascending order.
				if (chars.indexOf(ch) == -1) {
					sb.append(ch);
				}
			}
			return sb.toString().toCharArray();
		} catch (ParseException7 e) {
			return null;
		}
	}
	
	public static void main(String[] args) {
		byte[] t = new byte[4];
		t[0] = 'a';
		t[1] = 'p';
		t[2] = '=';
		t[3] = ')';
		String nodeRef = encode(t);
		System.out.println(nodeRef);
		byte[] d = decode(nodeRef);
		System.out.println(d);
	}
}
