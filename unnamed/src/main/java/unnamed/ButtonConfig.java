/*
 * Holds one button's display and behaviour settings, read once from a property table of string
 * values. The constructor fills defaults for absent keys, swaps the "radio" image keyword for
 * fixed radio-button images, and lets the hover images and the on/off click actions fall back to
 * shared values. After that, the checked flag decides which click action getClickAction returns.
 */
package unnamed;

import java.util.Hashtable;

public class ButtonConfig
{
	private static final String	RADIO					= "radio";
	private int					id;
	private short				type;
	private int					group;
	private String				image;
	private String				hoverImage;

	private String				selectedImage;
	private String				selectedHoverImage;
	private int					toggleOpacity;
	private String				toggleOpacityId;
	// State
	private boolean				checked;
	private boolean				enabled					= true;

	private int					mx;
	private int					my;

	private String				clickOn;
	private String				clickOff;

	/**
	 * Order matters: the radio swap must run before the hover images are read, and the shared
	 * click default must be read before the two actions.
	 */
	public ButtonConfig(int id, short type, TextLabel2.SmileyButton object, Hashtable props)
	{
		this.id = id;
		this.type = type;

		this.image = getString(props, "image", null);

		this.selectedImage = getString(props, "simage", null);

		this.toggleOpacity = getInt(props, "toggleopacity", -1);
		this.toggleOpacityId = getString(props, "toggleopacityid", "");

		// Example: image=radio with no simage gives image radiobutton.png and selected image
		// radiobutton_checked.png, while simage=radio alone swaps only the selected image. The
		// selected image is tested first because the next line overwrites the image keyword.
		if (ButtonConfig.RADIO.equals(this.selectedImage) || this.selectedImage == null && ButtonConfig.RADIO.equals(this.image))
			this.selectedImage = "radiobutton_checked.png";
		if (ButtonConfig.RADIO.equals(this.image))
			this.image = "radiobutton.png";

		// An absent himage or shimage falls back to the already swapped file name, not to the
		// keyword.
		this.hoverImage = getString(props, "himage", this.image);
		this.selectedHoverImage = getString(props, "shimage", this.selectedImage);

		// Only the value 1 enables the button. An absent or unparsable key counts as 1, while 0 or
		// 2 disables it.
		this.enabled = getInt(props, "enabled", 1) == 1;
		this.group = getInt(props, "group", 0);

		this.mx = getInt(props, "mx", 0);
		this.my = getInt(props, "my", 0);

		// click is the shared default for both actions, and clickon or clickoff overrides it for
		// one state.
		String defaalt = getString(props, "click", null);

		this.clickOn = getString(props, "clickon", defaalt);
		this.clickOff = getString(props, "clickoff", defaalt);
	}

	/**
	 * Any failure yields the default, including a missing key (toString on null) or non-numeric
	 * text.
	 */
	private final int getInt(Hashtable c, String key, int defaultValue)
	{
		try
		{
			return Integer.parseInt(c.get(key).toString());
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	/**
	 * Returns the default only when the key is absent.
	 */
	private final String getString(Hashtable c, String key, String defaultValue)
	{
		String r = (String) c.get(key);
		return (r != null ? r : defaultValue);
	}

	public int getGroup()
	{
		return this.group;
	}

	public void setGroup(int group)
	{
		this.group = group;
	}

	public int getId()
	{
		return this.id;
	}

	public short getType()
	{
		return this.type;
	}

	public void setType(short type)
	{
		this.type = type;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getImage()
	{
		return this.image;
	}

	public void setImage(String image)
	{
		this.image = image;
	}

	public String getHoverImage()
	{
		return this.hoverImage;
	}

	public void setHoverImage(String hoverImage)
	{
		this.hoverImage = hoverImage;
	}

	public String getSelectedImage()
	{
		return this.selectedImage;
	}

	public void setSelectedImage(String selectedImage)
	{
		this.selectedImage = selectedImage;
	}

	public String getSelectedHoverImage()
	{
		return this.selectedHoverImage;
	}

	public void setSelectedHoverImage(String selectedHoverImage)
	{
		this.selectedHoverImage = selectedHoverImage;
	}

	public String getToggleOpacityId()
	{
		return this.toggleOpacityId;
	}

	public int getToggleOpacity()
	{
		return this.toggleOpacity;
	}

	public boolean isChecked()
	{
		return this.checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public int getMx()
	{
		return this.mx;
	}

	public int getMy()
	{
		return this.my;
	}

	/**
	 * Picks clickOn while checked and clickOff otherwise; either may be null when no click keys
	 * were given.
	 */
	public String getClickAction()
	{
		return this.checked ? this.clickOn : this.clickOff;
	}
}
