/*
 * Writes and reads one AMF3 value behind the AMF0 switch marker. Writer and Reader are made fresh
 * per call, so their tables never outlive one value. Writer emits everything inline except
 * repeated strings; Reader accepts string, object and traits references, since both sides number
 * table entries in order of first appearance. Counts, lengths and indexes travel as U29, an
 * unsigned integer of 1 to 4 bytes.
 */
package com.quanoria.uv.amf3;

import com.quanoria.uv.amf.AmfOptions;
import com.quanoria.uv.amf.IObjectCreator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * AMF3 values inside an AMF0 stream: the AMF0 switch marker 0x11, then one AMF3 value with its own
 * reference tables. Values: null, Boolean, Integer/Short/Byte within 29 bits (integer), other
 * Number (double), String, Date, Object[] or List (dense array), Map (anonymous dynamic object).
 * Decoding gives null for undefined and null, Integer, Double, String, Date, Object[] for a dense
 * array (Map if it has named entries), Map for an object.
 */
public final class Amf3Codec
{
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final int AMF0_AVMPLUS = 0x11;

    private Amf3Codec()
    {
        // no-op
    }

    public static void encode(final DataOutput out, final Object value, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // Written here, not by AmfEncoder, so a disabled AMF0 marker still yields the switch
        // marker followed by a complete value.
        out.write(AMF0_AVMPLUS);
        new Writer(out).writeValue(value);
    }

    /**
     * Reads one AMF3 value; the 0x11 marker before it has already been read.
     */
    public static Object decode(final DataInput in, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        return new Reader(in).readValue();
    }

    // -------------------------------------------------------------------------

    private static final class Writer
    {
        private final DataOutput out;

        /**
         * Non-empty strings in the order first written; a string's index here is the reference
         * written when it repeats.
         */
        private final List<String> strings = new ArrayList<>();

        Writer(final DataOutput out)
        {
            this.out = out;
        }

        void writeValue(final Object value) throws IOException
        {
            if (value == null) {
                out.write(0x01);
            } else if (value instanceof Boolean) {
                out.write(((Boolean)value).booleanValue() ? 0x03 : 0x02);
            } else if ((value instanceof Integer || value instanceof Short || value instanceof Byte)
                    && ((Number)value).intValue() >= -0x10000000 && ((Number)value).intValue() <= 0x0fffffff) {
                // Only Integer, Short and Byte within the signed 29-bit range -0x10000000 to
                // 0x0fffffff are written as integers; Long and out-of-range ints fall through to
                // double.
                out.write(0x04);
                // The mask keeps 29-bit two's complement: -1 becomes 0x1fffffff, written as FF FF
                // FF FF, and the reader's sign step turns it back into -1.
                writeU29(((Number)value).intValue() & 0x1fffffff);
            } else if (value instanceof Number) {
                out.write(0x05);
                out.writeDouble(((Number)value).doubleValue());
            } else if (value instanceof String) {
                out.write(0x06);
                writeString((String)value);
            } else if (value instanceof Date) {
                out.write(0x08);
                writeU29(0x01); // inline
                out.writeDouble(((Date)value).getTime());
            } else if (value instanceof Object[] || value instanceof List) {
                final Object[] items = (value instanceof List) ? ((List<?>)value).toArray() : (Object[])value;
                out.write(0x09);
                // Low bit 1 marks an inline array with the length in the upper bits; a length of
                // 2^28 or more fails in writeU29.
                writeU29((items.length << 1) | 1);
                writeString(""); // no named entries
                for (final Object item : items) {
                    writeValue(item);
                }
            } else if (value instanceof Map) {
                out.write(0x0a);
                writeU29(0x0b);  // inline object, inline traits, dynamic, no sealed members
                writeString(""); // anonymous class
                for (final Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet()) {
                    // Keys and values share one string table.
                    writeString(String.valueOf(entry.getKey()));
                    writeValue(entry.getValue());
                }
                writeString(""); // end of dynamic members
            } else {
                throw new IOException("no AMF3 type for " + value.getClass().getName());
            }
        }

        private void writeString(final String value) throws IOException
        {
            // The empty string is always written inline as 0x01 and never stored, and the reader
            // never stores it either, keeping both tables aligned.
            if (value.length() == 0) {
                writeU29(0x01);
                return;
            }
            final int index = strings.indexOf(value);
            if (index >= 0) {
                // Reference: an even value with the index in the upper bits; a repeat of the first
                // stored string writes 0x00.
                writeU29(index << 1);
                return;
            }
            strings.add(value);
            final byte[] bytes = value.getBytes(UTF8);
            // Inline: byte length shifted up with low bit 1, so "ab" is 0x05 followed by its two
            // bytes.
            writeU29((bytes.length << 1) | 1);
            out.write(bytes);
        }

        private void writeU29(final int value) throws IOException
        {
            if (value < 0 || value > 0x1fffffff) {
                throw new IOException("out of U29 range: " + value);
            }
            // Short forms carry 7 bits per byte, high bit set while more follow; 300 gives (300 >>
            // 7) | 0x80 = 0x82, then 300 & 0x7f = 0x2C.
            if (value < 0x80) {
                out.write(value);
            } else if (value < 0x4000) {
                out.write((value >> 7) | 0x80);
                out.write(value & 0x7f);
            } else if (value < 0x200000) {
                out.write((value >> 14) | 0x80);
                out.write(((value >> 7) & 0x7f) | 0x80);
                out.write(value & 0x7f);
            } else {
                // The four-byte form carries 7, 7, 7 and then a full 8 bits, hence the shifts 22,
                // 15 and 8.
                out.write((value >> 22) | 0x80);
                out.write(((value >> 15) & 0x7f) | 0x80);
                out.write(((value >> 8) & 0x7f) | 0x80);
                out.write(value & 0xff);
            }
        }
    }

