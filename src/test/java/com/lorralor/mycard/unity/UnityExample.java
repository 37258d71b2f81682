/*
 * Plays the Unity game's side of a MyCard purchase, using a Robolectric activity as the game. The
 * purchase test takes its server, environment and trade from system properties. The purchase
 * method starts one purchase and hands it to host, which pumps the main looper and opens each
 * activity that gets started. host stops once the listener has set heard, or after 1000 rounds of
 * 10 ms.
 */
package com.lorralor.mycard.unity;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.robolectric.Shadows.shadowOf;

// The Unity game's part, with Robolectric as the Android host (README: Start).
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	/**
	 * Holds null until a listener answers; purchase resets it, and host polls it.
	 */
	static String heard;

	@Test
	public void purchase() throws Exception {
		String server = System.getProperty("server");
		// The server property must end with "/", as BillingPages.url does. An unknown environment
		// name makes valueOf throw.
		MyCard.Initialize(Environment.valueOf(System.getProperty("environment", "Sandbox")), server + "getauthcode.aspx", server + "addpoint.aspx");
		QueryValues values = new QueryValues();
		// An empty trade splits into one empty string, which is skipped.
		for (String pair : System.getProperty("trade", "").split("&")) {
			// A pair with no "=" gives indexOf -1 and makes substring throw. The raw values are
			// encoded again by QueryValues.
			if (!pair.isEmpty())
				values.append(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		// Prints null if no answer came before host stopped waiting.
		System.out.println(purchase(values, null));
	}

	static String purchase(QueryValues values, ActivityResult payAnswer) throws Exception {
		heard = null;
		Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
		MyCard.Purchase(unity, values, (code, msg) -> heard = "onResult " + code + " " + msg);
		return host(unity, payAnswer);
	}

	// Android's part: opens each activity that another one started and hands its result back, until the listener answers.
	// payAnswer, when given, answers the pay screen in its place.
	static String host(Activity caller, ActivityResult payAnswer) throws Exception {
		for (int i = 0; heard == null && i < 1000; i++) {
			Thread.sleep(10);
			// Runs the tasks posted to the main looper so callbacks from the purchase get through.
			shadowOf(Looper.getMainLooper()).idle();
			IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
			if (started == null)
				continue;
			// 9999 is the request code that the stub MyCardSDK uses for its pay screen.
			if (payAnswer != null && started.requestCode == 9999) {
				shadowOf(caller).receiveResult(started.intent, payAnswer.getResultCode(), payAnswer.getResultData());
				continue;
			}
			Activity opened = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
					.asSubclass(Activity.class), started.intent).setup().get();
			// A plain startActivity shows up here with request code -1. The opened activity then
			// becomes the caller whose started activities are watched. Otherwise its result goes
			// back to the caller.
			if (started.requestCode < 0)
				caller = opened;
			else
				shadowOf(caller).receiveResult(started.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		}
		return heard;
	}
}
