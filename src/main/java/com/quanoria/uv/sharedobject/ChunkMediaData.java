/*
 * Wraps a ChunkStream as MediaData, so media can be handed on together with its chunk header and
 * bytes.
 */
package com.quanoria.uv.sharedobject;

import com.quanoria.uv.protocol.chunk.ChunkStream;
import com.quanoria.uv.stream.MediaData;

/**
 * Media data held in a chunk stream, not copied.
 */
public class ChunkMediaData implements MediaData
{
    public final ChunkStream chunkStream;

    public ChunkMediaData(final ChunkStream chunkStream)
    {
        this.chunkStream = chunkStream;
    }
}
