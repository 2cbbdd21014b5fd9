/*
 * Holds only the SharedObjectListener callback interface. Each of its methods takes a message
 * timestamp, and the media and message methods also take a message stream id and the decoded
 * payload.
 */
package com.quanoria.uv.protocol;

import com.quanoria.uv.protocol.message.SharedObjectEvents;
import com.quanoria.uv.protocol.message.SharedObjectMessage;
import com.quanoria.uv.protocol.message.SharedObjectUnit;
import com.quanoria.uv.stream.MediaData;

/**
 * Handlers of decoded messages.
 */
public final class SharedObjectHandlers
{
    /**
     * Private and empty, so the class cannot be instantiated and serves only as a namespace for
     * the nested interface.
     */
    private SharedObjectHandlers()
    {
        // no-op
    }

    /**
     * Receives each decoded message with its timestamp (and message stream id where it has one).
     */
    public interface SharedObjectListener
    {
        void setUnit(int timestamp, SharedObjectUnit unit);

        void setInt(int timestamp, int value);

        void setLong(int timestamp, long value);

        void clearInt(int timestamp, int value);

        void changeInt(int timestamp, int value);

        void removeInt(int timestamp, int value);

        /**
         * Media arrives as MediaData, which can be a ChunkMediaData still backed by the chunk's
         * own byte array rather than a copy.
         */
        void setAudio(int timestamp, int streamId, MediaData data);

        void setVideo(int timestamp, int streamId, MediaData data);

        void clearData(int timestamp, int streamId, MediaData data);

        void sendMessage(int timestamp, int streamId, SharedObjectMessage message);

        void clearMessage(int timestamp, int streamId, SharedObjectMessage message);

        void removeMessage(int timestamp, int streamId, SharedObjectMessage message);

        void setMessage(int timestamp, int streamId, SharedObjectMessage message);

        void sendEvents(int timestamp, SharedObjectEvents events);

        void setEvents(int timestamp, SharedObjectEvents events);
    }
}
