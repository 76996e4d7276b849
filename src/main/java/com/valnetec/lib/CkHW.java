/*
 * Serves rewarded video ads from the HiAd RewardAdLoader behind the IPlayrixAd interface. onCreate
 * keeps the activity, sets up HiAd and starts the first load. The loader's listener either stores
 * the ad list for mAdsID or clears it and counts the failure. hasVideo and display pick the first
 * valid, unexpired ad, and display forwards reward and finish events to the IPlayrixAdListener.
 * Once playback ends the list is cleared, so the next requestVideo must load again. Lifecycle
 * hooks other than onCreate do nothing.
 */
package com.valnetec.lib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;
import com.playrix.lib.IPlayrixAd;
import com.playrix.lib.IPlayrixAdListener;

import java.util.List;
import java.util.Map;

public class CkHW implements IPlayrixAd
{
    private Activity 				mActivity;
    
    /**
     * Null before any load, after a failed load, while requestVideo reloads, and after a shown ad
     * ends.
     */
    private List<IRewardAd> 		mAdList;
    private RewardAdLoader		mRewardAdLoader;
    private IPlayrixAdListener 	mListener;
    /**
     * Used both in the load request and as the key that picks this slot's list from the loaded
     * map.
     */
    private String				mAdsID = "YOUR_AD_SLOT_ID";
    private static final String NAME = "CkHW";
    private Boolean mDebug = false;
    /**
     * Static, so shared by every instance: counts consecutive load failures and is reset to 0 only
     * by a successful load.
     */
    private static int mFailedCount = 0;
    
    public CkHW()
	{
        // mListener is still null during construction, so this forwards nothing.
        log("CkHW");
    }
    
    public void onCreate(Activity act)
	{
		mActivity = act;
        HiAd.getInstance(act).initLog(true, Log.INFO);
		HiAd.getInstance(act).enableUserInfo(true);
        loadAd(mActivity);
	}
    
    public void loadAd(Activity act){
    
        // requestVideo reuses the loader created here, so onCreate must run before any video
        // request.
        mRewardAdLoader = new RewardAdLoader(act, new String[] {mAdsID});
        mRewardAdLoader.setListener(new RewardAdListener()
        {   @Override
            public void onAdsLoaded(Map<String, List<IRewardAd>> map) {
                if (checkAdMap(map)) {
                    log("onAdsLoaded success.");
                    // If the map lacks mAdsID this stores null, which hasVideo reports as no ad.
                    mAdList = map.get(mAdsID);
                    mFailedCount = 0;
                } else {
                    Log.e(NAME, "RewardAdListener.onAdsLoaded, ad.size:" + (map == null ? null : map.size()));
                }
            }

            @Override
            public void onAdFailed(int errorCode) {
                Log.e(NAME, "RewardAdListener.onAdFailed, errorCode:" + errorCode);
                log("onAdsLoaded failed.");
                mAdList = null;
                mFailedCount++;
                }
            });
        mRewardAdLoader.loadAds(DeviceType.PHONE, mDebug);
    
    }
	
	@Override
	public boolean initialized()
	{
		return mActivity != null;
	}
	
	@Override
	public void onStart(Activity act)
	{
	}
	
	@Override
	public void onStop(Activity act)
	{
	}
	
	@Override
	public void onResume(Activity act)
	{
	}
	
	@Override
	public void onPause(Activity act)
	{
	}
	
	@Override
    public void onDestroy(Activity act)
	{
	}
	
	@Override
    public boolean onBackPressed()
	{
		return false;
	}
	
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
    public void requestVideo(String placement)
    {
        log( "requestVideo" );
        mAdList = null;
        // Example: after two failed loads in a row the count is 2, so this and every later request
        // return without loading. Only a successful load resets the count.
        if (mFailedCount > 1) {
            log("requestViode cancel! mFailedCount:" + mFailedCount);
            return;
        }
        mRewardAdLoader.loadAds(DeviceType.PHONE, mDebug);
    }
	
	@Override
    public boolean hasVideo(String placement)
	{
        boolean hasVideo = getValidRewardAd() != null;
        if (hasVideo) {
            log("hasVideo true");
        } else {
            log("hasVideo false. list:" + mAdList);
        }
		return hasVideo;
	}
	
    private IRewardAd getValidRewardAd() {
        if (mAdList == null || mAdList.isEmpty()) {
            return null;
        }
        for (IRewardAd ad : mAdList) {
            // Entries may be null or stale; the first one that is valid and unexpired wins, and if
            // none is, the result is null.
            if (ad != null && ad.isValid() && !ad.isExpired()) {
                return ad;
            }
        }
        return null;
    }
    
	@Override
    public void display(String placement)
	{
        final IRewardAd ad = getValidRewardAd();
        if (ad != null) {
            log("display ads now!!!");
            
        if (mListener != null) {
            // Sent before show, so the listener hears of the watch even if show then reports an
            // error.
            mListener.onVideoAdWatch(NAME);
            }

            ad.show(mActivity, new IRewardAdStatusListener()
            {
                @Override
                public void onRewarded() {
                    log("CkHW show ads over! Send the reward to user.");
                    mListener.onVideoAdReward(NAME);
                }

                @Override
                public void onAdCompleted() {
                    // Completion, error and close all report finish and clear mAdList, so hasVideo
                    // stays false until a new load succeeds.
                    mListener.onVideoAdFinishPlay(NAME);
                    mAdList = null;
                }

                @Override
                public void onAdError(int errorCode, int module) {
                    mListener.onVideoAdFinishPlay(NAME);
                    mAdList = null;
                    }

                @Override
                public void onAdShown() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                    mListener.onVideoAdFinishPlay(NAME);
                    mAdList = null;
                }
			});
		} else {
			log("Can not display ADS!!!");
        }
	}

    @Override
    public String name() {
        return NAME;
    }
    
    @Override
    public void log(String msg)
    {
        // Messages are dropped while no listener is set.
        if (mListener != null) {
            mListener.log(msg, NAME);
        }
    }
    
    @Override
    public void setListener(IPlayrixAdListener listener)
    {
        mListener = listener;
    }
    
    private boolean checkAdMap(Map map) {
        // A null or empty result counts as a failed load in onAdsLoaded.
        if (map == null || map.isEmpty()) {
            Log.e(NAME, "checkAdMap failed, ad.size:" + (map == null ? null : map.size()));
            return false;
        }
        return true;
    }
}
