/*
 * Entry points taking an InputStream: each call uses the stream directly when it already is a
 * DataInput, wraps it otherwise, and hands it to AmfDecoder.
 */
package com.quanoria.uv.amf;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * AMF0 reading from a plain InputStream (see {@link AmfDecoder}).
 */
public final class Amf0Codec
{
    private Amf0Codec()
    {
        // no-op
    }

    /**
     * Reads a bare AMF0 string (no type marker).
     */
    public static String readString(final InputStream in) throws IOException
    {
        return AmfDecoder.decodeString(dataInput(in));
    }

    /**
     * Reads one AMF0 value with its type marker.
     */
    public static Object readValue(final InputStream in, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // Each call starts an empty reference table, so an AMF0 reference marker can only point
        // into the value read by this same call.
        return AmfDecoder.decode(dataInput(in), options, creator);
    }

    private static DataInput dataInput(final InputStream in)
    {
        // DataInputStream reads no further than each value needs, so in keeps its position
        return (in instanceof DataInput) ? (DataInput)in : new DataInputStream(in);
    }
}
