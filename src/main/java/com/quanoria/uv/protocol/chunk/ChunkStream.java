/*
 * Pairs a chunk header with the message bytes it describes, and builds headers for the four chunk
 * header types. Content is read either as a fresh ByteArrayInputStream per call or written out
 * slice by slice through writeChunk, so a long message can be sent as several chunks by offset.
 * The header is public and replaceable, while the content array is final and held by reference, so
 * callers must not change that array after handing it over.
 */
package com.quanoria.uv.protocol.chunk;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One message on a chunk stream: its header and its content.
 */
public class ChunkStream
{
    /**
     * Public and non-final, so the header can be swapped after construction while the content
     * stays the same.
     */
    public ChunkHeader header;

    /**
     * The constructor's array, held by reference rather than copied; getLength, getInputStream and
     * writeChunk all read it directly.
     */
    private final byte[] content;

    public ChunkStream(final ChunkHeader header, final byte[] content)
    {
        this.header = header;
        this.content = content;
    }

    public int getLength()
    {
        return content.length;
    }

    public InputStream getInputStream()
    {
        // Each call returns a new stream starting at byte zero, so separate readers never share a
        // read position.
        return new ByteArrayInputStream(content);
    }

    /**
     * Writes length bytes of the content from offset.
     */
    public void writeChunk(final OutputStream out, final int offset, final int length) throws IOException
    {
        // No bounds are checked here, so an offset plus length past content.length makes
        // OutputStream.write throw IndexOutOfBoundsException. For example, a 300-byte message sent
        // in 128-byte chunks uses offsets 0, 128 and 256 with lengths 128, 128 and 44.
        out.write(content, offset, length);
    }

    /**
     * A chunk header. Each constructor matches one header type: the fields that type does not
     * carry come from the previous header of the same chunk stream, if one is given.
     */
    public static class ChunkHeader
    {
        /**
         * Each constructor sets this to the type whose fields it fills. Because the field is
         * public, a later change to it does not change the other fields.
         */
        public int headerType;

        public int chunkStreamId;

        public int timestamp;

        public int messageLength;

        public byte messageType;

        public int streamId;

        /**
         * Type 3, no previous header.
         */
        public ChunkHeader(final int chunkStreamId)
        {
            // Fields this constructor leaves unset stay 0, so a type 3 header built without a
            // previous header has a zero timestamp, length, message type and stream id.
            this.headerType = 3;
            this.chunkStreamId = chunkStreamId;
        }

        /**
         * Type 2, no previous header.
         */
        public ChunkHeader(final int chunkStreamId, final int timestamp)
        {
            this.headerType = 2;
            this.chunkStreamId = chunkStreamId;
            this.timestamp = timestamp;
        }

        /**
         * Type 2: length, message type and stream id from the previous header.
         */
        public ChunkHeader(final int chunkStreamId, final int timestamp, final ChunkHeader previous)
        {
            // previous must not be null, because reading its fields would throw
            // NullPointerException.
            this(chunkStreamId, timestamp);
            this.messageLength = previous.messageLength;
            this.messageType = previous.messageType;
            this.streamId = previous.streamId;
        }

        /**
         * Type 1, no previous header.
         */
        public ChunkHeader(final int chunkStreamId, final int timestamp, final int messageLength, final byte messageType)
        {
            this.headerType = 1;
            this.chunkStreamId = chunkStreamId;
            this.timestamp = timestamp;
            this.messageLength = messageLength;
            this.messageType = messageType;
        }

        /**
         * Type 1: stream id from the previous header.
         */
        public ChunkHeader(final int chunkStreamId, final int timestamp, final int messageLength, final byte messageType,
                final ChunkHeader previous)
        {
            this(chunkStreamId, timestamp, messageLength, messageType);
            this.streamId = previous.streamId;
        }

        /**
         * Type 0, a full header.
         */
        public ChunkHeader(final int chunkStreamId, final int timestamp, final int messageLength, final byte messageType,
                final int streamId)
        {
            this(chunkStreamId, timestamp, messageLength, messageType);
            // Overwrites the 1 written by the delegated constructor. This works only because the
            // assignment comes after the this(...) call.
            this.headerType = 0;
            this.streamId = streamId;
        }
    }
}
