/*
 * Base handler that sorts by expiry time and carries a volatile expired flag and a name.
 * Subclasses supply onExpire.
 */
package unnamed;

public abstract class Expirable implements ClientHandler {
   private final long expiryTime;
   private final String name;
   private volatile boolean expired;

   public Expirable(long expiryTime, String name) {
      this.expiryTime = expiryTime;
      this.name = name;
   }

   public int compareTo(Object other) {
      Expirable otherExpirable = (Expirable)other;
      // Uses explicit comparisons rather than subtraction, so extreme long values cannot overflow.
      // A non-Expirable argument fails the cast.
      return this.expiryTime < otherExpirable.expiryTime ? -1 : (this.expiryTime == otherExpirable.expiryTime ? 0 : 1);
   }

   public void expire() {
      this.expired = true;
   }

   public boolean isExpired() {
      return this.expired;
   }

   public void expireIfDue() {
      // onExpire runs only while the flag is unset.
      if (!this.expired) {
         this.onExpire();
      }
   }

   public abstract void onExpire();

   public String getName() {
      return this.name;
   }

   public long remainingMillis() {
      // expiryTime must be on the AppletUtils.nanoTime clock for this difference to mean anything.
      return this.expiryTime - AppletUtils.nanoTime();
   }

   public boolean isDue() {
      return this.remainingMillis() <= 0L;
   }

   public long getExpiryTime() {
      return this.expiryTime;
   }
}
