/*
 * Builds a toolbar look from image sets and colours, then applies it to a group of AWT and Swing
 * widgets. The constructor fills every public final field once, by calling the overridable load
 * methods. Subclasses must supply getName and may override any load method to change one asset.
 * Image loading goes through loadIcon, which asks the shared ClientContext for a path, drawn for
 * the stored component. applyTheme is a separate later step: it styles the widgets it is given
 * with a fixed pale background, a white input and a label built from markup text.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Panel;

import javax.swing.JPanel;

public abstract class ToolbarSkin {
   public final AnimatedImage[] forwardIcons;
   private final ClientContext context;
   private final Component component;
   public final AnimatedImage forwardDisabledIcon;
   public final AnimatedImage[] backIcons;
   public final AnimatedImage backDisabledIcon;
   public final AnimatedImage[] homeIcons;
   public final Color accentColor;
   public final AnimatedImage[] activeTabIcons;
   public final AnimatedImage[] tabIcons;
   public final String title;
   public final Color foreground;
   public final AnimatedImage[] settingsIcons;
   /**
    * Single shared background, set on both JPanels and on the first child of panel and panel2 in
    * applyThemeTo.
    */
   private static final Color panelBackground = new Color(236, 234, 255);

   /**
    * Left abstract, so each concrete skin supplies its own name; the constructor never calls it.
    */
   public abstract String getName();

   public ToolbarSkin(ClientContext context, Component component) {
      // context and component must be assigned before the load calls below, because each image
      // load reads them through loadIcon.
      this.context = context;
      this.component = component;
      this.forwardIcons = this.loadForwardIcons();
      this.forwardDisabledIcon = this.loadForwardDisabledIcon();
      this.backIcons = this.loadBackIcons();
      this.backDisabledIcon = this.loadBackDisabledIcon();
      this.homeIcons = this.loadHomeIcons();
      this.accentColor = this.loadAccentColor();
      this.activeTabIcons = this.loadActiveTabIcons();
      this.tabIcons = this.loadTabIcons();
      this.title = this.loadTitle();
      this.foreground = this.loadForeground();
      this.settingsIcons = this.loadSettingsIcons();
   }

   // normal, hover and pressed states
   public AnimatedImage[] loadForwardIcons() {
      // Index 0 is normal, 1 hover and 2 pressed; any entry can be null when loadIcon swallows a
      // DemoStateException.
      AnimatedImage[] icons = new AnimatedImage[3];
      icons[0] = this.loadIcon("pics/w2/w2_his-forward.png");
      icons[1] = this.loadIcon("pics/w2/w2_his-forward_hover.png");
      icons[2] = this.loadIcon("pics/w2/w2_his-forward_pressed.png");
      return icons;
   }

   public AnimatedImage loadForwardDisabledIcon() {
      try {
         return this.loadIcon("pics/w2/w2_his-forward_dis.png");
      } catch (DemoStateException e) {
         return null;
      }
   }

   // normal, hover and pressed states
   public AnimatedImage[] loadBackIcons() {
      AnimatedImage[] icons = new AnimatedImage[3];
      icons[0] = this.loadIcon("pics/w2/w2_his-back.png");
      icons[1] = this.loadIcon("pics/w2/w2_his-back_hov.png");
      icons[2] = this.loadIcon("pics/w2/w2_his-back_pressed.png");
      return icons;
   }

   public AnimatedImage loadBackDisabledIcon() {
      try {
         return this.loadIcon("pics/w2/w2_his-back_dis.png");
      } catch (DemoStateException e) {
         return null;
      }
   }

   // normal, hover and pressed states
   public AnimatedImage[] loadHomeIcons() {
      AnimatedImage[] icons = new AnimatedImage[3];
      icons[0] = this.loadIcon("pics/w2/w2_his-home.png");
      icons[1] = this.loadIcon("pics/w2/w2_his-home_hover.png");
      icons[2] = this.loadIcon("pics/w2/w2_his-home_pressed.png");
      return icons;
   }

   public Color loadAccentColor() {
      try {
         return new Color(0, 53, 217);
      } catch (DemoStateException e) {
         return null;
      }
   }

   // left, center and right parts
   public AnimatedImage[] loadActiveTabIcons() {
      // Index 0 is the left piece, 1 the middle and 2 the right, for a tab drawn from three
      // images.
      AnimatedImage[] icons = new AnimatedImage[3];
      icons[0] = this.loadIcon("pics/layout/tab-alpha_i_l.png");
      icons[1] = this.loadIcon("pics/layout/tab-alpha_i_c.png");
      icons[2] = this.loadIcon("pics/layout/tab-alpha_i_r.png");
      return icons;
   }

   // left, center and right parts
   public AnimatedImage[] loadTabIcons() {
      AnimatedImage[] icons = new AnimatedImage[3];
      icons[0] = this.loadIcon("pics/layout/tab-alpha_l.png");
      icons[1] = this.loadIcon("pics/layout/tab-alpha_c.png");
      icons[2] = this.loadIcon("pics/layout/tab-alpha_r.png");
      return icons;
   }

   public String loadTitle() {
      // Default skin has an empty title; subclasses override this to show text.
      return "";
   }

   public Color loadForeground() {
      return Color.BLACK;
   }

   // normal and hover states
   public AnimatedImage[] loadSettingsIcons() {
      // Only two states here, so this array has length 2, unlike the three-entry button arrays.
      AnimatedImage[] icons = new AnimatedImage[2];
      icons[0] = this.loadIcon("pics/w2/w2_settings.png");
      icons[1] = this.loadIcon("pics/w2/w2_settings_hover.png");
      return icons;
   }

   public void applyTheme(FramePanel frame, Panel panel, TextInput input, TextLabel2 label, TextButton button, JPanel topPanel, JPanel panel2) {
      try {
         // A DemoStateException thrown at any step is dropped here, so widgets styled before it
         // keep their new look and the rest stay as they were.
         this.applyThemeTo(frame, panel, input, label, button, topPanel, panel2);
      } catch (DemoStateException e) {
      }

   }

   private final void applyThemeTo(FramePanel frame, Panel panel, TextInput input, TextLabel2 label, TextButton button, JPanel topPanel, JPanel panel2) {
      frame.setPainter(ImageBox.of("boxS"));
      topPanel.setBackground(panelBackground);
      panel2.setBackground(panelBackground);
      Component[] panel2Components = panel2.getComponents();
      // Requires panel2 to hold at least one child; otherwise an ArrayIndexOutOfBoundsException
      // escapes, because only DemoStateException is caught.
      panel2Components[0].setBackground(panelBackground);
      Component[] panelComponents = panel.getComponents();
      // The same one-child precondition applies to panel.
      panelComponents[0].setBackground(panelBackground);
      input.setBackground(Color.WHITE);
      input.setForeground(Color.BLACK);
      label.setBackgroundColor(Color.WHITE);
      // Clearing first makes the appended markup replace the label's old content instead of adding
      // to it.
      label.clear();
      label.appendText("\u00b0>RIGHT<>w2/sbox-line...my_-2.mx_4.png<\u00b0#\u00b0>gui/icon_smileybox...my_1.nopush.png|gui/icon_smileybox_hover...my_1.png<>|/sb-open<\u00b0");
      // Only the named theme is given; the two other arguments are passed as null.
      button.applyTheme("flatBlue", null, null);
      button.setBackground(Color.WHITE);
   }

   public final AnimatedImage loadIcon(String path) {
      try {
         // The stored component is passed with the path, so the context can load the image for
         // that component.
         return this.context.loadImage(path, this.component);
      } catch (DemoStateException e) {
         return null;
      }
   }
}
