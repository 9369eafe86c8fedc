/* Stand-in for the embedded-browser engine, which no registry here serves: only what the client calls; it renders nothing. */
package com.teamdev.jxbrowser.deps.com.google.protobuf;

public interface MessageOrBuilder {
    Descriptor getDescriptorForType();

    interface Descriptor { String getName(); }
}
