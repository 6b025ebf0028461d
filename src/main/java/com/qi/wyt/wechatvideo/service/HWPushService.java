/*
 * Receives Huawei HMS push data messages, parses their JSON into a TXDataPoint and, if the point
 * is at most 20 seconds old, rebroadcasts it twice under the action
 * "com.qi.wyt.wechatvideo.ummessage": once as a normal broadcast and once locally after 100 ms. A
 * stale point with id 530009 or 530010 instead triggers a server query that syncs each installed
 * package's run permission through DeviceApplicationManager, always keyed to adminComponent. A new
 * push token is saved to preferences and registered with the server. An unbound device with no
 * local binder list also asks the server for a reset, which sets "firstrun" to 1 on success. A
 * send error broadcasts a clear command to a settings receiver in another package.
 */
package com.qi.wyt.wechatvideo.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.huawei.android.app.admin.DeviceApplicationManager;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.qi.wyt.wechatvideo.base.WeChatVideoApp;
import com.qi.wyt.wechatvideo.bean.AppStatusBean;
import com.qi.wyt.wechatvideo.bean.HuaweiPushBean;
import com.qi.wyt.wechatvideo.bean.TXDataPoint;
import com.qi.wyt.wechatvideo.net.HttpRequest;
import com.qi.wyt.wechatvideo.receiver.DeviceReceiver;
import com.qi.wyt.wechatvideo.util.PrefsUtils;
import com.qi.wyt.wechatvideo.util.SystemUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 与华为服务器连接中间服务
 *
 */
public class HWPushService extends HmsMessageService {

    /**
     * Created on the thread that constructs the service and used only to post the delayed local
     * broadcast.
     */
    private Handler handler = new Handler();
    /**
     * Built during field initialisation from WeChatVideoApp.getInstance(), so the application
     * instance must already exist when the service is constructed. Every disallow or allow call
     * and status query passes this DeviceReceiver component, so one admin owns the disallowed
     * list.
     */
    private ComponentName adminComponent = new ComponentName(WeChatVideoApp.getInstance(), DeviceReceiver.class);

    private Gson gson = new Gson();

    /**
     * 阻止应用下次启动
     */
    private void disallowRunningApp(String pkgName) {
        // Adds the single package to the admin's disallowed-running list; checkAppStatus calls it
        // only when the server says "disable" and the package is not yet listed.
        DeviceApplicationManager deviceApplicationManager = new DeviceApplicationManager();

        List<String> packages = new ArrayList<>();
        packages.add(pkgName);
        deviceApplicationManager.addDisallowedRunningApp(adminComponent, packages);
    }

