package com.zenretec.ads.debug.network.command;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Base of the commands sent to the Ad Debugger.
 *
 * <p>Each command goes out as one frame: a 4-byte big-endian body length, then the body. The body
 * is the command name as a string, then the fields its writeData adds. A string is a 4-byte length
 * and that many UTF-8 bytes; null has the length -1. A map is its entry count (-1 for null), then
 * each key and value as strings, the value as its toString. A reader takes the length and then
 * that many bytes, so it can split each frame from the next.</p>
 *
 * @hide
 */
public abstract class Command {
    private String name;

    /**
     * @param name the name of the command, sent first in the body
     */
    protected Command(String name) {
        this.name = name;
    }

    /**
     * Writes the fields after the name; a command with no payload keeps this empty default.
     */
    protected void writeData(DataOutput out) throws IOException {
    }

    /**
     * The length counts UTF-8 bytes, not characters: "é" is written as length 2.
     */
    protected static void writeUTF(DataOutput out, String value) throws IOException {
        if (value == null) {
            out.writeInt(-1);
            return;
        }
        byte[] bytes = value.getBytes("utf-8");
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    protected static void writeMap(DataOutput out, Map<String, ?> map) throws IOException {
        if (map == null) {
            out.writeInt(-1);
            return;
        }
        // Entries go out in the map's iteration order. A reader must not depend on that order.
        out.writeInt(map.size());
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            writeUTF(out, entry.getKey());
            writeUTF(out, entry.getValue() != null ? entry.getValue().toString() : null);
        }
    }

    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        writeUTF(out, name);
        writeData(out);
        out.flush();
        byte[] bodyBytes = body.toByteArray();
        // ByteBuffer is big-endian by default. Name "ping" with no payload: body 4 + 4 = 8 bytes,
        // frame 12 bytes, starting 00 00 00 08.
        return ByteBuffer.allocate(4 + bodyBytes.length).putInt(bodyBytes.length).put(bodyBytes).array();
    }
}
