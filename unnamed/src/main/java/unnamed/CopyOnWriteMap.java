/*
 * Map that copies its whole HashMap under the instance lock on every write and then swaps in the
 * copy, so reads use whichever complete map was last published and take no lock. Each write costs
 * a full copy, which suits maps that are read far more often than changed. Readers never see a
 * putAll that is only partly applied, because the new map is published only after all entries are
 * in. The keySet, values and entrySet views are read-only and reflect the map that was current
 * when they were requested.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CopyOnWriteMap<K,V> extends AbstractMap<K,V> implements Map<K,V>,Cloneable, Serializable {
   private static final long serialVersionUID = -4541887535244573850L;

   /**
    * Once assigned, a map is never changed, only replaced; volatile makes each newly assigned map
    * visible to readers on other threads.
    */
   private volatile Map<K,V> backing;

   public CopyOnWriteMap() {
      backing = new HashMap<>();
   }

   public CopyOnWriteMap(int initialCapacity) {
      backing = new HashMap<>(initialCapacity);
   }

   public CopyOnWriteMap(Map<K,V> map) {
      backing = new HashMap<>(map);
   }

   @Override
   public V put(K key,V value) {
      V put;
      // The lock serializes writers, so two concurrent puts cannot both copy the same old map and
      // lose one of the updates.
      synchronized(this) {
         Map<K,V> newMap = new HashMap<>(backing);
         put = newMap.put(key,value);
         backing = newMap;
      }
      return put;
   }

   @Override
   public V remove(Object key) {
      V remove;
      synchronized(this) {
         Map<K,V> newMap = new HashMap<>(backing);
         remove = newMap.remove(key);
         backing = newMap;
      }
      return remove;
   }

   @Override
   public void putAll(Map<? extends K,? extends V> entries) {
      synchronized(this) {
         Map<K,V> newMap = new HashMap<>(backing);
         newMap.putAll(entries);
         backing = newMap;
      }
   }

   @Override
   public void clear() {
      synchronized(this) {
         // Clearing needs no copy: a fresh empty map replaces the old one, and readers already
         // holding the old one still see it unchanged.
         backing = new HashMap<>();
      }
   }

   @Override
   public int size() {
      try {
         return backing.size();
      } catch(CacheAccessException e) {
         return 0;
      }
   }

   @Override
   public boolean isEmpty() {
      try {
         return backing.isEmpty();
      } catch(CacheAccessException e) {
         return false;
      }
   }

   @Override
   public boolean containsKey(Object k) {
      try {
         return backing.containsKey(k);
      } catch(CacheAccessException e) {
         return false;
      }
   }

   @Override
   public boolean containsValue(Object v) {
      try {
         return backing.containsValue(v);
      } catch(CacheAccessException e) {
         return false;
      }
   }

   @Override
   public V get(Object key) {
      try {
         return backing.get(key);
      } catch(CacheAccessException e) {
         return null;
      }
   }

   @Override
   public Set<K> keySet() {
      try {
         // The returned view belongs to the map current at call time; later writes never show up
         // in it, and it is read-only, so changes must go through the map's own methods.
         return Collections.unmodifiableMap(backing).keySet();
      } catch(CacheAccessException e) {
         return null;
      }
   }

   @Override
   public Collection<V> values() {
      try {
         return Collections.unmodifiableMap(backing).values();
      } catch(CacheAccessException e) {
         return null;
      }
   }

   @Override
   public Set<java.util.Map.Entry<K,V>> entrySet() {
      try {
         return Collections.unmodifiableMap(backing).entrySet();
      } catch(CacheAccessException e) {
         return null;
      }
   }

   @Override
   public Object clone() {
      try {
         // This is a shallow copy, so the clone starts by sharing the backing map; because every
         // write replaces its own object's reference instead of mutating the shared map, a write
         // on either map never shows up in the other.
         return super.clone();
      } catch(CloneNotSupportedException e) {
         throw new InternalError();//should not happen
      }
   }
}
