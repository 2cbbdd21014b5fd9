package com.quanoria.uv.stream;

/**
 * Audio, video or aggregate media passed on without decoding.
 */
public interface MediaData
{
}
