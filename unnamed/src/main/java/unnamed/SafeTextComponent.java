/*
 * Adapts an AWT TextComponent to the TextInput interface by forwarding each call to the wrapped
 * component. Most forwards catch ComponentException4 and fall back to a neutral value: 0 for
 * positions and sizes, null for text, fonts and colours, false for editability. Features the AWT
 * component lacks, such as prompt or hint text, mask characters, alignment, a Swing text component
 * or a text callback, are no-ops or return null or 0. Focus and clearing go through AppletUtils,
 * and the marked flag lives only in this wrapper.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.TextComponent;
import java.awt.event.KeyListener;

import javax.swing.text.JTextComponent;

public class SafeTextComponent implements TextInput
{
    private final TextComponent component;
    private boolean enabled = true;
    private Component container;

    /**
     * A null text component is rejected at once with NullPointerException; the container may be
     * null, which changes how isShowing decides visibility.
     */
    public SafeTextComponent(TextComponent c, Component container)
    {
        if (c == null)
            throw new NullPointerException();
        component = c;
        this.container = container;
    }

    @Override
    public Component getInputComponent()
    {
        return component;
    }

    @Override
    public JTextComponent getTextComponent()
    {
        // Always null because the wrapped component is AWT, not Swing; callers cannot get a
        // JTextComponent from this wrapper.
        return null;
    }

    @Override
    public int getCaretPosition()
    {
        try {
            return component.getCaretPosition();
        }
        catch (ComponentException4 e) {
            return 0;
        }
    }

    @Override
    public int getSelectionStart()
    {
        try {
            return component.getSelectionStart();
        }
        catch (ComponentException4 e) {
            return 0;
        }
    }

    @Override
    public int getSelectionEnd()
    {
        try {
            return component.getSelectionEnd();
        }
        catch (ComponentException4 e) {
            return 0;
        }
    }

    @Override
    public String getText()
    {
        try {
            return component.getText();
        }
        catch (ComponentException4 e) {
            return null;
        }
    }

    @Override
    public void setText(String t)
    {
        try {
            component.setText(t);
        }
        catch (ComponentException4 e) {
        }
    }

    @Override
    public void setCaretPosition(int i)
    {
        try {
            component.setCaretPosition(i);
        }
        catch (ComponentException4 e) {
        }
    }

    @Override
    public void moveCaretPosition(int i)
    {
        try {
            component.setSelectionEnd(i);
        }
        catch (ComponentException4 e) {
        }
    }

    @Override
    public boolean isEditable()
    {
        try {
            return component.isEditable();
        }
        catch (ComponentException4 e) {
            return false;
        }
    }

    @Override
    public void setEditable(boolean value)
    {
        try {
            component.setEditable(value);
        }
        catch (ComponentException4 e) {
        }
    }

    /**
     * Ignores the owner; only the container given to the constructor is used.
     */
    public void setOwner(Component gui)
    {
    }

    @Override
    public void setBackground(Color color)
    {
        try {
            component.setBackground(color);
        }
        catch (ComponentException4 e) {
        }
    }

    @Override
    public void requestFocus()
    {
        try {
            // Focus is requested through AppletUtils.requestFocusOnce rather than directly on the
            // component.
            AppletUtils.requestFocusOnce(component);
        }
        catch (ComponentException4 e) {
        }
    }

    @Override
    public void selectAll()
    {
        try {
            component.selectAll();
        }
        catch (ComponentException4 e) {
        }
    }

    @Override
    public void select(int i, int i1)
    {
        try {
            component.select(i, i1);
        }
        catch (ComponentException4 e) {
        }
    }

    @Override
    public void setPromptText(String text)
    {
    }

    @Override
    public void setForeground(Color c)
    {
        try {
            component.setForeground(c);
        }
        catch (ComponentException4 e) {
        }
    }

    @Override
    public void setAlignmentX(float alignment)
    {
    }

    @Override
    public void setMaskChar(char m)
    {
    }

    /**
     * No mask character is supported, so the null character 0 is returned.
     */
    @Override
    public char getMaskChar()
    {
        return 0;
    }

    @Override
    public void setFont(Font font)
    {
        try {
            component.setFont(font);
        }
        catch (ComponentException4 e) {
        }
    }

    @Override
    public void addKeyListener(KeyListener keyListener)
    {
        try {
            component.addKeyListener(keyListener);
        }
        catch (ComponentException4 e) {
        }
    }

    @Override
    public void removeKeyListener(KeyListener keyListener)
    {
        try {
            component.removeKeyListener(keyListener);
        }
        catch (ComponentException4 e) {
        }
    }

    @Override
    public int getHeight()
    {
        try {
            return component.getHeight();
        }
        catch (ComponentException4 e) {
            return 0;
        }
    }

    @Override
    public void setHintText(String tooltip)
    {
    }

    @Override
    public Color getForeground()
    {
        try {
            return component.getForeground();
        }
        catch (ComponentException4 e) {
        }
        return null;
    }

    @Override
    public void paint(Graphics g)
    {
        try {
            component.paint(g);
        }
        catch (ComponentException4 e) {
        }
    }

    @Override
    public int getInputWidth()
    {
        try {
            return component.getWidth();
        }
        catch (ComponentException4 e) {
            return 0;
        }
    }

    @Override
    public void setSize(int width, int height)
    {
        try {
            component.setSize(width, height);
        }
        catch (ComponentException4 e) {
        }
    }

    @Override
    public Font getFont()
    {
        try {
            return component.getFont();
        }
        catch (ComponentException4 e) {
        }
        return null;
    }

    @Override
    public void clearInput()
    {
        // Only passes the component to AppletUtils.bringToFront; the text itself is not changed
        // here.
        try {
            AppletUtils.bringToFront(component);
        }
        catch (ComponentException4 e) {
        }
    }

    @Override
    public TextCallback getTextCallback()
    {
        return null;
    }

    /**
     * Reports the wrapper's own flag, which starts true; setMarked changes only this field and
     * nothing on the component.
     */
    @Override
    public boolean isMarked()
    {
        return enabled;
    }

    @Override
    public void setMarked(boolean enabled)
    {
        try {
            this.enabled = enabled;
        }
        catch (ComponentException4 e) {
        }
    }

    @Override
    public boolean isShowing()
    {
        // With a container, the container must be showing and the component visible; without one,
        // the component's own isShowing decides.
        return container != null ? (container.isShowing() && component.isVisible()) : component.isShowing();
    }
}
