/*
 * Runs each part of the library once, as a host game would, and prints what happens instead of
 * asserting anything. CkHW gets a printing listener and is started on a Robolectric Activity, then
 * shows and requests a video. CCRedeem talks to a local RedeemServer, which must be running and
 * set as the JVM's HTTP proxy before the first redeem, and each redeem is followed by waitAWhile
 * so its answer arrives before the next step. Last, a SensitivewordFilter built from an in-memory
 * list is run on one sentence.
 */
import android.app.Activity;
import android.os.Looper;

import com.cyledor.util.SensitivewordFilter;
import com.playrix.lib.IPlayrixAd;
import com.playrix.lib.IPlayrixAdListener;
import com.valnetec.lib.CkHW;
import com.valnetec.redeem.CCRedeem;
import com.valnetec.redeem.RedeemServer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Does the host game's part: run it with `mvn test -Dtest=ExampleHost`. */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * One callback shared by every redeem; it only prints, so the output shows which of the two
     * methods each redeem ended in.
     */
    private final CCRedeem.Callback mPrinter = new CCRedeem.Callback() {
        public void redeemSuccess(String info) { System.out.println("redeemSuccess: " + info); }
        public void redeemFailed(int code, String msg) { System.out.println("redeemFailed: " + code + " " + msg); }
    };

    /**
     * Always waits the full second, 100 rounds of 10 ms, and idles Robolectric's main looper each
     * round so callbacks posted there run while the test thread waits.
     */
    private static void waitAWhile() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        RedeemServer server = new RedeemServer("s3cret", Map.of("WELCOME", "100 gold"));
        // Plain HTTP requests made through Java's URL connections now go to the local server as
        // their proxy, whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        IPlayrixAd ad = new CkHW();
        ad.setListener(new IPlayrixAdListener() {
            public void log(String msg, String name) { System.out.println(name + " log: " + msg); }
            public void onVideoAdWatch(String name) { System.out.println(name + " onVideoAdWatch"); }
            public void onVideoAdReward(String name) { System.out.println(name + " onVideoAdReward"); }
            public void onVideoAdFinishPlay(String name) { System.out.println(name + " onVideoAdFinishPlay"); }
        });
        ad.onCreate(activity);
        System.out.println("hasVideo: " + ad.hasVideo("main"));
        // display uses up the ad that onCreate loaded, and requestVideo loads another before
        // hasVideo is asked again.
        ad.display("main");
        ad.requestVideo("main");
        System.out.println("hasVideo: " + ad.hasVideo("main"));

        CCRedeem.init(activity, "app1", "google", "s3cret", "player42");
        CCRedeem.redeemWithCode("WELCOME", mPrinter);
        waitAWhile();
        // NOSUCHCODE is not in the server's table, so this redeem ends in redeemFailed.
        CCRedeem.redeemWithCode("NOSUCHCODE", mPrinter);
        waitAWhile();
        // RedeemGetReward takes no callback; its only trace is the server's record for the code,
        // replaced by one with status over.
        CCRedeem.RedeemGetReward("WELCOME");
        waitAWhile();
        System.out.println("server's record of WELCOME: " + server.getRecord("WELCOME"));
        server.stop();

        SensitivewordFilter filter = new SensitivewordFilter(new ByteArrayInputStream(
                "赌博\n毒品\nidiot\n".getBytes(StandardCharsets.UTF_8)));
        String sentence = "No idiot sells 毒品 here";
        System.out.println("contains a word: " + filter.isContainSensitiveWord(sentence));
        // MAX prefers the longest listed word where several start at one place; the masked line
        // turns each matched character into one *.
        System.out.println("words: " + filter.getSensitiveWord(sentence, SensitivewordFilter.MatchType.MAX));
        System.out.println("masked: " + filter.replaceSensitiveWord(sentence, SensitivewordFilter.MatchType.MAX, "*"));
    }
}
