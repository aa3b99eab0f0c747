/*
 * Reports timer state changes to the monitor as commands named timer, keyed by the timer's id.
 * Every command writes the id and the Action constant name first; subclasses that override
 * writeData call super first and then append fields read from the timer at write time. Schedule
 * adds name and delay, Suspend adds the tick-while-suspended flag and remaining time, Resume,
 * Cancel and Sample add remaining time, and Fire and Finish add nothing. For a suspend the stream
 * thus holds an int id, the text Suspend, a boolean and a float.
 */
package com.zenretec.ads.debug.network.command;

import com.zenretec.ads.utilities.timers.Timer;

import java.io.DataOutput;
import java.io.IOException;

/**
 * @hide
 */
public abstract class TimerCommand extends AbstractEntryCommand {
    private enum Action {
        Schedule,
        Suspend,
        Resume,
        Fire,
        Finish,
        Cancel,
        Sample
    }

    private Timer timer;
    private Action action;

    protected TimerCommand(Timer timer, Action action) {
        // The id is taken at construction, while the other fields are read from the live timer
        // when the command is written.
        super("timer", timer.getId());
        this.timer = timer;
        this.action = action;
    }

    @Override
    protected void writeData(DataOutput out) throws IOException {
        super.writeData(out);

        // Written as the enum constant name, for example Schedule.
        writeUTF(out, action.toString());
    }

    public Timer getTimer() {
        return timer;
    }

    public static TimerCommand schedule(Timer timer) {
        return new ScheduleCommand(timer);
    }

    public static TimerCommand suspend(Timer timer) {
        return new SuspendCommand(timer);
    }

    public static TimerCommand resume(Timer timer) {
        return new ResumeCommand(timer);
    }

    public static TimerCommand fire(Timer timer) {
        return new FireCommand(timer);
    }

    public static TimerCommand finish(Timer timer) {
        return new FinishCommand(timer);
    }

    public static TimerCommand cancel(Timer timer) {
        return new CancelCommand(timer);
    }

    public static Command sample(Timer timer) {
        return new SampleCommand(timer);
    }

    private static class ScheduleCommand extends TimerCommand {
        protected ScheduleCommand(Timer timer) {
            super(timer, Action.Schedule);
        }

        @Override
        protected void writeData(DataOutput out) throws IOException {
            super.writeData(out);

            writeUTF(out, getTimer().getName());
            out.writeFloat(getTimer().getDelay());
        }
    }

    private static class SuspendCommand extends TimerCommand {
        protected SuspendCommand(Timer timer) {
            super(timer, Action.Suspend);
        }

        @Override
        protected void writeData(DataOutput out) throws IOException {
            super.writeData(out);

            // Flag before remaining time; the reader must take them in that order.
            out.writeBoolean(getTimer().isTicksWhenSuspended());
            out.writeFloat(getTimer().getRemaining());
        }
    }

    private static class ResumeCommand extends TimerCommand {
        protected ResumeCommand(Timer timer) {
            super(timer, Action.Resume);
        }

        @Override
        protected void writeData(DataOutput out) throws IOException {
            super.writeData(out);

            out.writeFloat(getTimer().getRemaining());
        }
    }

    /**
     * No writeData override, so only the id and the text Fire are sent.
     */
    private static class FireCommand extends TimerCommand {
        protected FireCommand(Timer timer) {
            super(timer, Action.Fire);
        }
    }

    /**
     * Like Fire, sends only the id and the text Finish.
     */
    private static class FinishCommand extends TimerCommand {
        protected FinishCommand(Timer timer) {
            super(timer, Action.Finish);
        }
    }

    private static class CancelCommand extends TimerCommand {
        protected CancelCommand(Timer timer) {
            super(timer, Action.Cancel);
        }

        @Override
        protected void writeData(DataOutput out) throws IOException {
            super.writeData(out);

            // Sends the time still remaining when the command is written.
            out.writeFloat(getTimer().getRemaining());
        }
    }

    private static class SampleCommand extends TimerCommand {
        protected SampleCommand(Timer timer) {
            super(timer, Action.Sample);
        }

        @Override
        protected void writeData(DataOutput out) throws IOException {
            super.writeData(out);

            out.writeFloat(getTimer().getRemaining());
        }
    }
}
