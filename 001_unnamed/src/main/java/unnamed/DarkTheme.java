package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Panel;

import javax.swing.JPanel;

/**
 * Toolbar skin with black panel backgrounds and white text. Icon loaders return arrays in the
 * order plain, hover, pressed, with images from pics/features/dark_theme_whois.
 */
public class DarkTheme extends ToolbarSkin {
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
    // Slot 0 gets the plain image, slot 1 the hover image and slot 2 the pressed image.
    AnimatedImage[] userContactIcon = new AnimatedImage[3];
    String string = "0";
    int state = -1;
    state++;
    AnimatedImage[] userContactIcon2;
    DarkTheme leaf2;
    int index = 0;
    // string starts as "0", so every parse-switch takes case 0 and no default branch in this
    // method ever runs. Each case 0 picks the next slot and makes state nonzero. The state-switch
    // after it then loads that slot and resets string to "0". Trace: state 0→12, load [0], 0→3,
    // load [1], 0→11, load [2].
    switch (Integer.parseInt(string)) {
      case 0: {
        userContactIcon2 = userContactIcon;
        leaf2 = this;
        index = 0;
        state += 12;
        string = "4";
        break;
      }
      default: {
        userContactIcon2 = null;
        leaf2 = null;
        index = 1;
        state += 7;
        break;
      }
    }
    switch (state) {
      default: {
        // loadIcon failures are not caught in this method, so one missing image fails the whole
        // call and no array is returned.
        userContactIcon2[index] = leaf2.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-forward.png");
        state = 0;
        string = "0";
        break;
      }
      case 0: {
        state += 14;
        break;
      }
    }
    switch (Integer.parseInt(string)) {
      case 0: {
        userContactIcon2 = userContactIcon;
        leaf2 = this;
        index = 1;
        state += 3;
        string = "4";
        break;
      }
      default: {
        userContactIcon2 = null;
        leaf2 = null;
        index = 1;
        state += 10;
        break;
      }
    }
    switch (state) {
      default: {
        userContactIcon2[index] = leaf2.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-forward_hover.png");
        state = 0;
        string = "0";
        break;
      }
      case 0: {
        state += 12;
        break;
      }
    }
    switch (Integer.parseInt(string)) {
      case 0: {
        userContactIcon2 = userContactIcon;
        leaf2 = this;
        index = 2;
        state += 11;
        string = "4";
        break;
      }
      default: {
        userContactIcon2 = null;
        leaf2 = null;
        index = 1;
        state += 7;
        break;
      }
    }
    // The last slot is loaded without a state check, because state is always nonzero at this
    // point.
    userContactIcon2[index] = leaf2.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-forward_pressed.png");
    return userContactIcon;
  }

  @Override
  public AnimatedImage loadForwardDisabledIcon() {
    // ParseException2 becomes null here, unlike in the array loaders, so callers must accept a
    // null disabled icon.
    try {
      return this.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-forward_dis.png");
    } catch (ParseException2 e) {
      return null;
    }
  }

  @Override
  public AnimatedImage[] loadBackIcons() {
    AnimatedImage[] userContactIcon = new AnimatedImage[3];
    String string = "0";
    int state = -1;
    state++;
    AnimatedImage[] userContactIcon2;
    DarkTheme leaf2;
    int index = 0;
    // This uses the same fixed path as loadForwardIcons. Trace: state 0→10, load [0], 0→7, load
    // [1], 0→14, load [2].
    switch (Integer.parseInt(string)) {
      case 0: {
        userContactIcon2 = userContactIcon;
        leaf2 = this;
        index = 0;
        state += 10;
        string = "31";
        break;
      }
      default: {
        userContactIcon2 = null;
        leaf2 = null;
        index = 1;
        state += 6;
        break;
      }
    }
    switch (state) {
      default: {
        userContactIcon2[index] = leaf2.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-back.png");
        state = 0;
        string = "0";
        break;
      }
      case 0: {
        state += 5;
        break;
      }
    }
    switch (Integer.parseInt(string)) {
      case 0: {
        userContactIcon2 = userContactIcon;
        leaf2 = this;
        index = 1;
        state += 7;
        string = "31";
        break;
      }
      default: {
        userContactIcon2 = null;
        leaf2 = null;
        index = 1;
        state += 15;
        break;
      }
    }
    switch (state) {
      default: {
        userContactIcon2[index] = leaf2.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-back_hov.png");
        state = 0;
        string = "0";
        break;
      }
      case 0: {
        state += 6;
        break;
      }
    }
    switch (Integer.parseInt(string)) {
      case 0: {
        userContactIcon2 = userContactIcon;
        leaf2 = this;
        index = 2;
        state += 14;
        string = "31";
        break;
      }
      default: {
        userContactIcon2 = null;
        leaf2 = null;
        index = 1;
        state += 15;
        break;
      }
    }
    userContactIcon2[index] = leaf2.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-back_pressed.png");
    return userContactIcon;
  }

  @Override
  public AnimatedImage loadBackDisabledIcon() {
    try {
      // Returns null on ParseException2, the same as the forward disabled icon.
      return this.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-back_dis.png");
    } catch (ParseException2 e) {
      return null;
    }
  }

  @Override
  public AnimatedImage[] loadHomeIcons() {
    AnimatedImage[] userContactIcon = new AnimatedImage[3];
    String string = "0";
    int state = -1;
    state++;
    AnimatedImage[] userContactIcon2;
    DarkTheme leaf2;
    int index = 0;
    // This uses the same fixed path as loadForwardIcons. Trace: state 0→11, load [0], 0→13, load
    // [1], 0→7, load [2].
    switch (Integer.parseInt(string)) {
      case 0: {
        userContactIcon2 = userContactIcon;
        leaf2 = this;
        index = 0;
        state += 11;
        string = "39";
        break;
      }
      default: {
        userContactIcon2 = null;
        leaf2 = null;
        index = 1;
        state += 15;
        break;
      }
    }
    switch (state) {
      default: {
        userContactIcon2[index] = leaf2.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-home.png");
        state = 0;
        string = "0";
        break;
      }
      case 0: {
        state += 7;
        break;
      }
    }
    switch (Integer.parseInt(string)) {
      case 0: {
        userContactIcon2 = userContactIcon;
        leaf2 = this;
        index = 1;
        state += 13;
        string = "39";
        break;
      }
      default: {
        userContactIcon2 = null;
        leaf2 = null;
        index = 1;
        state += 15;
        break;
      }
    }
    switch (state) {
      default: {
        userContactIcon2[index] = leaf2.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-home_hover.png");
        state = 0;
        string = "0";
        break;
      }
      case 0: {
        state += 14;
        break;
      }
    }
    switch (Integer.parseInt(string)) {
      case 0: {
        userContactIcon2 = userContactIcon;
        leaf2 = this;
        index = 2;
        state += 7;
        string = "39";
        break;
      }
      default: {
        userContactIcon2 = null;
        leaf2 = null;
        index = 1;
        state += 8;
        break;
      }
    }
    userContactIcon2[index] = leaf2.loadIcon("pics/features/dark_theme_whois/w2_black/w2_his-home_pressed.png");
    return userContactIcon;
  }

  @Override
  public Color loadAccentColor() {
    // This catch only compiles because ParseException2 is unchecked. The Color constructor does
    // not throw it for in-range components, so this method never returns null.
    try {
      return new Color(114, 115, 213);
    } catch (ParseException2 e) {
      return null;
    }
  }

  @Override
  public AnimatedImage[] loadActiveTabIcons() {
    // Slots 0 to 2 get the _i_l, _i_c and _i_r images in that order. The trace is state 0→10, 0→3,
    // 0→11.
    AnimatedImage[] userContactIcon = new AnimatedImage[3];
    String string = "0";
    int state = -1;
    state++;
    AnimatedImage[] userContactIcon2;
    DarkTheme leaf2;
    int index = 0;
    switch (Integer.parseInt(string)) {
      case 0: {
        userContactIcon2 = userContactIcon;
        leaf2 = this;
        index = 0;
        state += 10;
        string = "27";
        break;
      }
      default: {
        userContactIcon2 = null;
        leaf2 = null;
        index = 1;
        state += 5;
        break;
      }
    }
    switch (state) {
      default: {
        userContactIcon2[index] = leaf2.loadIcon("pics/features/dark_theme_whois/cc_black/tab-alpha_i_l.png");
        state = 0;
        string = "0";
        break;
      }
      case 0: {
        state += 14;
        break;
      }
    }
    switch (Integer.parseInt(string)) {
      case 0: {
        userContactIcon2 = userContactIcon;
        leaf2 = this;
        index = 1;
        state += 3;
        string = "27";
        break;
      }
      default: {
        userContactIcon2 = null;
        leaf2 = null;
        index = 1;
        state += 10;
        break;
      }
    }
    switch (state) {
      default: {
        userContactIcon2[index] = leaf2.loadIcon("pics/features/dark_theme_whois/cc_black/tab-alpha_i_c.png");
        state = 0;
        string = "0";
        break;
      }
      case 0: {
        state += 9;
        break;
      }
    }
    switch (Integer.parseInt(string)) {
      case 0: {
        userContactIcon2 = userContactIcon;
        leaf2 = this;
        index = 2;
        state += 11;
        string = "27";
        break;
      }
      default: {
        userContactIcon2 = null;
        leaf2 = null;
        index = 1;
        state += 11;
        break;
      }
    }
    userContactIcon2[index] = leaf2.loadIcon("pics/features/dark_theme_whois/cc_black/tab-alpha_i_r.png");
    return userContactIcon;
  }

  @Override
  public AnimatedImage[] loadTabIcons() {
    // Slots 0 to 2 get the tab-alpha _l, _c and _r images in that order. The trace is state 0→7,
    // 0→11, 0→12.
    AnimatedImage[] userContactIcon = new AnimatedImage[3];
    String string = "0";
    int state = -1;
    state++;
    AnimatedImage[] userContactIcon2;
    DarkTheme leaf2;
    int index = 0;
    switch (Integer.parseInt(string)) {
      case 0: {
        userContactIcon2 = userContactIcon;
        leaf2 = this;
        index = 0;
        state += 7;
        string = "33";
        break;
      }
      default: {
        userContactIcon2 = null;
        leaf2 = null;
        index = 1;
        state += 4;
        break;
      }
    }
    switch (state) {
      default: {
        userContactIcon2[index] = leaf2.loadIcon("pics/features/dark_theme_whois/cc_black/tab-alpha_l.png");
        state = 0;
        string = "0";
        break;
      }
      case 0: {
        state += 4;
        break;
      }
    }
    switch (Integer.parseInt(string)) {
      case 0: {
        userContactIcon2 = userContactIcon;
        leaf2 = this;
        index = 1;
        state += 11;
        string = "33";
        break;
      }
      default: {
        userContactIcon2 = null;
        leaf2 = null;
        index = 1;
        state += 13;
        break;
      }
    }
    switch (state) {
      default: {
        userContactIcon2[index] = leaf2.loadIcon("pics/features/dark_theme_whois/cc_black/tab-alpha_c.png");
        state = 0;
        string = "0";
        break;
      }
      case 0: {
        state += 15;
        break;
      }
    }
    switch (Integer.parseInt(string)) {
      case 0: {
        userContactIcon2 = userContactIcon;
        leaf2 = this;
        index = 2;
        state += 12;
        string = "33";
        break;
      }
      default: {
        userContactIcon2 = null;
        leaf2 = null;
        index = 1;
        state += 6;
        break;
      }
    }
    userContactIcon2[index] = leaf2.loadIcon("pics/features/dark_theme_whois/cc_black/tab-alpha_r.png");
    return userContactIcon;
  }

  @Override
  public String loadTitle() {
    // This returns a directory prefix ending in a slash, not display text.
    return "pics/features/dark_theme_whois/layout_black/";
  }

  @Override
  public Color loadForeground() {
    return Color.WHITE;
  }

  @Override
  public AnimatedImage[] loadSettingsIcons() {
    // This array has two slots only: plain at 0 and hover at 1. There is no pressed image.
    AnimatedImage[] userContactIcon = new AnimatedImage[2];
    String string = "0";
    int state = -1;
    state++;
    AnimatedImage[] userContactIcon2;
    DarkTheme leaf2;
    int index = 0;
    // Trace: state 0→3, load [0], 0→12, load [1], with both loads always reached.
    switch (Integer.parseInt(string)) {
      case 0: {
        userContactIcon2 = userContactIcon;
        leaf2 = this;
        index = 0;
        state += 3;
        string = "22";
        break;
      }
      default: {
        userContactIcon2 = null;
        leaf2 = null;
        index = 1;
        state += 7;
        break;
      }
    }
    switch (state) {
      default: {
        userContactIcon2[index] = leaf2.loadIcon("pics/features/dark_theme_whois/w2_black/w2_settings.png");
        state = 0;
        string = "0";
        break;
      }
      case 0: {
        state += 11;
        break;
      }
    }
    switch (Integer.parseInt(string)) {
      case 0: {
        userContactIcon2 = userContactIcon;
        leaf2 = this;
        index = 1;
        state += 12;
        string = "22";
        break;
      }
      default: {
        userContactIcon2 = null;
        leaf2 = null;
        index = 1;
        state += 12;
        break;
      }
    }
    userContactIcon2[index] = leaf2.loadIcon("pics/features/dark_theme_whois/w2_black/w2_settings_hover.png");
    return userContactIcon;
  }

  @Override
  public void applyTheme(FramePanel framePanel, Panel panel, TextInput textInput, TextLabel2 textLabel, TextButton textButton, JPanel jPanel, JPanel jPanel2) {
    // The base skin runs first, so the settings below are applied after whatever it sets.
    super.applyTheme(framePanel, panel, textInput, textLabel, textButton, jPanel, jPanel2);
    String string = "0";
    int state = -1;
    state++;
    // string is "0", so case 0 runs. The next state-switch then sees state 6 and takes its
    // default.
    switch (Integer.parseInt(string)) {
      case 0: {
        framePanel.setPainter(ImageBox.of("boxS.path_features/dark_theme_whois/layout_black"));
        state += 6;
        string = "15";
        break;
      }
      default: {
        state += 12;
        int filler = 11 + 16;
        break;
      }
    }
    switch (state) {
      case 0: {
        state += 9;
        int filler = 32 * 38;
        break;
      }
      default: {
        jPanel.setBackground(backgroundColor);
        state = 0;
        string = "0";
        break;
      }
    }
    switch (Integer.parseInt(string)) {
      case 0: {
        jPanel2.setBackground(backgroundColor);
        state += 10;
        string = "15";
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
        // jPanel2 has no children.
        components = jPanel2.getComponents();
        index = 0;
        state = 0;
        string = "0";
        break;
      }
    }
    switch (Integer.parseInt(string)) {
      case 0: {
        components[index].setBackground(backgroundColor);
        state += 5;
        string = "15";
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
        // The same rule applies here: only the first child of panel is recolored, and an empty
        // panel throws at the next step.
        panelComponents = panel.getComponents();
        panelIndex = 0;
        state = 0;
        string = "0";
        break;
      }
    }
    switch (Integer.parseInt(string)) {
      case 0: {
        panelComponents[panelIndex].setBackground(backgroundColor);
        state += 5;
        string = "15";
        break;
      }
      default: {
        state += 10;
        break;
      }
    }
    switch (state) {
      case 0: {
        state += 6;
        int filler = 3 - 31;
        break;
      }
      default: {
        textLabel.setBackground(backgroundColor);
        state = 0;
        string = "0";
        break;
      }
    }
    switch (Integer.parseInt(string)) {
      case 0: {
        // The label is reset before its text is replaced. The markup string is passed through
        // unchanged.
        textLabel.reset();
        textLabel.setText("°>RIGHT<>w2/sbox-line...my_-2.mx_4.png<°#°>gui/icon_smileybox...my_1.nopush.recolor_W.png|gui/icon_smileybox_hover...my_1.recolor_W.png<>|/sb-open<°");
        state += 14;
        string = "15";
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
        textButton.applyTheme("modernGray", null, null);
        break;
      }
    }
    // This runs after textButton.applyTheme, so it is the last background set on the button in
    // this method.
    textButton.setBackground(backgroundColor);
  }
}
