/*
 * A set whose elements expire a fixed time after being added. The elements are kept as keys of a
 * synchronized map from element to expiry time. Size, iteration, removal and equality work on that
 * map's key view, so they include entries that have expired but not yet been swept. Contains
 * compares the stored expiry time with the current time. Adds go through putEntry, which first
 * sweeps expired entries, at most once per timeout period, and then calls storeEntry.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*
 * Set whose elements expire after a timeout.
 * */
public class ExpiringSet<E> extends HashSet<E> {
    private static final long serialVersionUID = -2747101165073428569L;

    private Set<E> view;

    /**
     * Each key's value is its absolute expiry time in milliseconds.
     */
    private Map<E, Long> expiryTimes;

    private long timeoutMillis;

    /**
     * Time of the last full sweep; evictExpired compares it with the current time to limit how
     * often it scans.
     */
    private volatile long lastSweep;

    public ExpiringSet(long timeoutMillis) {
        super();
        this.timeoutMillis = timeoutMillis;
        this.expiryTimes = Collections.synchronizedMap(new HashMap<E, Long>());
        this.view = expiryTimes.keySet();
        this.lastSweep = System.currentTimeMillis();
    }

    @Override
    public int size() {
        try {
            return view.size();
        } catch (GameStateException2 e) {
            return 0;
        }
    }

    @Override
    public boolean isEmpty() {
        try {
            return view.isEmpty();
        } catch (GameStateException2 e) {
            return false;
        }
    }

    /**
     * An element that is still in the map but past its expiry counts as absent. For example, with
     * an expiry of 1500, contains is false from time 1500 on, because the test is strict.
     */
    @Override
    public boolean contains(Object o) {
        final Long expireTime = expiryTimes.get(o);
        final long currentTime = System.currentTimeMillis();
        return expireTime == null ? false : currentTime < expireTime;
    }

    @Override
    public Iterator<E> iterator() {
        try {
            return view.iterator();
        } catch (GameStateException2 e) {
            return null;
        }
    }

    @Override
    public Object[] toArray() {
        try {
            return view.toArray();
        } catch (GameStateException2 e) {
            return null;
        }
    }

    @Override
    public <T> T[] toArray(T[] ts) {
        try {
            return view.toArray(ts);  
        } catch (GameStateException2 e) {
            return null;
        }
    }

    @Override
    public boolean add(E e) {
        try {
            return addWithTimeout(e, timeoutMillis);
        } catch (GameStateException2 e1) {
            return false;
        }
    }

    /**
     * With reset true, an element already present gets a new expiry of now plus timeoutMillis; the
     * method still returns false for it.
     */
    public boolean addRefreshing(E e, boolean reset) {
        try {
            return putEntry(e, timeoutMillis, reset);
        } catch (GameStateException2 e1) {
            return false;
        }
    }

    /**
     * The per-element timeout sets only that entry's expiry. Sweeps still run at the interval
     * given to the constructor.
     */
    public boolean addWithTimeout(E e, long timeoutMillis) {
        try {
            return putEntry(e, timeoutMillis, false);
        } catch (GameStateException2 e1) {
            return false;
        }
    }

    public boolean putEntry(E element, long timeoutMillis, boolean reset) {
        try {
            evictExpired();
            return storeEntry(element, timeoutMillis, reset);
        } catch (GameStateException2 e) {
            return false;
        }
    }

    /*
     * Returns true if the element was not in the set. The expiry time is set
     * for new elements, or for present ones when reset is requested.
     */
    private final boolean storeEntry(E toAdd, long timeoutMillis, boolean reset) {
        // Because contains ignores expired entries, re-adding an expired element overwrites its
        // old time and returns true.
        final boolean inSet = contains(toAdd);
        if (!inSet || reset) {
            final long currentTime = System.currentTimeMillis();
            expiryTimes.put(toAdd, new Long(currentTime + timeoutMillis));
        }
        return !inSet;
    }

    private final void evictExpired() {
        final long currentTime = System.currentTimeMillis();
        Map<E, Long> toMonitor = this.expiryTimes;
        // With a timeout of 1000 and a last sweep at 5000, the next sweep runs at 6001, not at
        // 6000.
        if (currentTime > lastSweep + timeoutMillis) {
            /*
             * Sweep the whole table at most once per timeout period.
             */
            this.lastSweep = currentTime;
            // Iterating a synchronized map's views requires holding the map's lock, or concurrent
            // puts could break the iteration.
            synchronized (toMonitor) {
                Iterator<Map.Entry<E, Long>> lst = expiryTimes.entrySet().iterator();
                while (lst.hasNext()) {
                    Object x = lst.next();
                    Map.Entry<E, Long> entry;
                    entry = (Map.Entry<E, Long>) x;
                    if (currentTime > entry.getValue()) {
                        lst.remove();
                    }
                }
            }
        }
    }

    @Override
    public boolean remove(Object o) {
        try {
            return view.remove(o);
        } catch (GameStateException2 e) {
            return false;
        }
    }

    /**
     * The sweep may be skipped within the interval, so expired but unswept entries can still
     * match.
     */
    @Override
    public boolean containsAll(Collection<?> collection) {
        try {
            evictExpired();
            return view.containsAll(collection);
        } catch (GameStateException2 e) {
            return false;
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        try {
            return addAllWithTimeout(collection, timeoutMillis);
        } catch (GameStateException2 e) {
            return false;
        }
    }

    /**
     * Calls storeEntry directly, so no sweep runs before a bulk add. Returns true if at least one
     * element was new.
     */
    public boolean addAllWithTimeout(Collection<? extends E> collection, long timeoutMillis) {
        try {
            boolean newlyAdded = false;
            for(Iterator<? extends E> p = collection.iterator(); p.hasNext(); ) {
                Object lf = p.next();
                newlyAdded |= storeEntry((E)lf, timeoutMillis, false);
            }
            return newlyAdded;
        } catch (GameStateException2 e) {
            return false;
        }
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        try {
            return view.retainAll(collection);
        } catch (GameStateException2 e) {
            return false;
        }
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        try {
            return view.removeAll(collection);
        } catch (GameStateException2 e) {
            return false;
        }
    }

    @Override
    public void clear() {
        try {
            view.clear();
        } catch (GameStateException2 e) {
        }
    }

    @Override
    public boolean equals(Object o) {
        try {
            return view.equals(o);
        } catch (GameStateException2 e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        try {
            return view.hashCode();
        } catch (GameStateException2 e) {
            return 0;
        }
    }

}
