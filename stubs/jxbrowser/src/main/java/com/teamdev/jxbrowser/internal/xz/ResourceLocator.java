/* Stand-in for the embedded-browser engine, which no registry here serves: only what the client calls; it renders nothing. */
package com.teamdev.jxbrowser.internal.xz;

import java.net.URL;
import java.util.Optional;

public final class ResourceLocator {
    private ResourceLocator() {}
    public static Optional<URL> findResource(String name) { return Optional.ofNullable(ResourceLocator.class.getClassLoader().getResource(name)); }
}
