/* Stand-in for the embedded-browser engine, which no registry here serves: only what the client calls; it renders nothing. */
package com.teamdev.jxbrowser.frame;

public interface Frame {
    <T> T executeJavaScript(String script);
    void loadHtml(String html);
}
