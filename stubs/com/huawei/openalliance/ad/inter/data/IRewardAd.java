// Stand-in for the ad SDK's rewarded ad, which no registry serves.
package com.huawei.openalliance.ad.inter.data;

import android.app.Activity;

import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;

public interface IRewardAd {
    boolean isValid();
    boolean isExpired();
    void show(Activity activity, IRewardAdStatusListener listener);
}
