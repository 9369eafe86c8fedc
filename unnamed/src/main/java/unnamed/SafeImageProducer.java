/*
 * Passes every ImageProducer call through to a wrapped producer, but substitutes a ConsumerWrapper
 * for each consumer it is handed. Wrappers are cached per consumer, so repeated calls for the same
 * consumer reach the producer with the same wrapper, and removeConsumer drops the cache entry
 * after unregistering. The wrapper forwards each callback to the original consumer, discarding
 * ProducerException in most of them, and records whether the announced dimensions exceed 400
 * pixels on a side. Most producer calls likewise swallow ProducerException, while removeConsumer
 * lets it propagate.
 */
package unnamed;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SafeImageProducer implements ImageProducer {


    private final ImageProducer producer;
    private final List pendingConsumers;
    /**
     * Wrappers keyed by the original consumer; Hashtable rejects null keys, so a null consumer
     * makes every producer method throw NullPointerException, which no catch here handles.
     */
    private Hashtable wrappers;


    final private int minValue = 0;
    final private int maxValue = 255;
    final private int zeroValue = 0;


    public SafeImageProducer(ImageProducer producer) {
        this.producer = producer;
        this.pendingConsumers = new CopyOnWriteArrayList();
        this.wrappers = new Hashtable();
    }

    /**
     * Returns the wrapper for the given consumer, creating and caching it on first use.
     *
     * @param consumer the consumer to be wrapped
     * @return the consumer wrapped in an {@link unnamed.SafeImageProducer.ConsumerWrapper} object
     */
    private final ImageConsumer wrapConsumer(final ImageConsumer consumer) {
        ConsumerWrapper wrapper = (ConsumerWrapper) wrappers.get(consumer);
        if (wrapper == null) {
            final ConsumerWrapper newWrapper;
            // Parsing "0" always yields 0, so the case 0 branch runs: it builds the wrapper,
            // caches it, and falls through to the empty default.
            switch (Integer.parseInt("0")) {
                case 0:
                    newWrapper = new ConsumerWrapper(this, consumer);
                    wrapper = newWrapper;
                    wrappers.put(consumer,wrapper);
                default:

            }
            return wrapper;
        }
        else {
            return wrapper;
        }
    }


    @Override
    public void addConsumer(ImageConsumer imageconsumer) {
        try {
            // Registers the cached wrapper rather than the consumer, so the producer's callbacks
            // reach the delegate through ConsumerWrapper.
            producer.addConsumer(wrapConsumer(imageconsumer));
        } catch (ProducerException ex) {
        }
    }


    @Override
    public boolean isConsumer(ImageConsumer imageconsumer) {
        try {
            // The producer only sees wrappers, so the lookup must use one; a consumer that was
            // never registered gets a new wrapper cached as a side effect.
            return producer.isConsumer(wrapConsumer(imageconsumer));
        } catch (ProducerException ex) {
            return false;
        }
    }

    @Override
    public void removeConsumer(ImageConsumer imageconsumer) {
        // Wrapper equality compares delegate and owner, so even a freshly created wrapper matches
        // the registered one; the cache entry is dropped only after the producer call, and not at
        // all if that call throws.
        producer.removeConsumer(wrapConsumer(imageconsumer));
        wrappers.remove(imageconsumer);
    }

    @Override
    public void requestTopDownLeftRightResend(ImageConsumer consumer) {
        try {
            producer.requestTopDownLeftRightResend(wrapConsumer(consumer));
        } catch (ProducerException ex) {
        }
    }

    @Override
    public void startProduction(ImageConsumer consumer) {
        try {
            producer.startProduction(wrapConsumer(consumer));
        } catch (ProducerException ex) {
        }
    }

    /**
     * Wraps an {@link java.awt.image.ImageConsumer} object and forwards every call to it,
     * ignoring {@link ProducerException} in most callbacks.
     */
    private static class ConsumerWrapper implements ImageConsumer {

        private final SafeImageProducer owner;
        private final ImageConsumer delegate;
        private volatile ColorModel colorModel = null;

        /**
         * Cleared when {@link #setDimensions(int, int)} reports a side larger than 400.
         */
        private boolean withinLimit = true;

        public ConsumerWrapper(SafeImageProducer owner, ImageConsumer delegate) {
            this.owner = owner;
            this.delegate = delegate;
        }

        @Override
        public void imageComplete(int status) {
            try {
                delegate.imageComplete(status);
            } catch (ProducerException ex) {
            }
        }

        @Override
        public void setColorModel(ColorModel model) {
            try {
                delegate.setColorModel(model);
            } catch (ProducerException ex) {
            }
        }

        @Override
        public void setDimensions(int width, int height) {
            // The flag is cleared only after the delegate accepts the dimensions: 401 by 10 clears
            // it, while 400 by 400 leaves it set. Exceptions here are not caught.
            delegate.setDimensions(width, height);

            if (width > 400 || height > 400) {
                withinLimit = false;
            }
        }

        @Override
        public void setHints(int hintflags) {
            try {
                delegate.setHints(hintflags);
            } catch (ProducerException ex) {
            }
        }

        @Override
        public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
            // Pixel data goes straight through, without catching ProducerException.
            delegate.setPixels(x, y, w, h, model, pixels, off, scansize);
        }

        @Override
        public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
            delegate.setPixels(x, y, w, h, model, pixels, off, scansize);
        }

        @Override
        public void setProperties(Hashtable table) {
            try {
                delegate.setProperties(table);
            } catch (ProducerException ex) {
            }
        }

        /**
         * Combines the hash codes of the delegate and the owner.
         *
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            try {
                // Example: with delegate hash 5 and owner hash 7, the result is 31*(31*1+5)+7 =
                // 31*36+7 = 1123.
                final int prime = 31;
                int result = 1;
                result = prime * result + ((delegate == null) ? 0 : delegate.hashCode());
                result = prime * result + ((owner == null) ? 0 : owner.hashCode());
                return result;
            } catch (ProducerException ex) {
                return 0;
            }
        }

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            try {
                // Two wrappers are equal when both delegate and owner are equal, which keeps
                // equals consistent with hashCode; a ProducerException thrown during the
                // comparison yields false.
                if (this == obj) {
                    return true;
                }
                if (obj == null) {
                    return false;
                }
                if (getClass() != obj.getClass()) {
                    return false;
                }
                final ConsumerWrapper other = (ConsumerWrapper) obj;
                if (delegate == null) {
                    if (other.delegate != null) {
                        return false;
                    }
                } else if (!delegate.equals(other.delegate)) {
                    return false;
                }
                if (owner == null) {
                    if (other.owner != null) {
                        return false;
                    }
                } else if (!owner.equals(other.owner)) {
                    return false;
                }
                return true;
            } catch (ProducerException ex) {
                return false;
            }
        }

    }
}
