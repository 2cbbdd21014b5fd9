/*
 * Plain holder for a user control message. Its three constructors fill one, two or three int
 * values.
 */
package com.quanoria.uv.protocol.message;

/**
 * A user control message: its type and up to three int values (-1 where absent), or raw bytes.
 */
public class SharedObjectUnit
{
    public int type;

    public int value;

    /**
     * Stays -1 unless the three- or four-argument constructor sets it, so -1 marks the value as
     * absent rather than zero.
     */
    public int extra1 = -1;

    public int extra2 = -1;

    /**
     * No constructor sets this field, so it stays null until assigned directly.
     */
    public byte[] bytes;

    public SharedObjectUnit(final int type, final int value)
    {
        this.type = type;
        this.value = value;
    }

    public SharedObjectUnit(final int type, final int value, final int extra1)
    {
        this(type, value);
        this.extra1 = extra1;
    }

    public SharedObjectUnit(final int type, final int value, final int extra1, final int extra2)
    {
        this(type, value, extra1);
        this.extra2 = extra2;
    }
}
