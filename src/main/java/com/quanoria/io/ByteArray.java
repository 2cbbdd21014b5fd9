/*
 * Plain holder of an array and a range; the constructor checks nothing, so offset and length must
 * fit inside array.
 */
package com.quanoria.io;

/**
 * A view over part of a byte array: the bytes from offset, length bytes long.
 */
public class ByteArray
{
    public final byte[] array;

    public final int offset;

    public final int length;

    public ByteArray(final byte[] array, final int offset, final int length)
    {
        this.array = array;
        this.offset = offset;
        this.length = length;
    }
}
