package com.weldevex.php.remoteproject.internal.core.resource.transfer;

import java.util.Calendar;

/**
 * A very simplistic stop watch emulator
 */
public class StopWatch {
    private long start;

    /** Creates a new StopWatch and starts the stop watch */
    public StopWatch() {
        this.start = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Milliseconds since construction, read from the wall clock, so a system clock change can make
     * it jump or go negative.
     */
    public long getElapsed() {
        final Calendar cal = Calendar.getInstance();
        final long now = cal.getTimeInMillis();
        return now - this.start;
    }
}
