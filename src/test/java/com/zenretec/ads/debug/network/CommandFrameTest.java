/*
 * Checks the byte layout of debug commands: each frame is an int body length followed by the body,
 * where the command name and each string field are an int byte count plus the bytes, and a null
 * string is the count -1 alone.
 */
package com.zenretec.ads.debug.network;

import static org.junit.Assert.assertArrayEquals;

import com.zenretec.ads.debug.network.command.CancelAllRequestsCommand;
import com.zenretec.ads.debug.network.command.LogCommand;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class CommandFrameTest {

    @Test
    public void frameIsBodyLengthNameAndFieldsWithNullAsMinusOne() throws Exception {
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(expected);
        // Log frame body: name 4 + 3, level 4 + 1, null tag 4, two-byte message 4 + 2, so 7 + 5 +
        // 4 + 6 = 22.
        out.writeInt(7 + 5 + 4 + 6);
        out.writeInt(3);
        out.writeBytes("log");
        out.writeInt(1);
        out.writeBytes("E");
        out.writeInt(-1);
        out.writeInt(2);
        out.write(new byte[] { (byte) 0xC3, (byte) 0xA9 });
        // The cancel frame carries only its name: 4 + 15 = 19.
        out.writeInt(19);
        out.writeInt(15);
        out.writeBytes("cancel_requests");

        ByteArrayOutputStream actual = new ByteArrayOutputStream();
        actual.write(LogCommand.error(null, "\u00e9").toByteArray());
        actual.write(new CancelAllRequestsCommand().toByteArray());
        assertArrayEquals(expected.toByteArray(), actual.toByteArray());
    }
}
