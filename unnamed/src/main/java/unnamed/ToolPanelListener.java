/*
 * One listener for key, mouse, motion and action events, plus methods to set the tool and
 * tutorial, show, hide, enable, report activity and show a status with a byte mode.
 */
package unnamed;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import evnotix.tutorial.EvnoTixTutorial;

public interface ToolPanelListener extends KeyListener, MouseListener,
        MouseMotionListener, ActionListener {
    void setTool(GameEventSink p);

    void show();

    void hide();

    void setTutorial(EvnoTixTutorial tutorial);

    boolean isActive();

    void setStatus(String s, byte mode);

    void setEnabled(boolean a);
}
