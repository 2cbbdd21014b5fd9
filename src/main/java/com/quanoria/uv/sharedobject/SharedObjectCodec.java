/*
 * Encodes and decodes chunk framing and shared-object payloads. The chunk helpers size, write and
 * parse chunk headers and split a ChunkStream's content into chunkSize pieces. readChunkHeader
 * reuses the previous header for the same chunk stream id through a ChunkStreamTable.
 * readSharedObjectValue is the decoding entry point: it switches on the header's message type,
 * decodes the content with the matching reader and passes the result to a listener callback. The
 * encoders write messages and event lists in AMF0 or AMF3 layouts into a ByteArray's storage,
 * after the apply*Filter helpers disable AmfOptions types in place; the same options object keeps
 * those changes for every later call.
 */
package com.quanoria.uv.sharedobject;

import com.quanoria.io.ByteArray;
import com.quanoria.io.ByteArrayOutputStream;
import com.quanoria.io.ContentWriter;
import com.quanoria.io.IntegerCodec;
import com.quanoria.io.LimitedInputStream;
import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.amf.AmfDecoder;
import com.quanoria.uv.amf.AmfEncoder;
import com.quanoria.uv.amf.AmfOptions;
import com.quanoria.uv.amf.Amf0Codec;
import com.quanoria.uv.amf.IObjectCreator;
import com.quanoria.uv.amf3.Amf3Codec;
import com.quanoria.uv.protocol.SharedObjectHandlers;
import com.quanoria.uv.protocol.chunk.ChunkStream;
import com.quanoria.uv.protocol.message.SharedObjectEvents;
import com.quanoria.uv.protocol.message.SharedObjectEvents.SharedObjectEvent;
import com.quanoria.uv.protocol.message.SharedObjectMessage;
import com.quanoria.uv.protocol.message.SharedObjectUnit;
import com.quanoria.uv.stream.MediaData;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods, so callers never keep codec state between calls; the state that
 * changes lives in the ChunkHeader and AmfOptions objects they pass in.
 */
public final class SharedObjectCodec
{
    /**
     * Private so the class cannot be instantiated and is used only through its static methods.
     */
    private SharedObjectCodec()
    {
        // no-op
    }

    // -------------------------------------------------------------------------
    // Chunks
    // -------------------------------------------------------------------------

    /**
     * @param type
     *
     * @return
     */
    public final static int chunkHeaderLength(final int type)
    {
        // The sizes include the one-byte basic header. For type 0, 12 = 1 + 3 timestamp + 3
        // message length + 1 message type + 4 stream id. Type 1 drops the stream id (8), type 2
        // keeps only the timestamp (4), and type 3 is the basic byte alone (1). Any type outside
        // 0..3 gives 0.
        int length = 0;
        switch (type) {
        case 0:
            length = 12;
            break;

        case 1:
            length = 8;
            break;

        case 2:
            length = 4;
            break;

        case 3:
            length = 1;
            break;
        }
        return length;
    }

    /**
     * @param headerType
     * @param chunkStreamId
     *
     * @return
     */
    public final static int getHeaderLength(final int headerType, final int chunkStreamId)
    {
        // Accepts either a full chunk stream id (as writeHeader passes) or the raw six-bit field
        // (as readChunkHeader passes), and both give the same size. Id 100 written gives 64 <= 100
        // < 320, so one extra byte; read back, its field is 0, which also adds one byte.
        int length = chunkHeaderLength(headerType);

        if (chunkStreamId < 64) {
            // ids 0 and 1 mark the two- and three-byte forms
            switch (chunkStreamId) {
            case 0:
                length++;
                break;

            case 1:
                length += 2;
                break;

            default:
                break;
            }
        } else if (chunkStreamId < 320) {
            // Ids 64..319 fit in the single extra byte once 64 is subtracted (0..255). For
            // example, type 0 with id 300 gives 12 + 1 = 13 bytes.
            length++;
        } else {
            // Ids from 320 up take two extra bytes. For example, type 0 with id 400 gives 12 + 2 =
            // 14 bytes.
            length += 2;
        }

        return length;
    }

    /**
     * @param header
     *
     * @return
     */
    public final static int getEncodedLength(final ChunkStream.ChunkHeader header)
    {
        // The threshold matches writeHeader: a timestamp of 0xffffff or more is clamped in the
        // three-byte field and followed by four more bytes. Type 0 with id 3 and timestamp
        // 0x01000000 gives 12 + 4 = 16.
        int length = getHeaderLength(header.headerType, header.chunkStreamId);

        if (header.timestamp >= 0x00ffffff) {
            length += 4; // 4-byte extended timestamp
        }

        return length;
    }

    /**
     * @param header
     * @param chunkSize
     *
     * @return
     */
    public final static int getClampedLength(final ChunkStream.ChunkHeader header, final int chunkSize)
    {
        // Gives the payload size of a single chunk. A 300-byte message with chunkSize 128 gives
        // 128, and a 50-byte message gives 50.
        return Math.min(header.messageLength, chunkSize);
    }

    /**
     * @param in
     * @param headerType
     *
     * @return
     *
     * @throws IOException
     */
    public final static int readChunkStreamId(final InputStream in, final int headerType) throws IOException
    {
        // The headerType argument is the six-bit field from the basic byte. Marker 0 reads one
        // more byte and marker 1 reads two. For example, marker 1 followed by bytes 0x2C, 0x01
        // gives 44 + 256 + 64 = 364.
        int chunkStreamId;
        switch (headerType) {
        case 0:
            // One byte plus 64 covers ids 64..319, the range writeHeader writes in the two-byte
            // form.
            chunkStreamId = in.read() + 64;
            break;

        case 1:
            // Two bytes, low byte first, offset by 64, matching the id - 64 written by writeHeader.
            chunkStreamId = in.read() + (in.read() << 8) + 64;
            break;

        default:
            // A field value of 2..63 is the chunk stream id itself, carried in the basic byte with
            // no extra bytes.
            chunkStreamId = headerType;
            break;
        }
        return chunkStreamId;
    }

