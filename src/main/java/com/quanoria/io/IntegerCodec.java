/*
 * Static helpers for integers on byte streams, built on single-byte reads and writes. The varint
 * pair splits a value into 7-bit groups, setting the top bit on every group but the last, and
 * readUnsignedByte turns end of stream into EOFException for every reader.
 */
package com.quanoria.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes integers of fixed and variable width. Where a flag picks the byte order, true
 * means big-endian (most significant first).
 */
public final class IntegerCodec
{
    private IntegerCodec()
    {
        // no-op
    }

    /**
     * Reads an unsigned variable-length integer of 7-bit groups, each byte but the last having
     * its top bit set.
     *
     * @param bigEndian
     *            true if the most significant group comes first, false if the least does
     */
    public static int readVarInt(final InputStream in, final boolean bigEndian) throws IOException
    {
        int value = 0;
        int shift = 0;
        int b;
        do {
            b = readUnsignedByte(in);
            if (bigEndian) {
                // Most significant first: shift what is held up 7 bits and append the group; 0x82
                // 0x2C gives 2, then (2 << 7) | 44 = 300.
                value = (value << 7) | (b & 0x7f);
            } else {
                value |= (b & 0x7f) << shift;
                shift += 7;
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    /**
     * Writes an unsigned variable-length integer, the counterpart of {@link #readVarInt(InputStream, boolean)}.
     */
    public static void writeVarInt(final OutputStream out, final int value, final boolean bigEndian) throws IOException
    {
        // Counts the 7-bit groups needed, at least one and at most five, since five groups cover
        // all 32 bits; 300 needs 2 because 300 >>> 7 is 2 and 300 >>> 14 is 0.
        int groups = 1;
        while (groups < 5 && (value >>> (7 * groups)) != 0) {
            groups++;
        }
        for (int i = 0; i < groups; i++) {
            // Groups go out highest first when bigEndian, lowest first otherwise; 300 becomes 0x82
            // 0x2C or 0xAC 0x02.
            final int shift = bigEndian ? 7 * (groups - 1 - i) : 7 * i;
            final int group = (value >>> shift) & 0x7f;
            // Negative values have high bits set, so they always take five bytes.
            out.write(i < groups - 1 ? group | 0x80 : group);
        }
    }

    /**
     * Writes the low 24 bits, big-endian.
     */
    public static void writeUInt24(final OutputStream out, final int value) throws IOException
    {
        // The top 8 bits are dropped: 0x12345678 is written as 34 56 78.
        out.write((value >>> 16) & 0xff);
        out.write((value >>> 8) & 0xff);
        out.write(value & 0xff);
    }

    public static void writeInt32(final OutputStream out, final int value, final boolean bigEndian) throws IOException
    {
        if (bigEndian) {
            writeInt(out, value);
        } else {
            // Least significant byte first, the reverse of writeInt.
            out.write(value & 0xff);
            out.write((value >>> 8) & 0xff);
            out.write((value >>> 16) & 0xff);
            out.write((value >>> 24) & 0xff);
        }
    }

    /**
     * Reads a 4-byte big-endian integer.
     */
    public static int readInt(final InputStream in) throws IOException
    {
        final int b1 = readUnsignedByte(in);
        final int b2 = readUnsignedByte(in);
        final int b3 = readUnsignedByte(in);
        final int b4 = readUnsignedByte(in);
        // b1 << 24 fills the sign bit, so a first byte of 0x80 or more gives a negative result.
        return (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
    }

    /**
     * Writes a 4-byte big-endian integer.
     */
    public static void writeInt(final OutputStream out, final int value) throws IOException
    {
        out.write((value >>> 24) & 0xff);
        out.write((value >>> 16) & 0xff);
        out.write((value >>> 8) & 0xff);
        out.write(value & 0xff);
    }

    public static void writeUnsignedByte(final OutputStream out, final int value) throws IOException
    {
        out.write(value & 0xff);
    }

    public static int readUnsignedByte(final InputStream in) throws IOException
    {
        final int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }
}
