package unnamed;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.swing.event.ChangeListener;

public class GiftShopPanel extends BaseFrame2
   implements MouseListener, MouseMotionListener, WindowListener, AdjustmentListener, ChangeListener, ActionListener, MouseWheelListener, PropertyChangeListener
{
   private static final String shopTitle = "Plauderecke Geschenke-Shop";
   private static final Cursor handCursor;
   private static final int panelWidth = 785;
   private ChatClient imageLoader;
   private ComponentPanel canvas;
   private static final int layoutGap = 2;
   private static final int layoutOrigin = 0;
   private static final int layoutInset = 9;
   private static final int layoutSpacing = 14;
   private static final int tabHeight = 24;
   private static final int headerHeight = 70;
   private static final int sideMargin = 37;
   private static final int contentWidth = 748;
   private ContentView contentArea;

   private int currentMode = -1;
   private MemberNode selectedTab = null; // selected top-level tab
   private MemberNode activeTab = null; // selected sub-tab
   private boolean updating;
   private Object[] defaultIdsItem = {-1};
   private AnimatedImage[] actionButtons;

   private List<Sprite> items2;
   private boolean initialized = false;

   // Builds a tab model, including its sub-tabs, from a shop tab node.
   private final MemberNode readTab( ConfigNode configNode )
   {
      byte tabId = configNode.getByte( "TAB_ID" );
      byte tabAlignment = configNode.getByteValue( "TAB_ALIGNMENT" );
      String label = configNode.getString( "LABEL" );
      byte fontSize = configNode.getByte( "FONTSIZE" );
      boolean selected = configNode.getBoolean( "SELECTED" );
      String text = configNode.getString( "TEXT" );

      List<MemberNode> subTabs = new ArrayList<>();
      if ( configNode.has("SHOP_SUBTABS") )
      {
         // Sub-tabs are read recursively with the same layout, so nested SHOP_SUBTABS lists become
         // nested MemberNode children.
         for ( ConfigNode subTab : (Vector<ConfigNode>) configNode.getChild( "SHOP_SUBTABS" ).getAll("SHOP_TAB") )
         {
            subTabs.add( readTab( subTab ) );
         }
      }

      // TAB_IMAGES must be present, since getAll is called on the result without a check.
      ConfigNode tabImages = configNode.getChild("TAB_IMAGES");

      Vector vec = tabImages.getAll("TAB_IMAGE_NORMAL");
      String[] normal = ( String[] ) vec.toArray( new String[0] );

      vec = tabImages.getAll("TAB_IMAGE_ACTIVE");
      String[] active = ( String[] ) vec.toArray( new String[0] );

      vec = tabImages.getAll("TAB_IMAGE_HOVER");
      String[] hover = ( String[] ) vec.toArray( new String[0] );

      MemberNode result = new MemberNode(tabId, tabAlignment, label, fontSize, selected, subTabs, text, normal, active, hover);

      // The item ids of this tab are the SI_ID entries directly under the tab node.
      vec = configNode.getAll("SI_ID");
      result.setItemIds(vec);
      return result;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      try
      {
         String action = e.getActionCommand();

         if ("reconnect".equals(action))
         {
            imageLoader.reconnect(null);
         }

         // This test is not chained to the "reconnect" branch, so a "reconnect" command also falls
         // through to the prefix checks below; none of them match it.
         if ("reload".equals(action))
         {
            // Holding Shift while reloading disposes this frame before the "/shop" command is
            // sent, so the shop is requested again into a fresh frame.
            if ((e.getModifiers() & ActionEvent.SHIFT_MASK) != 0)
            {
               dispose();
            }
            imageLoader.sendCommand(null, "/shop");
         }
         else if (action.startsWith("select:"))
         {
            imageLoader.sendCommand(null, action.substring("select:".length()));
         }
         else if (action.startsWith("send:"))
         {
            imageLoader.sendCommand(null, action.substring("send:".length()));
         }
         else if (action.startsWith("Item:") && !updating)
         {
            // The command has the form "Item:<id>"; for "Item:42" parts[1] is "42" and a
            // SHOP_REQUEST_ITEM_DETAILS message carries SI_ID 42.
            String[] parts = action.split(":");
            int itemId = Integer.parseInt(parts[1]);
            ConfigNode request = imageLoader.getProtocol().createMessage( "SHOP_REQUEST_ITEM_DETAILS" );
            request.putInt( "SI_ID", itemId );
            imageLoader.send( request );
         }
         else if (action.startsWith("Tab:"))
         {
            TabButton2 tab = ( TabButton2 ) e.getSource();

            if ( !tab.isActive() )
            {
               activateTab( tab );
            }

            // The server is told about the tab change only in mode 1 or 2, or once initialized is
            // set; otherwise the switch stays local.
            if ((currentMode == 1 || currentMode == 2 || initialized))
            {
               ConfigNode request = imageLoader.getProtocol().createMessage("SHOP_CALL_OTHER");
               // selectedTab has already been replaced by activateTab, so the id sent is that of
               // the clicked tab.
               request.putByte("TAB_ID", selectedTab.tabId);
               imageLoader.send(request);

               if ( contentArea != null )
               {
                  contentArea.refresh();
               }
            }
         }
         else if (action.startsWith("SubTab:"))
         {
            TabButton2 subTab = ( TabButton2 ) e.getSource();
            if ( !subTab.isActive() )
            {
               subTab.setActive(true);
               MemberNode subTabObj = ( MemberNode ) subTab.getUserObject();
               subTabObj.selected = true;
               // activeTab still refers to the previous sub-tab here, so its button is found under
               // "SubTab:" plus the old id before activeTab is reassigned.
               activeTab.selected = false;

               TabButton2 previousSubTab = (TabButton2) canvas.getByName("SubTab:" + activeTab.tabId);
               previousSubTab.setActive(false);

               MemberNode selectedSubTab = (MemberNode) subTab.getUserObject();
               activeTab = selectedSubTab;

               setItems( activeTab.getItemIds() );
               // After the item list is swapped, the item whose id is stored in defaultIdsItem[0]
               // (initially -1) is shown.
               showItemById( ( Integer ) defaultIdsItem[0] );
            }
         }
         else if (action.startsWith("Button:"))
         {
            String[] parts = action.split(":");
            String buttonType = parts[1];

            if (buttonType.equals("1")) {
               imageLoader.sendCommand(null, "/shop sid~shopFrameBtn1:shop:categories");
            }
            else if (buttonType.equals("2"))
            {
               imageLoader.sendCommand(null, "/shop sid~shopFrameBtn2:shop:level");
            }
            else if (buttonType.equals("3"))
            {
               imageLoader.sendCommand(null, "/shop sid~shopFrameBtn3:shop:myshop");
            }
         }
      }
      catch( StageException con )
      {

      }
   }

   // Switches the selected top-level tab and removes the sub-tab buttons of the previous one.
   private final void activateTab( TabButton2 w )
   {
      MemberNode newTab = ( MemberNode ) ( ( TabButton2 ) w ).getUserObject();
      // Deselection and removal of the old sub-tab buttons must happen before selectedTab is
      // reassigned, because both rely on the previous tab's data.
      selectedTab.selected = false;

      for ( Object obj : selectedTab.getChildren() )
      {
         MemberNode sub = (MemberNode)obj;
         // Each sub-tab button of the old tab is removed from the canvas by name, so the sub-tab
         // row is cleared before populateTabs adds the new tab's sub-tabs.
         canvas.takeByName("SubTab:" + sub.tabId);
      }

      TabButton2 oldTabBtn = (TabButton2) canvas.getByName("Tab:" + selectedTab.tabId);
      oldTabBtn.setActive(false);

      selectedTab = newTab;
      selectedTab.selected = true;
      w.setActive( true);

      populateTabs(newTab);
   }
}
