/*
 * Counts each byte actually delivered against remaining; bytes past the limit stay unread in the
 * wrapped stream, and close is not overridden, so closing this leaves the wrapped stream open.
 */
package com.quanoria.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most a given number of bytes from another stream, then reports its end.
 */
public class LimitedInputStream extends InputStream
{
    private final InputStream in;

    private int remaining;

    public LimitedInputStream(final InputStream in, final int limit)
    {
        this.in = in;
        this.remaining = limit;
    }

    @Override
    public int read() throws IOException
    {
        if (remaining <= 0) {
            return -1;
        }
        final int b = in.read();
        // Only a real byte uses up budget; an end of stream from in leaves remaining unchanged.
        if (b >= 0) {
            remaining--;
        }
        return b;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException
    {
        if (remaining <= 0) {
            return -1;
        }
        // Asks for no more than remaining, so one call never crosses the limit.
        final int n = in.read(b, off, Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    @Override
    public int available() throws IOException
    {
        return Math.min(remaining, in.available());
    }
}
