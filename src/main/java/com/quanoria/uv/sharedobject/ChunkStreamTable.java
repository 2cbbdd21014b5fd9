/*
 * Keeps one header per chunk stream id in a HashMap. Each put replaces the earlier header for that
 * id.
 */
package com.quanoria.uv.sharedobject;

import com.quanoria.uv.protocol.chunk.ChunkStream;

import java.util.HashMap;
import java.util.Map;

/**
 * The last header seen on each chunk stream, by chunk stream id; compressed headers (types 1 to 3)
 * take their missing fields from it.
 */
public class ChunkStreamTable
{
    private final Map<Integer, ChunkStream.ChunkHeader> headers = new HashMap<>();

    public ChunkStream.ChunkHeader get(final int chunkStreamId)
    {
        // Returns null for an id that was never put, and the ChunkHeader constructors that take a
        // previous header throw when passed null.
        return headers.get(chunkStreamId);
    }

    public void put(final ChunkStream.ChunkHeader header)
    {
        headers.put(header.chunkStreamId, header);
    }
}
