package unnamed;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes overlay button commands: debug label toggle, chat text, or slash commands.
 */
public class OverlayCommandListener implements ActionListener {

    public final DebugOverlayController controller;
    public final SpriteCanvas canvas;

    @Override
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        DebugOverlayController.logTo(controller, (new StringBuilder()).append("Clicked: ").append(e.getSource()).append(" --> ").append(command).toString());
        // Commands that match none of the three branches are only logged.
        if("toggleDebug".equals(command))
        {
			DebugOverlayController.setLabelsVisible(controller, !DebugOverlayController.areLabelsVisible(controller));
			DebugOverlayController.applyEdit(controller, false);
        } else
        if(command.startsWith("chat:"))
        {
			// Sends the text after the prefix, so "chat:hi" sends "hi".
			DebugOverlayController.getRoomManager(controller).sendMessage(null, command.substring("chat:".length()));
        } else
        if(command.startsWith("/"))
        {
            Frame parentFrame = AppletUtils.findParentFrame(canvas);
            ClientContext mgr = DebugOverlayController.getRoomManager(controller);
            // The whole command is sent, including the leading slash, together with the frame that
            // holds the canvas.
            mgr.sendCommand(command, parentFrame);
        }
    }

    public OverlayCommandListener(DebugOverlayController controller, SpriteCanvas canvas)
    {
        this.controller = controller;
        this.canvas = canvas;
    }
}
