/*
 * Keeps re-posting one Runnable to a main-looper Handler while running is true. start and stop
 * only set that flag and clear pending posts. The task therefore runs on the main thread whichever
 * thread calls start.
 */
package com.melrario.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the UI thread every period milliseconds, the first time one period after
 * start(), until stop(). It may be started again after stop().
 */
public class LightweightTimer {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private final long period;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// A tick that was already dequeued when stop ran sees running is false and does
			// nothing.
			if (!running) {
				return;
			}
			task.run();
			// the task may have stopped the timer
			if (running) {
				handler.postDelayed(this, period);
			}
		}
	};

	public LightweightTimer(Runnable task, long period) {
		this.task = task;
		this.period = period;
	}

	public void start() {
		// Clearing any pending tick first stops repeated start calls from running two chains. The
		// next run is then a full period away.
		handler.removeCallbacks(tick);
		running = true;
		handler.postDelayed(tick, period);
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
