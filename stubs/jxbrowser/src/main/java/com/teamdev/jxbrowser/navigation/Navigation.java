/* Stand-in for the embedded-browser engine, which no registry here serves: only what the client calls; it renders nothing. */
package com.teamdev.jxbrowser.navigation;

public interface Navigation { void loadUrl(String url); void reload(); }
