package unnamed;

/**
 * Fixed-size stack that overwrites its oldest element when full; last in, first out.
 */
public class ObjectStack<T> {
   private Object[] elements;
   private int top;
   public ObjectStack(int size) {
      this.elements = new Object[size];
      // Starts top at the last slot so the first push lands at index 0.
      this.top = size-1;
   }

   public synchronized void push(T element) {
      if (element != null) {
         // Wraps with modulo, so a full stack overwrites its oldest slot. Null pushes are ignored.
         top = (top + 1) % elements.length;
         elements[top] = element;
      }
   }

   public synchronized T peek() {
      try {
         return (T) elements[top];
      } catch (IndexFault e) {
         return null;
      } 
   }

   public synchronized T pop() {
      // Popping an empty slot returns null but still moves top back one slot.
      T el = (T) elements[top];
      elements[top] = null;
      top = top-1;
      // wrap around to the end of the ring
      if (top < 0) top = elements.length - 1;
      return el;
   }
}
