/*
 * Orders NameGenerator objects by ascending getFlags value, treating a ParseError4 from either
 * side as equal.
 */
package unnamed;

import java.util.Comparator;

public class LobbyFlagsComparator implements Comparator {
   public final   LobbyScreen lobby;
   /**
    * Explicit comparisons return only -1, 0 or 1.
    */
   public  int compareFlags(NameGenerator o1, NameGenerator o2) {
      try {
            if (o1.getFlags() < o2.getFlags()) {
               return -1;
            }

            if (o1.getFlags() > o2.getFlags()) {
               return 1;
            }

            return 0;
         } catch (ParseError4 err) {
         return 0;
      }
   }

   @Override
   public  int compare(Object a, Object b) {
      try {
            // Arguments of any other type fail the cast with a ClassCastException.
            return this.compareFlags((NameGenerator)a, (NameGenerator)b);
         } catch (ParseError4 err) {
         return 0;
      }
   }

   public   LobbyFlagsComparator(LobbyScreen lobby) {
      super();
      this.lobby = lobby;
   }
}
