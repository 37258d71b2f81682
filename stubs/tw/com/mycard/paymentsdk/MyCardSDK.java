// Stand-in for the MyCard payment SDK, which the game ships beside this library: its pay screen takes no payment and answers unpaid.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardSDK {
	private final Activity activity;

	public MyCardSDK(Activity activity) {
		this.activity = activity;
	}

	public void StartPayActivityForResult(boolean isSandbox, String authCode) {
		activity.startActivityForResult(new Intent(activity, PayActivity.class)
				.putExtra("sandbox", isSandbox).putExtra("authCode", authCode), 9999);
	}

	public static class PayActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			String msg = "Unpaid: auth code " + getIntent().getStringExtra("authCode")
					+ (getIntent().getBooleanExtra("sandbox", false) ? " in sandbox" : " in production");
			setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result,
					"{\"returnCode\":1,\"payResult\":0,\"returnMsg\":" + JSONObject.quote(msg) + "}"));
			finish();
		}
	}
}
