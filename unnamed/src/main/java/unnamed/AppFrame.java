/*
 * Frame whose four constructors each run the FadingFrame constructor and then set window icons
 * through AppletUtils from the loader in the static context field. That field is shared by all
 * frames and is read only at construction, so frames built before setContext is called receive
 * null, and later calls do not change existing frames.
 */
package unnamed;

import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

public class AppFrame extends FadingFrame {

  private static final long serialVersionUID = -2186793677057204726L;

  private static ImageLoader context;

  public static void setContext(ImageLoader context) {

    AppFrame.context = context;

  }

  public AppFrame() throws HeadlessException {

    super();

    AppletUtils.setWindowIcons(this, AppFrame.context, AppletUtils.FRAME_ICONS);

  }

  public AppFrame(GraphicsConfiguration gc) {

    super(gc);

    AppletUtils.setWindowIcons(this, AppFrame.context, AppletUtils.FRAME_ICONS);

  }

  public AppFrame(String title) throws HeadlessException {

    super(title);

    AppletUtils.setWindowIcons(this, AppFrame.context, AppletUtils.FRAME_ICONS);

  }

  public AppFrame(String title, GraphicsConfiguration gc) {

    super(title, gc);

    AppletUtils.setWindowIcons(this, AppFrame.context, AppletUtils.FRAME_ICONS);

  }

}
