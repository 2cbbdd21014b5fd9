/*
 * Writes into a caller's array range in place and throws IOException once the range is full.
 * Single bytes and byte runs are bounds-checked here; the typed DataOutput writes go through an
 * inner DataOutputStream that writes back into this stream, so their bytes meet the same check.
 * writeContent uses the shared position to back-fill a length prefix once its content is written.
 */
package com.quanoria.io;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream writing into a fixed byte array in place (it never grows), with the DataOutput
 * methods in big-endian order.
 */
public class ByteArrayOutputStream extends OutputStream implements DataOutput
{
    private final byte[] buffer;

    private final int start;

    private final int end;

    /**
     * Next index to write; stays between start and end.
     */
    private int position;

    // multi-byte DataOutput writes go through this, which writes back into this stream
    private final DataOutputStream data = new DataOutputStream(this);

    /**
     * Writes into the storage of the given view, from its offset, at most its length bytes.
     */
    public ByteArrayOutputStream(final ByteArray array)
    {
        this(array.array, array.offset, array.length);
    }

    /**
     * Writes into the whole buffer from its start.
     */
    public ByteArrayOutputStream(final byte[] buffer)
    {
        this(buffer, 0, buffer.length);
    }

    private ByteArrayOutputStream(final byte[] buffer, final int offset, final int length)
    {
        this.buffer = buffer;
        this.start = offset;
        this.end = offset + length;
        this.position = offset;
    }

    /**
     * @return number of bytes written so far
     */
    public int getWritten()
    {
        // Counts from the view's offset, not from index 0: a stream made on offset 8 that has
        // written 5 bytes has position 13, and this returns 5.
        return position - start;
    }

    /**
     * Writes a 4-byte big-endian length, then the writer's content, then sets the length to the
     * number of content bytes. The writer must write to this same stream.
     */
    public static void writeContent(final ByteArrayOutputStream output, final ContentWriter writer) throws IOException
    {
        // The prefix's index is saved before the placeholder so it can be overwritten after the
        // writer runs.
        final int lengthAt = output.position;
        output.writeInt(0);
        // If the writer throws, the exception passes through and the prefix stays 0.
        writer.write(output);
        // Content length excludes the 4 prefix bytes: a prefix at 10 and 6 content bytes leave
        // position at 20, giving 20 - 10 - 4 = 6, stored as 00 00 00 06.
        final int length = output.position - lengthAt - 4;
        // Written straight into buffer rather than through writeInt, so position stays after the
        // content.
        output.buffer[lengthAt] = (byte)(length >>> 24);
        output.buffer[lengthAt + 1] = (byte)(length >>> 16);
        output.buffer[lengthAt + 2] = (byte)(length >>> 8);
        output.buffer[lengthAt + 3] = (byte)length;
    }

    @Override
    public void write(final int b) throws IOException
    {
        if (position >= end) {
            throw new IOException("buffer full: " + (end - start) + " bytes");
        }
        buffer[position++] = (byte)b;
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException
    {
        // Checked before copying, so an oversized run writes none of its bytes rather than a
        // partial prefix.
        if (len > end - position) {
            throw new IOException("buffer full: " + (end - start) + " bytes");
        }
        System.arraycopy(b, off, buffer, position, len);
        position += len;
    }

    @Override
    public void writeBoolean(final boolean v) throws IOException
    {
        write(v ? 1 : 0);
    }

    @Override
    public void writeByte(final int v) throws IOException
    {
        write(v);
    }

    @Override
    public void writeShort(final int v) throws IOException
    {
        data.writeShort(v);
    }

    @Override
    public void writeChar(final int v) throws IOException
    {
        data.writeChar(v);
    }

    @Override
    public void writeInt(final int v) throws IOException
    {
        data.writeInt(v);
    }

    @Override
    public void writeLong(final long v) throws IOException
    {
        data.writeLong(v);
    }

    @Override
    public void writeFloat(final float v) throws IOException
    {
        data.writeFloat(v);
    }

    @Override
    public void writeDouble(final double v) throws IOException
    {
        data.writeDouble(v);
    }

    @Override
    public void writeBytes(final String s) throws IOException
    {
        data.writeBytes(s);
    }

    @Override
    public void writeChars(final String s) throws IOException
    {
        data.writeChars(s);
    }

    @Override
    public void writeUTF(final String s) throws IOException
    {
        data.writeUTF(s);
    }
}
