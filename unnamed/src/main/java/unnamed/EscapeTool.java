package unnamed;

import java.net.MalformedURLException;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class EscapeTool {
	public static void showFrame(String[] args) throws MalformedURLException {
		JFrame frame = new JFrame("Test");
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setSize(1024, 768);
		frame.setVisible(true);
	}

	private static String unescape(String encoded) {
		StringBuffer sb = new StringBuffer();
		int len = encoded.length();
		char c;
		for (int i = 0; i < len; i++) {
			c = encoded.charAt(i);
			if (c == '\u0001') {
				c = encoded.charAt(++i);
				if (c == '0') {
					c = 0;
					sb.append(c);
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static String escape(String text) {
		try {
			return text.replaceAll("\u0001", "\u0001\u0001").replaceAll("\0", "\u00010");
		} catch (RenderException19 re) {
			return null;
		}
	}

	private static void printEscaped(String text) {
		char c;
		for (int i = 0; i < text.length(); i++) {
			c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				System.out.print(c);
			} else {
				switch (c) {
				case '\\':
					System.out.print("\\\\");
					break;
				case '"':
					System.out.print("\\\"");
					break;
				case '\n':
					System.out.print("\\n");
					break;
				case '\r':
					System.out.print("\\r");
					break;
				case '\t':
					System.out.print("\\t");
					break;
				default:
					System.out.print("\\u" + padHex(Integer.toHexString(c)));
					break;
				}
			}
		}
		System.out.println();
	}

	private static String padHex(String hex) {
		String retVal = hex;
		int len = retVal.length();
		if (len < 1) {
			retVal = "0000";
		} else if (len == 1) {
			retVal = "000" + retVal;
		} else if (len == 2) {
			retVal = "00" + retVal;
		} else if (len == 3) {
			retVal = "0" + retVal;
		}
		return retVal;
	}
}
