/*
 * Each test builds a message, encodes it into a ByteArray with a nonzero offset, and hands the
 * body to deliver, which frames it as chunks, parses it back and decodes it. Decoding reports to a
 * Recorder, so the name of the last callback, with its timestamp and stream id, shows how each
 * message type was routed. The tests cover AMF0 and AMF3 value encodings, event lists in both
 * encodings, and control units using the less common chunk stream id and timestamp header forms.
 * All state lives in local objects, so the tests do not depend on their order.
 */
package com.quanoria.uv.sharedobject;

import com.quanoria.io.ByteArray;
import com.quanoria.io.IntegerCodec;
import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.amf.AmfOptions;
import com.quanoria.uv.protocol.SharedObjectHandlers;
import com.quanoria.uv.protocol.chunk.ChunkStream;
import com.quanoria.uv.protocol.message.SharedObjectEvents;
import com.quanoria.uv.protocol.message.SharedObjectEvents.SharedObjectEvent;
import com.quanoria.uv.protocol.message.SharedObjectMessage;
import com.quanoria.uv.protocol.message.SharedObjectUnit;
import com.quanoria.uv.stream.MediaData;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Round trips through SharedObjectCodec: bodies encoded, split into chunks, the chunk headers read
 * back through a ChunkStreamTable, and the reassembled message decoded by readSharedObjectValue.
 */
public class SharedObjectCodecTest
{
    /**
     * Kept small so that most bodies span several chunks and continuation headers get exercised.
     * The writer and the reassembly loop in deliver must use this same size, or payload boundaries
     * would be misread.
     */
    private static final int CHUNK_SIZE = 64;

    @Test
    public void amf0ValuesRoundTrip() throws IOException
    {
        final char[] chars = new char[70000];
        Arrays.fill(chars, 'x');
        final String longString = new String(chars); // beyond 65535 bytes: AMF0 long string
        // The Chinese text checks multibyte UTF-8, null and Date take their own markers, and the
        // map and nested array check nesting; assertArrayEquals compares nested arrays element by
        // element.
        final Object[] values = {
                3.5, Boolean.TRUE, "文本", longString, null, new Date(1234567890123L),
                map("k", "v", "n", 2.0), new Object[] {1.0, "two"}};
        final SharedObjectMessage message = new SharedObjectMessage(7, "update", map("level", 1.0), values);

        final Recorder r = new Recorder();
        // Type 20 on chunk stream 3 at timestamp 1000 is routed to clearMessage, and the version,
        // name and flags of the full layout all survive.
        deliver(encode(SharedObjectCodec.encodeSharedObject(buffer(), message, ObjectEncoding.AMF0, new AmfOptions(), null)), 20, 3, 1000, r);
        assertEquals("clearMessage", r.call);
        final SharedObjectMessage back = (SharedObjectMessage)r.value;
        assertEquals(7, back.version);
        assertEquals("update", back.name);
        assertEquals(map("level", 1.0), back.flags);
        // AMF0 has only doubles for numbers, which is why every number here is already a double
        // and compares equal after the trip.
        assertArrayEquals(values, (Object[])back.values);

        // name, flags, one value (no version): readSharedObject, a single value comes back bare
        deliver(encode(SharedObjectCodec.encodeSharedObjectAmf0(buffer(), new SharedObjectMessage("onMetaData", map("w", 640.0), "x"), new AmfOptions(), null)), 18, 3, 0, r);
        // Type 18 is routed to removeMessage, and the map given as the second constructor argument
        // comes back as the flags.
        assertEquals("removeMessage", r.call);
        assertEquals(map("w", 640.0), ((SharedObjectMessage)r.value).flags);
        assertEquals("x", ((SharedObjectMessage)r.value).values);

        // an ECMA array (marker 8) decodes to a map
        final byte[] ecma = {0x02, 0, 4, 'n', 'a', 'm', 'e', 0x08, 0, 0, 0, 1, 0, 1, 'a', 0x00, 0x3f, (byte)0xf0, 0, 0, 0, 0, 0, 0, 0, 0, 0x09};
        // Read directly from a stream, with no chunk framing; with nothing after the map, values
        // comes back as null rather than as an empty array.
        final SharedObjectMessage read = SharedObjectCodec.readSharedObject(new ByteArrayInputStream(ecma), null, null);
        assertEquals("name", read.name);
        assertEquals(map("a", 1.0), read.flags);
        assertNull(read.values);
    }

