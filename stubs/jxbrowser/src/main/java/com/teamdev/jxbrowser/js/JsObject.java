/* Stand-in for the embedded-browser engine, which no registry here serves: only what the client calls; it renders nothing. */
package com.teamdev.jxbrowser.js;

import java.util.Optional;

public interface JsObject {
    <T> Optional<T> property(String name);
    boolean putProperty(String name, Object value);
}
