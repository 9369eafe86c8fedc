/*
 * Opens or refreshes a view for a key and group as a task run against a ProfileStore owner,
 * holding the owner's lock throughout. It looks up an existing holder under the key, then prefers
 * an open holder found under the id's alias. Messenger conversation and messenger keys get special
 * handling first. A holder of the wrong view type is closed, and a missing one is created for the
 * requested type and registered. Last, the holder gets its order and name, then is configured; any
 * exception is logged and reported instead of propagated.
 */
package unnamed;

import java.awt.Dimension;

import org.apache.logging.log4j.Logger;

public class OpenViewTask extends ProfileStore.ViewTask {
   public final String id;
   public final String key;
   public final String group;
   public final String client;
   public final boolean keepOpen;
   public final Dimension size;
   public final ViewType viewType;
   public final boolean focus;
   public final String title;
   public final boolean reuse;
   public final BrowserKind browserKind;
   public final Anchor2 anchor;
   public final String clientType;
   public final ProfileStore owner;

   public OpenViewTask(ProfileStore owner, String name, String groupName, String id, String key, String group, String client, boolean keepOpen, Dimension size, ViewType viewType, boolean focus, String title, boolean reuse, BrowserKind browserKind, Anchor2 anchor, String clientType) {
      super(name, groupName, null);
      this.owner = owner;
      this.id = id;
      this.key = key;
      this.group = group;
      this.client = client;
      this.keepOpen = keepOpen;
      this.size = size;
      this.viewType = viewType;
      this.focus = focus;
      this.title = title;
      this.reuse = reuse;
      this.browserKind = browserKind;
      this.anchor = anchor;
      this.clientType = clientType;
   }

   @Override
   public void run() {
      // The find, create and register steps all run under this lock, so code taking the same lock
      // cannot change the holder registry between them.
      Object lock = ProfileStore.lockOf(this.owner);
      synchronized(lock) {
         // Parsed before the try so the catch block can still report the order if a later step
         // fails.
         int order = ProfileStore.parseId(this.id, 0);

         try {
            ComponentHolder holder = this.owner.findComponentHolder(this.key, this.group);
            // A closed holder counts as absent, so the code below builds a fresh view instead of
            // showing a dead one.
            if(holder != null && holder.isClosed()) {
               holder = null;
            }

            String alias = ProfileStore.findAlias(this.id);
            if(alias != null) {
               ComponentHolder aliasHolder = this.owner.findComponentHolder(alias, this.group);
               if(aliasHolder != null && !aliasHolder.isClosed()) {
                  // The alias holder wins; the other open holder under the key is removed so one
                  // view is not registered twice.
                  if(holder != null && holder != aliasHolder) {
                     this.owner.removeHolder(holder);
                  }

                  holder = aliasHolder;
               }
            }

            if(MessengerManager.isMessengerConversationKey(this.key)) {
               // If openConversation returns null, control falls through to the generic view-type
               // path below.
               if(holder == null) {
                  ComponentHolder conversation = ProfileStore.getContext(this.owner).messenger().openConversation(this.key);
                  if(conversation != null) {
                     this.owner.register(conversation);
                     conversation.setOrder(order);
                     ProfileStore.configure(this.owner, conversation, this.client, this.id, this.keepOpen, this.size, this.viewType, this.focus, this.title);
                     // Returning here skips the view-type creation and the rename step, since
                     // configure has already been applied.
                     return;
                  }
               }
            } else if(MessengerManager.isMessengerKey(this.key)) {
               // An existing messenger holder is only given the new order and raised; its view
               // type, size and title are left unchanged.
               if(holder != null) {
                  holder.setOrder(order);
                  AppletUtils.bringToFront(holder.getComponent());
                  return;
               }

               Dimension popupSize = ProfileStore.getContext(this.owner).messenger().getPopupDimension();
               if(popupSize != null) {
                  // This changes the caller's Dimension in place, so the saved popup size
                  // overrides the requested size for every step below.
                  this.size.setSize(popupSize);
               }
            }

            // For example, an existing POPUP holder with a requested OVERLAY is closed here, then
            // recreated as an overlay by the branch below.
            if(holder != null && holder.getViewType() != this.viewType) {
               holder.close();
               holder = null;
            }

            if(holder != null) {
               // A holder is only reused unchanged when reuse is set and the client equals the
               // holder's key; otherwise it is shown and reconfigured.
               if(this.reuse && this.client != null && this.client.equals(holder.getKey())) {
                  AppletUtils.bringToFront(holder.getComponent());
                  return;
               }

               holder.show();
            } else if(this.viewType == ViewType.POPUP) {
               holder = this.owner.createPopup(this.key, this.group, this.size, this.focus, this.browserKind);
               this.owner.register(holder);
            } else if(this.viewType == ViewType.OVERLAY) {
               holder = this.owner.createOverlay(this.key, this.group, this.size, this.anchor, this.browserKind);
               this.owner.register(holder);
            } else if(this.viewType == ViewType.BACKGROUND) {
               holder = this.owner.createBackground(this.key, this.group, this.size, this.browserKind);
               this.owner.register(holder);
            } else if(this.viewType == ViewType.BG_CORNER) {
               holder = this.owner.createBgCorner(this.key, this.group, this.size, this.anchor, this.browserKind);
               this.owner.register(holder);
            } else if(this.viewType == ViewType.HEADERBAR) {
               holder = this.owner.createHeaderBar(this.key, this.group, this.size, this.browserKind);
               this.owner.register(holder);
            } else if(this.viewType == ViewType.TOPBAR) {
               holder = this.owner.createTopBar(this.key, this.group, this.size, this.browserKind);
               this.owner.register(holder);
            } else if(this.viewType == ViewType.SIDEBAR) {
               // The sidebar, unlike the other types, is created without a size.
               holder = this.owner.createSidebar(this.key, this.group, this.browserKind);
               this.owner.register(holder);
            } else if(this.viewType == ViewType.CLIENT_CUSTOM && "some-custom-client-type".equals(this.clientType)) {
               // no view is created here; holder stays null and the error below is thrown
            }

            if(holder == null) {
               // For CLIENT_CUSTOM the message also names the client type, e.g. "WebviewMode
               // currently not supported: CLIENT_CUSTOM, clientCustomType: x".
               throw new RuntimeException("WebviewMode currently not supported: " + this.viewType + (this.viewType == ViewType.CLIENT_CUSTOM?", clientCustomType: " + this.clientType:""));
            }

            holder.setOrder(order);
            // A holder taken from the alias keeps its old name, so it is removed from the browsers
            // map and registered again under the key.
            if(!this.key.equals(holder.getName())) {
               ProfileStore.browsers(this.owner).values().remove(holder);
               holder.setName(this.key);
               this.owner.register(holder);
            }

            ProfileStore.configure(this.owner, holder, this.client, this.id, this.keepOpen, this.size, this.viewType, this.focus, this.title);
         } catch (Exception e) {
            // Failures are logged and reported with group, key and order, so the exception never
            // leaves run.
            Logger logger = ProfileStore.logger();
            logger.error(e);
            ComponentHolder.reportError(ProfileStore.getContext(this.owner), this.group, this.key, order);
         }

      }
   }
}
