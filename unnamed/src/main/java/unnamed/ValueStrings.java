/*
 * Reads the current value of a Sprite as a string, based on the sprite's runtime type.
 */
package unnamed;

public class ValueStrings {
    /**
     * The checks run in order and the first match wins. An AutoCompleteField is left out of the
     * text-input branch, so it reaches the later checks. It returns null for any unmatched type,
     * and for a TextButton whose attachment is null.
     */
    public static String toDisplayString(Sprite sprite)
    {
        if ((sprite instanceof ScaledComponentPane) && !(sprite instanceof AutoCompleteField) && (((ScaledComponentPane)sprite).getComponent() instanceof TextInput))
        {
            TextInput field = (TextInput)((ScaledComponentPane)sprite).getComponent();
            return field.getText();
        }
        if (sprite instanceof ActionComponent)
        {
            ActionComponent spriteComponent = (ActionComponent)sprite;
            if (spriteComponent.usesTextValue())
                return spriteComponent.getTextValue();
            // A non-text value is turned into a string with String.valueOf.
            return String.valueOf(spriteComponent.getValue());
        }
        if ((sprite instanceof ScaledComponentPane) && (((ScaledComponentPane)sprite).getComponent() instanceof TextButton))
        {
            TextButton button = (TextButton)((ScaledComponentPane)sprite).getComponent();
            if (button.getAttachment() != null)
                return button.getAttachment().isSelected() ? "TRUE" : "FALSE";
        } else if (sprite instanceof SliderWidget2)
        {
            return ((SliderWidget2)sprite).buildText();
        } else if (sprite instanceof TextFieldPanel)
            return ((TextFieldPanel)sprite).getText();
        return null;
    }
}
