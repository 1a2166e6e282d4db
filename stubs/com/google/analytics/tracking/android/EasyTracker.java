package com.google.analytics.tracking.android;

/** Stand-in for Google Analytics v2: hands out a tracker that only logs. */
public class EasyTracker {
	private static final Tracker tracker = new Tracker();

	public static Tracker getTracker() {
		return tracker;
	}
}
