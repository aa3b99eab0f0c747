/*
 * An IOException subtype that carries only a detail message, handed straight to the IOException
 * constructor.
 */
package com.zenretec.ads.implementation.network;

import java.io.IOException;

public class DebugIOException extends IOException {
    private static final long serialVersionUID = 8559417768888637727L;

    public DebugIOException(String detailMessage) {
        super(detailMessage);
    }
}
