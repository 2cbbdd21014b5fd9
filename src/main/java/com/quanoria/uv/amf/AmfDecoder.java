/*
 * Reads one AMF0 value recursively by its leading marker byte. Objects, ECMA arrays and strict
 * arrays join a reference table as soon as they are created, before their members are read, so a
 * reference marker, an index into that table, can point at an enclosing value. The table lives for
 * one public decode call; the switch marker hands the rest of the value to the AMF3 reader.
 */
package com.quanoria.uv.amf;

import com.quanoria.uv.amf3.Amf3Codec;

import java.io.DataInput;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * AMF0 decoder. Numbers come back as Double, objects and ECMA arrays as Map, strict arrays as
 * Object[], dates as Date, null and undefined as null; an AMF3 value (after marker 0x11) as
 * {@link Amf3Codec} decodes it.
 */
public final class AmfDecoder
{
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private AmfDecoder()
    {
        // no-op
    }

    /**
     * Reads a bare AMF0 string: unsigned 16-bit byte length, then UTF-8.
     */
    public static String decodeString(final DataInput in) throws IOException
    {
        // Length is 0 to 65535 bytes; readFully throws EOFException if fewer bytes remain.
        final byte[] bytes = new byte[in.readUnsignedShort()];
        in.readFully(bytes);
        return new String(bytes, UTF8);
    }

    /**
     * Reads one value with its type marker.
     */
    public static Object decode(final DataInput in, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        return decode(in, options, creator, new ArrayList<Object>());
    }

    private static Object decode(final DataInput in, final AmfOptions options, final IObjectCreator creator,
            final List<Object> references) throws IOException
    {
        final int marker = in.readUnsignedByte();
        switch (marker) {
        case 0x00:
            return in.readDouble();

        case 0x01:
            return in.readUnsignedByte() != 0;

        case 0x02:
            return decodeString(in);

        case 0x03: {
            final Map<String, Object> map = new LinkedHashMap<>();
            references.add(map);
            readProperties(in, options, creator, references, map);
            return map;
        }

        case 0x05:
        case 0x06:
            return null;

        case 0x07:
            // Index in order of registration: the first object, ECMA array or strict array read is
            // 0; an index past the table makes get throw IndexOutOfBoundsException.
            return references.get(in.readUnsignedShort());

        case 0x08: {
            final Map<String, Object> map = new LinkedHashMap<>();
            references.add(map);
            in.readInt(); // associative count, a hint only
            // Properties follow exactly as for an object, ending with the same empty name and end
            // marker.
            readProperties(in, options, creator, references, map);
            return map;
        }

        case 0x0a: {
            final Object[] items = new Object[in.readInt()];
            references.add(items);
            for (int i = 0; i < items.length; i++) {
                items[i] = decode(in, options, creator, references);
            }
            return items;
        }

        case 0x0b: {
            final double time = in.readDouble();
            in.readShort(); // time zone, unused
            // The milliseconds travel as a double; the cast drops any fraction.
            return new Date((long)time);
        }

        case 0x0c: {
            // Long string: like 0x02 but with a 32-bit length.
            final byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            return new String(bytes, UTF8);
        }

        case 0x11:
            // The AMF3 reader keeps its own tables; AMF0 references do not reach values inside it.
            return Amf3Codec.decode(in, options, creator);

        default:
            throw new IOException("unsupported AMF0 type marker " + marker);
        }
    }

    /**
     * Reads name-value pairs into map until an empty name, which must be followed by the end
     * marker 0x09; a repeated name overwrites the earlier value but keeps its first position in
     * map.
     */
    private static void readProperties(final DataInput in, final AmfOptions options, final IObjectCreator creator,
            final List<Object> references, final Map<String, Object> map) throws IOException
    {
        for (;;) {
            final String key = decodeString(in);
            if (key.length() == 0) {
                final int end = in.readUnsignedByte();
                if (end != 0x09) {
                    throw new IOException("object end expected, got marker " + end);
                }
                return;
            }
            map.put(key, decode(in, options, creator, references));
        }
    }
}
