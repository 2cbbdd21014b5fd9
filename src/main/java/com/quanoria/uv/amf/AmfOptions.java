/*
 * Disabled markers are bits of one long, bit n for marker n; Java uses only the low six bits of a
 * long shift, so markers must stay below 64.
 */
package com.quanoria.uv.amf;

/**
 * Options for the AMF0 encoder: AMF0 type markers that must not be written as such. A value whose
 * marker is disabled is written in AMF3 instead, behind the AMF0 switch marker (0x11).
 */
public class AmfOptions
{
    private long disabled;

    public void disableType(final int type)
    {
        disabled |= 1L << type;
    }

    boolean isDisabled(final int type)
    {
        return (disabled & (1L << type)) != 0;
    }
}
