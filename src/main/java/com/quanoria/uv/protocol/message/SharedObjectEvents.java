/*
 * Carries one shared-object message as plain public fields: the object's identity, plus a list of
 * events that starts empty and is filled by adding SharedObjectEvent instances.
 */
package com.quanoria.uv.protocol.message;

import java.util.ArrayList;
import java.util.List;

/**
 * A shared-object message: the object's name, version and persistence, and its events.
 */
public class SharedObjectEvents
{
    public String name;

    public int version;

    public boolean persistent;

    /**
     * The reference is final but the ArrayList is mutable, so events are appended in place and
     * keep the order in which they were added.
     */
    public final List<SharedObjectEvent> events = new ArrayList<>();

    public SharedObjectEvents(final String name, final int version, final boolean persistent)
    {
        this.name = name;
        this.version = version;
        this.persistent = persistent;
    }

    /**
     * One event: its type, and the key and value its type carries (null where it has none).
     */
    public static class SharedObjectEvent
    {
        public int type;

        public String key;

        public Object value;

        public SharedObjectEvent(final int type)
        {
            // Events whose type carries no key or value get null for both.
            this(type, null, null);
        }

        public SharedObjectEvent(final int type, final String key, final Object value)
        {
            this.type = type;
            this.key = key;
            this.value = value;
        }
    }
}
