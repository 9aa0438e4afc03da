/*
 * Drives BraviTorSDK under Robolectric against a local BraviTor server and the vivo SDK classes on
 * the test path, covering init, device activation, login, role reports, payment, account events,
 * exit and the channel id. Each test starts a server with the open key the SDK signs with, resets
 * the SDK singleton, and records every YDCallBack call as a string in calls. Answers reach the
 * main looper from background threads, so tests wait with await, which idles that looper, or with
 * settle when they must show that nothing more arrives.
 */
package com.bravitor.account;

import static com.bravitor.account.ExampleGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Process;

import com.bravitor.server.BraviTorServer;
import com.u8.control.PreferenceUtils;
import com.u8.sdk.SdkConfig;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BraviTorSDKTest {
    /**
     * This key is given to both the server and YDAccount.ydOpenKey, so signed requests pass unless
     * a test changes the SDK's key.
     */
    private static final String KEY = "test-open-key";
    private final List<String> calls = new ArrayList<>();
    private BraviTorServer server;
    private BraviTorSDK sdk;

    @Before
    public void setUp() throws Exception {
        server = new BraviTorServer(KEY);
        SdkConfig.SERVER_URL = server.start();
        YDAccount.ydAppId = "7";
        YDAccount.ydOpenKey = KEY;
        VivoUnionSDK.setAccount("player one", "vivo-1", "token");
        // Clears BraviTorSDK's static instance by reflection so getInstance builds a new SDK and
        // no state from an earlier test carries over.
        Field instance = BraviTorSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        sdk = BraviTorSDK.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void init(String channelInfo) {
        VivoUnionSDK.setChannelInfo(channelInfo);
        sdk.initSDK(Robolectric.buildActivity(Activity.class).setup().get(), new YDCallBack() {
            public void onInitResult(String result) {
                calls.add(result);
            }

            public void onLoginResult(String result) {
                calls.add(result);
            }

            public void onLogout() {
                calls.add("logout");
            }

            public void onSwitchAccount() {
                calls.add("switch");
            }
        });
    }

    // lets the answer to a request that the server has taken reach the main thread
    private static void settle() throws InterruptedException {
        // Used when a test must show that a request did not happen: await only waits for something
        // to appear, so this gives the server threads 300 ms and then runs whatever answers were
        // posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first callback that arrives after login, parsed as JSON; before skips the init
     * result that calls already holds.
     */
    private JSONObject login() throws Exception {
        int before = calls.size();
        sdk.login();
        await(() -> calls.size() > before);
        return new JSONObject(calls.get(before));
    }

    /**
     * createTime is raw JSON text placed after power: either empty, or a field with a leading
     * comma such as ",\"rolecreatetime\":5".
     */
    private Map<String, String> role(String type, String gender, String createTime) throws Exception {
        int before = server.count(SdkConfig.ACTIONG_CREATE_ROLE);
        sdk.onEventCreateRole("{\"type\":\"" + type + "\",\"zoneid\":7,\"zonename\":\"Zone 7\",\"roleid\":\"r-1\","
                + "\"rolename\":\"Hero\",\"rolelevel\":3,\"vip\":1,\"gender\":\"" + gender + "\",\"power\":99" + createTime + "}");
        await(() -> server.count(SdkConfig.ACTIONG_CREATE_ROLE) > before);
        return server.last(SdkConfig.ACTIONG_CREATE_ROLE);
    }

    private JSONObject order() throws Exception {
        return new JSONObject(server.last(SdkConfig.ACTIONG_GETORDER).get("json"));
    }

    private VivoPayInfo paid(VivoPayInfo before) throws Exception {
        await(() -> VivoUnionSDK.getLastPayInfo() != before);
        return VivoUnionSDK.getLastPayInfo();
    }

    @Test
    public void initReportsSuccessAndRunsAgainOnMessage3() throws Exception {
        init("");
        assertEquals("[init success]", calls.toString());
        assertTrue(PreferenceUtils.getPrefBoolean("is_agree", false));
        assertTrue(new JSONObject(sdk.extInfo).has("packageName"));
        // The test expects message 3 on the SDK's handler to run init again and give a second
        // "init success".
        BraviTorSDK.handler.sendEmptyMessage(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[init success, init success]", calls.toString());
    }

    @Test
    public void deviceIsActivatedAtOnceWithoutChannelInfo() throws Exception {
        // With channel info "0" the test expects no ad id request, an immediate device activation,
        // and the plain channel id "vivo".
        init("0");
        await(() -> server.count(SdkConfig.ACTIONG_DEVICE_ACTIVE) == 1);
        assertEquals(0, server.count(SdkConfig.ACTIONG_GET_ADID));
        assertEquals("vivo", sdk.getVivoChannelAdid());
    }

    @Test
    public void deviceIsActivatedAfterTheAdIdAndOnlyOnce() throws Exception {
        init("ad-42");
        await(() -> PreferenceUtils.getPrefBoolean("is_device_active", false));
        // The server keeps only letters and digits, so "ad-42" comes back as "ad42" and the
        // channel id becomes "vivo_ad42".
        assertEquals("ad-42", server.last(SdkConfig.ACTIONG_GET_ADID).get("channelInfo"));
        assertEquals("vivo_ad42", sdk.getVivoChannelAdid());
        assertTrue(server.last(SdkConfig.ACTIONG_DEVICE_ACTIVE).get("ext").contains("vivo_ad42"));
        // A second init asks for the ad id again, but the saved is_device_active flag must stop a
        // second activation; settle lets a late activation request show up before the count is
        // checked.
        init("ad-42");
        await(() -> server.count(SdkConfig.ACTIONG_GET_ADID) == 2);
        settle();
        assertEquals(1, server.count(SdkConfig.ACTIONG_DEVICE_ACTIVE));
    }

    @Test
    public void loginGivesTheServersAccount() throws Exception {
        init("");
        JSONObject result = login();
        // The server gives the first open user id it sees uid 100001, and the game gets vivo's
        // user name as key.
        assertEquals("vivo-1", server.last(SdkConfig.ACTIONG_REPORTLOGIN).get("openUserId"));
        assertEquals("100001", result.getString("uid"));
        assertEquals("player one", result.getString("key"));
        assertEquals("vivo", result.getString("channelId"));
        for (String field : new String[] {"openId", "authState", "age", "token", "birthday"}) {
            assertTrue(field, result.has(field));
        }
        assertFalse(result.getString("token").isEmpty());
    }

    @Test
    public void loginRefusedByTheServerShowsItsError() throws Exception {
        init("");
        // Only the SDK's key changes, so the test expects the 403 "sign error" reply to show as a
        // toast and no login result to reach the game.
        YDAccount.ydOpenKey = "wrong-key";
        sdk.login();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录异常 错误码:403  错误信息:sign error", ShadowToast.getTextOfLatestToast());
        assertEquals(1, calls.size());
    }

    @Test
    public void vivoAccountEventsReachTheGame() throws Exception {
        init("");
        // With no vivo account the login is cancelled, and the test expects that to give all eight
        // login fields empty.
        VivoUnionSDK.setAccount((String[]) null);
        JSONObject cancelled = login();
        assertEquals(8, cancelled.length());
        for (java.util.Iterator<String> keys = cancelled.keys(); keys.hasNext(); ) {
            assertEquals("", cancelled.getString(keys.next()));
        }
        VivoUnionSDK.logout(0);
        sdk.logout();
        // calls[0] is init and calls[1] the cancelled login, so the logout and switch callbacks
        // land at 2 and 3.
        assertEquals("[logout, switch]", calls.subList(2, 4).toString());
    }

    @Test
    public void payReachesVivoWithTheServersSignedOrder() throws Exception {
        init("");
        login();
        role("createRole", "男", "");
        sdk.pay("game-1", "gems", "", "p60", 600, "", "https://game/cb");
        VivoPayInfo info = paid(VivoUnionSDK.getLastPayInfo());
        // The order number from getOrder (BT100001 for the first order) must reach both the sign
        // request and payV2.
        assertTrue(server.last(SdkConfig.ACTIONG_GETSIGN).get("signData").contains(info.cpOrderNo));
        assertTrue(info.cpOrderNo.startsWith("BT"));
        assertEquals("600", info.orderAmount);
        assertEquals("1", info.extInfo);
        assertEquals("vivo-1", info.extUid);
        assertFalse(info.vivoSignature.isEmpty());
        JSONObject order = order();
        assertEquals(7, order.getInt("zoneId"));
        assertEquals("r-1", order.getString("roleId"));
        assertEquals("100001", order.getString("uid"));

        // an unknown type reports nothing but replaces the role that orders read
        sdk.onEventCreateRole("{\"type\":\"other\",\"zoneid\":\"s1\",\"roleid\":\"r-2\"}");
        assertEquals(1, server.count(SdkConfig.ACTIONG_CREATE_ROLE));
        // The six-argument pay passes no callback URL, and the test expects the order to keep the
        // one from the earlier call.
        sdk.pay("game-2", "gems", "", "p60", 600, "gold");
        info = paid(info);
        assertEquals("gold", info.extInfo);
        order = order();
        assertEquals("https://game/cb", order.getString("callbackUrl"));
        assertFalse(order.has("zoneId") || order.has("roleId"));
    }

    @Test
    public void anOrderTheServerWontSignReachesNoPayment() throws Exception {
        init("");
        VivoPayInfo before = VivoUnionSDK.getLastPayInfo();
        sdk.pay("game-3", "gems", "", "p60", 600, "");
        // Polls without idling the main looper, so the getOrder answer waits there while the saved
        // order for game-3 is rewritten with price 1. The test expects the amount then sent for
        // signing to differ from the 600 the server recorded, so the server returns an empty sign
        // and payV2 must not be called.
        for (int i = 0; i < 500 && server.count(SdkConfig.ACTIONG_GETORDER) == 0; i++) {
            Thread.sleep(10);
        }
        PreferenceUtils.setPrefString("game-3", "{\"price\":1,\"orderName\":\"gems\",\"reservedParams\":\"\"}");
        await(() -> server.count(SdkConfig.ACTIONG_GETSIGN) == 1);
        settle();
        assertSame(before, VivoUnionSDK.getLastPayInfo());
    }

    @Test
    public void roleReportsMapTypeAndGender() throws Exception {
        init("");
        // Type createRole maps to actionType 1 with a timestamp added, "1" maps to 0 and levelUp
        // to 2; gender 男 maps to 1, 女 to 2 and anything else to 0.
        Map<String, String> created = role("createRole", "男", "");
        assertEquals("1", created.get("actionType"));
        assertEquals("1", created.get("gender"));
        assertTrue(created.containsKey("createRoleTimestamp"));
        assertEquals("Zone 7", created.get("zoneName"));
        Map<String, String> entered = role("1", "女", "");
        assertEquals("0", entered.get("actionType"));
        assertEquals("2", entered.get("gender"));
        assertFalse(entered.containsKey("createRoleTimestamp"));
        Map<String, String> levelled = role("levelUp", "?", ",\"rolecreatetime\":5");
        assertEquals("2", levelled.get("actionType"));
        assertEquals("0", levelled.get("gender"));
        assertEquals("5", levelled.get("createRoleTimestamp"));
    }

    @Test
    public void exitKillsTheProcessOnlyOnConfirm() {
        init("");
        VivoUnionSDK.setExitConfirm(false);
        sdk.exit();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        VivoUnionSDK.setExitConfirm(true);
        sdk.exit();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void channelIdIsCutAndExtInfoCarriesIt() throws Exception {
        // The input is fifty letters and digits, and the expected channel id is "vivo_" plus the
        // first 45 of them, 50 characters in all.
        init("a123456789b123456789c123456789d123456789e123456789");
        await(() -> !"vivo".equals(sdk.getVivoChannelAdid()));
        String channelId = sdk.getVivoChannelAdid();
        assertEquals("vivo_a123456789b123456789c123456789d123456789e1234", channelId);
        JSONObject ext = new JSONObject(sdk.getExtInfo());
        assertEquals(channelId, ext.getString("channelId"));
        assertEquals("", ext.getString("YDAccountUserId"));
        sdk.extInfo = "not json";
        assertEquals("not json", sdk.getExtInfo());
    }
}