    @Test
    public void amf3ValuesRoundTrip() throws IOException
    {
        final Date date = new Date(1500000000000L);
        final Object[] values = {
                5, -3, 0x10000000, 2.5, 1L << 40, Boolean.FALSE, Boolean.TRUE, null, date,
                new Object[] {"hello", "hello"}, map("hello", "hello", "n", 1)};
        // Only the two large numbers change: 0x10000000 is 268435456, one past 268435455, the
        // largest AMF3 29-bit signed integer, so it and 1L << 40 come back as doubles. 5 and -3
        // fit and stay Integers.
        final Object[] expected = {
                5, -3, (double)0x10000000, 2.5, (double)(1L << 40), Boolean.FALSE, Boolean.TRUE, null, date,
                new Object[] {"hello", "hello"}, map("hello", "hello", "n", 1)};

        final Recorder r = new Recorder();
        // Version 2 with null flags, encoded with the full layout in AMF3.
        final byte[] body = encode(SharedObjectCodec.encodeSharedObject(buffer(), new SharedObjectMessage(2, "call", null, values), ObjectEncoding.AMF3, new AmfOptions(), null));
        deliver(body, 17, 3, 1000, r);
        // Type 17 is routed to setMessage, and stream id 1 is the message stream id that deliver
        // writes into every header it sends.
        assertEquals("setMessage", r.call);
        assertEquals(1, r.streamId);
        final SharedObjectMessage back = (SharedObjectMessage)r.value;
        assertEquals("call", back.name);
        assertEquals(2, back.version);
        assertNull(back.flags);
        assertArrayEquals(expected, (Object[])back.values);
        // repeated strings inside one AMF3 value go out once, then as references
        assertEquals(2, occurrences(body, "hello".getBytes("UTF-8")));

        // request layout: null flags are left out, the values come back in their place
        deliver(encode(SharedObjectCodec.encodeSharedObjectAmf3(buffer(), new SharedObjectMessage("play", null, 42), new AmfOptions(), null)), 15, 3, 0, r);
        // Type 15 is routed to sendMessage, and the single value 42 stays a bare Integer rather
        // than a one-element array.
        assertEquals("sendMessage", r.call);
        assertEquals("play", ((SharedObjectMessage)r.value).name);
        assertNull(((SharedObjectMessage)r.value).flags);
        assertEquals(42, ((SharedObjectMessage)r.value).values);
    }

    @Test
    public void sharedObjectEventsRoundTrip() throws IOException
    {
        // Runs the same event list once per ObjectEncoding; in AMF0 every number is given as a
        // double because that is all it decodes to, while AMF3 keeps Integers.
        for (final ObjectEncoding encoding : ObjectEncoding.values()) {
            final boolean amf0 = encoding == ObjectEncoding.AMF0;
            final SharedObjectEvents events = new SharedObjectEvents("room", 9, true);
            // The events mix types with no key or value and types whose value is a number, a map,
            // null, an array or a string, so each value shape is encoded inside an event.
            events.events.add(new SharedObjectEvent(1));
            events.events.add(new SharedObjectEvent(4, "score", amf0 ? (Object)12.0 : (Object)12));
            events.events.add(new SharedObjectEvent(3, "user", map("id", "u1", "admin", Boolean.FALSE)));
            events.events.add(new SharedObjectEvent(5, "gone", null));
            events.events.add(new SharedObjectEvent(6, "send", new Object[] {"hi", amf0 ? (Object)2.0 : (Object)2}));
            events.events.add(new SharedObjectEvent(7, "status", "ok"));
            events.events.add(new SharedObjectEvent(11));

            final Recorder r = new Recorder();
            // Events travel as type 19 with AMF0 and reach setEvents, and as type 16 with AMF3 and
            // reach sendEvents.
            deliver(encode(SharedObjectCodec.encodeSharedObjectEvents(buffer(), events, encoding, new AmfOptions(), null)), amf0 ? 19 : 16, 3, 1000, r);
            assertEquals(amf0 ? "setEvents" : "sendEvents", r.call);
            assertEquals(1000, r.timestamp);
            final SharedObjectEvents back = (SharedObjectEvents)r.value;
            assertEquals("room", back.name);
            assertEquals(9, back.version);
            assertTrue(back.persistent);
            assertEquals(events.events.size(), back.events.size());
            for (int i = 0; i < events.events.size(); i++) {
                final SharedObjectEvent e = events.events.get(i);
                final SharedObjectEvent a = back.events.get(i);
                assertEquals(encoding + " event " + i, e.type, a.type);
                assertEquals(encoding + " event " + i, e.key, a.key);
                // deepEquals because a value may be an Object[], where equals would compare
                // identity and fail.
                assertTrue(encoding + " event " + i, Objects.deepEquals(e.value, a.value));
            }
        }
    }

