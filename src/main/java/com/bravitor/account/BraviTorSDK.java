/*
 * Connects a game to the Vivo union SDK and a BraviTor account server. initSDK stores the activity
 * and game callback, registers the Vivo account listener and reads the Vivo channel info, which
 * decides whether an ad id is fetched before device activation. A Vivo login is reported to the
 * server in reportLogin, and the server's reply becomes the login JSON handed to YDCallBack.
 * Payment is a chain of server calls: pay caches the order details, getPayOrderId creates a server
 * order, getSignature fetches a Vivo signature, and payVivo opens Vivo checkout. Fields such as
 * channelAdid, ydUid and vivoOpenId, plus the role_info preference, carry state between these
 * steps, so each later call sees what earlier steps stored.
 */
package com.bravitor.account;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.u8.control.ControlModel;
import com.u8.control.PackageUtils;
import com.u8.control.PreferenceUtils;
import com.u8.control.RequestCallback;
import com.u8.control.SignUtils;
import com.u8.sdk.SdkConfig;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BraviTorSDK {
    /**
     * Lazily created by getInstance; every caller shares this one object and its login and ad-id
     * state.
     */
    private static BraviTorSDK instance;
    private Activity activity;
    /**
     * Receives init, login, logout and switch-account events and is used without null checks, so
     * initSDK must run before any path that reports to it.
     */
    public YDCallBack mYDCallBack;
    private String notifyUrl = "";
    private String ydUid = "";
    private String ydUserName = "";
    private String ydOpenId = "";
    private String vivoUserName = "";
    private String vivoOpenId = "";
    /**
     * Ad id from the ACTIONG_GET_ADID lookup; empty until that lookup succeeds, and joined to the
     * channel in getVivoChannelAdid and getExtInfo.
     */
    private String channelAdid = "";
    /**
     * JSON extension text from PackageUtils.buildExt, set in deviceActiveAndInitVivo; getExtInfo
     * adds user and channel fields to a parsed copy and leaves this field as it is.
     */
    public String extInfo = "";
    /**
     * Static and replaced on each initSDK call; it is bound to the main looper, so handleMessage
     * runs on the main thread.
     */
    public static  Handler handler;
    /**
     * Order callback URL sent with each server order; only the seven-argument pay overload sets
     * it, so the six-argument one sends whatever value was last stored.
     */
    private String callbackUrl="";
    public static BraviTorSDK getInstance() {
        if (instance == null) {
            instance = new BraviTorSDK();
        }
        return instance;
    }

    /**
     * Order matters: the activity and callback must be stored before deviceActiveAndInitVivo,
     * which uses both, and PreferenceUtils must be initialized before any preference read or
     * write.
     */
    public void initSDK(Activity activity, YDCallBack ydCallBack) {
        this.activity = activity;
        this.mYDCallBack = ydCallBack;
        PreferenceUtils.initPreferenceUtils(activity);
        // Stores consent as granted, so the is_agree checks below and in login() read true once
        // this has run.
        PreferenceUtils.setPrefBoolean( "is_agree",true);
        // 设置监听
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message code 3 runs the Vivo setup path again on the main thread.
                    case 3:
                        //vivo初始化回调处理
                        deviceActiveAndInitVivo();
                        break;
                    default:
                        break;
                }
            }
        };
        if (PreferenceUtils.getPrefBoolean("is_agree", false)) {
            deviceActiveAndInitVivo();
        }
    }

    // 设备激活和vivo初始化的逻辑
    public void deviceActiveAndInitVivo() {
        // Built before the channel lookup so that getExtInfo, called during activation and login
        // reports, has the package extension to extend.
        extInfo = PackageUtils.buildExt(activity);
        //注册vivo账号回调
        registerVivo();
        VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
            @Override
            public void onReadResult(String channelInfo) {
                Log.e("hz","VivoUnionSDK.getChannelInfo:"+channelInfo);
                // The channel info decides whether an ad id is fetched before activation; see
                // toCheckAdid.
                toCheckAdid(channelInfo);
            }
        });
        // Init success is reported whatever the channel lookup, ad-id request or activation
        // returns.
        mYDCallBack.onInitResult("init success");
    }

    // 激活
    public void active() {
        // The flag is set only in deviceActive's success callback, so a failed activation is tried
        // again on the next call.
        if (!PreferenceUtils.getPrefBoolean("is_device_active", false)) {
            deviceActive();
        }
    }

    private void toCheckAdid(String channelInfo){
        String requestParams = "";
        // 如果啟動渠道不為空，調用渠道廣告監測，否则直接联网激活
        if (!TextUtils.isEmpty(channelInfo)&&!channelInfo.equals("0")) {
            Map<String, Object> params = new HashMap<String, Object>();
            try {
                params.put("appID",YDAccount.ydAppId);
                params.put("channelInfo", URLEncoder.encode(channelInfo, "UTF-8"));
                params.put("channelPlatform",SdkConfig.CHANNEL);
                // The signature covers the map as it stands here, with channelInfo encoded once;
                // the next line encodes that value again before the query string is built, so the
                // sent value carries one more level of encoding than the signed one.
                String sign=URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(params), YDAccount.ydOpenKey));
                params.put("channelInfo",URLEncoder.encode(params.get("channelInfo").toString(), "UTF-8"));
                requestParams =  PackageUtils.mapToString(params)+"&sign="+sign;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("hz", "ACTIONG_GET_ADID:" + requestParams);
            ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_GET_ADID, requestParams , new RequestCallback() {

                @Override
                public void onSuccess(String content) {
                    Log.e("hz", "ACTIONG_GET_ADID:" + content);
                    JSONObject contentObj;
                    try {
                        contentObj = new JSONObject(content);
                        // Stored before active() so that the activation's ext field carries the
                        // channel plus this ad id.
                        channelAdid = contentObj.getString("adId");
                        active();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // When the request fails, or the reply has no adId, active() is not reached on
                // this path, and the device stays unactivated.
                @Override
                public void onFail(String error) {

                }
            });
        } else {
            active();
        }
    }
    //vivo注册
    private void registerVivo() {
        VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {

            @Override
            public void onVivoAccountLogin(String userName, String openId, String authToken) {
                // Saved for the order JSON, the login report and the ext uid of the Vivo payment.
                vivoUserName = userName;
                vivoOpenId = openId;
                //上报登录
                reportLogin();
            }

            @Override
            public void onVivoAccountLoginCancel() {
                Log.e("hz", "onVivoAccountLoginCancel:");
                // A cancelled Vivo login still produces an onLoginResult call, with every field
                // empty.
                reportCpFailLogin();
            }

            @Override
            public void onVivoAccountLogout(int code) {
                Log.e("hz", "onVivoAccountLogout");
                mYDCallBack.onLogout();
            }
        });
    }

    //上报cp登录失败
    public void reportCpFailLogin(){

        // Uses the same keys as the success JSON built in reportLogin, each set to an empty
        // string, so a failure reaches the game as a result with an empty uid.
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", "");
            obj.put("key","");
            obj.put("openId","");
            obj.put("authState","");
            obj.put("age","");
            obj.put("birthday","");
            obj.put("token","");
            obj.put("channelId","");
        } catch (JSONException ee) {
            ee.printStackTrace();
        }
        mYDCallBack.onLoginResult(obj.toString());
        Log.e("hz", "reportCpFailLogin:" + obj.toString());
    }
    // 设备激活
    private void deviceActive(){
        String ext = getExtInfo();
        // Activation sends an empty JSON object; the device data travels in ext.
        String json="{}";
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            params.put("appID",YDAccount.ydAppId);
            params.put("json",URLEncoder.encode(json, "UTF-8"));
            params.put("ext", URLEncoder.encode(ext, "UTF-8"));
            // The signature is computed from the raw appId, json and ext values; only the copies
            // placed in the map are URL-encoded.
            params.put("sign", URLEncoder.encode(SignUtils.getSign(YDAccount.ydAppId, json, ext, YDAccount.ydOpenKey), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_DEVICE_ACTIVE, PackageUtils.mapToString(params), new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                // Marks the device active only after the server answers, which is what stops
                // active() from sending the request again.
                PreferenceUtils.setPrefBoolean("is_device_active",true);
                Log.e("hz", "content:"+content);
            }

            @Override
            public void onFail(String error) {

            }
        });
    }

    //支付
    public void pay(String orderId, String orderName, String userId, String productNo, int price, String reParams) {
        // Only price, name and reserved params are cached; getPayOrderId's success callback reads
        // them back by the server's cpOrderNo, which has to equal this orderId for the entry to be
        // found.
        JSONObject jsonContent = new JSONObject();
        try {
            jsonContent.put("price", price);
            jsonContent.put("orderName", orderName);
            jsonContent.put("reservedParams", reParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = jsonContent.toString();
        // Keyed by the game's order id, so each order gets its own preference entry and a repeated
        // id overwrites the earlier entry.
        PreferenceUtils.setPrefString(orderId, content);
        getPayOrderId(orderId, orderName, productNo, price, reParams);
    }
    //支付
    public void pay(String orderId, String orderName, String userId, String productNo, int price, String reParams,String cpcallbackUrl) {
        JSONObject jsonContent = new JSONObject();
        try {
            jsonContent.put("price", price);
            jsonContent.put("orderName", orderName);
            jsonContent.put("reservedParams", reParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored in the shared field that getPayOrderId reads, so it has to be set before that
        // call.
        this.callbackUrl=cpcallbackUrl;
        String content = jsonContent.toString();
        PreferenceUtils.setPrefString(orderId, content);
        getPayOrderId(orderId, orderName, productNo, price, reParams);
    }

    //登录
    public void login() {
        // Without stored consent the login request is dropped and the game gets no callback.
        if (!PreferenceUtils.getPrefBoolean("is_agree", false)) {
            Log.e("hz", "login return");
        } else {
            Log.e("hz", "VivoUnionSDK.login");
            VivoUnionSDK.login(activity);
        }
    }

    //登出
    public void logout() {
        // Only notifies the game; the Vivo session is not touched here.
        mYDCallBack.onSwitchAccount();
    }

    //获取订单信息
    private void getPayOrderId(String orderId, String orderName, String productNo, int price, String ext) {
        // Formats local time as a 14-digit stamp running from year to second, for the orderTime
        // field.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Calendar calendar= Calendar.getInstance();
        String dateName = df.format(calendar.getTime());
        JSONObject jsonContent = new JSONObject();
        try {
            jsonContent.put("orderNo",orderId);
            jsonContent.put("openUserId", vivoOpenId);
            jsonContent.put("nickName", vivoUserName);
            jsonContent.put("productNo", productNo);
            // Amounts are sent as strings; for example, a price of 600 becomes "600" in both
            // amount and orderAmount.
            jsonContent.put("amount", "" + price);
            jsonContent.put("callbackUrl", callbackUrl);
            jsonContent.put("simpleCode",SdkConfig.CHANNEL);
            jsonContent.put("uid", ydUid);
            jsonContent.put("reservedParams", ext);

            jsonContent.put("version", "1.0.0");
            jsonContent.put("cpId", SdkConfig.VIVO_CPID);
            jsonContent.put("appCode", SdkConfig.VIVO_APPID);
            jsonContent.put("orderTime", dateName);
            jsonContent.put("orderAmount", ""+price);
            jsonContent.put("signMethod", "MD5");
            jsonContent.put("orderTitle", orderName);
            jsonContent.put("orderDesc", orderName);
            jsonContent.put("extInfo", "Payment3.0.1");
            // Role info saved by onEventCreateRole supplies the zone and role; when none is saved,
            // both fields are left out.
            String roleInfo = PreferenceUtils.getPrefString("role_info", "");
            if(!TextUtils.isEmpty(roleInfo)){
                JSONObject contentObj = new JSONObject(roleInfo);
                if (contentObj.has("zoneid")) {
                    // getInt throws if zoneid is not numeric, and the catch below then skips the
                    // remaining puts while the order is still sent with the fields added so far.
                    jsonContent.put("zoneId", contentObj.getInt("zoneid"));
                    Log.e("hz", "submitOrder zoneId:"+contentObj.getInt("zoneid"));
                }
                if (contentObj.has("roleid")) {
                    jsonContent.put("roleId", contentObj.getString("roleid"));
                    Log.e("hz", "submitOrder roleId:"+contentObj.getString("roleid"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Computed at this point, so it reflects the current ydUid and channelAdid.
        String ext2 = getExtInfo();
        String content = jsonContent.toString();
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            params.put("appID",YDAccount.ydAppId);
            params.put("json",URLEncoder.encode(content, "UTF-8"));
            params.put("ext", URLEncoder.encode(ext2, "UTF-8"));
            // Signed over the unencoded JSON and ext, as in deviceActive.
            params.put("sign", URLEncoder.encode(SignUtils.getSign(YDAccount.ydAppId, content, ext2, YDAccount.ydOpenKey), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_GETORDER, PackageUtils.mapToString(params), new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                Log.e("hz", "content:" + content);
                JSONObject contentObj;
                try {
                    contentObj = new JSONObject(content);
                    String orderNo = contentObj.getString("orderNo");
                    String notifyUrl = contentObj.getString("notifyUrl");
                    String cpOrderNo = contentObj.getString("cpOrderNo");
                    // Looks up the entry that pay() cached; if none exists, the empty string fails
                    // to parse and the payment stops in the catch block.
                    String cpinfo = PreferenceUtils.getPrefString(cpOrderNo, "");
                    contentObj = new JSONObject(cpinfo);
                    int amount = contentObj.getInt("price");
                    String orderDesc = contentObj.getString("orderName");
                    String ext = contentObj.getString("reservedParams");
                    // An empty reserved value is sent as "1", so Vivo's extInfo is never empty.
                    if (TextUtils.isEmpty(ext)) {
                        ext = "1";
                    }
                    // The server's order number and notify URL are used here instead of the game's
                    // values; only price, name and reserved params come from the local cache.
                    getSignature(orderNo, notifyUrl, amount, ext, orderDesc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {

            }
        });
    }

    /**
     * Asks the server to sign the payment fields and passes its reply to payVivo; JSONException
     * can escape only while payInfo is built, because network and reply errors are handled inside
     * the callback.
     */
    private void getSignature(String orderNo, String notifyUrl, int amount, String ext, String orderDesc) throws JSONException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("simpleCode",SdkConfig.CHANNEL);
        params.put("appCode", SdkConfig.VIVO_APPID);
        params.put("appID", YDAccount.ydAppId);
        JSONObject payInfo = new JSONObject();
        payInfo.put("appId", SdkConfig.VIVO_APPID);
        payInfo.put("cpOrderNumber", orderNo);
        payInfo.put("extInfo", ext);
        payInfo.put("notifyUrl", notifyUrl);
        payInfo.put("orderAmount", "" + amount);
        payInfo.put("productDesc", orderDesc);
        payInfo.put("productName", orderDesc);
        // Encoded as one query value, so the JSON's own characters cannot break the parameter
        // string.
        try {
            params.put("signData", URLEncoder.encode(payInfo.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ControlModel.getInstance().getSign(SdkConfig.ACTIONG_GETSIGN, PackageUtils.mapToString(params), new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                JSONObject contentObj;
                try {
                    contentObj = new JSONObject(content);
                    String vivoSign = contentObj.getString("sign");
                    // payVivo reads the server's signData, not the local payInfo, so the fields
                    // Vivo receives are the ones the server signed.
                    String signData = contentObj.getString("signData");

                    // With an empty sign no payment is started, and nothing is reported to the
                    // game.
                    if (!TextUtils.isEmpty(vivoSign)) {
                        Log.e("hz", "signData: "+signData);

                        payVivo(vivoSign, signData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {

            }
        });
    }

    private void payVivo(String vivoSign, String signData) throws JSONException {
        // Every field is read back from the server's signData, and getString throws if any field
        // is missing, which ends the payment before the Vivo call.
        JSONObject signDataObj=new JSONObject(signData);
        VivoPayInfo.Builder builder = new VivoPayInfo.Builder();

        // setExtUid uses the Vivo open id saved at login; before any login it is the empty
        // default.
        builder.setAppId(SdkConfig.VIVO_APPID)
                .setCpOrderNo(signDataObj.getString("cpOrderNumber"))
                .setExtInfo(signDataObj.getString("extInfo"))
                .setNotifyUrl(signDataObj.getString("notifyUrl"))
                .setOrderAmount(signDataObj.getString("orderAmount"))
                .setProductDesc(signDataObj.getString("productDesc"))
                .setProductName(signDataObj.getString("productName"))
                .setVivoSignature(vivoSign)
                .setExtUid(vivoOpenId);
        Log.e("hz", "getVivoSign:" + vivoSign);
        VivoPayInfo vivoPayInfo = builder.build();
        // The result callback only logs, so the game receives no payment result from this path.
        VivoUnionSDK.payV2(activity, vivoPayInfo, new VivoPayCallback() {
            @Override
            public void onVivoPayResult(int code, OrderResultInfo orderResultInfo) {
                Log.e("hz", "orderResultInfo:" + orderResultInfo.toString());

            }
        });
    }

    //上报渠道登录
    private void reportLogin() {
        // Builds a signed query from the Vivo login data; as in toCheckAdid, the signature covers
        // nickName encoded once, and that value is encoded again before sending.
        Map<String, Object> params = new HashMap<String, Object>();
        String requestParams="";
        String ext = getExtInfo();
        try {
            params.put("adId", channelAdid);
            params.put("appID", YDAccount.ydAppId);
            // ext goes into the map as raw JSON text, both for signing and for sending.
            params.put("ext", ext);
            params.put("nickName",URLEncoder.encode(vivoUserName, "UTF-8"));
            params.put("simpleCode", SdkConfig.CHANNEL);
            params.put("openUserId",vivoOpenId);
            // The server gets the channel joined with the ad id here, while the game's login JSON
            // later gets only the plain channel.
            params.put("channelId", getVivoChannelAdid());
            String sign=URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(params), YDAccount.ydOpenKey));
            String nickName = URLEncoder.encode(params.get("nickName").toString(), "UTF-8");
            params.put("nickName",nickName);
            requestParams =  PackageUtils.mapToString(params)+"&sign="+sign;
            Log.e("hz", "ext:"+ext);
        } catch (Exception e) {

            e.printStackTrace();
        }
        ControlModel.getInstance().toLogin(SdkConfig.ACTIONG_REPORTLOGIN, requestParams, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                Log.e("hz", "content:" + content);
                JSONObject contentObj;
                try {
                    // If uid, userName, openId, authState, age or token is missing, the outer
                    // catch skips onLoginResult entirely.
                    contentObj = new JSONObject(content);

                    // The BraviTor uid and openId set here are used by later orders and role
                    // reports.
                    ydUid = contentObj.getString("uid");
                    ydUserName = contentObj.getString("userName");
                    ydOpenId = contentObj.getString("openId");
                    String authState = contentObj.getString("authState");
                    String age = contentObj.getString("age");
                    String token = contentObj.getString("token");
                    JSONObject jsonObject = new JSONObject();
                    // A missing birthday throws inside this inner try, so the game still gets the
                    // JSON built so far, but without birthday and channelId.
                    try {
                        jsonObject.put("uid", ydUid);
                        // The game receives the BraviTor user name under the key "key".
                        jsonObject.put("key", ydUserName);
                        jsonObject.put("openId", ydOpenId);
                        jsonObject.put("authState", authState);
                        jsonObject.put("age", age);
                        jsonObject.put("token", token);
                        jsonObject.put("birthday",contentObj.getString("birthday"));
                        jsonObject.put("channelId",SdkConfig.CHANNEL);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    mYDCallBack.onLoginResult(jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                JSONObject contentObj;
                try {
                    // An error body that is not JSON only prints a stack trace; no toast and no
                    // login callback reach the game.
                    contentObj = new JSONObject(error);
                    int errorCode = contentObj.getInt("statusCode");
                    String message = contentObj.getString("message");
                    Toast.makeText(activity, "登录异常 错误码:" + errorCode + "  错误信息:" + message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    //vivo渠道的广告ID
    public String getVivoChannelAdid(){
        // Used as channelId in login and role reports, and is just the channel when no ad id is
        // known.
        String tempChannelName = SdkConfig.CHANNEL;
        Log.e("hz", "channelAdid:"+channelAdid);
        if (!TextUtils.isEmpty(channelAdid)) {
            tempChannelName = tempChannelName + "_" + channelAdid;
            // Caps the id for the server. For example, a 10-character channel plus a 45-character
            // ad id gives 56 characters, and substring(0, 50) keeps the first 50.
            if (tempChannelName.length() > 50) {
                tempChannelName = tempChannelName.substring(0, 50);
            }
        }
        return tempChannelName;
    }
    //获取渠道扩展字段
    public String getExtInfo(){
        // Builds the same channel id as getVivoChannelAdid, inline.
        String tempChannelName = SdkConfig.CHANNEL;
        Log.e("hz", "channelAdid:"+channelAdid);
        if (!TextUtils.isEmpty(channelAdid)) {
            tempChannelName = tempChannelName + "_" + channelAdid;
            if (tempChannelName.length() > 50) {
                tempChannelName = tempChannelName.substring(0, 50);
            }
        }
        String localExt = extInfo;
        try {
            // extInfo must be JSON; if it is not, the catch returns it unchanged, without the user
            // id and channel fields.
            JSONObject extInfoObject = new JSONObject(localExt);
            // ydUid stays empty until reportLogin succeeds, so activation and any earlier orders
            // carry an empty YDAccountUserId.
            extInfoObject.put("YDAccountUserId", ydUid);
            extInfoObject.put("channelId", tempChannelName);
            localExt = extInfoObject.toString();
        } catch (JSONException e) {
            Log.e("hz", "getExtInfo parse ext info error!");
        }
        return localExt;
    }
    //退出
    public void exit() {
        Log.e("hz", "VivoUnionSDK.exit");
        // Vivo shows its own exit prompt, and the two callbacks decide the outcome.
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitConfirm() {
                // Confirming ends the process at once, with no onLogout or other game callback
                // first.
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onExitCancel() {

            }

        });
    }
    //上报角色创建
    public void onEventCreateRole(String userInfo){
        // Saved before the type check, so even an event type that is not reported still updates
        // the zone and role used by later orders.
        PreferenceUtils.setPrefString("role_info",userInfo);
        try {
            JSONObject   contentObj = new JSONObject(userInfo);
            // Maps both word and numeric types: createRole or "2" to 1, enterServer or "1" to 0,
            // levelUp or "3" to 2; any other type returns without a report.
            int actionType=1;
            String  type = contentObj.getString("type");
            if(type.equals("createRole")){
                actionType=1;
            }else if(type.equals("enterServer")){
                actionType=0;
            }else if(type.equals("levelUp")){
                actionType=2;
            }else if(type.equals("1")){
                actionType=0;
            }else if(type.equals("2")){
                actionType=1;
            }else if(type.equals("3")){
                actionType=2;
            }else {
                return;
            }

            // 男 (male) maps to 1 and 女 (female) to 2, anything else to 0; the gender key must
            // still be present, or the catch below drops the report.
            String gendertype =  contentObj.getString("gender");
            int gender=0;
            if(gendertype.equals("男")){
                gender=1;
            }else if(gendertype.equals("女")){
                gender=2;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("actionType",actionType);
            params.put("appID",YDAccount.ydAppId);
            params.put("openId", ydOpenId);
            params.put("uid", ydUid);
            // Each get below throws if its key is missing or of the wrong type, and the outer
            // catch then only logs, so the report is not sent.
            params.put("zoneId",contentObj.getInt("zoneid"));
            params.put("zoneName", contentObj.getString("zonename"));
            params.put("roleId", contentObj.getString("roleid"));
            params.put("roleName",contentObj.getString("rolename"));
            params.put("roleLevel",contentObj.getInt("rolelevel"));
            params.put("vipLevel", contentObj.getInt("vip"));
            params.put("gender", gender);
            params.put("powerValue", contentObj.getLong("power"));
            // A supplied creation time is always used; without one, the current time in
            // milliseconds is added only for role creation, and other events omit the field.
            if(contentObj.has("rolecreatetime")){
                params.put("createRoleTimestamp", contentObj.getLong("rolecreatetime"));
            }else {
                if(actionType==1){
                    params.put("createRoleTimestamp", System.currentTimeMillis());
                }
            }
            params.put("channelId", getVivoChannelAdid());
            params.put("ext", getExtInfo());
            // Signed over the map with the raw zone and role names; only afterwards are those two
            // names URL-encoded, so the signed and sent values differ by that encoding.
            String sign=URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(params), YDAccount.ydOpenKey));
            String zonename = URLEncoder.encode(params.get("zoneName").toString(), "UTF-8");
            String rolename = URLEncoder.encode(params.get("roleName").toString(), "UTF-8");
            params.put("zoneName",zonename);
            params.put("roleName",rolename);
            Log.e("hz", "CREATE_ROLE:"+PackageUtils.mapToString(params));

            // sign is appended after the map string, in the same way as the other signed requests.
            ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_CREATE_ROLE, PackageUtils.mapToString(params)+"&sign="+sign, new RequestCallback() {
                @Override
                public void onSuccess(String content) {
                    Log.e("hz", "content:" + content);
                }
                @Override
                public void onFail(String error) {

                }
            });
        } catch (Exception e) {
            Log.e("hz","createRole error!");
        }
    }
}
