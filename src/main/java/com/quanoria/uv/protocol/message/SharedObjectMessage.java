/*
 * Plain data holder for a command or data message, with every field public and mutable.
 */
package com.quanoria.uv.protocol.message;

/**
 * A command or data message: name, version (the transaction id), flags (the command object) and
 * values (one value, or an Object[] of several; null if none).
 */
public class SharedObjectMessage
{
    public String name;

    public int version;

    public Object flags;

    public Object values;

    public SharedObjectMessage(final String name, final Object flags, final Object values)
    {
        // Without an explicit version, the transaction id defaults to 0.
        this(0, name, flags, values);
    }

    public SharedObjectMessage(final int version, final String name, final Object flags, final Object values)
    {
        this.version = version;
        this.name = name;
        this.flags = flags;
        this.values = values;
    }
}
