/*
 * Sends a command value and extra text to the holder found by id and group, or reports the holder
 * as missing.
 */
package unnamed;

public class SendEventTask extends ProfileStore.ViewTask {
   public final String id;
   public final String group;
   public final String value;
   public final String extra;
   public final ProfileStore owner;

   public SendEventTask(ProfileStore owner, String name, String groupName, String id, String group, String value, String extra) {
      super(name, groupName, null);
      this.owner = owner;
      this.id = id;
      this.group = group;
      this.value = value;
      this.extra = extra;
   }

   @Override
   public void run() {
      try {
         ComponentHolder holder = this.owner.findComponentHolder(this.id, this.group);
         // With no holder for this id and group, the command is dropped and showMissing reports
         // it.
         if(holder != null) {
            holder.sendCommand(this.value, this.extra);
         } else {
            ComponentHolder.showMissing(ProfileStore.getContext(this.owner), this.group, this.id);
         }
      } catch (AbortException e) {
         // aborted; nothing to do
      }

   }
}