    /**
     * 允许应用下次启动
     */
    private void allowRunningApp(String pkgName) {
        // Removes the single package from the admin's disallowed-running list; checkAppStatus
        // calls it only when the server says "enable" and the package is currently listed.
        DeviceApplicationManager deviceApplicationManager = new DeviceApplicationManager();

        List<String> packages = new ArrayList<>();
        packages.add(pkgName);
        deviceApplicationManager.removeDisallowedRunningApp(adminComponent, packages);
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        // Determine whether a non-empty message is received.
        if (message == null) {
            return;
        }

        // The data payload is JSON whose nested message carries id, time and value; a payload
        // without that nested message fails on the next line.
        HuaweiPushBean huaweiPushBean = gson.fromJson(message.getData(), HuaweiPushBean.class);
        TXDataPoint dataPoint = new TXDataPoint();
        dataPoint.setId(huaweiPushBean.getMessage().getId());
        dataPoint.setTime(String.valueOf(huaweiPushBean.getMessage().getTime()));
        dataPoint.setValue(huaweiPushBean.getMessage().getValue());

        long systemTime = System.currentTimeMillis();
        // The time is epoch milliseconds parsed back from its string form. Example: now
        // 1,000,025,000 and time 1,000,000,000 give 25,000, which is over 20,000, so the point is
        // stale. A future timestamp gives a negative difference and counts as fresh.
        if (systemTime - Long.parseLong(dataPoint.time) > 20 * 1000) {
            // 如果不是20秒内推送的，不做任何处理！
            System.out.println("This message has timed out");
            SystemUtils.log("This message has timed out" + (systemTime));
            if (dataPoint.id.equals("530009") || dataPoint.id.equals("530010")) {
                //消息过期后立即检查一次app允许启动状态
                checkAppStatus();
            }
        } else {
            SystemUtils.log("message time = " + SystemUtils.fullDateFormat.format(Long.parseLong(dataPoint.time)));
            SystemUtils.log("system time = " + SystemUtils.fullDateFormat.format((systemTime)));
            // The local copy goes out 100 ms after the global one below; receivers listening on
            // both paths get the same point twice.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("com.qi.wyt.wechatvideo.ummessage");
                    intent.putExtra("dataPoint", dataPoint);
                    intent.setPackage(WeChatVideoApp.getInstance().getPackageName());
                    LocalBroadcastManager.getInstance(HWPushService.this).sendBroadcast(intent);
                }
            }, 100);
            Intent intent = new Intent("com.qi.wyt.wechatvideo.ummessage");
            intent.putExtra("dataPoint", dataPoint);
            sendBroadcast(intent);
        }

        // The flag is fixed to false, so processRemoteMessage is the branch that runs on every
        // message, fresh or stale.
        Boolean DataMessage = false;
        if (DataMessage) {
            processRemoteMessageLegacy(message);
        } else {
            processRemoteMessage(message);
        }
    }

    private void processRemoteMessage(RemoteMessage message) {
    }

    private void processRemoteMessageLegacy(RemoteMessage message) {
    }

    @Override
    public void onMessageSent(String msgId) {
    }

    @Override
    public void onNewToken(String s) {
        // If developers want to obtain a token, they code here
        if (!TextUtils.isEmpty(s)) {
            reportToken(s);
        }
        //将服务器重新获取token
        if (s.length() > 0) {
            PrefsUtils.putString("deviceToken", s);
            Map<String, Object> params = new HashMap<>();
            params.put("para_serial", s);
            params.put("service_type", "addDeviceToken");
            params.put("sn", SystemUtils.getDeviceSerial());
            HttpRequest.sendRequest(null, "request_wechatvideocall", params, new HttpRequest.ResponseCallback<String>() {
                @Override
                public void onResponse(String response) {
                }

                @Override
                public void onError(String... message) {
                }
            });
        }
        File file = new File(SystemUtils.hiddenDir + "/locallistWeChatBinder.json");
        // Runs on every new token, whatever its value: a reset is requested when the stored
        // WeChatBinderUser is shorter than 5 characters and locallistWeChatBinder.json is absent
        // from hiddenDir.
        if (PrefsUtils.getString("WeChatBinderUser").length() < 5 && !file.exists()) {
            SystemUtils.log(">>>>wechatvideo reset");
            //未绑定微信用户且无本地列表时，请求服务器重置设备数据
            Map<String, Object> params = new HashMap<>();
            params.put("service_type", "reset");
            params.put("sn", SystemUtils.getDeviceSerial());
            HttpRequest.sendRequest(null, "request_wechatvideocall", params, new HttpRequest.ResponseCallback<String>() {
                @Override
                public void onResponse(String response) {
                    SystemUtils.log("WeChatVideoApp resetData ok");
                    // Writes the same "firstrun" flag QrService reads, so a reset that succeeds
                    // here also stops QrService from requesting another one.
                    PrefsUtils.putInt("firstrun", 1);
                }

                @Override
                public void onError(String... message) {
                }
            });
        }

    }

    @Override
    public void onSendError(String msgId, Exception exception) {

        //报错清理后台
        Intent intent = new Intent("com.qi.cmdpkg");
        // The intent is explicit, naming the receiver class in the other package, and asks it to
        // clear this app's package.
        intent.setComponent(new ComponentName("com.allwinner.theatreplayer.settings", "com.allwinner.theatreplayer.settings.RobotReceiver"));
        intent.putExtra("cmd", "clear");
        intent.putExtra("pkgName", "com.qi.wyt.wechatvideo");
        sendBroadcast(intent);

    }

    private void reportToken(String token) {
        // Code related to sending the token to the server
    }

    /**
     * 通过服务器，检查APP允许启动状态
     */

    private void checkAppStatus() {
        // Posts guid get_appstatus with the device serial. The response parses into an
        // AppStatusBean whose data list pairs package names with a pkgstatus string.
        RequestParams serverParams = new RequestParams("http://iot-server.example:8989/VideoWeb/service/request_ajax");
        serverParams.addBodyParameter("guid", "get_appstatus");
        serverParams.addBodyParameter("para_serial", SystemUtils.getDeviceSerial());
        x.http().post(serverParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                AppStatusBean appStatusBean = gson.fromJson(data, AppStatusBean.class);
                // Packages that are not installed are skipped. For each installed one, status is 0
                // if the admin's disallowed list, fetched afresh for each entry, already contains
                // it, and 1 otherwise. Only a mismatch changes anything: 1 with "disable"
                // disallows the package, 0 with "enable" allows it, and any other status string
                // leaves it as is.
                for (int i = 0; i < appStatusBean.getData().size(); i++) {
                    //获取该应用的信息
                    if (SystemUtils.getAppInfoOrNull(WeChatVideoApp.getInstance(), appStatusBean.getData().get(i).getPkgname()) != null) {
                        //应用存在
                        int status = new DeviceApplicationManager().getDisallowedRunningApp(adminComponent).contains(appStatusBean.getData().get(i).getPkgname()) ? 0 : 1;
                        //如果应用是允许状态（status为1），但是服务器却是禁用状态
                        if (status == 1 && appStatusBean.getData().get(i).getPkgstatus().equals("disable")) {
                            disallowRunningApp(appStatusBean.getData().get(i).getPkgname());
                        }
                        //如果应用是禁用状态（status为0），但是服务器却是允许状态
                        if (status == 0 && appStatusBean.getData().get(i).getPkgstatus().equals("enable")) {
                            allowRunningApp(appStatusBean.getData().get(i).getPkgname());
                        }
                    }
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {

            }

            // Failures and cancellations are ignored, so a failed check leaves every package's run
            // permission unchanged.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }
}
