package unnamed;

/**
 * Holds a set of optional values with chainable setters.
 */
public class ConfigBuilder
{

	private String name;
	private int[] dimensions;
    private String hint;
    private String label;
    private String tooltip;
    private boolean visible;
    private String color;
    private String group;
    /**
     * @return the name
     */
    public String getName()
    {
        return this.name;
    }
    /**
     * @param name the name to set
     * @return Self-reference
     */
    public ConfigBuilder withName(String name)
    {
        this.name = name;
        return this;
    }
    /**
     * @return the dimensions
     */
    public int[] getDimensions()
    {
        // Returns the stored array itself, so changes by the caller show up in this builder.
        return this.dimensions;
    }
    /**
     * @param dimensions the dimensions to set
     * @return Self-reference
     */
    public ConfigBuilder withDimensions(int...dimensions)
    {
        // Keeps the varargs array as given; calling with no arguments stores an empty array, not
        // null.
        this.dimensions = dimensions;
        return this;
    }
    /**
     * @return the hint
     */
    public String getHint()
    {
        return this.hint;
    }
    /**
     * @param hint the hint to set
     * @return Self-reference
     */
    public ConfigBuilder withHint(String hint)
    {
        this.hint = hint;
        return this;
    }
    /**
     * @return the label
     */
    public String getLabel()
    {
        return this.label;
    }
    /**
     * @param label the label to set
     * @return Self-reference
     */
    public ConfigBuilder withLabel(String label)
    {
        this.label = label;
        return this;
    }
    /**
     * @return the tooltip
     */
    public String getTooltip()
    {
        return this.tooltip;
    }
    /**
     * @param tooltip the tooltip to set
     * @return Self-reference
     */
    public ConfigBuilder withTooltip(String tooltip)
    {
        this.tooltip = tooltip;
        return this;
    }
    /**
     * @return the visible
     */
    public boolean isVisible()
    {
        // False until withVisible(true) is called.
        return this.visible;
    }
    /**
     * @param visible the visible to set
     * @return Self-reference
     */
    public ConfigBuilder withVisible(boolean visible)
    {
        this.visible = visible;
        return this;
    }
    /**
     * @return the color
     */
    public String getColor()
    {
        return this.color;
    }
    /**
     * @param color the color to set
     * @return Self-reference
     */
    public ConfigBuilder withColor(String color)
    {
        this.color = color;
        return this;
    }
    /**
     * @return the group
     */
    public String getGroup()
    {
        return this.group;
    }
    /**
     * @param group the group to set
     * @return Self-reference
     */
    public ConfigBuilder withGroup(String group)
    {
        this.group = group;
        return this;
    }
}
