/*
 * Counts elapsed time on a worker thread and hands it as HH:MM:SS text to the Context, which must
 * implement TimerListener. start zeroes the counters and launches a thread running run; stop drops
 * the thread reference, and the loop ends at its next check. run only adds seconds: carries into
 * minutes and hours happen inside formatTimeUnit each time getTimeText formats the counters.
 */
package com.telvivan.wizlearnapp.util;

import android.content.Context;

public class Stopwatch implements Runnable {

    public interface TimerListener {
        void onTimerStarted();
        void onTick(String time);
        void onTimerStopped();
    }

    private int hours = 0;
    private int minutes = 0;
    private int seconds = 0;

    private volatile boolean isRunning;
    private volatile Thread thread;

    private TimerListener listener;

    public Stopwatch(Context context) {
        // A context that does not implement TimerListener makes this cast throw
        // ClassCastException.
        listener = (TimerListener) context;
    }

    public void start() {
        isRunning = true;
        hours = 0;
        minutes = 0;
        seconds = 0;

        // stop nulls the thread, so each start after a stop gets a new Thread. A second start
        // without a stop would start the same Thread again, which throws
        // IllegalThreadStateException.
        if (thread == null) {
            thread = new Thread(this);
        }

        thread.start();
        listener.onTimerStarted();
    }

    public void stop() {
        isRunning = false;
        if (thread != null) {
            thread = null;
        }

        listener.onTimerStopped();
    }

    public String getTimeText() {
        // seconds first: their rollover adds a minute, and the minutes' an hour, before those are shown
        String secondsText = formatTimeUnit(seconds, 3);
        String minutesText = formatTimeUnit(minutes, 2);
        return new StringBuilder()
                .append( formatTimeUnit(hours, 1) )
                .append( ":" )
                .append( minutesText )
                .append( ":" )
                .append( secondsText )
                .toString();
    }


    @Override
    public void run() {
        // a worker that stop() let go ends, even when start() has made a new one while it slept
        while (isRunning && thread == Thread.currentThread()) {
            try {
                // Each pass sleeps 990 ms, counts one second and calls onTick on this worker
                // thread, not the caller's.
                Thread.sleep(990);
                if (thread != Thread.currentThread()) {
                    break;
                }
                seconds++;

                listener.onTick( getTimeText() );

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // key: 1 = hours, 2 = minutes, 3 = seconds; values over 59 roll over into the next larger unit
    public String formatTimeUnit(int timeUnit, int key) {
        // Examples: 7 gives "07". Seconds at 60 give "00", add a minute and reset seconds to 0.
        // Hours above 59 print as they are, e.g. "75".
        String buffer = "";

        if (timeUnit < 10)
            buffer = "0" + timeUnit;
        else if (timeUnit > 59) {
            switch (key) {
                case 1:
                    buffer = "" + timeUnit;
                    break;

                case 2:
                    buffer = "00";
                    hours = hours + 1;

                    if (timeUnit != 60) {
                        buffer = "" + (timeUnit - 60);
                    }

                    minutes = 0;
                    break;

                case 3:
                    buffer = "00";
                    minutes = minutes + 1;

                    if (timeUnit != 60) {
                        buffer = "" + (timeUnit - 60);
                    }

                    seconds = 0;
                    break;

                default: break;
            }
        }
        else
            buffer = "" + timeUnit;

        return buffer;
    }

}
