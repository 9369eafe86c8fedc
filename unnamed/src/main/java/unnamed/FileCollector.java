/*
 * Contract for filling a caller-supplied set with files from a directory; non-recursive unless
 * overridden.
 */
package unnamed;


import java.io.File;
import java.util.Set;

@NonnullByDefault
public interface FileCollector {
    void scanFiles(File directory, Set<File> files);

    default boolean isRecursive() {
        return false;
    }
}
