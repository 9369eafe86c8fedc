/* Stand-in for the embedded-browser engine, which no registry here serves: only what the client calls; it renders nothing. */
package com.teamdev.jxbrowser.engine;

public interface EngineOptions {
    RenderingMode renderingMode();
    boolean isIncognitoEnabled();
    boolean isGpuDisabled();
}
