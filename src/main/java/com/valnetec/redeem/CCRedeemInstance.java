/*
 * Redeems exchange codes against a remote validation service and reports the outcome through a
 * CCRedeem.Callback. After init, redeemWithCode checks each code's local state in
 * SharedPreferences. For an unused or locked code it builds a signed GET URL and runs the request
 * on a background thread. The reply's sign is checked with signWithText, and the result returns
 * through RedeemHandler to the starting thread's looper.
 */
package com.valnetec.redeem;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class CCRedeemInstance {
	private static CCRedeemInstance mInstance = null;
	private static final String SERVER_URL = "http://redeem.example/exchangecodeValidation/?";
	private static final String TAG = "CCRedeem";
	private static final String REDEEM_CODE_PERFERENCE = "RedeemCode";
	
	private String mAppId = null;
	private String mChannel = null;
	private String mSecret = null;
	private String mUserId = null;
	private CCRedeem.Callback mCallback = null;
	private Context mContext = null;
	/**
	 * Set by every genURL call; the reply check reads it, so it must still hold the timestamp sent
	 * with the request being checked.
	 */
	private String mTimeStamp = null;
	
	private static final String INFO_KEY_STATUS = "status";
	private static final String INFO_KEY_INFO = "info";
	private static final String INFO_KEY_SIGN = "sign";
	
	private static final int STATUS_UNUSED = 1;
	private static final int STATUS_LOCKED = 2;
	private static final int STATUS_USED = 3;
	private static final int STATUS_GETREWARD = 4;

	private CCRedeemInstance() {
		
	}
	
	public static synchronized CCRedeemInstance getInstance() {
		if (mInstance == null) {
			mInstance = new CCRedeemInstance();
		}
		return mInstance;
	}
	
	public void init(Context context, String appId, String channel, String secret, String userId) {
		mContext = context;
		mAppId = appId;
		mChannel = channel;
		mSecret = secret;
		mUserId = userId;
	}
	
	public void redeemWithCode(String code, CCRedeem.Callback callback) {
		mCallback = callback;
		// Callback failure codes: -2 not initialised, 2 empty code, 1 already used. The request
		// thread adds 3 for a sign mismatch, 4 when a step after a matching sign throws, and -1
		// for any other reply.
		if (mContext == null || 
				TextUtils.isEmpty(mAppId) || 
				TextUtils.isEmpty(mChannel)
				) {
			mCallback.redeemFailed(-2, "redeem not init");
			Log.e(TAG, "redeem not init");
			return;
		}
		if (TextUtils.isEmpty(code)) {
			mCallback.redeemFailed(2, "The code is invalid");
			Log.e(TAG, "The code is invalid");
			return;
		}
		// A stored state outside 1 to 3 matches no case, so the callback is never called for it.
		int codeStatus = getCodeStatus(code);
		switch (codeStatus) {
		case STATUS_UNUSED:
		// A code left locked by an earlier attempt that did not succeed is retried rather than
		// refused.
		case STATUS_LOCKED:
			execRedeemCode(code, codeStatus);
			break;
		case STATUS_USED:
			mCallback.redeemFailed(1, "The code has been used");
			Log.i(TAG, "Redeem code has been used!");
			break;
		}
	}
	
	private void execRedeemCode(final String code, int status) {
		setCodeStatus(code, STATUS_LOCKED);
		
		// Callbacks return to the caller's thread when it has a looper; otherwise they go to the
		// main looper.
		Looper curLoop = Looper.myLooper();
		if (curLoop == null) {
			curLoop = Looper.getMainLooper();
		}
		final RedeemHandler handler = new RedeemHandler(curLoop);
		final String url = genURL(code, status);
	    Thread redeemThread = new Thread() {
	    	public void run()  {
	    		try {
					String data = connectToURL(url);
					String status = getStringFromData(data, INFO_KEY_STATUS);
					String info = getStringFromData(data, INFO_KEY_INFO);
					// A network or parse failure gives an empty status, which lands in the
					// unknown-error branch with arg1 -1.
					if (status.equals("ok")) {
						String sign = getStringFromData(data, INFO_KEY_SIGN);
						// The reply is accepted only if its sign equals signWithText of
						// "info,timestamp" with mSecret.
						String newSign = signWithText(String.format("%s,%s", info, mTimeStamp), mSecret);
						if (newSign.equals(sign)) {
							try {
								Message msg = handler.obtainMessage(1);
								msg.obj = info;
								handler.sendMessage(msg); 
								
								// Success is delivered first. If marking the code used then
								// throws, a second message with arg1 4 follows.
								setCodeStatus(code, STATUS_USED);
								connectToURL(genURL(code, STATUS_USED));
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = handler.obtainMessage(0);
								msg.arg1 = 4;
								msg.obj = "Data format error";
								handler.sendMessage(msg); 
							}
						} else {
							Message msg = handler.obtainMessage(0);
							msg.arg1 = 3;
							msg.obj = "Redeem sign check failed!";
							handler.sendMessage(msg); 							
						}
					} else {
						Message msg = handler.obtainMessage(0);
						if (status.equals("code used")) {
							setCodeStatus(code, STATUS_USED);
							msg.arg1 = 1;
							msg.obj = "Redeem code has been used!";
						} else {
							msg.arg1 = -1;
							msg.obj = "Redeem unkonwn error occured!";
						}
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    };
	    redeemThread.start();
	}
	
	private int getCodeStatus(String code) {
		int status = STATUS_UNUSED;
		
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(REDEEM_CODE_PERFERENCE, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			status = sharedPrefs.getInt(code, STATUS_UNUSED);
		}
		
		return status;
	}
	
	private void setCodeStatus(String code, int status) {
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(REDEEM_CODE_PERFERENCE, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt(code, status);
			editor.commit();
		}
	}
	
	private String genURL(String code, int status) {
		String statusString = getStatusStr(status);
		String timeStamp = getTimeStamp();
		String uid = mUserId;
		// A user id that is null or shorter than 5 characters is replaced by the device id from
		// CCRedeemUtils.
		if (uid == null || uid.length() < 5) {
			uid = CCRedeemUtils.getUid(mContext);
		}
		String signText = String.format("%s,%s,%s,%s,%s,%s", 
				code, timeStamp, mChannel, mAppId, uid, statusString);
		String sign = signWithText(signText, mSecret);
		return SERVER_URL + String.format("code=%s&timestamp=%s&canal=%s&appid=%s&uid=%s&status=%s&sign=%s&server=0", 
				code, timeStamp, mChannel, mAppId, uid, statusString, sign);
	}
	
	private String getTimeStamp() {
		mTimeStamp = String.format("%d", System.currentTimeMillis());
		return mTimeStamp;
	}
	
	String signWithText(String text, String secret) {
		if (text == null || text.length() == 0) {
			return "";
		}
		
		long hash = 0;
		
		long d;
		for (int i = text.length() - 1; i >= 0; i --) {
			d = text.charAt(i);
			// Walks from the last char to the first. The shift is masked to 28 bits and bits 21 to
			// 27 are folded back, which keeps hash bounded. Example: "a" (97) gives 97 + (97 <<
			// 14) = 1589345, which is below 2^21, so no fold applies and MD5 receives "1589345"
			// followed by the secret.
			hash = ((hash << 6) & 0xfffffffL) + d + (d << 14);
			d = hash & 0xfe00000L;
			if (d != 0) {
				hash ^= (d >> 21);
			}
		}
		
		return CCRedeemUtils.getMd5(hash + secret);
	}
	
	private String getStatusStr(int status) {
		String statusString = "";
		switch (status) {
		case STATUS_UNUSED:
			statusString = "unused";
			break;
		case STATUS_LOCKED:
			statusString = "locked";
			break;
		case STATUS_USED:
			statusString = "used";
			break;
		case STATUS_GETREWARD:
			statusString = "over";
			break;
		}
		return statusString;
	}
	
	private String connectToURL(String url) {
		HttpURLConnection con = null;
		String responseData = "";
		try {
			URL urlObj = new URL(url);
			con = (HttpURLConnection) urlObj.openConnection();
		    con.setConnectTimeout(15000);
		    con.setReadTimeout(30000);
		    // getResponseMessage already sends the request. responseData then becomes the first
		    // body line only, so the reply must be one-line JSON. On an exception, whatever was
		    // last assigned is returned.
		    responseData = con.getResponseMessage();
		    con.connect();
		    
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			responseData = reader.readLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}
	
	private String getStringFromData(String data, String key) {
		String stringValue = "";
		try {
			JSONObject jobj = new JSONObject(data);
			// Invalid JSON, a null body or a missing key returns "" instead of throwing.
			stringValue = jobj.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringValue;
	}
	
	public class RedeemHandler extends Handler {
	    public RedeemHandler(Looper looper) {  
	        super(looper);  
	    }  
	  
	    // 子类必须重写此方法，接受数据  
	    @Override  
	    public void handleMessage(Message msg) {  
	    	// Reads mCallback at delivery, so the callback from the latest redeemWithCode call
	    	// gets the result.
	    	if (mCallback != null) {
	    		if (msg.what == 0) {
	        		mCallback.redeemFailed(msg.arg1, String.valueOf(msg.obj));
	        	} else {
	        		mCallback.redeemSuccess(String.valueOf(msg.obj));
	        	}
	    	}
	    }  
	}
	
	public void RedeemGetReward(final String code) {

	    Thread redeemThread = new Thread() {
	    	public void run()  {
	    		try {
	    			// Reports the "over" status; the parsed reply is discarded, with no callback
	    			// and no change to local state.
	    			String url = genURL(code, STATUS_GETREWARD);
					String data = connectToURL(url);
					getStringFromData(data, INFO_KEY_STATUS);
					getStringFromData(data, INFO_KEY_INFO);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    };
	    redeemThread.start();
	}

}
