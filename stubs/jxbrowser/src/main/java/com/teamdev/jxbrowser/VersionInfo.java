/* Stand-in for the embedded-browser engine, which no registry here serves: only what the client calls; it renders nothing. */
package com.teamdev.jxbrowser;

public final class VersionInfo {
    private VersionInfo() {}
    public static String version() { return "0-standin"; }
    public static String chromiumVersion() { return "none"; }
}
