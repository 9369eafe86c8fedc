/*
 * Clears a field when a parameter changes: if the target is a ScaledComponentPane, the text of its
 * component is emptied and the incoming value is ignored. Other sprites, and components that are
 * neither TextComponent nor TextInput, stay unchanged.
 */
package unnamed;

import java.awt.Component;
import java.awt.TextComponent;

public class FieldClearer extends ParamParser
{

    @Override
    public void onChange(Sprite target, String value)
    {
        if (target instanceof ScaledComponentPane)
        {
            Component component = ((ScaledComponentPane)target).getComponent();
            clearComponent(component);
        }
    }

    private final void clearComponent(Component component)
    {
        if (component instanceof TextComponent)
            ((TextComponent)component).setText("");
        else
        if (component instanceof TextInput)
            ((TextInput)component).setText("");
    }
}