    /**
     * @param out
     * @param header
     *
     * @return number of header bytes written
     *
     * @throws IOException
     */
    public final static int writeHeader(final OutputStream out, final ChunkStream.ChunkHeader header) throws IOException
    {
        final int type = header.headerType;
        final int chunkStreamId = header.chunkStreamId;
        // The clamp keeps the value inside the three-byte field. The value 0xffffff there signals
        // that the full timestamp follows in four extra bytes.
        final int timestamp = header.timestamp > 0x00ffffff ? 0x00ffffff : header.timestamp;

        // chunk header

        if (chunkStreamId < 64) {
            // The type goes in the top two bits and the id in the low six. Type 0 with id 3 gives
            // 0x03, and type 3 with id 3 gives 0xC3.
            out.write((type << 6) + chunkStreamId); // single byte format: xxyyyyyy
        } else if (chunkStreamId < 320) {
            // Id 100 with type 0 writes 0x00 and then 36. The zero low bits tell readChunkHeader
            // that one id byte follows.
            out.write((type << 6) + 0);             // two byte format: xx000000 yyyyyyyy
            out.write(chunkStreamId - 64);
        } else {
            // The low byte comes first. Id 400 with type 0 writes 0x01, then 336 = 0x150 as 0x50
            // and 0x01, which readChunkStreamId and readChunkHeader put back together as 64 + 0x50
            // + (0x01 << 8).
            out.write((type << 6) + 1);             // three byte format: xx000001 yyyyyyyy yyyyyyyy
            out.write((chunkStreamId - 64) & 0xff);
            out.write(((chunkStreamId - 64) >> 8) & 0xff);
        }

        // message header

        if (type < 3) {
            IntegerCodec.writeUInt24(out, timestamp);
        }

        if (type < 2) {
            IntegerCodec.writeUInt24(out, header.messageLength);
            out.write(header.messageType);
        }

        if (type < 1) {
            // readChunkHeader reads these four stream id bytes low byte first, unlike the
            // big-endian timestamp and length fields.
            IntegerCodec.writeInt32(out, header.streamId, false);
        }

        // The returned count covers the basic and message header bytes.
        int len = getHeaderLength(type, chunkStreamId);

        // The clamped timestamp equals 0xffffff exactly when the real timestamp is 0xffffff or
        // more. The unclamped value then follows, and readChunkHeader reads it big-endian.
        if (timestamp == 0x00ffffff) {
            IntegerCodec.writeInt32(out, header.timestamp, true);
            len += 4;
        }

        return len;
    }

    /**
     * Writes data from a range of chunks to the given stream.
     *
     * @param out
     * @param chunkStream
     * @param offset
     * @param count
     * @param chunkSize
     *
     * @return offset of the next chunk to write, or -1 if all data is written
     *
     * @throws IOException
     */
    public final static int writeChunkRange(final OutputStream out, final ChunkStream chunkStream, final int offset,
            final int count, final int chunkSize) throws IOException
    {
        // Writes at most count chunks starting at offset so that a caller can spread a message
        // over several calls, passing each returned offset to the next call. For example, with
        // length 300, chunkSize 128 and count 2 from offset 0, it writes 0..127 and 128..255 and
        // returns 256. The next call writes the last 44 bytes and returns -1.
        int offset_ = offset;
        final int length = chunkStream.getLength();
        final ChunkStream.ChunkHeader header = chunkStream.header;

        int i = 0;

        // Type 0 and type 1 headers carry the message length, so it must equal the content length
        // before the first header is written.
        chunkStream.header.messageLength = length; // update header

        while (offset_ < length && i < count) {
            writeHeader(out, header);
            // The final chunk is shorter when the length is not a multiple of chunkSize. For
            // example, with length 300 and chunkSize 128, the third chunk carries 44 bytes.
            chunkStream.writeChunk(out, offset_, Math.min(length - offset_, chunkSize));

            // Only the chunk at offset 0 keeps the caller's header type. Later chunks, including
            // those written by later resuming calls, use type 3 and carry only the basic byte.
            // This changes the caller's header.
            if (offset_ == 0) {
                header.headerType = 3;
            }

            i++;
            offset_ += chunkSize;
        }

        out.flush();

        // offset_ can pass length by less than chunkSize (384 for a length of 300), so the test
        // uses >= to report completion as -1.
        if (offset_ >= length) {
            return -1;
        }

        return offset_;
    }

    // -------------------------------------------------------------------------
    //
    // -------------------------------------------------------------------------

    private static int toInt(final Object value)
    {
        // A missing decoded value counts as 0. Any Number type is narrowed with intValue, and a
        // non-Number value throws ClassCastException.
        if (value == null) {
            return 0;
        }
        return ((Number)value).intValue();
    }

    // -------------------------------------------------------------------------
    //
    // -------------------------------------------------------------------------

    /**
     * @param out
     * @param message
     * @param encoding
     * @param options
     * @param creator
     *
     * @return
     *
     * @throws IOException
     */
    public final static ByteArray encodeSharedObject(
            final ByteArray out, final SharedObjectMessage message, final ObjectEncoding encoding,
            final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // The stream writes into out's array starting at out.offset. The result is a new ByteArray
        // over the same array that covers only the bytes written.
        final ByteArrayOutputStream output = new ByteArrayOutputStream(out);
        // Any encoding other than AMF0, null included, takes the AMF3 branch. Each branch disables
        // its own AmfOptions types in place before writing.
        if (encoding == ObjectEncoding.AMF0) {
            writeAmf0Message(output, message, applyAmf3Filter(options), creator);
        } else {
            writeAmf3Body(output, message, applyAmf3ExtendedFilter(options), creator);
        }
        return new ByteArray(out.array, out.offset, output.getWritten());
    }

    /**
     * @param out
     * @param message
     * @param options
     * @param creator
     *
     * @return
     *
     * @throws IOException
     */
    public final static ByteArray encodeSharedObjectAmf0(
            final ByteArray out, final SharedObjectMessage message,
            final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        final ByteArrayOutputStream output = new ByteArrayOutputStream(out);
        // Writes name, flags and values with no leading byte and no version field, after disabling
        // type 4 in the caller's options.
        writeAmf3Message(output, message, applyAmf3Filter(options), creator);
        return new ByteArray(out.array, out.offset, output.getWritten());
    }

    // -------------------------------------------------------------------------
    //
    // -------------------------------------------------------------------------

    /**
     * @param out
     * @param events
     * @param encoding
     * @param options
     * @param creator
     *
     * @throws IOException
     */
    public final static ByteArray encodeSharedObjectEvents(
            final ByteArray out, final SharedObjectEvents events, final ObjectEncoding encoding,
            final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // Follows the same pattern as encodeSharedObject: AMF0 writes the plain event layout, and
        // any other encoding adds a leading zero byte and encodes values with Amf3Codec.
        final ByteArrayOutputStream output = new ByteArrayOutputStream(out);
        if (encoding == ObjectEncoding.AMF0) {
            writeAmf0Events(output, events, applyAmf3Filter(options), creator);
        } else {
            writeAmf3Events(output, events, applyAmf3ExtendedFilter(options), creator);
        }
        return new ByteArray(out.array, out.offset, output.getWritten());
    }

