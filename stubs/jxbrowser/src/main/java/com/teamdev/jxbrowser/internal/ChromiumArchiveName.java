/* Stand-in for the embedded-browser engine, which no registry here serves: only what the client calls; it renders nothing. */
package com.teamdev.jxbrowser.internal;

public enum ChromiumArchiveName {
    WIN64("chromium-win64.7z");
    private final String value;
    ChromiumArchiveName(String value) { this.value = value; }
    public String value() { return value; }
}
