package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class LengthLimitFilter extends DocumentFilter {

	private boolean debug = false;
	private int maxLength;
	private String allowedChars;

	public LengthLimitFilter(int maxLength, String allowedChars) {
		this.maxLength = maxLength;
		this.allowedChars = allowedChars;
	}

	@Override
	public void insertString(DocumentFilter.FilterBypass fb, int offs, String str, AttributeSet a) throws BadLocationException {

		if (debug) {
			System.out.println("in DocumentSizeFilter's insertString method");
		}

		if (allowedChars != null) {
			// allowedChars is inserted into a regex character class, so characters such as ] ^ \
			// or - keep their regex meaning.
			str = str.replaceAll("[^" + allowedChars + "]", "");
		}

		int currentCount = fb.getDocument().getLength();
		int insertionLength = str.length();

		// If the insertion fits, pass on to the superclass's method. Otherwise
		// insert only the part that still fits and beep.
		if ((currentCount + insertionLength) <= maxLength) {
			super.insertString(fb, offs, str, a);
		} else {
			// The length is read again, but it is unchanged here; with max 10, length 8 and an
			// insert of 5, only 2 characters are inserted.
			str = str.substring(0, Math.max(0, Math.min(maxLength - fb.getDocument().getLength(), str.length())));
			super.insertString(fb, offs, str, a);
			// The beep also sounds when the fitting part is empty.
			AppletUtils.getToolkit().beep();
		}
	}

	@Override
	public void replace(DocumentFilter.FilterBypass fb, int offs, int length, String str, AttributeSet a) throws BadLocationException {

		if (debug) {
			System.out.println("in DocumentSizeFilter's replace method");
		}

		if (str == null) {
			str = "";
		}

		if (allowedChars != null) {
			str = str.replaceAll("[^" + allowedChars + "]", "");
		}

		int currentCount = fb.getDocument().getLength();
		int replacementLength = str.length();
		int oldLength = length;

		// If the replacement fits, pass on to the superclass's method. Otherwise
		// replace with only the part that still fits and beep.
		if ((currentCount + replacementLength - oldLength) <= maxLength) {
			super.replace(fb, offs, length, str, a);
		} else {
			// The replaced length is freed first; with max 10, length 10, replacing 3 characters
			// with 5 keeps 3.
			str = str.substring(0, Math.max(0, Math.min(maxLength - fb.getDocument().getLength() + length, str.length())));
			super.replace(fb, offs, length, str, a);
			AppletUtils.getToolkit().beep();
		}
	}
}