    /**
     * @param buffer
     * @param offset
     * @param length
     * @param chunkStreamTable
     *
     * @return the header, or null if the buffer holds too few bytes
     */
    public final static ChunkStream.ChunkHeader readChunkHeader(
            final byte[] buffer, int offset, final int length, final ChunkStreamTable chunkStreamTable)
    {
        // buffer holds the header starting at offset, and length is the number of bytes available
        // from there. The result is null when too few bytes are present. Types 1 to 3 build on the
        // header previously stored for the same id in chunkStreamTable, while type 0 replaces it.
        ChunkStream.ChunkHeader header = null;

        final int b1 = buffer[offset] & 0xff;
        offset++;

        // @formatter:off

        final int type    = (b1 >> 6) & 0xff; // top two bits
        // A field value of 0 or 1 is not an id but a marker for the two- or three-byte id forms,
        // resolved below.
        int chunkStreamId = (b1     ) & 0x3f; // 0x3f = 0b00111111

        // Because headerLength is computed from the raw field, it already counts the one or two
        // extra id bytes. For example, marker 1 with type 0 needs 12 + 2 = 14 bytes before
        // anything is read.
        final int headerLength = getHeaderLength(type, chunkStreamId);
        if (length >= headerLength) {
            int b2;
            int b3;

            switch (chunkStreamId) {
            case 0:
                b2 = buffer[offset] & 0xff; // 1 byte
                offset++;

                // For example, an extra byte of 36 gives id 100.
                chunkStreamId = 64 + b2;
                header = chunkStreamTable.get(chunkStreamId);
                break;

            case 1:
                b2 = buffer[offset] & 0xff; // 2 bytes
                offset++;
                b3 = buffer[offset] & 0xff;
                offset++;

                // The low byte comes first: bytes 0x50, 0x01 give 64 + 80 + 256 = 400.
                chunkStreamId = 64 + b2 + (b3 << 8);
                header = chunkStreamTable.get(chunkStreamId);
                break;

            default:
                header = chunkStreamTable.get(chunkStreamId);
                break;
            }

            // A type 3 header carries no fields. An existing header object from the table is
            // reused and has its type changed in place, and an unknown id gets a header holding
            // only the id.
            if (type == 3) {
                if (header == null) {
                    header = new ChunkStream.ChunkHeader(chunkStreamId);
                } else {
                    header.headerType = type;
                }
            } else {
                // 3 bytes (big-endian): timestamp
                int t1 = (buffer[offset] & 0xff) << 16;
                offset++;
                int t2 = (buffer[offset] & 0xff) << 8;
                offset++;
                int t3 = (buffer[offset] & 0xff) << 0;
                offset++;
                final int timestamp = t1 + t2 + t3;

                // Type 2 carries only the timestamp. When a previous header exists, it is passed
                // to the constructor together with the new timestamp.
                if (type == 2) {
                    if (header == null) {
                        header = new ChunkStream.ChunkHeader(chunkStreamId, timestamp);
                    } else {
                        header = new ChunkStream.ChunkHeader(chunkStreamId, timestamp, header);
                    }
                } else {
                    // message header

                    // 3 bytes (big-endian): messageLength
                    final int messageLength;
                    t1 = (buffer[offset] & 0xff) << 16;
                    offset++;
                    t2 = (buffer[offset] & 0xff) << 8;
                    offset++;
                    t3 = (buffer[offset] & 0xff);
                    offset++;
                    messageLength = t1 + t2 + t3;

                    final byte messageType = (byte)(buffer[offset] & 0xff); // 1 byte
                    offset++;

                    // Type 1 adds the message length and type and builds on the previous header
                    // the same way as type 2. Only type 0 also reads the stream id.
                    if (type == 1) {
                        if (header == null) {
                            header = new ChunkStream.ChunkHeader(chunkStreamId, timestamp, messageLength, messageType);
                        } else {
                            header = new ChunkStream.ChunkHeader(chunkStreamId, timestamp, messageLength, messageType, header);
                        }
                    } else {

                        // 4bytes (littleEndian): messageStreamId = buffer[ 0 ] + (buffer[ 1 ] << 8) + (buffer[ 2 ] << 16) + (buffer[ 3 ] << 24);
                        final int messageStreamId;
                        // The stream id is the only little-endian field. For example, bytes 01 00
                        // 00 00 give stream id 1.
                        final int s1 = (buffer[offset] & 0xff) << 0;
                        offset++;
                        final int s2 = (buffer[offset] & 0xff) << 8;
                        offset++;
                        final int s3 = (buffer[offset] & 0xff) << 16;
                        offset++;
                        final int s4 = (buffer[offset] & 0xff) << 24;
                        offset++;
                        messageStreamId = s1 + s2 + s3 + s4;

                        header = new ChunkStream.ChunkHeader(chunkStreamId, timestamp, messageLength, messageType, messageStreamId);
                    }
                }

                // 4 bytes (big-endian): extended timestamp

                if (header.timestamp == 0x00ffffff) {
                    // headerLength does not count the extended field, so it needs a separate
                    // check. When those four bytes are missing, the result is null, the same as
                    // for a short header.
                    if (length >= headerLength + 4) {
                        final int e1 = (buffer[offset] & 0xff) << 24;
                        offset++;
                        final int e2 = (buffer[offset] & 0xff) << 16;
                        offset++;
                        final int e3 = (buffer[offset] & 0xff) << 8;
                        offset++;
                        final int e4 = (buffer[offset] & 0xff) << 0;
                        final int extendedTimestamp = e1 + e2 + e3 + e4;

                        header.timestamp = extendedTimestamp;
                    } else {
                        header = null;
                    }
                }
            }
        }

        // @formatter:on

        return header;
    }

    // -------------------------------------------------------------------------
    //
    // -------------------------------------------------------------------------

    /**
     * @param source
     * @param options
     * @param creator
     *
     * @return
     *
     * @throws IOException
     */
    public final static SharedObjectMessage readSharedObject(
            final InputStream source, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // The InputStream is kept for available() checks, and decoding goes through a DataInput.
        // That is the stream itself when it already implements DataInput, otherwise a
        // DataInputStream over it.
        return
                readSharedObjectBody(
                        source,
                        (source instanceof DataInput) ? (DataInput)source : new DataInputStream(source),
                        options,
                        creator);
    }

    /**
     * This body-only method is factored out for reuse.
     *
     * @param source
     * @param input
     * @param options
     * @param creator
     *
     * @return
     *
     * @throws IOException
     */
    public final static SharedObjectMessage readSharedObjectBody(
            final InputStream source, final DataInput input, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // A leading String is taken as the name and the next value as the second field. Otherwise
        // the name is empty and the first value fills that field. The values after it are
        // collected until available() reaches 0, so available() must report the bytes left in the
        // message.
        final Object value1 = AmfDecoder.decode(input, options, creator);

        final String name;
        final Object value2;
        if (value1 instanceof String) {
            name = (String)value1;
            if (source.available() > 0) {
                value2 = AmfDecoder.decode(input, options, creator);
            } else {
                value2 = null;
            }
        } else {
            // With no leading name, the first decoded value takes the second position. For
            // example, 5, "a" gives name "", 5 and "a".
            name = "";
            value2 = value1;
        }

        // If nothing follows, the third part is null.
        if (source.available() == 0) {
            return new SharedObjectMessage(name, value2, null);
        }
        final List<Object> values = new ArrayList<>(4);
        while (source.available() > 0) {
            final Object value = AmfDecoder.decode(input, options, creator);
            values.add(value);
        }

        // One trailing value is stored as it is, and several become an Object[]. "foo", 1, "a"
        // gives values "a", while "foo", 1, "a", "b" gives {"a", "b"}.
        return new SharedObjectMessage(name, value2, (values.size() == 1) ? values.get(0) : values.toArray());
    }

    // -------------------------------------------------------------------------
    //
    // -------------------------------------------------------------------------