    @Test
    public void controlMessagesRoundTrip() throws IOException
    {
        // two-byte chunk stream id form and an extended timestamp
        final Recorder r = new Recorder();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        SharedObjectCodec.writeSharedObjectUnit(body, new SharedObjectUnit(6, 1, 2, 3));
        // 0x01000000 is 16777216, above 16777215, the largest timestamp the three-byte header
        // field holds, so the extended timestamp is needed; chunk stream 100 is past 63, so it
        // needs more than one byte of id.
        deliver(body.toByteArray(), 4, 100, 0x01000000, r);
        assertEquals("setUnit", r.call);
        assertEquals(0x01000000, r.timestamp);
        final SharedObjectUnit unit = (SharedObjectUnit)r.value;
        // All four int fields of a four-field unit survive in order.
        assertEquals(Arrays.asList(6, 1, 2, 3), Arrays.asList(unit.type, unit.value, unit.extra1, unit.extra2));

        // three-byte chunk stream id form (ids of 320 and above) carrying a one-int unit
        body = new ByteArrayOutputStream();
        SharedObjectCodec.writeSharedObjectUnit(body, new SharedObjectUnit(0, 7));
        deliver(body.toByteArray(), 4, 400, 0, r);
        final SharedObjectUnit one = (SharedObjectUnit)r.value;
        // A unit built from two ints reads back with extra1 equal to -1.
        assertEquals(Arrays.asList(0, 7, -1), Arrays.asList(one.type, one.value, one.extra1));

        // A type-27 unit carrying raw bytes, sent on chunk stream 2, whose payload must come back
        // byte for byte.
        final SharedObjectUnit raw = new SharedObjectUnit(27, -1);
        raw.bytes = new byte[] {1, 2, 3};
        body = new ByteArrayOutputStream();
        SharedObjectCodec.writeSharedObjectUnit(body, raw);
        deliver(body.toByteArray(), 4, 2, 0, r);
        assertArrayEquals(raw.bytes, ((SharedObjectUnit)r.value).bytes);

        // acknowledgement: the 32-bit count is unsigned
        body = new ByteArrayOutputStream();
        // All 32 bits set: read as a signed int it would be -1, but type 3 reaches setLong with
        // 4294967295, which is 2 to the 32 minus 1, so the count is widened without sign.
        IntegerCodec.writeInt(body, 0xffffffff);
        deliver(body.toByteArray(), 3, 2, 0, r);
        assertEquals("setLong", r.call);
        assertEquals(4294967295L, r.value);
    }

    // -------------------------------------------------------------------------

    private static ByteArray buffer()
    {
        // A large backing array with the usable region starting at offset 5, so an encoder that
        // wrote from index 0 or ignored the offset would be caught.
        return new ByteArray(new byte[100000], 5, 99995);
    }

    private static byte[] encode(final ByteArray encoded)
    {
        // The encoder must return its result at the offset it was given; only the offset to offset
        // plus length slice is the body.
        assertEquals(5, encoded.offset);
        return Arrays.copyOfRange(encoded.array, encoded.offset, encoded.offset + encoded.length);
    }

