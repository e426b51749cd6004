package com.oppo.gesture.monitor;

/**
 * Single callback through which a ListenerEvent is delivered to its implementer.
 */
public interface Ilistener {
    public void onEvent(ListenerEvent event);
}
