/*
 * Supplies a device identifier for redeem requests and an MD5 hex helper used in signing. getUid
 * caches its result in a static field. It tries the telephony device id, then Build.SERIAL, then a
 * random id kept in SharedPreferences.
 */
package com.valnetec.redeem;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;

class CCRedeemUtils {
    private static final String AUC_PREFERENCE = "HStjcPrefrences";
    private static final String PREF_EMULATOR_DEVICE_ID = "emulatorDeviceId";
    /**
     * Stays null after an exception, so the next call tries again.
     */
    private static String mDeviceId = null;

	public static String getUid(Context context) {
		if (mDeviceId != null) {
			return mDeviceId;
		}
		try {
			TelephonyManager phonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (phonyManager != null) {
				try {
					mDeviceId = phonyManager.getDeviceId();
				} catch (SecurityException e) {
					mDeviceId = null;
				}
			}
			boolean fixedFlag = false;
			// Null, empty, all-zero or "0" ids count as missing.
			if (mDeviceId == null || mDeviceId.length() == 0
					|| mDeviceId.equals("000000000000000")
					|| mDeviceId.equals("0")) {
				fixedFlag = true;
			} else {
				mDeviceId = mDeviceId.toLowerCase();
			}

			if (fixedFlag
					&& Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
				mDeviceId = Build.SERIAL;
				if (mDeviceId == null || mDeviceId.length() == 0
						|| mDeviceId.equals("000000000000000")
						|| mDeviceId.equals("0")
						|| mDeviceId.equals("unknown")) {
					fixedFlag = true;
				} else {
					mDeviceId = mDeviceId.toLowerCase();
					fixedFlag = false;
				}
			}
			
			if (fixedFlag) {
				SharedPreferences sharedPreferences = context
						.getSharedPreferences(AUC_PREFERENCE, Context.MODE_PRIVATE);
				StringBuffer sb = new StringBuffer();
				String prefix = "EMULATOR";
				sb.append(prefix);
				String deviceId = sharedPreferences.getString(PREF_EMULATOR_DEVICE_ID, null);
				if (deviceId == null || deviceId.equals("")) {
					String dict = "1234567890abcdefghijklmnopqrstuvw";
					for (int i = 0; i < 32; i ++) {
						// Math.random()*100 gives 0 to 99, and % 30 maps that to 0 to 29, so only
						// the first 30 dict chars occur. The id is "emulator" plus 32 chars, 40 in
						// all, and later calls reuse the stored value.
						sb.append(dict.charAt(((int) (Math.random() * 100)) % 30));
					}
					mDeviceId = sb.toString().toLowerCase();
					
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(PREF_EMULATOR_DEVICE_ID, mDeviceId);
					editor.commit();
				} else {
					mDeviceId = deviceId;
				}
			}		
		} catch (Exception e) {
			mDeviceId = null;
		}
		return mDeviceId;
	}
	
	public static String getMd5(String str){
	    // Null or empty input returns "" rather than a digest.
	    if (TextUtils.isEmpty(str)) return "";
	    
	    //用来将字节转换成 16 进制表示的字符
	    char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
	    try {
	        byte[] strTemp=str.getBytes();
	        //使用 MD5 创建消息摘要
	        MessageDigest mdTemp = MessageDigest.getInstance("MD5");
	        mdTemp.update(strTemp);
	        
	        byte[] md=mdTemp.digest();
	        int j=md.length;
	        char str1[]=new char[j*2];
	        int k=0;
	        //将每个字节转换成16进制
	        for (int index = 0; index < j; index ++){
	            byte byte0 = md[index];
	            // The byte is sign-extended before >>>, so & 0xf is needed. Example: 0xA3 becomes
	            // 0xFFFFFFA3, and >>> 4 & 0xf gives 'a' while the low nibble gives '3'. A 16-byte
	            // digest yields 32 chars.
	            str1[k++] = hexDigits[byte0 >>> 4 & 0xf];
	            str1[k++] = hexDigits[byte0 & 0xf];
	        }
	        return new String(str1);
	    } catch (Exception e) {
	        e.printStackTrace();
	        return "";
	    }
	}
	
}