    /**
     * Takes alternating keys and values, in a LinkedHashMap so insertion order is kept; an odd
     * argument count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> map(final Object... keysAndValues)
    {
        final Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String)keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Counts every start position where part occurs, overlaps included, by comparing a copied
     * slice at each offset.
     */
    private static int occurrences(final byte[] data, final byte[] part)
    {
        int count = 0;
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Writes the body as chunks of a type 0 message, reads the chunk headers back through a
     * ChunkStreamTable, reassembles the message and decodes it.
     */
    private static void deliver(final byte[] body, final int messageType, final int chunkStreamId, final int timestamp,
            final Recorder listener) throws IOException
    {
        // The trailing 1 is the message stream id that setMessage later reports as 1 in
        // amf3ValuesRoundTrip.
        final ChunkStream.ChunkHeader sent = new ChunkStream.ChunkHeader(chunkStreamId, timestamp, 0, (byte)messageType, 1);
        final ByteArrayOutputStream wire = new ByteArrayOutputStream();
        SharedObjectCodec.writeChunks(wire, new ChunkStream(sent, body), CHUNK_SIZE);
        final byte[] bytes = wire.toByteArray();

        // Each parsed header is stored in the table before the next one is read, so a later header
        // that leaves out fields can be completed from the earlier one on the same chunk stream.
        final ChunkStreamTable table = new ChunkStreamTable();
        final ByteArrayOutputStream message = new ByteArrayOutputStream();
        ChunkStream.ChunkHeader header = null;
        int offset = 0;
        while (offset < bytes.length) {
            header = SharedObjectCodec.readChunkHeader(bytes, offset, bytes.length - offset, table);
            table.put(header);
            // Skips the header by its encoded size, which depends on the header form used, before
            // copying that chunk's payload.
            offset += SharedObjectCodec.getEncodedLength(header);
            // Each chunk carries at most CHUNK_SIZE payload bytes and the last carries what
            // remains; a 150-byte body is read as 64, 64 and then 22.
            final int n = Math.min(CHUNK_SIZE, header.messageLength - message.size());
            message.write(bytes, offset, n);
            offset += n;
        }
        // header is the last one parsed, and once completed from the table it must still carry the
        // original chunk stream id, length and type.
        assertEquals(chunkStreamId, header.chunkStreamId);
        assertEquals(body.length, header.messageLength);
        assertEquals(messageType, header.messageType);

        // The decoded value is returned and also passed to the listener, and the two must be
        // equal.
        final Object result = SharedObjectCodec.readSharedObjectValue(
                new ChunkStream(header, message.toByteArray()), listener, new AmfOptions(), null, null);
        assertEquals(result, listener.value);
    }

    /**
     * Every callback only stores its name and arguments, so after a delivery the fields describe
     * the last call alone; callbacks without a stream id store -1.
     */
    private static class Recorder implements SharedObjectHandlers.SharedObjectListener
    {
        String call;

        int timestamp;

        int streamId;

        Object value;

        private void record(final String call, final int timestamp, final int streamId, final Object value)
        {
            this.call = call;
            this.timestamp = timestamp;
            this.streamId = streamId;
            this.value = value;
        }

        @Override public void setUnit(final int timestamp, final SharedObjectUnit unit) { record("setUnit", timestamp, -1, unit); }
        @Override public void setInt(final int timestamp, final int value) { record("setInt", timestamp, -1, value); }
        @Override public void setLong(final int timestamp, final long value) { record("setLong", timestamp, -1, value); }
        @Override public void clearInt(final int timestamp, final int value) { record("clearInt", timestamp, -1, value); }
        @Override public void changeInt(final int timestamp, final int value) { record("changeInt", timestamp, -1, value); }
        @Override public void removeInt(final int timestamp, final int value) { record("removeInt", timestamp, -1, value); }
        @Override public void setAudio(final int timestamp, final int streamId, final MediaData data) { record("setAudio", timestamp, streamId, data); }
        @Override public void setVideo(final int timestamp, final int streamId, final MediaData data) { record("setVideo", timestamp, streamId, data); }
        @Override public void clearData(final int timestamp, final int streamId, final MediaData data) { record("clearData", timestamp, streamId, data); }
        @Override public void sendMessage(final int timestamp, final int streamId, final SharedObjectMessage message) { record("sendMessage", timestamp, streamId, message); }
        @Override public void clearMessage(final int timestamp, final int streamId, final SharedObjectMessage message) { record("clearMessage", timestamp, streamId, message); }
        @Override public void removeMessage(final int timestamp, final int streamId, final SharedObjectMessage message) { record("removeMessage", timestamp, streamId, message); }
        @Override public void setMessage(final int timestamp, final int streamId, final SharedObjectMessage message) { record("setMessage", timestamp, streamId, message); }
        @Override public void sendEvents(final int timestamp, final SharedObjectEvents events) { record("sendEvents", timestamp, -1, events); }
        @Override public void setEvents(final int timestamp, final SharedObjectEvents events) { record("setEvents", timestamp, -1, events); }
    }
}
