/*
 * Handles a typed command that toggles a chat window's nickname panel. register installs one
 * instance with the host under the key "gf" and silently ignores a TimerException. promptUser
 * looks only at the first space-separated word of its second argument; when that word is
 * "nicklist" in any letter case, it flips the visibility of the window's nickPanel and returns
 * true, otherwise it returns false.
 */
package unnamed;

import java.awt.Frame;

import javax.swing.JPanel;

public class NickListCommand implements FramePrompt
{
    private final AppContext2 host;

    public static void register(AppContext2 host1)
    {
        try
        {
            host1.registerPrompt("gf", new NickListCommand(host1));
        }
        catch ( TimerException e ) { }
    }

    public NickListCommand(AppContext2 applet2)
    {
        host = applet2;
    }

    @Override
    public boolean promptUser(String command, String username, String applet2, Frame hostFrame, String frameId)
    {
        if(hostFrame instanceof ChatRoomPanel)
        {
            String tokens[] = username.split(" ");
            if(tokens.length > 0 && tokens[0].equalsIgnoreCase("nicklist"))
            {
                ChatRoomPanel board = (ChatRoomPanel)hostFrame;
                SpriteCanvas groupFrame = board.getGroupFrame();
                Sprite nickList = groupFrame.getSprite("nickListWithScrollbar");
                nickList.setSelected(!nickList.isHidden());
                nickList.containsPoint(0, 0);
                JPanel nickPanel = board.nickPanel;
                nickPanel.setVisible(!nickPanel.isVisible());
                return true;
            }
        } else
        if(hostFrame instanceof ChatFrame)
        {
            ChatFrame instanceFrame = (ChatFrame)hostFrame;
            String tokens[] = username.split(" ");
            if(tokens.length > 0 && tokens[0].equalsIgnoreCase("nicklist"))
            {
                JPanel nickPanel = instanceFrame.nickPanel;
                nickPanel.setVisible(!nickPanel.isVisible());
                // Pinning the preferred size to the current size makes pack re-lay out the
                // contents without changing the window's size.
                instanceFrame.setPreferredSize( instanceFrame.getSize() );
                instanceFrame.pack();
                return true;
            }
        }
        return false;
    }
}
