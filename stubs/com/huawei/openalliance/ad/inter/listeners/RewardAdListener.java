// Stand-in for the ad SDK's listener of a rewarded-ad load, which no registry serves.
package com.huawei.openalliance.ad.inter.listeners;

import com.huawei.openalliance.ad.inter.data.IRewardAd;

import java.util.List;
import java.util.Map;

public interface RewardAdListener {
    void onAdsLoaded(Map<String, List<IRewardAd>> ads);
    void onAdFailed(int errorCode);
}
