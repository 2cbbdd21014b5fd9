/*
 * Two constants only; the enum carries no data or behaviour.
 */
package com.quanoria.uv;

/**
 * The object encoding of a connection: AMF0, or AMF3 carried inside AMF0.
 */
public enum ObjectEncoding
{
    AMF0,
    AMF3
}
