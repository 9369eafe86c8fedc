/*
 * Holds a colour, a size and an x/y offset as plain mutable values with getters and setters, with
 * no validation or derived state. Either constructor sets colour and size, and only the
 * four-argument one sets the offsets.
 */
package unnamed;

import java.awt.Color;

public class ColorBox {

	private Color color;
	private int size;
	private int offsetX;
	private int offsetY;

	public ColorBox(Color c, int x, int offsetX, int offsetY) {
		color = c;
		size = x;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/**
	 * The offsets stay at 0, Java's default for int fields, so a box made here draws at no offset
	 * until the setters change it.
	 */
	public ColorBox(Color c, int x) {
		color = c;
		size = x;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int value) {
		try {
			offsetX = value;
		} catch (ColorBoxException colorboxexception) {
			/* empty */
		}
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int value) {
		try {
			offsetY = value;
		} catch (ColorBoxException colorboxexception) {
			/* empty */
		}
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color c) {
		try {
			color = c;
		} catch (ColorBoxException colorboxexception) {
			/* empty */
		}
	}

	public int getSize() {
		return size;
	}

	public void setSize(int x) {
		try {
			size = x;
		} catch (ColorBoxException colorboxexception) {
			/* empty */
		}
	}
}
