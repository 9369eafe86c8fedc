/*
 * Supplies the dark variant of a ToolbarSkin: a name, image sets for the navigation, tab and
 * settings buttons, disabled icons, colors and a resource folder, all loaded through the inherited
 * loadIcon. Each image-set method fills a fixed-size array slot by slot. It does so through a
 * chain of switches whose keys and state values are set so the loading branch is taken every time.
 * applyTheme lets the parent style the widgets first, then replaces the frame painter, sets
 * backgrounds to black, gives the label fixed text and restyles the button.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Panel;

import javax.swing.JPanel;

public class DarkTheme extends ToolbarSkin {
  /**
   * The shared black fill for every background set in applyTheme; no other method reads it.
   */
  private static final Color backgroundColor = Color.BLACK;

  public DarkTheme(ClientContext context, Component component) {
    super(context, component);
  }

  @Override
  public String getName() {
    return "dark";
  }

  @Override
  public AnimatedImage[] loadForwardIcons() {
    AnimatedImage[] icons = new AnimatedImage[3];
    String switchKey = "0";
    int state = -1;
    state++;
    AnimatedImage[] targetIcons;
    DarkTheme loader;
    int index = 0;
    // switchKey starts as "0", so every parse-switch takes case 0 and no default branch in this
    // method ever runs. Each case 0 picks the next slot and makes state nonzero. The state-switch
    // after it then loads that slot and resets switchKey to "0". Trace: state 0→12, load [0], 0→3,
    // load [1], 0→11, load [2].
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        targetIcons = icons;
        loader = this;
        index = 0;
        state += 12;
        // Setting switchKey to "4" does not change the path, because the state-switch below resets
        // it to "0" before it is parsed again.
        switchKey = "4";
        break;
      }
      default: {
        targetIcons = null;
        loader = null;
        index = 1;
        state += 7;
        break;
      }
    }
    switch (state) {
      default: {
        // Runs because state is 12 here, not 0. Resetting switchKey to "0" sends the next
        // parse-switch back into case 0.
        targetIcons[index] = loader.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-forward.png");
        state = 0;
        switchKey = "0";
        break;
      }
      case 0: {
        state += 14;
        break;
      }
    }
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        targetIcons = icons;
        loader = this;
        index = 1;
        state += 3;
        switchKey = "4";
        break;
      }
      default: {
        targetIcons = null;
        loader = null;
        index = 1;
        state += 10;
        break;
      }
    }
    switch (state) {
      default: {
        targetIcons[index] = loader.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-forward_hover.png");
        state = 0;
        switchKey = "0";
        break;
      }
      case 0: {
        state += 12;
        break;
      }
    }
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        targetIcons = icons;
        loader = this;
        index = 2;
        state += 11;
        switchKey = "4";
        break;
      }
      default: {
        targetIcons = null;
        loader = null;
        index = 1;
        state += 7;
        break;
      }
    }
    // The third slot is filled outside any switch. The last parse-switch only sets targetIcons,
    // loader and index 2 for it.
    targetIcons[index] = loader.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-forward_pressed.png");
    return icons;
  }

  @Override
  public AnimatedImage loadForwardDisabledIcon() {
    try {
      // The disabled image is loaded apart from the three-slot array. If a ParseException2 is
      // thrown, null is returned, so callers must handle a missing image.
      return this.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-forward_dis.png");
    } catch (ParseException2 e) {
      return null;
    }
  }

  @Override
  public AnimatedImage[] loadBackIcons() {
    // Same chain as loadForwardIcons. State goes 0→10, 0→7 and 0→14, so each state-switch takes
    // its default and slots 0, 1 and 2 are filled in path order.
    AnimatedImage[] icons = new AnimatedImage[3];
    String switchKey = "0";
    int state = -1;
    state++;
    AnimatedImage[] targetIcons;
    DarkTheme loader;
    int index = 0;
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        targetIcons = icons;
        loader = this;
        index = 0;
        state += 10;
        switchKey = "31";
        break;
      }
      default: {
        targetIcons = null;
        loader = null;
        index = 1;
        state += 6;
        break;
      }
    }
    switch (state) {
      default: {
        targetIcons[index] = loader.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-back.png");
        state = 0;
        switchKey = "0";
        break;
      }
      case 0: {
        state += 5;
        break;
      }
    }
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        targetIcons = icons;
        loader = this;
        index = 1;
        state += 7;
        switchKey = "31";
        break;
      }
      default: {
        targetIcons = null;
        loader = null;
        index = 1;
        state += 15;
        break;
      }
    }
    switch (state) {
      default: {
        targetIcons[index] = loader.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-back_hov.png");
        state = 0;
        switchKey = "0";
        break;
      }
      case 0: {
        state += 6;
        break;
      }
    }
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        targetIcons = icons;
        loader = this;
        index = 2;
        state += 14;
        switchKey = "31";
        break;
      }
      default: {
        targetIcons = null;
        loader = null;
        index = 1;
        state += 15;
        break;
      }
    }
    targetIcons[index] = loader.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-back_pressed.png");
    return icons;
  }

  @Override
  public AnimatedImage loadBackDisabledIcon() {
    try {
      // As with the forward case, a ParseException2 gives null rather than an image.
      return this.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-back_dis.png");
    } catch (ParseException2 e) {
      return null;
    }
  }

  @Override
  public AnimatedImage[] loadHomeIcons() {
    // Same chain again, with state going 0→11, 0→13 and 0→7. Slots 0, 1 and 2 receive the three
    // home images in the order of the paths below.
    AnimatedImage[] icons = new AnimatedImage[3];
    String switchKey = "0";
    int state = -1;
    state++;
    AnimatedImage[] targetIcons;
    DarkTheme loader;
    int index = 0;
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        targetIcons = icons;
        loader = this;
        index = 0;
        state += 11;
        switchKey = "39";
        break;
      }
      default: {
        targetIcons = null;
        loader = null;
        index = 1;
        state += 15;
        break;
      }
    }
    switch (state) {
      default: {
        targetIcons[index] = loader.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-home.png");
        state = 0;
        switchKey = "0";
        break;
      }
      case 0: {
        state += 7;
        break;
      }
    }
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        targetIcons = icons;
        loader = this;
        index = 1;
        state += 13;
        switchKey = "39";
        break;
      }
      default: {
        targetIcons = null;
        loader = null;
        index = 1;
        state += 15;
        break;
      }
    }
    switch (state) {
      default: {
        targetIcons[index] = loader.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-home_hover.png");
        state = 0;
        switchKey = "0";
        break;
      }
      case 0: {
        state += 14;
        break;
      }
    }
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        targetIcons = icons;
        loader = this;
        index = 2;
        state += 7;
        switchKey = "39";
        break;
      }
      default: {
        targetIcons = null;
        loader = null;
        index = 1;
        state += 8;
        break;
      }
    }
    targetIcons[index] = loader.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-home_pressed.png");
    return icons;
  }

  @Override
  public Color loadAccentColor() {
    try {
      // A fixed opaque RGB color, built as a new object on each call.
      return new Color(114, 115, 213);
    } catch (ParseException2 e) {
      return null;
    }
  }

  @Override
  public AnimatedImage[] loadActiveTabIcons() {
    // State goes 0→10, 0→3 and 0→11, so every load runs. Slots 0, 1 and 2 get the three images in
    // path order.
    AnimatedImage[] icons = new AnimatedImage[3];
    String switchKey = "0";
    int state = -1;
    state++;
    AnimatedImage[] targetIcons;
    DarkTheme loader;
    int index = 0;
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        targetIcons = icons;
        loader = this;
        index = 0;
        state += 10;
        switchKey = "27";
        break;
      }
      default: {
        targetIcons = null;
        loader = null;
        index = 1;
        state += 5;
        break;
      }
    }
    switch (state) {
      default: {
        targetIcons[index] = loader.loadIcon("pics/features/dark_theme_whois/cc_black/tab-alpha_i_l.png");
        state = 0;
        switchKey = "0";
        break;
      }
      case 0: {
        state += 14;
        break;
      }
    }
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        targetIcons = icons;
        loader = this;
        index = 1;
        state += 3;
        switchKey = "27";
        break;
      }
      default: {
        targetIcons = null;
        loader = null;
        index = 1;
        state += 10;
        break;
      }
    }
    switch (state) {
      default: {
        targetIcons[index] = loader.loadIcon("pics/features/dark_theme_whois/cc_black/tab-alpha_i_c.png");
        state = 0;
        switchKey = "0";
        break;
      }
      case 0: {
        state += 9;
        break;
      }
    }
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        targetIcons = icons;
        loader = this;
        index = 2;
        state += 11;
        switchKey = "27";
        break;
      }
      default: {
        targetIcons = null;
        loader = null;
        index = 1;
        state += 11;
        break;
      }
    }
    targetIcons[index] = loader.loadIcon("pics/features/dark_theme_whois/cc_black/tab-alpha_i_r.png");
    return icons;
  }

  @Override
  public AnimatedImage[] loadTabIcons() {
    // State goes 0→7, 0→11 and 0→12. The three images fill slots 0 to 2 in path order.
    AnimatedImage[] icons = new AnimatedImage[3];
    String switchKey = "0";
    int state = -1;
    state++;
    AnimatedImage[] targetIcons;
    DarkTheme loader;
    int index = 0;
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        targetIcons = icons;
        loader = this;
        index = 0;
        state += 7;
        switchKey = "33";
        break;
      }
      default: {
        targetIcons = null;
        loader = null;
        index = 1;
        state += 4;
        break;
      }
    }
    switch (state) {
      default: {
        targetIcons[index] = loader.loadIcon("pics/features/dark_theme_whois/cc_black/tab-alpha_l.png");
        state = 0;
        switchKey = "0";
        break;
      }
      case 0: {
        state += 4;
        break;
      }
    }
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        targetIcons = icons;
        loader = this;
        index = 1;
        state += 11;
        switchKey = "33";
        break;
      }
      default: {
        targetIcons = null;
        loader = null;
        index = 1;
        state += 13;
        break;
      }
    }
    switch (state) {
      default: {
        targetIcons[index] = loader.loadIcon("pics/features/dark_theme_whois/cc_black/tab-alpha_c.png");
        state = 0;
        switchKey = "0";
        break;
      }
      case 0: {
        state += 15;
        break;
      }
    }
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        targetIcons = icons;
        loader = this;
        index = 2;
        state += 12;
        switchKey = "33";
        break;
      }
      default: {
        targetIcons = null;
        loader = null;
        index = 1;
        state += 6;
        break;
      }
    }
    targetIcons[index] = loader.loadIcon("pics/features/dark_theme_whois/cc_black/tab-alpha_r.png");
    return icons;
  }

  @Override
  public String loadTitle() {
    // Returns a resource directory path ending in a slash, not display text.
    return "pics/features/dark_theme_whois/layout_black/";
  }

  @Override
  public Color loadForeground() {
    // White foreground contrasts with the black backgrounds that applyTheme sets.
    return Color.WHITE;
  }

  @Override
  public AnimatedImage[] loadSettingsIcons() {
    // The array has two slots. State goes 0→3, then 0→12, so the first image lands in slot 0 and
    // the last load fills slot 1.
    AnimatedImage[] icons = new AnimatedImage[2];
    String switchKey = "0";
    int state = -1;
    state++;
    AnimatedImage[] targetIcons;
    DarkTheme loader;
    int index = 0;
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        targetIcons = icons;
        loader = this;
        index = 0;
        state += 3;
        switchKey = "22";
        break;
      }
      default: {
        targetIcons = null;
        loader = null;
        index = 1;
        state += 7;
        break;
      }
    }
    switch (state) {
      default: {
        targetIcons[index] = loader.loadIcon("pics/features/dark_theme_whois/w2_black/w2_settings.png");
        state = 0;
        switchKey = "0";
        break;
      }
      case 0: {
        state += 11;
        break;
      }
    }
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        targetIcons = icons;
        loader = this;
        index = 1;
        state += 12;
        switchKey = "22";
        break;
      }
      default: {
        targetIcons = null;
        loader = null;
        index = 1;
        state += 12;
        break;
      }
    }
    // Fills slot 1 unconditionally, the last slot of the two-element array.
    targetIcons[index] = loader.loadIcon("pics/features/dark_theme_whois/w2_black/w2_settings_hover.png");
    return icons;
  }

  @Override
  public void applyTheme(FramePanel framePanel, Panel panel, TextInput textInput, TextLabel2 textLabel, TextButton textButton, JPanel leftPanel, JPanel mainPanel) {
    // Called first, so every setting made below replaces any the parent applied to the same
    // widgets.
    super.applyTheme(framePanel, panel, textInput, textLabel, textButton, leftPanel, mainPanel);
    String switchKey = "0";
    int state = -1;
    state++;
    // switchKey is "0", so case 0 runs. The next state-switch then sees state 6 and takes its
    // default.
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        // The chain fixes this order: painter, leftPanel, mainPanel, the first child of mainPanel,
        // the first child of panel, the label text, then the button style.
        framePanel.setPainter(ImageBox.of("boxS.path_features/dark_theme_whois/layout_black"));
        state += 6;
        switchKey = "15";
        break;
      }
      default: {
        state += 12;
        int filler = 11 + 16;
        break;
      }
    }
    // State is 6 here, so the default runs and resets state and key; case 0 is not reached on this
    // path.
    switch (state) {
      case 0: {
        state += 9;
        int filler = 32 * 38;
        break;
      }
      default: {
        leftPanel.setBackground(backgroundColor);
        state = 0;
        switchKey = "0";
        break;
      }
    }
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        // State becomes 10, which makes the next state-switch fetch mainPanel's children.
        mainPanel.setBackground(backgroundColor);
        state += 10;
        switchKey = "15";
        break;
      }
      default: {
        state += 8;
        int filler = 30 + 30;
        break;
      }
    }
    Component[] components;
    int index;
    switch (state) {
      case 0: {
        state += 15;
        components = null;
        index = 0;
        break;
      }
      default: {
        // Only index 0 is ever used. The later call throws ArrayIndexOutOfBoundsException if
        // mainPanel has no children.
        components = mainPanel.getComponents();
        index = 0;
        state = 0;
        switchKey = "0";
        break;
      }
    }
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        components[index].setBackground(backgroundColor);
        state += 5;
        switchKey = "15";
        break;
      }
      default: {
        state += 8;
        break;
      }
    }
    Component[] panelComponents;
    int panelIndex;
    switch (state) {
      case 0: {
        state += 7;
        panelComponents = null;
        panelIndex = 0;
        break;
      }
      default: {
        // As with mainPanel, only the first child of panel is recolored, so panel needs at least
        // one child or the next step throws.
        panelComponents = panel.getComponents();
        panelIndex = 0;
        state = 0;
        switchKey = "0";
        break;
      }
    }
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        panelComponents[panelIndex].setBackground(backgroundColor);
        state += 5;
        switchKey = "15";
        break;
      }
      default: {
        state += 10;
        break;
      }
    }
    // State is 5 after the panel child step, so the label background is set here.
    switch (state) {
      case 0: {
        state += 6;
        int filler = 3 - 31;
        break;
      }
      default: {
        textLabel.setBackground(backgroundColor);
        state = 0;
        switchKey = "0";
        break;
      }
    }
    switch (Integer.parseInt(switchKey)) {
      case 0: {
        // The label is cleared with reset before it gets a fixed markup string.
        textLabel.reset();
        textLabel.setText("°>RIGHT<>w2/sbox-line...my_-2.mx_4.png<°#°>gui/icon_smileybox...my_1.nopush.recolor_W.png|gui/icon_smileybox_hover...my_1.recolor_W.png<>|/sb-open<°");
        state += 14;
        switchKey = "15";
        break;
      }
      default: {
        state += 13;
        int filler = 16 - 2;
        break;
      }
    }
    switch (state) {
      case 0: {
        state += 5;
        int filler = 38 * 4;
        break;
      }
      default: {
        // Reached because state is 14 after the label step. The button takes the named style with
        // two null arguments.
        textButton.applyTheme("modernGray", null, null);
        break;
      }
    }
    // Set after the style call, so black is the last background this method gives the button.
    textButton.setBackground(backgroundColor);
  }
}
