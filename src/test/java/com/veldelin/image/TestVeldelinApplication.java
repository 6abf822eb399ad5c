package com.veldelin.image;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The host's part (robolectric.properties): the app itself, which after each test waits for the
 * loads it started on its own threads, so none of them reaches a context that Robolectric has
 * already torn down (the app's crash handler would then end the test JVM).
 */
public class TestVeldelinApplication extends VeldelinApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		// One 20 s budget is shared by all threads together, not given to each thread.
		long end = System.currentTimeMillis() + 20000;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Thread-N is the default name of a thread started without one; named threads are left
			// alone.
			if (thread.getName().matches("Thread-\\d+")) {
				try {
					// The wait is at least 1 ms, since join(0) would wait without limit.
					thread.join(Math.max(1, end - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
