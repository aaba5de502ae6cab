package com.daltavio.lighter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Bounded waits for work done on other threads that posts back to the paused main looper. */
public final class MainLooperWait {

	private MainLooperWait() {
	}

	/** Runs posted work until the condition holds or timeoutMs passes; returns whether it holds. */
	public static boolean until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}
}
