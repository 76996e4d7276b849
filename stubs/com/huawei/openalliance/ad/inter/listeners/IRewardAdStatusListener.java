// Stand-in for the ad SDK's listener of a shown rewarded ad, which no registry serves.
package com.huawei.openalliance.ad.inter.listeners;

public interface IRewardAdStatusListener {
    void onAdShown();
    void onAdClicked();
    void onAdCompleted();
    void onAdClosed();
    void onAdError(int errorCode, int module);
    void onRewarded();
}