    /**
     * @param options
     *
     * @return
     */
    private final static AmfOptions applyAmf0Filter(final AmfOptions options)
    {
        // Disables types 0..3 on the caller's object and returns that same object. A null options
        // value is passed through unchanged.
        if (options != null) {
            options.disableType(0);
            options.disableType(1);
            options.disableType(2);
            options.disableType(3);
        }
        return options;
    }

    /**
     * @param chunkStream
     * @param mediaDataFilter
     *
     * @return
     *
     * @throws IOException
     */
    private final static MediaData wrapMediaData(final ChunkStream chunkStream, final MediaDataFilter mediaDataFilter) throws IOException
    {
        // The MediaData wraps the chunk stream itself rather than its InputStream. A filter, when
        // one is given, may return a different MediaData, and the result replaces the wrapper.
        MediaData mediaData = new ChunkMediaData(chunkStream);
        if (mediaDataFilter != null) {
            mediaData = mediaDataFilter.filter(mediaData);
        }
        return mediaData;
    }

    /**
     * Decodes the message held by the chunk stream and passes it to the listener.
     *
     * @param chunkStream
     * @param slotListener
     * @param options
     * @param creator
     * @param mediaDataFilter
     *
     * @return the decoded value, or null for an unknown message type
     *
     * @throws IOException
     */
    public final static Object readSharedObjectValue(
            final ChunkStream chunkStream, final SharedObjectHandlers.SharedObjectListener slotListener, final AmfOptions options,
            final IObjectCreator creator, final MediaDataFilter mediaDataFilter) throws IOException
    {
        // Runs on every call, so types 0..3 stay disabled on this options object for every later
        // use, including encoding.
        applyAmf0Filter(options);

        final ChunkStream.ChunkHeader header = chunkStream.header;
        final int streamId = header.streamId;

        final int total = chunkStream.getLength();

        // The per-type readers below consume this stream. Media types 8, 9 and 22 do not read it
        // and wrap the whole chunk stream instead.
        final InputStream content = chunkStream.getInputStream();

        Object result = null;
        // Types 1, 2, 5 and 6 read one int and type 3 reads an unsigned int. Type 4 reads a unit;
        // 15 to 20 decode messages or event lists with their matching readers; 8, 9 and 22 wrap
        // media. Any other type returns null without calling the listener.
        switch (header.messageType) {
        case 4: {
            // The full content length is passed because readSharedObjectUnit uses it to decide how
            // many ints the unit holds.
            result = readSharedObjectUnit(content, total);
            slotListener.setUnit(header.timestamp, (SharedObjectUnit)result);
            break;
        }

        case 1: {
            final int unitKey = IntegerCodec.readInt(content);
            result = unitKey;
            slotListener.setInt(header.timestamp, unitKey);
            break;
        }

        case 3: {
            // Masking widens the int without sign extension. For example, 0xFFFFFFFF read as -1
            // becomes 4294967295.
            final long unitKey = IntegerCodec.readInt(content) & 0xffffffffL;
            result = unitKey;
            slotListener.setLong(header.timestamp, unitKey);
            break;
        }

        case 2: {
            final int unitKey = IntegerCodec.readInt(content);
            result = unitKey;
            slotListener.clearInt(header.timestamp, unitKey);
            break;
        }

        case 5: {
            final int unitKey = IntegerCodec.readInt(content);
            result = unitKey;
            slotListener.changeInt(header.timestamp, unitKey);
            break;
        }

        case 6: {
            final int unitKey = IntegerCodec.readInt(content);
            result = unitKey;
            slotListener.removeInt(header.timestamp, unitKey);
            break;
        }

        case 8:
            // Media callbacks also receive the stream id from the header. The int callbacks above
            // receive only the timestamp and the value.
            result = wrapMediaData(chunkStream, mediaDataFilter);
            slotListener.setAudio(header.timestamp, streamId, (MediaData)result);
            break;

        case 9:
            result = wrapMediaData(chunkStream, mediaDataFilter);
            slotListener.setVideo(header.timestamp, streamId, (MediaData)result);
            break;

        case 22:
            result = wrapMediaData(chunkStream, mediaDataFilter);
            slotListener.clearData(header.timestamp, streamId, (MediaData)result);
            break;

        case 15: {
            result = readAmf3Request(content, options, creator);
            slotListener.sendMessage(header.timestamp, streamId, (SharedObjectMessage)result);
            break;
        }

        case 20: {
            result = readSharedObjectAmf3(content, options, creator);
            slotListener.clearMessage(header.timestamp, streamId, (SharedObjectMessage)result);
            break;
        }

        case 18: {
            result = readSharedObject(content, options, creator);
            slotListener.removeMessage(header.timestamp, streamId, (SharedObjectMessage)result);
            break;
        }

        case 17: {
            result = readAmf3Message(content, options, creator);
            // header.streamId is the same value as the local streamId read before the switch.
            slotListener.setMessage(header.timestamp, header.streamId, (SharedObjectMessage)result);
            break;
        }

        case 16: {
            result = readAmf3Events(content, options, creator);
            slotListener.sendEvents(header.timestamp, (SharedObjectEvents)result);
            break;
        }

        case 19:
            result = readAmf0Events(content, options, creator);
            slotListener.setEvents(header.timestamp, (SharedObjectEvents)result);
            break;

        default:
            break;
        }
        return result;
    }

    // -------------------------------------------------------------------------
    // AMF0 encoder
    // -------------------------------------------------------------------------

