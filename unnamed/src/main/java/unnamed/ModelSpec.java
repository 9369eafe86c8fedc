/*
 * Describes one model entry: a key, label, text, several boolean flags and an array of tag/value
 * slots. Every field except visible is final. The slots array is kept as passed in.
 */
package unnamed;

public class ModelSpec
{
	public final int key;
	public final String label;
	public final String text;
	public boolean visible;
	public final boolean hidden;
	public final Slot[] slots;
	public final boolean selectable;
	public final boolean editable;
	public final boolean readOnly;
	public final boolean required;

	public ModelSpec(int key, String label, String text, boolean visible,
		boolean hidden, Slot[] slots, boolean selectable, boolean editable,
		boolean readOnly, boolean required)
	{
		this.key = key;
		this.label = label;
		this.text = text;
		this.visible = visible;
		this.hidden = hidden;
		this.slots = slots;
		this.selectable = selectable;
		this.editable = editable;
		this.readOnly = readOnly;
		this.required = required;
	}

	/**
	 * Pairs a byte tag with an int value; flags starts at zero and is the only mutable field.
	 */
	public static class Slot
	{
		public final byte tag;
		public final int value;
		public byte flags = 0x00;

		public Slot(byte tag, int value)
		{
			this.tag = tag;
			this.value = value;
		}
	}
}
