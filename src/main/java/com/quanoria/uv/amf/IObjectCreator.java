package com.quanoria.uv.amf;

/**
 * Handed through the AMF encoders and decoders by their callers.
 */
public interface IObjectCreator
{
}