    /**
     * @param output
     * @param events
     * @param options
     * @param creator
     *
     * @throws IOException
     */
    public final static void writeAmf0Events(
            final ByteArrayOutputStream output, final SharedObjectEvents events,
            final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // The layout is name, version int, persistence flag (2 when persistent, else 0) and a
        // reserved zero int, then for each event a type byte followed by its body.
        // readAmf0EventsBody reads the header fields in this order.
        AmfEncoder.encode(output, events.name);

        output.writeInt(events.version);

        output.writeInt(events.persistent ? 0x00000002 : 0x00000000);

        output.writeInt(0x00000000); // reserved

        // With no events, the header alone is the whole payload.
        if (events.events.isEmpty()) {
            return;
        }

        for (final SharedObjectEvent event : events.events) {
            switch (event.type) {
            // These types carry no data. The zero int fills the body length position, and
            // readAmf0EventsBody turns a zero length into an event holding only its type.
            case 1:
            case 2:
            case 8:
            case 11:
                output.write(event.type);
                output.writeInt(0x00000000); // body length
                break;

            case 3:
            case 4:
                // A non-null key writes a single property. A null key means the value is a
                // Map<String, Object>, and each entry becomes its own event of the same type.
                if (event.key != null) {
                    output.write(event.type);
                    ByteArrayOutputStream.writeContent(output, new ContentWriter() {
                        @Override
                        public void write(final OutputStream stream) throws IOException
                        {
                            AmfEncoder.encode(output, event.key);
                            AmfEncoder.encode(output, event.value, options, creator);
                        }
                    });
                } else {
                    // Throws ClassCastException when the key is null and the value is not a Map.
                    @SuppressWarnings("unchecked")
                    final Map<String, Object> map = (Map<String, Object>)event.value;
                    for (final Map.Entry<String, Object> entry : map.entrySet()) {
                        output.write(event.type);
                        ByteArrayOutputStream.writeContent(output, new ContentWriter() {
                            @Override
                            public void write(final OutputStream stream) throws IOException
                            {
                                AmfEncoder.encode(output, entry.getKey());
                                AmfEncoder.encode(output, entry.getValue(), options, creator);
                            }
                        });
                    }
                }
                break;

            // Type 7 writes the key and a value that must be a String, both encoded as plain AMF0.
            case 7:
                output.write(event.type);
                ByteArrayOutputStream.writeContent(output, new ContentWriter() {
                    @Override
                    public void write(final OutputStream stream) throws IOException
                    {
                        AmfEncoder.encode(output, event.key);
                        AmfEncoder.encode(output, (String)event.value);
                    }
                });
                break;

            // These types carry only a key; the reader sets their value to null.
            case 5:
            case 9:
            case 10:
                output.write(event.type);
                ByteArrayOutputStream.writeContent(output, new ContentWriter() {
                    @Override
                    public void write(final OutputStream stream) throws IOException
                    {
                        AmfEncoder.encode(output, event.key);
                    }
                });
                break;

            // Type 6 writes the key with options applied and then each element of the Object[]
            // value. The reader collects everything after the key back into an Object[].
            case 6:
                output.write(event.type);
                ByteArrayOutputStream.writeContent(output, new ContentWriter() {
                    @Override
                    public void write(final OutputStream stream) throws IOException
                    {
                        AmfEncoder.encode(output, event.key, options, creator);
                        final Object[] values = (Object[])event.value;
                        for (final Object value : values) {
                            AmfEncoder.encode(output, value, options, creator);
                        }
                    }
                });
                break;

            // Every type from 1 to 11 has a case above, so only types outside that range reach
            // this branch. readAmf0EventsBody stops at such a type and skips the rest of its
            // input.
            default:
                output.write(event.type);
                ByteArrayOutputStream.writeContent(output, new ContentWriter() {
                    @Override
                    public void write(final OutputStream stream) throws IOException
                    {
                        AmfEncoder.encode(output, event.key);            // property name
                        AmfEncoder.encode(output, event.value, options, creator); // property value
                    }
                });
                break;
            }
        }
    }

    // -------------------------------------------------------------------------
    // AMF3 encoder
    // -------------------------------------------------------------------------

    /**
     * Writes name, flags and values; the version is not written.
     *
     * @param output
     * @param message
     * @param options
     * @param creator
     *
     * @throws IOException
     */
    public final static void writeAmf3Message(
            final DataOutput output, final SharedObjectMessage message,
            final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // Every field goes through the AMF0 encoder. There is no leading byte and no version,
        // unlike writeAmf3Body and writeAmf0Message.
        AmfEncoder.encode(output, message.name, options, creator); // name

        AmfEncoder.encode(output, message.flags, options, creator); // flags

        // An Object[] is spread into separate values, another object is written as one value, and
        // null writes nothing. The readers rebuild this by collecting every value left in the
        // message.
        if (message.values != null) {
            if (message.values instanceof Object[]) {
                for (final Object value : (Object[])message.values) {
                    AmfEncoder.encode(output, value, options, creator);
                }
            } else {
                AmfEncoder.encode(output, message.values, options, creator);
            }
        }
    }

    // -------------------------------------------------------------------------
    //
    // -------------------------------------------------------------------------

    /**
     * @param output
     * @param unit
     *
     * @throws IOException
     */
    public final static void writeSharedObjectUnit(final OutputStream output, final SharedObjectUnit unit) throws IOException
    {
        // The type byte comes first, and what follows depends on the type. readSharedObjectUnit
        // reverses this layout.
        IntegerCodec.writeUnsignedByte(output, unit.type);

        switch (unit.type) {
        case 26:
            // OutputStream.write(int) keeps only the low eight bits, so type 26 carries a value
            // from 0 to 255 in one byte.
            output.write(unit.value);
            break;

        case 27:
            // Type 27 carries raw bytes and nothing else. A null array writes only the type byte.
            if (unit.bytes != null) {
                output.write(unit.bytes);
            }
            break;

        default:
            IntegerCodec.writeInt(output, unit.value);

            // -1 in extra1 ends the unit after one int, and extra2 is written only when extra1 is
            // present. readSharedObjectUnit recovers the count from the message size: value 7 with
            // extra1 -1 gives 1 + 4 = 5 bytes, and 5 means one int.
            if (unit.extra1 == -1) {
                break;
            }

            IntegerCodec.writeInt(output, unit.extra1);

            if (unit.extra2 == -1) {
                break;
            }

            IntegerCodec.writeInt(output, unit.extra2);
            break;
        }
    }

    /**
     * This method writes data from all chunks available in the given stream.
     *
     * @param output
     * @param chunkStream
     * @param chunkSize
     *
     * @throws IOException
     */
    public final static void writeChunks(final OutputStream output, final ChunkStream chunkStream, final int chunkSize) throws IOException
    {
        // Writes the whole message in one pass and changes the header the same way as
        // writeChunkRange. With length 300 and chunkSize 128, it writes a full-header chunk of 128
        // bytes and two type 3 chunks of 128 and 44. An empty stream writes no header at all and
        // only flushes.
        final int length = chunkStream.getLength();
        final ChunkStream.ChunkHeader header = chunkStream.header;

        // Type 0 and type 1 headers carry this length, so it is set before the first header is
        // written.
        chunkStream.header.messageLength = length; // update message length in header!

        int offset = 0;
        while (offset < length) {
            writeHeader(output, header);
            chunkStream.writeChunk(output, offset, Math.min(length - offset, chunkSize));

            if (offset == 0) {
                header.headerType = 3;
            }

            offset += chunkSize;
        }

        output.flush();
    }

    /**
     * This method writes data from all chunks available in the given stream.
     * The data is written using the given buffer. Output is flushed whenever
     * buffer capacity is not enough to write data from next chunk.
     *
     * @param output
     * @param chunkStream
     * @param chunkSize
     * @param buffer
     *
     * @throws IOException
     */
    public final static void writeChunksBuffered(
            final OutputStream output, final ChunkStream chunkStream, final int chunkSize, final byte[] buffer) throws IOException
    {
        // Collects chunks in the caller's buffer and writes them out in batches. Since a chunk is
        // written before the space check, the buffer must hold at least one header plus chunkSize
        // bytes.
        final int length = chunkStream.getLength();
        final ChunkStream.ChunkHeader header = chunkStream.header;

        chunkStream.header.messageLength = length; // update message length in header!

        ByteArrayOutputStream buffered_output = new ByteArrayOutputStream(buffer);

        int offset = 0;
        while (offset < length) {
            writeHeader(buffered_output, header);
            chunkStream.writeChunk(buffered_output, offset, Math.min(length - offset, chunkSize));

            if (offset == 0) {
                header.headerType = 3;
            }

            offset += chunkSize;

            // if buffer.length - buffer_output.getWritten() < 2 * chunkSize
            // then flush buffered data to output immediately
            if (buffered_output.getWritten() + (chunkSize << 1) > buffer.length) {
                output.write(buffer, 0, buffered_output.getWritten());
                output.flush();

                // The new stream starts again at index 0 of the same array. This reuse is possible
                // only because the earlier bytes were already handed to output.write.
                buffered_output = new ByteArrayOutputStream(buffer);
            }
        }

        // flush buffered data to output immediately
        if (buffered_output.getWritten() > 0) {
            output.write(buffer, 0, buffered_output.getWritten());
        }

        output.flush();
    }

