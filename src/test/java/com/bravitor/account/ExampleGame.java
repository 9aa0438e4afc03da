/*
 * Plays a whole session the way a game would: it sets the server URL and ids, inits, waits for
 * device activation, logs in, reports a created role, pays, logs out and exits, then prints the
 * channel id and ext info. Each step waits with await for the answer it depends on, because
 * requests finish on other threads and reach the game only when the main looper is idled.
 */
package com.bravitor.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Process;

import com.bravitor.server.BraviTorServer;
import com.u8.sdk.SdkConfig;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * The example game: what a game does with this library, run under Robolectric (Android's host here)
 * against the stand-ins in stubs/. Kept out of the test run; start it with
 * mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Written by onLoginResult on the main looper and polled by await, which runs that looper on
     * this same thread.
     */
    private String loginResult;

    @Test
    public void play() throws Exception {
        // the host's part: a BraviTor server, the game's ids, and a vivo phone with a player on it
        BraviTorServer server = new BraviTorServer("example-open-key");
        SdkConfig.SERVER_URL = server.start();
        SdkConfig.VIVO_APPID = "vivo-app-1001";
        SdkConfig.VIVO_CPID = "vivo-cp-2002";
        YDAccount.ydAppId = "3003";
        YDAccount.ydOpenKey = "example-open-key";
        VivoUnionSDK.setChannelInfo("launch-ad-7788");
        VivoUnionSDK.setAccount("player one", "vivo-open-42", "vivo-token");
        // With confirm set, exit ends in a killed process, which ShadowProcess records rather than
        // stopping the JVM.
        VivoUnionSDK.setExitConfirm(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BraviTorSDK sdk = BraviTorSDK.getInstance();
        sdk.initSDK(activity, new YDCallBack() {
            public void onInitResult(String result) {
                System.out.println("game: onInitResult " + result);
            }

            public void onLoginResult(String result) {
                loginResult = result;
                System.out.println("game: onLoginResult " + result);
            }

            public void onLogout() {
                System.out.println("game: onLogout");
            }

            public void onSwitchAccount() {
                System.out.println("game: onSwitchAccount");
            }
        });
        await(() -> server.count(SdkConfig.ACTIONG_DEVICE_ACTIVE) == 1);
        sdk.login();
        await(() -> loginResult != null);
        sdk.onEventCreateRole("{\"type\":\"createRole\",\"zoneid\":7,\"zonename\":\"Zone 7\",\"roleid\":\"r-1\","
                + "\"rolename\":\"Hero\",\"rolelevel\":1,\"vip\":0,\"gender\":\"女\",\"power\":120}");
        await(() -> server.count(SdkConfig.ACTIONG_CREATE_ROLE) == 1);
        sdk.pay("game-order-1", "60 gems", "", "gems60", 600, "", "https://game.example/paid");
        // A non-null check is enough here because no payment happened earlier in this run.
        await(() -> VivoUnionSDK.getLastPayInfo() != null);
        System.out.println("vivo payV2 received: " + VivoUnionSDK.getLastPayInfo());
        // The vivo logout event fires first and then the game's own logout, which the tests expect
        // to reach onSwitchAccount.
        VivoUnionSDK.logout(0);
        sdk.logout();
        sdk.exit();
        System.out.println("game: process killed on exit: " + ShadowProcess.wasKilled(Process.myPid()));
        System.out.println("game: getVivoChannelAdid " + sdk.getVivoChannelAdid());
        System.out.println("game: getExtInfo " + sdk.getExtInfo());
        server.stop();
    }

    // idles the main looper, where the server's answers arrive, until done
    static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of a 10 ms sleep plus an idle, about 5 s; the check after the
        // loop lets a condition met on the last idle still pass.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("no answer in 5 s");
        }
    }
}
