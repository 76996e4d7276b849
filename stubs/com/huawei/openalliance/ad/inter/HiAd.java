// Stand-in for the ad SDK's entry point, which no registry serves: there is no SDK to set up here.
package com.huawei.openalliance.ad.inter;

import android.content.Context;

public class HiAd {
    private static HiAd sInstance;

    public static synchronized HiAd getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HiAd();
        }
        return sInstance;
    }

    public void initLog(boolean enabled, int level) {
    }

    public void enableUserInfo(boolean enabled) {
    }
}