    // -------------------------------------------------------------------------
    //
    // -------------------------------------------------------------------------

    /**
     * Encodes the message into the given ByteArray's storage.
     *
     * @param ba
     *            ByteArray whose storage receives the encoded data
     * @param message
     *            to be encoded
     * @param options
     *
     * @return a ByteArray over the written bytes
     *
     * @throws IOException
     */
    public final static ByteArray encodeSharedObjectAmf3(final ByteArray ba, final SharedObjectMessage message, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // Writes the request layout (a leading zero byte, the name, then the optional flags and
        // the values) into ba's storage from ba.offset. The result covers only the written bytes
        // of the same array.
        final ByteArrayOutputStream output = new ByteArrayOutputStream(ba);
        writeAmf3Request(output, message, applyAmf3ExtendedFilter(options), creator);
        return new ByteArray(ba.array, ba.offset, output.getWritten());
    }

    // -------------------------------------------------------------------------
    //
    // -------------------------------------------------------------------------

    /**
     * @param options
     *
     * @return
     */
    private final static AmfOptions applyAmf3Filter(final AmfOptions options)
    {
        // Disables type 4 on the caller's object and returns that same object. A null options
        // value is passed through unchanged.
        if (options != null) {
            options.disableType(4);
        }
        return options;
    }

    // -------------------------------------------------------------------------
    //
    // -------------------------------------------------------------------------

    /**
     * @param input
     * @param total
     *            message length, decides how many values are read
     *
     * @return
     *
     * @throws IOException
     */
    public final static SharedObjectUnit readSharedObjectUnit(final InputStream input, final int total) throws IOException
    {
        // total is the whole message length, type byte included. Only the default case uses it.
        final int unitType = IntegerCodec.readUnsignedByte(input);

        SharedObjectUnit unit = null;
        switch (unitType) {
        case 26: {
            // Type 26 holds one byte, the counterpart of writeSharedObjectUnit's single-byte
            // write.
            final int value = input.read();
            unit = new SharedObjectUnit(unitType, value);
            break;
        }

        case 27: {
            // Type 27 takes every byte still available as the raw payload and stores -1 as its
            // value. This relies on available() reporting the rest of the message.
            final byte[] bytes = new byte[input.available()];
            input.read(bytes);
            unit = new SharedObjectUnit(unitType, -1);
            unit.bytes = bytes;
            break;
        }

        default: {
            final int value1 = IntegerCodec.readInt(input);
            // total counts the unit type byte and 4 per int. A total of 5 means one int,
            // 9 means two, and any other value means three.
            if (total == 1 + 4) {
                unit = new SharedObjectUnit(unitType, value1);
                break;
            }
            final int value2 = IntegerCodec.readInt(input);
            // For example, a total of 9 is the type byte plus two ints, so the unit keeps value1
            // and value2. A total of 13, or any other value except 5 and 9, reads a third int.
            if (total == 1 + 4 + 4) {
                unit = new SharedObjectUnit(unitType, value1, value2);
                break;
            }
            final int value3 = IntegerCodec.readInt(input);
            unit = new SharedObjectUnit(unitType, value1, value2, value3);
            break;
        }
        }

        return unit;
    }

    /**
     * @param input
     * @param options
     *
     * @return
     *
     * @throws IOException
     */
    public final static SharedObjectMessage readSharedObjectAmf3(
            final InputStream input, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // Follows the same wrapping rule as readSharedObject: the InputStream is kept for
        // available() and the DataInput is used for decoding.
        return readSharedObjectAmf3Body(
                input,
                (input instanceof DataInput) ? (DataInput)input : new DataInputStream(input),
                options,
                creator);
    }

    /**
     * This body-only method is factored out for reuse.
     *
     * @param input
     * @param data_input
     * @param options
     * @param creator
     *
     * @return
     *
     * @throws IOException
     */
    public final static SharedObjectMessage readSharedObjectAmf3Body(
            final InputStream input, final DataInput data_input, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // Reads name, version and flags in that order with no leading byte. This is the field
        // order writeAmf0Message writes.
        final String name = AmfDecoder.decode(data_input, options, creator).toString();

        // version
        final int version = toInt(AmfDecoder.decode(data_input, options, creator));

        // flags
        final Object flags = AmfDecoder.decode(data_input, options, creator);

        // A message that ends after the flags gets null values.
        if (input.available() == 0) {
            return new SharedObjectMessage(version, name, flags, null);
        }
        final List<Object> values = new ArrayList<>();
        while (input.available() > 0) {
            final Object value = AmfDecoder.decode(data_input, options, creator);
            values.add(value);
        }

        // One remaining value is stored directly and several become an Object[], as in
        // readSharedObjectBody.
        return new SharedObjectMessage(version, name, flags, (values.size() == 1) ? values.get(0) : values.toArray());
    }

    // -------------------------------------------------------------------------
    //
    // -------------------------------------------------------------------------

    /**
     * @param options
     *
     * @return
     */
    private final static AmfOptions applyAmf3ExtendedFilter(final AmfOptions options)
    {
        // Disables types 5..7 on the caller's object and returns that same object. A null options
        // value is passed through unchanged.
        if (options != null) {
            options.disableType(5);
            options.disableType(6);
            options.disableType(7);
        }
        return options;
    }

    // -------------------------------------------------------------------------
    //
    // -------------------------------------------------------------------------

