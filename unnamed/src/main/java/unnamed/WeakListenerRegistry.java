/*
 * Routes each message to the listeners registered under its body, holding listeners only through
 * weak references, so registration never keeps them alive. Keys given as WeakReference are stored
 * weakly and tied to a reference queue that expungeStale polls on each register and unregister to
 * drop entries for collected keys; other keys are stored as they are. Lookups always wrap the key
 * in a WeakKey, whose equality compares referents, so a lookup matches both kinds of stored key.
 * The map and each listener list have their own locks, taken map first whenever both are held.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WeakListenerRegistry implements MessageListener {
    private final Map listeners = new HashMap();

    private final ReferenceQueue staleKeys = new ReferenceQueue();

    @Override
    public boolean onMessage(Payload message) {
        // A null body, or a WeakReference body whose referent is gone, gives a null key, which
        // matches only a null map key.
        Object key = toKey(message.getBody());
        Collection ls;
        synchronized (listeners) {
            ls = (Collection) listeners.get(key);
        }

        if (ls != null) {
            Iterator snapshot;
            synchronized (ls) {
                // Iterates a copy so listeners run without the live list locked; cleared
                // references are removed from the live list itself.
                snapshot = new ArrayList(ls).iterator();
            }
            while (true) {
                if (!snapshot.hasNext()) {
                    // Drops the map entry only when the live list is already empty.
                    synchronized (listeners) {
                        synchronized (ls) {
                            if (ls.isEmpty() && listeners.get(key) == ls) listeners.remove(key);
                        }
                    }
                    return false;
                }
                WeakReference ref = (WeakReference) snapshot.next();
                MessageListener listener = (MessageListener) ref.get();
                if (listener == null) {
                    synchronized (ls) {
                        ls.remove(ref);
                    }
                    continue;
                }
                // Delivery stops at the first listener that returns true, and that true is the
                // result; otherwise the method returns false.
                if (listener.onMessage(message)) return true;
            }
        }
        return false;
    }

    public void register(Object[] keys, MessageListener listener) {
        try {
            expungeStale();
            // A RegistryException stops the loop, so keys before it stay registered and the rest
            // are skipped.
            for (int i = 0; i < keys.length; i++) addListener(keys[i], listener);
        }
        catch (RegistryException e) {
            return;
        }
    }

    private final void addListener(Object key, MessageListener listener) {
        if (key instanceof WeakReference) {
            Object referent = ((WeakReference) key).get();
            if (referent == null) return;

            // The stored key keeps the referent's hash from creation, so it can still be found in
            // the map after the referent is cleared, until expungeStale removes it.
            key = new WeakKey(referent, staleKeys);
        }

        List l;
        synchronized (listeners) {
            l = (List) listeners.get(key);

            if (l == null) {
                l = new ArrayList();
                listeners.put(key, l);
            }

            synchronized (l) {
                // The same listener added twice under one key gets two entries, and removeListener
                // clears both.
                l.add(new WeakReference<MessageListener>(listener));
            }
        }
    }

    public void unregister(Object[] keys, MessageListener listener) {
        expungeStale();

        // Null keys means the listener is removed from every list; emptied lists stay in the map
        // until onMessage finds them empty.
        if (keys == null) {
            synchronized (listeners) {
                for (Object entry : listeners.entrySet()) {
                    Collection x = (Collection) ((Map.Entry) entry).getValue();
                    removeListener(x, listener);
                }
            }
        }
        else {
            for (int i = 0; i < keys.length; i++) {
                List x;
                synchronized (listeners) {
                    x = (List) listeners.get(toKey(keys[i]));
                }
                if (x != null) {
                    removeListener(x, listener);
                }
            }
        }
    }

    private final Object toKey(Object key) {
        try {
            if (key instanceof WeakReference) {
                Object referent = ((WeakReference) key).get();
                return referent == null ? null : new WeakKey(referent);
            }
            else return key == null ? null : new WeakKey(key);
        }
        catch (RegistryException e) {
            return null;
        }
    }

    private static void removeListener(Collection listeners, MessageListener listener) {
        synchronized (listeners) {
            Iterator ls = listeners.iterator();
            while (ls.hasNext()) {
                MessageListener l = (MessageListener) ((WeakReference) ls.next()).get();
                // Removes entries for the given listener and also any whose referent was cleared.
                if (l != null && l != listener) continue;
                ls.remove();
            }
        }
    }

    private final void expungeStale() {
        WeakKey key;
        while ((key = (WeakKey) staleKeys.poll()) != null) {
            // Entries are removed only for keys whose referent is really gone; the removal matches
            // by identity through WeakKey.equals.
            if (key.get() == null) {
                synchronized (listeners) {
                    listeners.remove(key);
                }
            }
        }
    }

    private static class WeakKey extends WeakReference {
        private final int hash;

        public WeakKey(Object key, ReferenceQueue q) {
            super(key, q);
            hash = key.hashCode();
        }

        public WeakKey(Object key) {
            this(key, null);
        }

        @Override
        public boolean equals(Object obj) {
            try {
                Object key = get();
                // A WeakKey equals itself, a raw object equal to its referent, or any
                // WeakReference whose referent is the same or equal; two cleared keys compare
                // equal through the null check.
                if (obj == key || obj == this || key != null && key.equals(obj)) return true;

                if (obj instanceof WeakReference) {
                    Object oKey = ((WeakReference) obj).get();
                    return key == oKey || key != null && key.equals(oKey);
                }
                else return false;
            }
            catch (RegistryException e) {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }
}
