// Stand-in for the MyCard payment SDK's Config, which the game ships beside this library: the extra that holds the pay screen's result.
package tw.com.mycard.paymentsdk.baseLib;

public class Config {
	public static final String PaySDK_Result = "PaySDK_Result";
}