    /**
     * AMF 3 encoding is used only if {@link ObjectEncoding} is {@link ObjectEncoding#AMF3}.
     * Use {@link #writeAmf0Events(ByteArrayOutputStream, SharedObjectEvents, AmfOptions, IObjectCreator)} otherwise.
     *
     * @param output
     * @param events
     * @param options
     * @param creator
     *
     * @throws IOException
     */
    public final static void writeAmf3Events(
            final ByteArrayOutputStream output, final SharedObjectEvents events,
            final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // The leading zero byte is the only header difference from writeAmf0Events.
        // readAmf3EventsBody discards it before reading the shared layout.
        output.write(0);

        AmfEncoder.encode(output, events.name);  // name

        output.writeInt(events.version);         // version

        output.writeInt(events.persistent ? 0x00000002 : 0x00000000); // persistent

        output.writeInt(0x00000000);            // reserved

        // With no events, the header alone is the whole payload.
        if (events.events.isEmpty()) {
            return;
        }

        for (final SharedObjectEvent event : events.events) {
            switch (event.type) {
            case 1:
            case 2:
            case 8:
            case 11:
                output.write(event.type);
                output.writeInt(0x00000000); // body length
                break;

            // Keys are still written with the AMF0 encoder, and only property values go through
            // Amf3Codec.
            case 3:
            case 4:
                if (event.key != null) {
                    output.write(event.type);
                    ByteArrayOutputStream.writeContent(output, new ContentWriter() {
                        @Override
                        public void write(final OutputStream stream) throws IOException
                        {
                            AmfEncoder.encode(output, event.key);
                            Amf3Codec.encode(output, event.value, options, creator);
                        }
                    });
                } else {
                    // With a null key, the value must be a Map<String, Object>, and each entry
                    // becomes its own event of the same type.
                    @SuppressWarnings("unchecked")
                    final Map<String, Object> map = (Map<String, Object>)event.value;
                    for (final Map.Entry<String, Object> entry : map.entrySet()) {
                        output.write(event.type);
                        ByteArrayOutputStream.writeContent(output, new ContentWriter() {
                            @Override
                            public void write(final OutputStream stream) throws IOException
                            {
                                AmfEncoder.encode(output, entry.getKey());
                                Amf3Codec.encode(output, entry.getValue(), options, creator);
                            }
                        });
                    }
                }
                break;

            // Type 7 writes two plain AMF0 strings in both the AMF0 and AMF3 layouts.
            case 7:
                output.write(event.type);
                ByteArrayOutputStream.writeContent(output, new ContentWriter() {
                    @Override
                    public void write(final OutputStream stream) throws IOException
                    {
                        AmfEncoder.encode(output, event.key);
                        AmfEncoder.encode(output, (String)event.value);
                    }
                });
                break;

            case 5:
            case 9:
            case 10:
                output.write(event.type);
                ByteArrayOutputStream.writeContent(output, new ContentWriter() {
                    @Override
                    public void write(final OutputStream stream) throws IOException
                    {
                        AmfEncoder.encode(output, event.key);
                    }
                });
                break;

            // The key is written with the AMF0 encoder with options applied. Each element of the
            // Object[] value is then written with Amf3Codec.
            case 6:
                output.write(event.type);
                ByteArrayOutputStream.writeContent(output, new ContentWriter() {
                    @Override
                    public void write(final OutputStream stream) throws IOException
                    {
                        AmfEncoder.encode(output, event.key, options, creator);
                        final Object[] values = (Object[])event.value;
                        for (final Object value : values) {
                            Amf3Codec.encode(output, value, options, creator);
                        }
                    }
                });
                break;

            default:
                output.write(event.type);
                ByteArrayOutputStream.writeContent(output, new ContentWriter() {
                    @Override
                    public void write(final OutputStream stream) throws IOException
                    {
                        AmfEncoder.encode(output, event.key);            // property name
                        Amf3Codec.encode(output, event.value, options, creator); // property value
                    }
                });
                break;
            }
        }
    }

    // -------------------------------------------------------------------------
    //
    // -------------------------------------------------------------------------

    /**
     * AMF 3 encoding is used only if {@link ObjectEncoding} is {@link ObjectEncoding#AMF3}.
     * Use {@link #writeAmf0Message(DataOutput, SharedObjectMessage, AmfOptions, IObjectCreator)} otherwise.
     *
     * @param output
     * @param message
     * @param options
     * @param creator
     *
     * @throws IOException
     */
    public final static void writeAmf3Body(
            final DataOutput output, final SharedObjectMessage message,
            final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // The leading zero byte is followed by the name, version and flags in AMF0 form and then
        // the values in AMF3 form. readAmf3MessageBody discards the byte and reads the fields in
        // this order.
        output.write(0);

        AmfEncoder.encode(output, message.name, options, creator); // name

        // The version is boxed so that the encoder receives an object. On the read side, toInt
        // turns it back into an int, and a null becomes 0.
        AmfEncoder.encode(output, Integer.valueOf(message.version), options, creator); // version
        AmfEncoder.encode(output, message.flags, options, creator); // flags

        // An Object[] is spread into separate AMF3 values and any other object is written as one.
        // null writes nothing.
        if (message.values != null) {
            if (message.values instanceof Object[]) {
                for (final Object value : (Object[])message.values) {
                    Amf3Codec.encode(output, value, options, creator);
                }
            } else {
                Amf3Codec.encode(output, message.values, options, creator);
            }
        }
    }

    // -------------------------------------------------------------------------
    //
    // -------------------------------------------------------------------------

    /**
     * @param output
     * @param message
     *            to be encoded
     * @param options
     * @param creator
     *
     * @throws IOException
     */
    public final static void writeAmf3Request(
            final DataOutput output, final SharedObjectMessage message, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // The leading zero byte is discarded again by readAmf3RequestBody.
        output.write(0);

        AmfEncoder.encode(output, message.name, options, creator);

        // Null flags are left out entirely. readAmf3RequestBody then takes the single value after
        // the name as the values, not the flags.
        if (message.flags != null) {
            Amf3Codec.encode(output, message.flags, options, creator);
        }

        // The values are written as one AMF3 value even when they form an Object[], so an array is
        // not spread here.
        Amf3Codec.encode(output, message.values, options, creator);
    }

    // -------------------------------------------------------------------------
    //
    // -------------------------------------------------------------------------

    /**
     * @param input
     * @param options
     * @param creator
     *
     * @return
     *
     * @throws IOException
     */
    public final static SharedObjectEvents readAmf0Events(final InputStream input, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // Follows the same wrapping rule as the other readers: available() is checked on the
        // InputStream and decoding goes through the DataInput.
        return readAmf0EventsBody(
                input,
                (input instanceof DataInput) ? (DataInput)input : new DataInputStream(input),
                options,
                creator);
    }

