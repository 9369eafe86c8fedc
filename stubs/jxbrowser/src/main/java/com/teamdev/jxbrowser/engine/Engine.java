/* Stand-in for the embedded-browser engine, which no registry here serves: only what the client calls; it renders nothing. */
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.event.Observer;
import java.util.concurrent.CompletableFuture;

public interface Engine {
    boolean isClosed();
    EngineOptions options();
    <E> void on(Class<E> type, Observer<E> observer);
    Browser newBrowser();
    HttpCache httpCache();
    void close();

    interface HttpCache { CompletableFuture<Void> clear(); }

    /** The stand-in has no browser engine to start. */
    static Engine newInstance(RenderingMode renderingMode) {
        throw new UnsupportedOperationException("No browser engine in the stand-in");
    }
}
