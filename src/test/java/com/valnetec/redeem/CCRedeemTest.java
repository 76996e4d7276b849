/*
 * Robolectric tests of CCRedeem against RedeemServer. Before each test a server with two codes
 * starts, plain HTTP is routed to it through the JVM proxy properties, and CCRedeem is inited with
 * the matching secret; stopServer shuts the server after. Answers come asynchronously, so await
 * polls while running the main looper, and redeem and serverStatus turn a callback or a server
 * record into a short string to compare.
 */
package com.valnetec.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CCRedeemTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private RedeemServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new RedeemServer("secret", Map.of("GOLD100", "100 gold", "GEMS5", "5 gems"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
        CCRedeem.init(mContext, "app1", "google", "secret", "player42");
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * Polls up to 500 times, 10 ms apart, about five seconds; returns null when nothing arrived,
     * which then fails the caller's assertion.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return value.get();
    }

    private String redeem(String code) throws InterruptedException {
        // A one-element array lets the anonymous callback store a value that the lambda below
        // reads, since both may only capture effectively final locals.
        String[] answer = new String[1];
        CCRedeem.redeemWithCode(code, new CCRedeem.Callback() {
            public void redeemSuccess(String info) { answer[0] = "ok " + info; }
            // Only the failure code is kept, so the tests compare codes, not messages.
            public void redeemFailed(int code, String msg) { answer[0] = "failed " + code; }
        });
        return await(() -> answer[0]);
    }

    private String serverStatus(String code) throws InterruptedException {
        // A record appears only once the client marks the code used or over, so this also waits
        // for that request.
        Map<String, String> record = await(() -> mServer.getRecord(code));
        return record == null ? null : record.get("status");
    }

    @Test
    public void redeemsACodeOnce() throws Exception {
        assertEquals("ok 100 gold", redeem("GOLD100"));
        assertEquals("used", serverStatus("GOLD100"));
        // The server now holds a used record and answers "code used", which is expected as code 1.
        assertEquals("failed 1", redeem("GOLD100"));
    }

    @Test
    public void refusals() throws Exception {
        assertEquals("failed 2", redeem(""));
        // -1 is expected for a code the server does not know.
        assertEquals("failed -1", redeem("NOSUCHCODE"));

        assertEquals("ok 5 gems", redeem("GEMS5"));
        assertEquals("used", serverStatus("GEMS5"));
        // Clearing the client's RedeemCode preferences still gives 1, so the server's record alone
        // is enough to refuse the code.
        mContext.getSharedPreferences("RedeemCode", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("failed 1", redeem("GEMS5"));

        // The server still signs its answer with its own secret, so the client's check with
        // another secret is expected to give 3.
        CCRedeem.init(mContext, "app1", "google", "another secret", "player42");
        assertEquals("failed 3", redeem("GOLD100"));

        CCRedeem.init(null, "app1", "google", "secret", "player42");
        // A null context is expected to give -2.
        assertEquals("failed -2", redeem("GOLD100"));
    }

    @Test
    public void getRewardIsRecordedAsOver() throws Exception {
        // No callback and no earlier redeem are needed; the server's record with status over is
        // the only result.
        CCRedeem.RedeemGetReward("GOLD100");
        assertEquals("over", serverStatus("GOLD100"));
    }

    @Test
    public void shortUserIdIsReplacedByDeviceId() throws Exception {
        // mDeviceId is a static field, so it is cleared through reflection to stop an id worked
        // out in an earlier test from being reused.
        Field cachedId = CCRedeemUtils.class.getDeclaredField("mDeviceId");
        cachedId.setAccessible(true);
        cachedId.set(null, null);
        // Denies the read-phone-state permission in Robolectric's TelephonyManager shadow before
        // the id is worked out.
        shadowOf(mContext.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // With p1 instead of player42, the uid sent to the server is expected to be the device id,
        // starting with emulator and equal to what getUid returns.
        CCRedeem.init(mContext, "app1", "google", "secret", "p1");
        assertEquals("ok 100 gold", redeem("GOLD100"));
        String uid = await(() -> mServer.getRecord("GOLD100")).get("uid");
        assertTrue(uid, uid.startsWith("emulator"));
        assertEquals(uid, CCRedeemUtils.getUid(mContext));
    }
}
