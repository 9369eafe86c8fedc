package unnamed;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes overlay button commands: debug label toggle, chat text, or slash commands.
 */
public class DebugOverlayController$6 implements ActionListener {

    public final DebugOverlayController this$0;
    public final SpriteCanvas val$canvas;

    @Override
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        DebugOverlayController.logTo(this$0, (new StringBuilder()).append("Clicked: ").append(e.getSource()).append(" --> ").append(command).toString());
        if("toggleDebug".equals(command))
        {
			DebugOverlayController.setLabelsVisible(this$0, !DebugOverlayController.areLabelsVisible(this$0));
			DebugOverlayController.applyEdit(this$0, false);
        } else
        if(command.startsWith("chat:"))
        {
			DebugOverlayController.getRoomManager(this$0).sendMessage(null, command.substring("chat:".length()));
        } else
        if(command.startsWith("/"))
        {
            Frame parentFrame = AppletUtils.findParentFrame(val$canvas);
            ClientContext mgr = DebugOverlayController.getRoomManager(this$0);
            mgr.sendCommand(command, parentFrame);
        }
    }

    public DebugOverlayController$6(DebugOverlayController this$0, SpriteCanvas canvas)
    {
        this.this$0 = this$0;
        val$canvas = canvas;
    }
}
