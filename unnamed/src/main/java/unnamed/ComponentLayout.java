package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Frames a popup panel: two strips as high as the margin close it at the top and the bottom of
 * its grid with rounded corners in the panel's background colour.
 */
public final class ComponentLayout {
    private ComponentLayout() {
    }

    /** The top strip, the panel and the bottom strip, placed in the grid. */
    public static Component[] createLayout(String name, Component panel, Rectangle grid, int margin) {
        Component top = new Edge(panel, true);
        top.setName(name + ".top");
        // Both strips lie inside the grid, over its first and last margin rows, e.g. y 10, height
        // 100, margin 8 puts them at 10 and 102.
        top.setBounds(grid.x, grid.y, grid.width, margin);
        Component bottom = new Edge(panel, false);
        bottom.setName(name + ".bottom");
        bottom.setBounds(grid.x, grid.y + grid.height - margin, grid.width, margin);
        return new Component[] { top, panel, bottom };
    }

    private static final class Edge extends Component {
        private static final long serialVersionUID = 1L;
        private final Component panel;
        private final boolean top;

        Edge(Component panel, boolean top) {
            this.panel = panel;
            this.top = top;
        }

        @Override
        public void paint(Graphics g) {
            int w = getWidth();
            int h = getHeight();
            g.setColor(panel.getBackground());
            // The shape is twice the strip's height with corner radius h, shifted up by h for the
            // bottom strip, so only its rounded half shows.
            g.fillRoundRect(0, top ? 0 : -h, w, 2 * h, 2 * h, 2 * h);
        }
    }
}
