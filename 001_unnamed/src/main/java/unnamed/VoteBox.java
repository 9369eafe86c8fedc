package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * The box of a running vote (SHOW_VOTEBOX) laid over a bingo sheet: the vote's text in the colors
 * of the theme; after FINALIZE_VOTEBOX it is drawn as ended.
 */
public class VoteBox extends Component {

    private final ConfigNode message;
    private final VoteBarTheme theme;
    private boolean ended;

    public VoteBox(ImageLoader loader, MainWindow owner, ConfigNode message, VoteBarTheme theme) {
        this.message = message;
        this.theme = theme;
        setFont(AppletUtils.getDefaultFont(true, false, 12));
        setBounds(10, 10, 260, 60);
    }

    public static VoteBarTheme getTheme(VoteBox box) {
        return box.theme;
    }

    public ConfigNode getMessage() {
        return message;
    }

    /** The vote is over: no more clicks count, the box shows it. */
    public void endVote() {
        ended = true;
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        return getSize();
    }

    @Override
    public void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        g.setColor(theme.getBackgroundColor());
        g.fillRect(0, 0, w, h);
        g.setColor(theme.getTopBoxBackgroundColor());
        g.fillRect(0, 0, w, 18);
        g.setColor(theme.getBoxBorderColor());
        g.drawRect(0, 0, w - 1, h - 1);
        String text = message.has("TEXT") ? message.getString("TEXT") : "";
        g.setColor(ended ? Color.gray : Color.black);
        g.drawString(text, 6, 34);
    }
}
