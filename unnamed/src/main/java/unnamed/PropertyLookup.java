/*
 * Adapts the application's image loader to the TextResolver interface. Every method fetches the
 * loader from the provider on each call and forwards its arguments unchanged. Each method turns a
 * TextLookupException into a null result, so callers must treat null as a failed lookup.
 */
package unnamed;

public class PropertyLookup implements TextResolver
{
    /**
     * The loader is never cached here, so if the provider replaces its loader, the next call uses
     * the new one.
     */
    private final AppContext provider;

    public PropertyLookup(AppContext provider)
    {
        this.provider= provider;
    }

    @Override
    public String lookup(String key)
    {
        try {
            return provider.getImageLoader().lookup(key);
        } catch (TextLookupException e) {
            return null;
        }
    }

    @Override
    public String lookupFlagged(String key, boolean flag)
    {
        try {
            return provider.getImageLoader().lookupFlagged(key, flag);
        } catch (TextLookupException e) {
            return null;
        }
    }

    @Override
    public String lookupPair(String key1, String key2)
    {
        try {
            return provider.getImageLoader().lookupPair(key1, key2);
        } catch (TextLookupException e) {
            return null;
        }
    }

    @Override
    public String format(String listName, ImageShape shape, String key)
    {
        try {
            return provider.getImageLoader().format(listName, shape, key);
        } catch (TextLookupException e) {
            return null;
        }
    }

    @Override
    public String formatKey(ImageKind kind, ImageShape shape, String key)
    {
        try {
            return provider.getImageLoader().formatKey(kind, shape, key);
        } catch (TextLookupException e) {
            return null;
        }
    }

    /**
     * Returns the loader's image for the key; unlike the other methods, the result is an image
     * rather than a string.
     */
    @Override
    public AnimatedImage getResource(String key)
    {
        try {
            return provider.getImageLoader().getImage(key);
        } catch (TextLookupException e) {
            return null;
        }
    }

}
