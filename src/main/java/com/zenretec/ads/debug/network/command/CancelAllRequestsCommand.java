/*
 * A command named cancel_requests with no fields or writeData override.
 */
package com.zenretec.ads.debug.network.command;

/**
 * @hide
 */
public class CancelAllRequestsCommand extends Command {
    public CancelAllRequestsCommand() {
        super("cancel_requests");
    }
}
