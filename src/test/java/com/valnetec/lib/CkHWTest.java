/*
 * Robolectric tests of CkHW through the IPlayrixAd interface. start() builds a fresh plug-in,
 * records every listener call in mHeard as text and runs onCreate on a real Activity, which loads
 * ads once. loadAgain resets RewardAdLoader's static fail code after each test; left non-zero, it
 * would make the loads of every later test in the JVM fail.
 */
package com.valnetec.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.playrix.lib.IPlayrixAd;
import com.playrix.lib.IPlayrixAdListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CkHWTest {
    /**
     * Each entry is the plug-in name followed by what was heard, so a whole callback sequence
     * compares as one list.
     */
    private final List<String> mHeard = new ArrayList<>();
    private IPlayrixAd mAd;

    @Before
    public void start() {
        mAd = new CkHW();
        mAd.setListener(new IPlayrixAdListener() {
            public void log(String msg, String name) { mHeard.add(name + " log " + msg); }
            public void onVideoAdWatch(String name) { mHeard.add(name + " watch"); }
            public void onVideoAdReward(String name) { mHeard.add(name + " reward"); }
            public void onVideoAdFinishPlay(String name) { mHeard.add(name + " finish"); }
        });
        mAd.onCreate(Robolectric.buildActivity(Activity.class).create().get());
    }

    @After
    public void loadAgain() {
        RewardAdLoader.sFailCode = 0;
    }

    @Test
    public void startsAndLoadsAds() {
        assertTrue(mAd.initialized());
        // onCreate's load is expected to give exactly one log line and no other callback.
        assertEquals(List.of("CkHW log onAdsLoaded success."), mHeard);
    }

    @Test
    public void requestedVideoIsThere() {
        mAd.requestVideo("main");
        assertTrue(mAd.hasVideo("main"));
    }

    @Test
    public void requestIsCancelledAfterTwoFailedLoads() {
        // While sFailCode is non-zero the loader reports onAdFailed instead of ads, so each of
        // these two requests counts one failed load.
        RewardAdLoader.sFailCode = 3;
        mAd.requestVideo("main");
        mAd.requestVideo("main");
        RewardAdLoader.sFailCode = 0;
        mHeard.clear();
        // Loads work again, yet after two failures the third request is refused: hasVideo stays
        // false and the second line heard is the cancel message with count 2.
        mAd.requestVideo("main");
        assertFalse(mAd.hasVideo("main"));
        assertEquals("CkHW log requestViode cancel! mFailedCount:2", mHeard.get(1));
    }

    @Test
    public void displayWatchesRewardsAndFinishes() {
        mHeard.clear();
        // The ad's show calls onAdShown, onRewarded and onAdClosed at once, so the whole sequence
        // is heard before display returns.
        mAd.display("main");
        assertEquals(List.of("CkHW log display ads now!!!", "CkHW watch",
                "CkHW log CkHW show ads over! Send the reward to user.", "CkHW reward", "CkHW finish"), mHeard);
        assertFalse(mAd.hasVideo("main"));
        mHeard.clear();
        // The used ad is not replaced by itself: a second display without requestVideo is refused.
        mAd.display("main");
        assertEquals(List.of("CkHW log Can not display ADS!!!"), mHeard);
    }
}
