/*
 * Looks up an animated image by its string name for callers.
 */
package unnamed;

public interface IconSource {
    public AnimatedImage findIcon(String name);
}
