/* Stand-in for the embedded-browser engine, which no registry here serves: only what the client calls; it renders nothing. */
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.event.Observer;

public interface Engine {
    boolean isClosed();
    EngineOptions options();
    <E> void on(Class<E> type, Observer<E> observer);
}
