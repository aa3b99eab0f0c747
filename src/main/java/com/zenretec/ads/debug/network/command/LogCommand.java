/*
 * Sends one log line to the monitor as a command named log, written as level code, tag and message
 * in that order. The four static factories pick the level, so callers never touch the private
 * Level enum.
 */
package com.zenretec.ads.debug.network.command;

import java.io.DataOutput;
import java.io.IOException;

/**
 * @hide
 */
public class LogCommand extends Command {
    private enum Level {
        /**
         * The one-letter codes, not the constant names, are what goes on the wire.
         */
        Debug("D"),
        Info("I"),
        Warning("W"),
        Error("E");

        private String name;

        private Level(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private Level level;
    private String tag;
    private String message;

    protected LogCommand(Level level, String tag, String message) {
        super("log");
        this.level = level;
        this.tag = tag;
        this.message = message;
    }

    @Override
    protected void writeData(DataOutput out) throws IOException {
        // Field order here is the wire format; changing it changes what the reader must expect.
        writeUTF(out, level.getName());
        writeUTF(out, tag);
        writeUTF(out, message);
    }

    public static LogCommand debug(String tag, String message) {
        return new LogCommand(Level.Debug, tag, message);
    }

    public static LogCommand info(String tag, String message) {
        return new LogCommand(Level.Info, tag, message);
    }

    public static LogCommand warning(String tag, String message) {
        return new LogCommand(Level.Warning, tag, message);
    }

    public static LogCommand error(String tag, String message) {
        return new LogCommand(Level.Error, tag, message);
    }
}
