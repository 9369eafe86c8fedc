/*
 * Holds layout settings for a box, namely markup strings, a colour and a set of sizes, which start
 * from defaults and can be overridden one key at a time. applyIntConfig and applyStringConfig test
 * the given node and type against a fixed list of key names through ConfigMatcher.matchesConfig
 * and update the field of the first key that matches. When no key matches, or matching throws
 * ConfigException14, the object keeps its current values. No key sets color, so it keeps the value
 * from the constructor.
 */
package unnamed;

import java.awt.Color;

public class HiBoxConfig {
   /**
    * Markup text kept as given; the hiBoxBasicContent key replaces it whole.
    */
   public String basicContent = "°>layout/hibox_headline...mx_-3.my_13.mw_0.h_0.clipw_268.gif<°°>{table|min4|min264}<>{tc}<12°_\"\"Hi\"\" °>hi-whois-smiley_empfaenger_loop...mx_-2.my_2.h_0.gif<° Jemand möchte mit dir chatten_°+0232° °>layout/xbutton_pale...my_3.png|layout/xbutton_pale-hover...my_2.png<>|/hicmd close<+0000°#°8° #°>{endtable}<3°# #";
   public String lineEndText = "°2° #";
   public String lineSeparatorText = "°>{table|min3|min264}<>{tc}<>layout/hbar_blue_50...my_1.h_3.clipw_256.png<>{endtable}<°";
   public String backgroundImageId = "hibox.ending_0";
   public Color color;
   public int boxWidth;
   public int basicHeight;
   public int lineHeight;
   public int lineSepHeight;
   public int distanceTop;
   public int distanceBottom;
   public int distanceRight;

   /**
    * Defaults are black, a width of 270, a basic height of 41, 51 per line, 4 per separator and
    * margins of 10 at the top, 10 at the bottom and 25 on the right.
    */
   public HiBoxConfig() {
      this.color = Color.black;
      this.boxWidth = 270;
      this.basicHeight = 41;
      this.lineHeight = 51;
      this.lineSepHeight = 4;
      this.distanceTop = 10;
      this.distanceBottom = 10;
      this.distanceRight = 25;
   }

   public void applyIntConfig(ConfigNode node, byte type, int value) {
      try {
         // The checks stop at the first match, so a node matching several keys sets only the
         // earliest field in this chain.
         if (ConfigMatcher.matchesConfig(type, node, "APPLET_INT_CONFIG_KEY", "hiBoxWidth")) {
            this.boxWidth = value;
         } else if (ConfigMatcher.matchesConfig(type, node, "APPLET_INT_CONFIG_KEY", "hiBoxBasicHeight")) {
            this.basicHeight = value;
         } else if (ConfigMatcher.matchesConfig(type, node, "APPLET_INT_CONFIG_KEY", "hiBoxLineHeight")) {
            this.lineHeight = value;
         } else if (ConfigMatcher.matchesConfig(type, node, "APPLET_INT_CONFIG_KEY", "hiBoxLineSepHeight")) {
            this.lineSepHeight = value;
         } else if (ConfigMatcher.matchesConfig(type, node, "APPLET_INT_CONFIG_KEY", "hiBoxDistanceTop")) {
            this.distanceTop = value;
         } else if (ConfigMatcher.matchesConfig(type, node, "APPLET_INT_CONFIG_KEY", "hiBoxDistanceBottom")) {
            this.distanceBottom = value;
         } else if (ConfigMatcher.matchesConfig(type, node, "APPLET_INT_CONFIG_KEY", "hiBoxDistanceRight")) {
            this.distanceRight = value;
         }

      } catch (ConfigException14 e) {
      }
   }

   public void applyStringConfig(ConfigNode node, byte type, String value) {
      try {
         if (ConfigMatcher.matchesConfig(type, node, "APPLET_STRING_CONFIG_KEY", "hiBoxBasicContent")) {
            this.basicContent = value;
         } else if (ConfigMatcher.matchesConfig(type, node, "APPLET_STRING_CONFIG_KEY", "hiBoxLineEndText")) {
            this.lineEndText = value;
         } else if (ConfigMatcher.matchesConfig(type, node, "APPLET_STRING_CONFIG_KEY", "hiBoxLineSeperatorText")) {
            this.lineSeparatorText = value;
         } else if (ConfigMatcher.matchesConfig(type, node, "APPLET_STRING_CONFIG_KEY", "hiBoxBackgroundImageID")) {
            this.backgroundImageId = value;
         }

      } catch (ConfigException14 e) {
      }
   }
}