    /**
     * This body-only method is factored out for reuse.
     *
     * @param input
     * @param data_input
     * @param options
     * @param creator
     *
     * @return
     *
     * @throws IOException
     */
    public final static SharedObjectEvents readAmf0EventsBody(
            final InputStream input, final DataInput data_input, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // The header is the name string, the version int, the persistence int and four reserved
        // bytes. The events that follow are read until available() reaches 0.
        final String persistentSharedObjectName = AmfDecoder.decodeString(data_input);
        final int currentVersion = data_input.readInt();

        // Only exactly 2 counts as persistent, and any other value gives false.
        final boolean persistent = data_input.readInt() == 0x00000002;
        data_input.skipBytes(4);

        final SharedObjectEvents events = new SharedObjectEvents(persistentSharedObjectName, currentVersion, persistent);

        for (;;) {
            if (input.available() <= 0) {
                break;
            }

            final int type = data_input.readByte() & 0xff;
            // Types outside 1..11 end parsing, and the bytes still available are skipped, so
            // events after an unknown type are lost.
            if (type < 1 || type > 11) {
                // unknown event type: skip the rest
                data_input.skipBytes(input.available());
                break;
            }

            final int length = data_input.readInt();
            // A zero length gives an event holding only its type, whatever that type is, which
            // matches the zero body length the writers emit for types 1, 2, 8 and 11.
            if (length == 0) {
                events.events.add(new SharedObjectEvent(type));
                continue;
            }
            // The limited stream keeps each event's decoders inside its body. Its available()
            // tells the map and argument loops when the body ends.
            final LimitedInputStream eventInput = new LimitedInputStream(input, length);

            String key = null;
            Object value = null;

            switch (type) {
            case 3:
            case 4:
                key = Amf0Codec.readString(eventInput);
                // A null or empty key means the body is a run of entries, each with a one-byte
                // marker, a string name and a value. They are gathered into a map, and the event's
                // key stays null.
                if (key == null || key.length() == 0) {
                    final Map<Object, Object> map = new HashMap<>();
                    while (eventInput.available() > 0) {
                        // The marker is read only to move past it; its value is not checked.
                        eventInput.read(); // type marker
                        final String key1 = Amf0Codec.readString(eventInput);
                        final Object value1 = Amf0Codec.readValue(eventInput, options, creator);
                        map.put(key1, value1);
                    }
                    value = map;
                    key = null;
                } else {
                    value = Amf0Codec.readValue(eventInput, options, creator);
                }
                break;

            case 6:
                // The key is read as a full AMF0 value and cast to String. Every value after it
                // becomes an Object[] argument list, which is empty if the body ends after the
                // key.
                key = (String)Amf0Codec.readValue(eventInput, options, creator);
                final List<Object> args = new ArrayList<>(8);
                while (eventInput.available() > 0) {
                    final Object arg = Amf0Codec.readValue(eventInput, options, creator);
                    args.add(arg);
                }
                value = args.toArray();
                break;

            case 5:
            case 9:
            case 10:
                key = Amf0Codec.readString(eventInput);
                value = null;
                break;

            case 7:
                key = AmfDecoder.decodeString(data_input);
                value = AmfDecoder.decodeString(data_input);
                break;

            default:
                key = Amf0Codec.readString(eventInput);
                // The value is optional: a body that ends right after the key gives a null value.
                value = eventInput.available() > 0 ? Amf0Codec.readValue(eventInput, options, creator) : null;
                break;
            }

            events.events.add(new SharedObjectEvent(type, key, value));
        }

        return events;
    }

    // -------------------------------------------------------------------------
    //
    // -------------------------------------------------------------------------

    /**
     * Use this method only if encoding is {@link ObjectEncoding#AMF0}.
     *
     * @param output
     * @param message
     * @param options
     * @param creator
     *
     * @throws IOException
     */
    public final static void writeAmf0Message(
            final DataOutput output, final SharedObjectMessage message, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // Writes name, version, flags and values, all with the AMF0 encoder and with no leading
        // byte. readSharedObjectAmf3Body reads this same field order.
        AmfEncoder.encode(output, message.name, options, creator); // name

        AmfEncoder.encode(output, Integer.valueOf(message.version), options, creator); // version
        AmfEncoder.encode(output, message.flags, options, creator); // flags

        // An Object[] is spread into separate values, another object is written as one value, and
        // null writes nothing.
        if (message.values != null) {
            if (message.values instanceof Object[]) {
                for (final Object value : (Object[])message.values) {
                    AmfEncoder.encode(output, value, options, creator);
                }
            } else {
                AmfEncoder.encode(output, message.values, options, creator);
            }
        }
    }

    // -------------------------------------------------------------------------
    // DESERIALIZATION
    // -------------------------------------------------------------------------

    public final static SharedObjectMessage readAmf3Message(
            final InputStream input, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // Follows the same wrapping rule as the other readers.
        return readAmf3MessageBody(
                input,
                (input instanceof DataInput) ? (DataInput)input : new DataInputStream(input),
                options,
                creator);
    }

    public final static SharedObjectMessage readAmf3MessageBody(
            final InputStream input, final DataInput data_input, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // The leading byte is the one writeAmf3Body writes, and it is read only to move past it.
        // The name, version and flags then follow, and every value is decoded with AmfDecoder.
        final int encoding = data_input.readByte() & 0xff; // leading byte, unused
        final String name = AmfDecoder.decode(data_input, options, creator).toString();

        // version
        final int version = toInt(AmfDecoder.decode(data_input, options, creator));

        // flags
        final Object flags = AmfDecoder.decode(data_input, options, creator);

        // A message that ends after the flags gets null values. One remaining value is stored
        // directly and several become an Object[].
        if (input.available() == 0) {
            return new SharedObjectMessage(version, name, flags, null);
        }

        final List<Object> values = new ArrayList<>(8);
        while (input.available() > 0) {
            final Object value = AmfDecoder.decode(data_input, options, creator);
            values.add(value);
        }

        return new SharedObjectMessage(version, name, flags, (values.size() == 1) ? values.get(0) : values.toArray());
    }

    // -------------------------------------------------------------------------
    //
    // -------------------------------------------------------------------------

    public final static SharedObjectEvents readAmf3Events(
            final InputStream input, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // Follows the same wrapping rule as the other readers.
        return readAmf3EventsBody(
                input,
                (input instanceof DataInput) ? (DataInput)input : new DataInputStream(input),
                options,
                creator);
    }

    public final static SharedObjectEvents readAmf3EventsBody(
            final InputStream input, final DataInput data_input, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // The byte is skipped through input while the rest is read through data_input. This works
        // because data_input is either the same object or a DataInputStream over it, so both share
        // one position.
        input.read(); // skips the leading byte
        return readAmf0EventsBody(input, data_input, options, creator);
    }

    // -------------------------------------------------------------------------
    //
    // -------------------------------------------------------------------------

    public final static SharedObjectMessage readAmf3Request(
            final InputStream input, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // Follows the same wrapping rule as the other readers.
        return readAmf3RequestBody(
                input,
                (input instanceof DataInput) ? (DataInput)input : new DataInputStream(input),
                options,
                creator);
    }

    /**
     * @param input
     * @param data_input
     * @param options
     *
     * @return
     *
     * @throws IOException
     */
    public final static SharedObjectMessage readAmf3RequestBody(
            final InputStream input, final DataInput data_input, final AmfOptions options, final IObjectCreator creator) throws IOException
    {
        // The leading byte is the one writeAmf3Request writes, and it is read only to move past
        // it.
        final int encoding = data_input.readByte() & 0xff; // leading byte, unused
        final String name = AmfDecoder.decode(data_input, options, creator).toString();

        final Object flags = AmfDecoder.decode(data_input, options, creator);

        if (input.available() == 0) {
            // With only one value after the name, the writer left out null flags, so that value
            // is passed as values (the third argument) and flags is null.
            return new SharedObjectMessage(name, null, flags);
        }
        // With two or more values after the name, the first one is the flags and the rest are the
        // values.
        final List<Object> values = new ArrayList<>(8);
        while (input.available() > 0) {
            final Object value = AmfDecoder.decode(data_input, options, creator);
            values.add(value);
        }

        // For example, name, F, "a", "b" gives flags F and values {"a", "b"}, while name, F, "a"
        // gives values "a".
        return new SharedObjectMessage(name, flags, (values.size() == 1) ? values.get(0) : values.toArray());
    }
}
