/*
 * Writes values recursively: markerOf picks the AMF0 marker from the Java type, and encode either
 * writes that marker and its body or, if options disables the marker, hands the value to
 * Amf3Codec. Options pass down to every nested value, so a disabled marker applies at any depth.
 * Nothing is written as a reference, so a map reached twice is written twice.
 */
package com.quanoria.uv.amf;

import com.quanoria.uv.amf3.Amf3Codec;

import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * AMF0 encoder. Values: null (null), Number (number), Boolean (boolean), String (string, or long
 * string beyond 65535 bytes), Date (date), Map (anonymous object), Object[] or List (strict array).
 */
public final class AmfEncoder
{
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private AmfEncoder()
    {
        // no-op
    }

    /**
     * Writes a bare AMF0 string: unsigned 16-bit byte length, then UTF-8, with no type marker.
     */
    public static void encode(final DataOutput out, final String value) throws IOException
    {
        final byte[] bytes = value.getBytes(UTF8);
        // The 65535 limit is on UTF-8 bytes, not chars; three-byte characters reach it after 21845
        // chars.
        if (bytes.length > 0xffff) {
            throw new IOException("string too long for AMF0: " + bytes.length + " bytes");
        }
        out.writeShort(bytes.length);
        out.write(bytes);
    }

    /**
     * Writes a value with its AMF0 type marker.
     */
    public static void encode(final DataOutput out, final Object value, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        final int marker = markerOf(value);
        if (options != null && options.isDisabled(marker)) {
            // Amf3Codec writes the 0x11 switch marker itself, so nothing is written here before
            // returning.
            Amf3Codec.encode(out, value, options, creator);
            return;
        }
        out.write(marker);
        switch (marker) {
        case 0x00:
            // Every Number becomes a double; a long beyond 2^53 loses precision.
            out.writeDouble(((Number)value).doubleValue());
            break;

        case 0x01:
            out.write(((Boolean)value).booleanValue() ? 1 : 0);
            break;

        case 0x02:
            encode(out, (String)value);
            break;

        case 0x0c: {
            final byte[] bytes = ((String)value).getBytes(UTF8);
            out.writeInt(bytes.length);
            out.write(bytes);
            break;
        }

        case 0x0b:
            out.writeDouble(((Date)value).getTime());
            out.writeShort(0); // time zone, 0 as the format asks
            break;

        case 0x03: {
            final Map<?, ?> map = (Map<?, ?>)value;
            for (final Map.Entry<?, ?> entry : map.entrySet()) {
                // Keys go through String.valueOf, so a null key is written as "null"; entries
                // follow the map's iteration order.
                encode(out, String.valueOf(entry.getKey()));
                encode(out, entry.getValue(), options, creator);
            }
            out.writeShort(0); // empty name
            out.write(0x09);   // object end
            break;
        }

        case 0x0a: {
            // A List is copied to an array first, so both kinds share one path.
            final Object[] items = (value instanceof List) ? ((List<?>)value).toArray() : (Object[])value;
            out.writeInt(items.length);
            for (final Object item : items) {
                encode(out, item, options, creator);
            }
            break;
        }

        default:
            // null
            break;
        }
    }

    /**
     * Checks run in a fixed order and the first match wins, null first so getClass never sees it.
     * A String is measured in UTF-8 bytes: one of 70000 ASCII chars gets 0x0c, one of 100 gets
     * 0x02. Any other type throws IOException naming its class.
     */
    private static int markerOf(final Object value) throws IOException
    {
        if (value == null) {
            return 0x05;
        } else if (value instanceof Number) {
            return 0x00;
        } else if (value instanceof Boolean) {
            return 0x01;
        } else if (value instanceof String) {
            return ((String)value).getBytes(UTF8).length > 0xffff ? 0x0c : 0x02;
        } else if (value instanceof Date) {
            return 0x0b;
        } else if (value instanceof Map) {
            return 0x03;
        } else if (value instanceof Object[] || value instanceof List) {
            return 0x0a;
        }
        throw new IOException("no AMF0 type for " + value.getClass().getName());
    }
}
