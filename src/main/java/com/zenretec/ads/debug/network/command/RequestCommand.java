/*
 * Reports HTTP request lifecycle events to the monitor as commands named request, keyed by the
 * request's id. Base writeData writes the id, then the Type constant name; each private subclass
 * calls it first and appends its own fields. Queued adds name, URL, params and headers, Finished
 * and Cancelled add the duration as a float, and Failed adds duration plus the exception's class
 * name and message. The static factories choose the subclass.
 */
package com.zenretec.ads.debug.network.command;

import com.zenretec.ads.implementation.network.PAHttpRequest;

import java.io.DataOutput;
import java.io.IOException;

/**
 * @hide
 */
public abstract class RequestCommand extends AbstractEntryCommand {
    private enum Type {
        Queued,
        Finished,
        Failed,
        Cancelled
    }

    private Type type;
    private PAHttpRequest request;

    /**
     * Uses entry id -1 with no request, so getRequest returns null for commands built this way.
     */
    protected RequestCommand(Type type) {
        super("request", -1);
        this.type = type;
    }

    /**
     * The id is read from the request now, not when the command is written.
     */
    protected RequestCommand(PAHttpRequest request, Type type) {
        super("request", request.getId());
        this.request = request;
        this.type = type;
    }

    @Override
    protected void writeData(DataOutput out) throws IOException {
        super.writeData(out);

        // Written as the enum constant name, for example Queued.
        writeUTF(out, type.toString());
    }

    public PAHttpRequest getRequest() {
        return request;
    }

    public Type getType() {
        return type;
    }

    public static RequestCommand queue(PAHttpRequest request) {
        return new QueueCommand(request);
    }

    public static FinishCommand finish(PAHttpRequest request) {
        return new FinishCommand(request);
    }

    public static CancelCommand cancel(PAHttpRequest request) {
        return new CancelCommand(request);
    }

    /**
     * cause must be non-null, since FailCommand.writeData calls cause.getClass().
     */
    public static FailCommand fail(PAHttpRequest request, Throwable cause) {
        return new FailCommand(request, cause);
    }

    private static class QueueCommand extends RequestCommand {
        protected QueueCommand(PAHttpRequest request) {
            super(request, Type.Queued);
        }

        @Override
        protected void writeData(DataOutput out) throws IOException {
            super.writeData(out);

            // Queued payload after id and type: name, URL, then the params and headers maps.
            writeUTF(out, getRequest().getName());
            writeUTF(out, getRequest().getUrlString());
            writeMap(out, getRequest().params());
            writeMap(out, getRequest().headers());
        }
    }

    private static class FinishCommand extends RequestCommand {
        protected FinishCommand(PAHttpRequest request) {
            super(request, Type.Finished);
        }

        @Override
        protected void writeData(DataOutput out) throws IOException {
            super.writeData(out);

            out.writeFloat(getRequest().duration());
        }
    }

    private static class FailCommand extends RequestCommand {
        private Throwable cause;

        protected FailCommand(PAHttpRequest request, Throwable cause) {
            super(request, Type.Failed);
            this.cause = cause;
        }

        @Override
        protected void writeData(DataOutput out) throws IOException {
            super.writeData(out);

            out.writeFloat(getRequest().duration());
            // Fully qualified class name, for example java.io.IOException, then the message.
            writeUTF(out, cause.getClass().getName());
            writeUTF(out, cause.getMessage());
        }
    }

    private static class CancelCommand extends RequestCommand {
        protected CancelCommand(PAHttpRequest request) {
            super(request, Type.Cancelled);
        }

        @Override
        protected void writeData(DataOutput out) throws IOException {
            super.writeData(out);

            out.writeFloat(getRequest().duration());
        }
    }
}
