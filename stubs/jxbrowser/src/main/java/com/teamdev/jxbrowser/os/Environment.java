/* Stand-in for the embedded-browser engine, which no registry here serves: only what the client calls; it renders nothing. */
package com.teamdev.jxbrowser.os;

import java.nio.file.Path;
import java.nio.file.Paths;

/** The stand-in has no browser engine, so no system is supported. */
public final class Environment {
    private Environment() {}
    public static boolean isSupported() { return false; }
    public static Path defaultChromiumDir() { return Paths.get(System.getProperty("user.home"), ".jxbrowser"); }
    public static boolean isWindows64() { return System.getProperty("os.name").startsWith("Windows") && System.getProperty("os.arch").contains("64"); }
}
