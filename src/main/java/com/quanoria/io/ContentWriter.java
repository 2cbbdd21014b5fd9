/*
 * Callback that writes content into the stream writeContent hands it, the same stream whose
 * position writeContent measures.
 */
package com.quanoria.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a piece of content; see {@link ByteArrayOutputStream#writeContent(ByteArrayOutputStream, ContentWriter)}.
 */
public interface ContentWriter
{
    void write(OutputStream stream) throws IOException;
}
