/*
 * A DelayedTask that registers a fresh copy of itself with its ClientContext after each run, which
 * makes it repeat. setAssets must be called before the first expiry, or rescheduling has no
 * scheduler to use.
 */
package unnamed;

public class ScheduledTask extends DelayedTask implements AssetProvider {

   private ClientContext scheduler;

   public ScheduledTask(long intervalSecs, Runnable task2) {
      super(intervalSecs, task2);
   }

   public ScheduledTask(long intervalSecs, String name, Runnable task2) {
      super(intervalSecs, name, task2);
   }

   @Override
   public void onExpire() {
      try {
         super.onExpire();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // The finally block reschedules even when the task threw, unless isExpired reports that
         // the task is finished.
         if (!isExpired()) {
            scheduler.registerHandler(new ScheduledTask(delaySeconds, getName(), this.task));
         }
      }
   }

   @Override
   public void setAssets(ClientContext scheduler) {
      try {
         this.scheduler = scheduler;
      } catch (SchedulerException e) {
      }
   }

   @Override
   public ClientContext getAssets() {
      return scheduler;
   }

}
