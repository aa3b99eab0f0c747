package com.zenretec.ads.debug.network.command;

import java.io.DataOutput;
import java.io.IOException;

/**
 * @hide
 */
public class AbstractEntryCommand extends Command {
    /**
     * Base for commands that refer to one entry by an int id.
     */
    private int entryId;

    /**
     * @param name the name of the command
     * @param entryId the id of the entry
     */
    public AbstractEntryCommand(String name, int entryId) {
        super(name);
        this.entryId = entryId;
    }

    @Override
    protected void writeData(DataOutput out) throws IOException {
        // The entry id is written right after the command header, so subclasses must call this
        // before their own fields.
        out.writeInt(entryId);
    }

    public int getEntryId() {
        return entryId;
    }
}
