/*
 * Hosts the payment SDK screen for one purchase. onCreate starts the SDK through MyCard, and
 * onActivityResult turns the SDK's JSON result into either the trade-result request or a failure
 * report, then closes.
 */
package com.lorralor.mycard.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class PurchaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyCard.StartPayActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any other request code are ignored, and the activity stays open.
		if (requestCode == 9999) {
			if (resultCode == RESULT_OK) {
				try {
					JSONObject js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
					// Both values must match. For example, returnCode 1 with payResult 0 reports
					// TradingFailed with returnMsg.
					if (js.optInt("returnCode") == 1 && js.optInt("payResult") == 3) {
						new MyCard.TradeResult().execute();
					} else {
						MyCard.PurchaseResult(MyCard.ResultCode_Payment_TradingFailed, js.optString("returnMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyCard.PurchaseResult(MyCard.ResultCode_Payment_JsonException);
				}
			} else {
				MyCard.PurchaseResult(MyCard.ResultCode_Payment_UserCanceled);
			}
			// TradeResult runs on after this finish and reports through the listener.
			finish();
		}
	}
}
