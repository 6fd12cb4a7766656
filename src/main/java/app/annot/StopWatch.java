package app.annot;

import android.os.SystemClock;

/** A lightweight stopwatch to measure elapsed time between laps.
 *
 * Measures the time since a reference point and can reset the reference
 * time. Uses the monotonic elapsed realtime clock in milliseconds.  */
public
final class
StopWatch {
    public long lastTimestamp;

    final public long
    elapsedSinceLap() {
        // elapsedRealtime keeps counting through deep sleep and is not affected by wall-clock
        // changes.
        return  (SystemClock.elapsedRealtime() - this.lastTimestamp);
    }

    public
    StopWatch() {
        this.lastTimestamp = SystemClock.elapsedRealtime();
    }

    public long
    lapAndReset() {
        // Reads the lap before moving the reference, so time between the two clock reads is lost
        // from the next lap.
        long lap = elapsedSinceLap();
        this.lastTimestamp= SystemClock.elapsedRealtime();
        return lap;
    }
    /** Restarts the measurement from now. */
    public void reset() {
        this.lastTimestamp = SystemClock.elapsedRealtime();
    }

    /** Ends the measurement: the time since the last lap. */
    public long finish() {
        return lapAndReset();
    }

    public  long
    lap() {
        // Same as lapAndReset: each call also resets the reference.
        return lapAndReset();
    }
}
