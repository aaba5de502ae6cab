package com.daltavio.lighter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Bounded waits for work done on other threads that posts back to the paused main looper. */
public final class MainLooperWait {

	private MainLooperWait() {
	}

	/** A condition that may read state through reflection. */
	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs posted work until the condition holds or timeoutMs passes; returns whether it holds. */
	public static boolean until(Condition condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}
}
