/*
 * Single-method hook that returns either the same MediaData or a replacement.
 */
package com.quanoria.uv.sharedobject;

import com.quanoria.uv.stream.MediaData;

/**
 * Replaces or passes on media data before it reaches the listener.
 */
public interface MediaDataFilter
{
    MediaData filter(MediaData mediaData);
}
