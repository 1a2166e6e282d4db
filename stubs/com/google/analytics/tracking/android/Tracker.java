/*
 * Events only go to the log, never to Analytics.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

/** Stand-in for Google Analytics v2's tracker: logs the events. */
public class Tracker {

	public void sendEvent(String categoria, String accion, String etiqueta, Long valor) {
		Log.i("Analytics", categoria + " / " + accion + " / " + etiqueta + " / " + valor);
	}
}