    // -------------------------------------------------------------------------

    private static final class Traits
    {
        /**
         * Sealed member names, read in this order before any dynamic members.
         */
        final String[] sealed;

        final boolean dynamic;

        Traits(final String[] sealed, final boolean dynamic)
        {
            this.sealed = sealed;
            this.dynamic = dynamic;
        }
    }

    /**
     * Three tables, each filled in order of first appearance: non-empty strings, complex values
     * (dates, arrays, objects) and object traits.
     */
    private static final class Reader
    {
        private final DataInput in;

        private final List<String> strings = new ArrayList<>();

        private final List<Object> objects = new ArrayList<>();

        private final List<Traits> traits = new ArrayList<>();

        Reader(final DataInput in)
        {
            this.in = in;
        }

        Object readValue() throws IOException
        {
            final int marker = in.readUnsignedByte();
            switch (marker) {
            case 0x00: // undefined
            case 0x01: // null
                return null;

            case 0x02:
                return Boolean.FALSE;

            case 0x03:
                return Boolean.TRUE;

            case 0x04: {
                int value = readU29();
                // Bit 28 is the sign: 0x1fffffff minus 0x20000000 gives -1, while 0x0fffffff stays
                // 268435455.
                if ((value & 0x10000000) != 0) {
                    value -= 0x20000000; // sign of the 29-bit integer
                }
                return value;
            }

            case 0x05:
                return in.readDouble();

            case 0x06:
                return readString();

            case 0x08: {
                final int ref = readU29();
                // An even U29 is a reference into the object table at ref >> 1; dates share that
                // table with arrays and objects.
                if ((ref & 1) == 0) {
                    return objects.get(ref >> 1);
                }
                final Date date = new Date((long)in.readDouble());
                objects.add(date);
                return date;
            }

            case 0x09:
                return readArray();

            case 0x0a:
                return readObject();

            default:
                throw new IOException("unsupported AMF3 type marker " + marker);
            }
        }

        private Object readArray() throws IOException
        {
            final int ref = readU29();
            if ((ref & 1) == 0) {
                return objects.get(ref >> 1);
            }
            // Upper bits count the dense items; name-value pairs come first, ended by an empty
            // name.
            final int count = ref >> 1;
            String key = readString();
            // No names: a plain Object[], registered before its items so a nested reference can
            // reach it.
            if (key.length() == 0) {
                final Object[] items = new Object[count];
                objects.add(items);
                for (int i = 0; i < count; i++) {
                    items[i] = readValue();
                }
                return items;
            }
            // named entries first, then the dense part under its indexes
            final Map<String, Object> map = new LinkedHashMap<>();
            objects.add(map);
            while (key.length() > 0) {
                map.put(key, readValue());
                key = readString();
            }
            for (int i = 0; i < count; i++) {
                // Dense items take keys "0", "1", ... after the named ones, so a name such as "0"
                // read earlier is overwritten.
                map.put(String.valueOf(i), readValue());
            }
            return map;
        }

        private Object readObject() throws IOException
        {
            final int ref = readU29();
            if ((ref & 1) == 0) {
                return objects.get(ref >> 1);
            }
            final Traits t;
            // Bit 1 clear: traits by reference at index ref >> 2; an unknown index makes get
            // throw.
            if ((ref & 2) == 0) {
                t = traits.get(ref >> 2);
            } else {
                if ((ref & 4) != 0) {
                    throw new IOException("externalizable AMF3 objects are not supported");
                }
                readString(); // class name
                // Bits 4 and up count the sealed names and bit 3 is the dynamic flag; Writer's
                // 0x0b gives zero sealed names, dynamic.
                final String[] sealed = new String[ref >> 4];
                for (int i = 0; i < sealed.length; i++) {
                    sealed[i] = readString();
                }
                t = new Traits(sealed, (ref & 8) != 0);
                traits.add(t);
            }
            // The class name was dropped, so typed objects also come back as plain maps,
            // registered before their members are read.
            final Map<String, Object> map = new LinkedHashMap<>();
            objects.add(map);
            for (final String name : t.sealed) {
                map.put(name, readValue());
            }
            if (t.dynamic) {
                // Dynamic members follow the sealed ones until an empty name.
                for (String key = readString(); key.length() > 0; key = readString()) {
                    map.put(key, readValue());
                }
            }
            return map;
        }

        private String readString() throws IOException
        {
            final int ref = readU29();
            if ((ref & 1) == 0) {
                return strings.get(ref >> 1);
            }
            final byte[] bytes = new byte[ref >> 1];
            in.readFully(bytes);
            final String value = new String(bytes, UTF8);
            if (value.length() > 0) {
                strings.add(value);
            }
            return value;
        }

        /**
         * Up to three bytes of 7 bits while the high bit is set, then a fourth byte of a full 8
         * bits: 3 × 7 + 8 = 29. 0x82 0x2C gives 2, then (2 << 7) | 44 = 300.
         */
        private int readU29() throws IOException
        {
            int value = 0;
            for (int i = 0; i < 3; i++) {
                final int b = in.readUnsignedByte();
                value = (value << 7) | (b & 0x7f);
                if ((b & 0x80) == 0) {
                    return value;
                }
            }
            return (value << 8) | in.readUnsignedByte();
        }
    }
}
