/* Stand-in for the embedded-browser engine, which no registry here serves: only what the client calls; it renders nothing. */
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.ui.Size;
import java.util.Optional;

public interface Browser {
    boolean isClosed();
    Size size();
    String url();
    String title();
    Display display();
    Settings settings();
    Engine engine();
    Optional<Frame> mainFrame();
    Navigation navigation();
    <E> void on(Class<E> type, Observer<E> observer);
    void close();

    interface Display { double scaleFactor(); }

    interface Settings {
        boolean isTransparentBackgroundEnabled();
        String defaultEncoding();
    }
}
