/* Stand-in for the embedded-browser engine, which no registry here serves: only what the client calls; it renders nothing. */
package com.teamdev.jxbrowser.logging;

public final class Logger {
    private static volatile Level level = Level.INFO;
    private Logger() {}
    public static void level(Level newLevel) { level = newLevel; }
}
