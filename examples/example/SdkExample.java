/*
 * Runs three login flows in one Robolectric test: the OneLogin pre-fetch followed by its token
 * request, the OnePass token request, and the LoginClient login. Every outcome goes through print,
 * which bumps the shared pending counter. After starting the flows, run keeps idling the main
 * looper until four outcomes have been printed or 20 seconds have passed. BackendServer is started
 * before any SDK call and stopped only after that wait, so it is running for the whole test.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import backend.BackendServer;

import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.unicom.online.account.yjyz.JiYanEntity;
import com.unicom.online.account.yjyz.LoginCallback;
import com.unicom.online.account.yjyz.jiyan.core.LoginClient;
import com.unicom.online.account.yjyz.jiyan.core.LoginResult;
import com.welronia.yp.onelogin.OneLoginSdk;
import com.welronia.yp.onelogin.QPOneLogin;
import com.welronia.yp.onelogin.callback.AbsQPResultCallback;
import com.welronia.yp.onepass.OnePassClient;
import com.welronia.yp.onepass.QPOnePass;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's part, under Robolectric: the three starts of the SDK against the stand-ins in stubs/.
 * The app ids and keys come from stubs/apps.json, the SIM's number from -Dstubs.phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Counts the outcomes printed so far. It is incremented from callbacks and read by the wait
     * loop in run.
     */
    private final AtomicInteger pending = new AtomicInteger();

    @Test
    public void run() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The host device has a SIM of carrier 46001.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46001");

        final OneLoginSdk oneLogin = QPOneLogin.getInstance().init(app, "qp-demo-app");
        // requestToken2 is sent only from the pre-fetch success callback. If the pre-fetch fails,
        // only three outcomes ever arrive and the loop below runs until its 20 second deadline.
        oneLogin.preGetToken2(new Printer("OneLogin preGetToken2") {
            @Override
            public void onSuccess(String result) {
                // This prints and counts the pre-fetch outcome before the chained token request
                // starts.
                super.onSuccess(result);
                oneLogin.requestToken2(new OneLoginThemeConfig(), new Printer("OneLogin requestToken2"));
            }
        });

        OnePassClient onePass = QPOnePass.getInstance().init(app, "qp-demo-app");
        // Both branches print, so this request adds exactly one to pending, whichever way it ends.
        onePass.requestToken("13800138000", new com.welronia.yp.onepass.callback.QPResultCallback() {
            @Override
            public void onSuccess(String result) {
                print("OnePass requestToken: success " + result);
            }

            @Override
            public void onFail(String error) {
                print("OnePass requestToken: fail " + error);
            }
        });

        // The callback gets a LoginResult on success. Any other object is cast to JiYanEntity in
        // the else branch.
        new LoginClient(app, "qp-demo-app", "qp-demo-key").login(new LoginCallback() {
            @Override
            public void onComplete(Object result) {
                if (result instanceof LoginResult) {
                    LoginResult login = (LoginResult) result;
                    print("LoginClient login: accessCode=" + login.getAccessCode() + " fakeMobile="
                            + login.getFakeMobile() + " exp=" + login.getExp() + " seq=" + login.getSeq());
                } else {
                    JiYanEntity error = (JiYanEntity) result;
                    print("LoginClient login: error " + error.getCode() + " " + error.getMsg());
                }
            }
        });

        // Deadline of 20 seconds from now. The wait stops there even if fewer than four outcomes
        // came in.
        long end = System.currentTimeMillis() + 20000;
        while (pending.get() < 4 && System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper run only when it is idled here. The short sleep
            // leaves time for background threads to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        BackendServer.stop();
    }

    /**
     * Every flow reports through this method, so each printed line counts toward the four the loop
     * waits for.
     */
    private void print(String line) {
        System.out.println(line);
        pending.incrementAndGet();
    }

    /**
     * Prefixes every line with the flow's name and counts both success and failure.
     */
    private class Printer extends AbsQPResultCallback {
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(String result) {
            print(name + ": success " + result);
        }

        @Override
        public void onFail(String error) {
            print(name + ": fail " + error);
        }
    }
}
