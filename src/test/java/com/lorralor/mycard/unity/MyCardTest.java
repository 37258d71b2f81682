/*
 * Runs MyCard purchases in the Robolectric sandbox against local billing pages and checks the code
 * and message each purchase reports. One server is started and stopped at once, so its URL is
 * down; a second one stays live. Each test first calls initialize to pick which of the two serves
 * each page. UnityExample.purchase then drives the purchase, and answer can stand in for the pay
 * screen.
 */
package com.lorralor.mycard.unity;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import mycardweb.BillingPages;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.mycard.paymentsdk.baseLib.Config;

import static com.lorralor.mycard.unity.UnityExample.host;
import static com.lorralor.mycard.unity.UnityExample.purchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyCardTest {
	/**
	 * Fed in place of the pay screen as a paid trade, unlike the stub pay screen, which answers
	 * with payResult 0.
	 */
	static final String PAID = "{\"returnCode\":1,\"payResult\":3}";
	static String live, down;

	@BeforeClass
	public static void startPages() throws Exception {
		// Port 0 takes a free port, and stopping the server right away leaves a URL where nothing
		// answers.
		HttpServer stopped = BillingPages.start(0);
		stopped.stop(0);
		down = BillingPages.url(stopped);
		live = BillingPages.url(BillingPages.start(0));
	}

	static void initialize(String authCodePages, String tradeResultPages) {
		MyCard.Initialize(Environment.Sandbox, authCodePages + "getauthcode.aspx", tradeResultPages + "addpoint.aspx");
	}

	static QueryValues trade() {
		QueryValues values = new QueryValues();
		values.append("item", "Gem pack");
		values.append("note", "a&b");
		return values;
	}

	static ActivityResult answer(String json) {
		return new ActivityResult(Activity.RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, json));
	}

	@Test
	public void purchaseConfirmsThePaidTrade() throws Exception {
		initialize(live, live);
		// The live pages return the query stored under the auth code, so code 1 comes with the
		// trade as it was encoded.
		assertEquals("onResult 1 item=Gem+pack&note=a%26b", purchase(trade(), answer(PAID)));
	}

	@Test
	public void failuresReportTheirCodes() throws Exception {
		initialize(down, down);
		assertEquals("onResult 2 ", purchase(trade(), null));
		initialize(live, live);
		// An empty query gets the answer "0" from the auth code page instead of an auth code.
		assertEquals("onResult 3 ", purchase(new QueryValues(), null));
		assertEquals("onResult 5 ", purchase(trade(), new ActivityResult(Activity.RESULT_CANCELED, null)));
		assertEquals("onResult 4 ", purchase(trade(), answer("not json")));
		// With no answer given, the stub pay screen runs and reports unpaid with the UUID auth
		// code that the live page issued.
		String unpaid = purchase(trade(), null);
		assertTrue(unpaid, unpaid.matches("onResult 6 Unpaid: auth code [-0-9a-f]{36} in sandbox"));
		// The auth code page is live but the trade result page is down.
		initialize(live, down);
		assertEquals("onResult 7 ", purchase(trade(), answer(PAID)));
	}

	@Test
	public void secondPurchaseWhileOneRunsIsIgnored() throws Exception {
		initialize(live, live);
		// host waits until heard is set, so a value left by an earlier test would end the wait at
		// once.
		UnityExample.heard = null;
		Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
		MyCard.Purchase(unity, new QueryValues(), (code, msg) -> UnityExample.heard = "first " + code);
		MyCard.Purchase(unity, trade(), (code, msg) -> UnityExample.heard = "second " + code);
		// The first listener's code 3 is expected, not a result from the second purchase started
		// while the first was pending.
		assertEquals("first 3", host(unity, null));
	}
}
