// Stand-in for the ad SDK's rewarded-video loader, which no registry serves: every load gives one
// fresh ad a slot, unless a test has asked for failed loads.
package com.huawei.openalliance.ad.inter;

import android.app.Activity;
import android.content.Context;

import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardAdLoader {
    /** Set by a test: loads fail with this error code while it is not 0. */
    public static int sFailCode = 0;

    private final String[] mSlotIds;
    private RewardAdListener mListener;

    public RewardAdLoader(Context context, String[] slotIds) {
        mSlotIds = slotIds;
    }

    public void setListener(RewardAdListener listener) {
        mListener = listener;
    }

    /**
     * Answers at once on the caller's thread and ignores deviceType and test, giving each slot one
     * fresh ad; the SDK's loader instead fetches ads over the network and reports later.
     */
    public void loadAds(int deviceType, boolean test) {
        if (sFailCode != 0) {
            mListener.onAdFailed(sFailCode);
            return;
        }
        Map<String, List<IRewardAd>> ads = new HashMap<>();
        for (String slotId : mSlotIds) {
            ads.put(slotId, Collections.singletonList(new RewardAd()));
        }
        mListener.onAdsLoaded(ads);
    }

    private static class RewardAd implements IRewardAd {
        private boolean mShown;

        @Override
        public boolean isValid() {
            return !mShown;
        }

        @Override
        public boolean isExpired() {
            return mShown;
        }

        @Override
        public void show(Activity activity, IRewardAdStatusListener listener) {
            mShown = true;
            listener.onAdShown();
            listener.onRewarded();
            listener.onAdClosed();
        }
    }
}
