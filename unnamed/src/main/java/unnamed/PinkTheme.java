/*
 * Supplies the "pink" skin for the ToolbarSkin base class. Each icon method loads its images from
 * fixed resource paths through the inherited loadIcon, and the color methods return fixed colors.
 * Button icon arrays hold their states in the order given by the file names: base, then hover,
 * then pressed. The settings array is the exception and has only two states. applyTheme lets the
 * base class style the widgets first, then sets the frame painter, the pink panel backgrounds and
 * the call button colors.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Panel;

import javax.swing.JPanel;

/**
 *
 * Pink toolbar theme.
 */
public class PinkTheme extends ToolbarSkin {

  // Static /////////////////////////////////////////////////////

  private static final Color PINK_BACKGROUND = new Color(249, 180, 245);

  // Public /////////////////////////////////////////////////////

  /**
   * Create the pink theme.
   *
   * @param ctx  Client context.
   * @param a_mainComp Main component.
   */
  public PinkTheme(final ClientContext ctx, final Component a_mainComp) {
    // All construction is left to ToolbarSkin, and this class keeps no theme state of its own.
    super(ctx, a_mainComp);
  }

  @Override
  public String getName() {
    return "pink";
  }

  @Override
  public AnimatedImage[] loadForwardIcons() {
      // Index 0 is the normal image, 1 is hover and 2 is pressed, matching the file suffixes; the
      // back and home loaders use the same order.
      AnimatedImage[] icons = new AnimatedImage[3];
      icons[0] = this.loadIcon("pics/features/pink_theme_whois/w2_pink/w2_his-forward.png");
      icons[1] = this.loadIcon("pics/features/pink_theme_whois/w2_pink/w2_his-forward_hover.png");
      icons[2] = this.loadIcon("pics/features/pink_theme_whois/w2_pink/w2_his-forward_pressed.png");
      return icons;
  }

  @Override
  public AnimatedImage loadForwardDisabledIcon() {
      return this.loadIcon("pics/features/pink_theme_whois/w2_pink/w2_his-forward_dis.png");
  }

  @Override
  public AnimatedImage[] loadBackIcons() {
      AnimatedImage[] icons = new AnimatedImage[3];
      icons[0] = this.loadIcon("pics/features/pink_theme_whois/w2_pink/w2_his-back.png");
      icons[1] = this.loadIcon("pics/features/pink_theme_whois/w2_pink/w2_his-back_hov.png");
      icons[2] = this.loadIcon("pics/features/pink_theme_whois/w2_pink/w2_his-back_pressed.png");
      return icons;
  }

  @Override
  public AnimatedImage loadBackDisabledIcon() {
      return this.loadIcon("pics/features/pink_theme_whois/w2_pink/w2_his-back_dis.png");
  }

  @Override
  public AnimatedImage[] loadHomeIcons() {
      AnimatedImage[] icons = new AnimatedImage[3];
      icons[0] = this.loadIcon("pics/features/pink_theme_whois/w2_pink/w2_his-home.png");
      icons[1] = this.loadIcon("pics/features/pink_theme_whois/w2_pink/w2_his-home_hover.png");
      icons[2] = this.loadIcon("pics/features/pink_theme_whois/w2_pink/w2_his-home_pressed.png");
      return icons;
  }

  @Override
  public Color loadAccentColor() {
      // A new Color is built on every call, and the accent is a different color from
      // PINK_BACKGROUND.
      return new Color(139, 50, 195);
  }

  @Override
  public AnimatedImage[] loadActiveTabIcons() {
      AnimatedImage[] icons = new AnimatedImage[3];
      // The three entries follow the file suffixes _l, _c and _r; the inactive tab set below uses
      // the same suffixes without the i.
      icons[0] = this.loadIcon("pics/features/pink_theme_whois/cc_pink/tab-alpha_i_l.png");
      icons[1] = this.loadIcon("pics/features/pink_theme_whois/cc_pink/tab-alpha_i_c.png");
      icons[2] = this.loadIcon("pics/features/pink_theme_whois/cc_pink/tab-alpha_i_r.png");
      return icons;
  }

  @Override
  public AnimatedImage[] loadTabIcons() {
      AnimatedImage[] icons = new AnimatedImage[3];
      icons[0] = this.loadIcon("pics/features/pink_theme_whois/cc_pink/tab-alpha_l.png");
      icons[1] = this.loadIcon("pics/features/pink_theme_whois/cc_pink/tab-alpha_c.png");
      icons[2] = this.loadIcon("pics/features/pink_theme_whois/cc_pink/tab-alpha_r.png");
      return icons;
  }

  @Override
  public String loadTitle() {
 // Returns a resource directory path ending in a slash rather than display text.
 return "pics/features/pink_theme_whois/layout_pink/";
  }

  @Override
  public Color loadForeground() {
      return Color.WHITE;
  }

  @Override
  public AnimatedImage[] loadSettingsIcons() {
      // Only two states are loaded, with no pressed image, so this array is shorter than the other
      // button arrays.
      AnimatedImage[] icons = new AnimatedImage[2];
      icons[0] = this.loadIcon("pics/features/pink_theme_whois/w2_pink/w2_settings.png");
      icons[1] = this.loadIcon("pics/features/pink_theme_whois/w2_pink/w2_settings_hover.png");
      return icons;
  }

  @Override
  public void applyTheme(final FramePanel framePanel,
                            final Panel inputPanel,
                            final TextInput textInput,
                            final TextLabel2 txtDecorator,
                            final TextButton btnCall,
                            final JPanel pnlLeft,
                            final JPanel pnlMain)
  {
      // Base styling runs first, so the backgrounds set below replace any the base class gave
      // these same components.
      super.applyTheme(framePanel, inputPanel, textInput, txtDecorator, btnCall, pnlLeft, pnlMain);
      // Install the painter
      framePanel.setPainter(ImageBox.of("boxS.path_features/pink_theme_whois/layout_pink"));
      pnlMain.setBackground(PINK_BACKGROUND);
      // Assumes pnlMain already has at least one child; if it has none, indexing the empty array
      // throws ArrayIndexOutOfBoundsException.
      pnlMain.getComponents()[0].setBackground(PINK_BACKGROUND);

      pnlLeft.setBackground(PINK_BACKGROUND);

      // Same precondition here: inputPanel must have a child, and only that first child is
      // recolored, not inputPanel itself.
      inputPanel.getComponents()[0].setBackground(PINK_BACKGROUND);
      
      // Reassign the Call button colors
      btnCall.applyTheme("199,99,191", "203,110,196", null);
  }

}
