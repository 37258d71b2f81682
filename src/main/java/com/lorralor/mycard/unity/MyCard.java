/*
 * Runs a purchase flow in stages. Purchase stores the activity, query values and listener in
 * static fields and requests an auth code in the background. A reply that is not empty and not "0"
 * is kept, and PurchaseActivity is started to hand it to the payment SDK. PurchaseActivity then
 * either starts TradeResult, which sends the auth code to the trade-result URL, or reports a
 * failure through PurchaseResult. mainActivity acts as a busy flag, so one purchase runs at a time
 * and its listener is told once. Initialize changes the environment and URLs that later requests
 * use.
 */
package com.lorralor.mycard.unity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import tw.com.mycard.paymentsdk.MyCardSDK;

@SuppressLint("StaticFieldLeak")
public class MyCard {
	private static final String TAG = MyCard.class.getName();
	/**
	 * StartPayActivity passes true to the SDK only while this is Sandbox.
	 */
	private static Environment environment = Environment.Sandbox;
	private static String authCodeUrl = "http://billing.example/mycardweb/getauthcode.aspx";
	private static String tradeResultUrl = "http://billing.example/mycardweb/addpoint.aspx";

	/**
	 * Non-null only while a purchase is pending. Purchase sets it and PurchaseResult clears it.
	 */
	private static Activity mainActivity = null;
	private static QueryValues authCodeQueryValues = null;
	private static OnPurchaseResultListener onPurchaseResultListener = null;
	/**
	 * Kept after PurchaseActivity closes, because TradeResult sends this same value back.
	 */
	private static String authCode = "";

	/**
	 * Success carries the trade-result reply as its message and Payment_TradingFailed carries the
	 * SDK's returnMsg. The other codes pass an empty message.
	 */
	public static final int ResultCode_Success = 1;
    public static final int ResultCode_AuthCode_NetworkConnectionFailed = 2;
	public static final int ResultCode_AuthCode_UnknownResult = 3;
    public static final int ResultCode_Payment_JsonException = 4;
    public static final int ResultCode_Payment_UserCanceled = 5;
    public static final int ResultCode_Payment_TradingFailed = 6;
    public static final int ResultCode_TradeResult_NetworkConnectionFailed = 7;

    public interface OnPurchaseResultListener {
        void onResult(int resultCode, String msg);
    }

	/**
	 * Nothing is validated here. The new values take effect for the next request started.
	 */
	public static void Initialize(Environment environment, String authCodeUrl, String tradeResultUrl) {
		MyCard.environment = environment;
		MyCard.authCodeUrl = authCodeUrl;
		MyCard.tradeResultUrl = tradeResultUrl;
	}
	
	/**
	 * A call made while another purchase is pending is dropped silently, and its listener is never
	 * called.
	 */
	public static void Purchase(Activity mainActivity, QueryValues queryValues, OnPurchaseResultListener onPurchaseResultListener) {
		if (MyCard.mainActivity == null) {
			MyCard.mainActivity = mainActivity;
			MyCard.authCodeQueryValues = queryValues;
			MyCard.onPurchaseResultListener = onPurchaseResultListener;
			new AuthCodeRequester().execute();
		}
	}

	static class AuthCodeRequester extends AsyncTask<Void, Integer, String> {
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "AuthCode onPreExecute");
		}
 
		@Override
		protected String doInBackground(Void... unused) {
			String strResult = null;
 
			try {
				strResult = HttpConnection(authCodeUrl, authCodeQueryValues);
			} catch (Exception e) {
				e.printStackTrace();
			}
 
			return strResult;
		}
 
		/**
		 * Null means the request threw or got a non-200 status. For example, body "0" reports code
		 * 3, while body "abc" is stored as authCode and opens PurchaseActivity.
		 */
		protected void onPostExecute(String result) {
			if (result != null) {
				if (result.equals("") || result.equals("0")) {
					PurchaseResult(ResultCode_AuthCode_UnknownResult);
				} else {
					MyCard.authCode = result;
					Log.i(TAG, "取得AuthCode");
					mainActivity.startActivity(new Intent(mainActivity, PurchaseActivity.class));
				}
			} else {
				PurchaseResult(ResultCode_AuthCode_NetworkConnectionFailed);
			}
		}
	}

	/**
	 * PurchaseActivity calls this from onCreate, so that activity receives the SDK result in
	 * onActivityResult.
	 */
	static void StartPayActivity(Activity activity) {
		MyCardSDK myCardSDK = new MyCardSDK(activity);
		myCardSDK.StartPayActivityForResult(environment == Environment.Sandbox, MyCard.authCode);
	}

	static void PurchaseResult(int resultCode) {
		PurchaseResult(resultCode, "");
	}
	/**
	 * Only the first call after Purchase reaches the listener. mainActivity is cleared before
	 * notifying, so the listener may start a new purchase.
	 */
	static void PurchaseResult(int resultCode, String resultMessage) {
		if (mainActivity != null) {
			mainActivity = null;
			if (onPurchaseResultListener != null)
				onPurchaseResultListener.onResult(resultCode, resultMessage);
		}
	}

	/**
	 * The String params are ignored. The request carries only the stored authcode.
	 */
	static class TradeResult extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "TradeResult onPreExecute");
		}
 
		@Override
		protected String doInBackground(String... params) {
			String strResult = null;
 
			try {
				QueryValues queryValues = new QueryValues();
				queryValues.append("authcode", authCode);
				strResult = HttpConnection(tradeResultUrl, queryValues);
			} catch (Exception e) {
				e.printStackTrace();
			}
 
			return strResult;
 
		}
 
		/**
		 * Any non-null body, even an empty one, counts as success and becomes the message.
		 */
		protected void onPostExecute(String result) {
			if (result != null) {
				PurchaseResult(ResultCode_Success, result);
			} else {
				PurchaseResult(ResultCode_TradeResult_NetworkConnectionFailed);
			}
		}
	}

	/**
	 * Returns the body lines joined without line breaks. It returns null on a non-200 status or an
	 * IOException.
	 */
	private static String HttpConnection(String urlAddr, QueryValues qValue) {
		String tempStr;
		String response = null;
		HttpURLConnection urlConnection = null;
		StringBuilder temp = new StringBuilder();
 
		try {
			Log.i(TAG, "HttpConnection: " + urlAddr);
			// The text of qValue.toString() always follows "?".
			URL url = new URL(urlAddr + "?" + qValue.toString());
			urlConnection = (HttpURLConnection) url.openConnection();
			// Both connect and read give up after 30 seconds.
			urlConnection.setReadTimeout(30000);
			urlConnection.setConnectTimeout(30000);
			urlConnection.setRequestProperty("accept", "*/*");
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream response_is = urlConnection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response_is));
				while ((tempStr = reader.readLine()) != null) {
					temp.append(tempStr);
				}
				reader.close();
				response_is.close();
 
				response = temp.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return response;
	}

}
