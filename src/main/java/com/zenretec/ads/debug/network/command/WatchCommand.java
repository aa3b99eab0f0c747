/*
 * Sends a titled watch value to the monitor as a command named watch, the title followed by the
 * value's text form.
 */
package com.zenretec.ads.debug.network.command;

import java.io.DataOutput;
import java.io.IOException;

/**
 * @hide
 */
public class WatchCommand extends Command {
    private String title;
    private Object value;

    public WatchCommand(String title, Object value) {
        super("watch");
        this.title = title;
        this.value = value;
    }

    @Override
    protected void writeData(DataOutput out) throws IOException {
        writeUTF(out, title);
        // A null value is sent as the text null instead of calling toString on it.
        writeUTF(out, value != null ? value.toString() : "null");
    }
}
