/*
 * Static entry points for code redemption; each passes its arguments unchanged to
 * CCRedeemInstance.getInstance(), where init's settings are kept.
 */
package com.valnetec.redeem;

import android.content.Context;

public class CCRedeem {
	/**
	 * redeemFailed's code tells the cause; CCRedeemTest shows the code each kind of refusal is
	 * expected to give.
	 */
	public interface Callback {
		void redeemSuccess(String info);
		void redeemFailed(int code, String msg);
	}

	public static void init(Context context, String appId, String channel, String secret, String userId) {
		CCRedeemInstance.getInstance().init(context, appId, channel, secret, userId);
	}

	public static void redeemWithCode(String code, Callback callback) {
		CCRedeemInstance.getInstance().redeemWithCode(code, callback);
	}

	public static void RedeemGetReward(String code) {
		CCRedeemInstance.getInstance().RedeemGetReward(code);
	}
}
