/*
 * Uploads data to a backend from a fixed pool of five threads. reportAppList sends a JSON list of
 * AppInfo through xUtils, and reportDeviceStatus gathers protection settings from preferences into
 * a DeviceStatus and sends it through HttpRequest. Both methods return as soon as the task is
 * queued and swallow any exception thrown while preparing it. Neither acts on the server's reply
 * beyond logging xUtils errors.
 */
package com.qi.wyt.wechatvideo.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.qi.wyt.wechatvideo.bean.AppInfo;
import com.qi.wyt.wechatvideo.bean.DeviceStatus;
import com.qi.wyt.wechatvideo.net.HttpRequest;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class ReportClient {
    /**
     * Shared by both methods, so at most five reports run at once and further ones wait in the
     * pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    public ReportClient(Context context) {

    }

    public void reportAppList(final List<AppInfo> appInfoList) {
        try {
            Gson gson = new Gson();
            // The server expects the UTF-8 bytes reinterpreted as ISO-8859-1
            final String json = new String(gson.toJson(appInfoList).getBytes(
                    "UTF-8"), "iso-8859-1");
            SystemUtils.log("上传列表" + json);
            Runnable addWechatAppTask = new Runnable() {
                @Override
                public void run() {
                    String url = "http://api.example:8989/VideoService/service/request_wechatcmd";
                    final RequestParams request = new RequestParams(url);
                    request.addBodyParameter("service_type", "addWechatApp");
                    // The whole list goes in one parameter; sn is added separately, although each
                    // AppInfo already carries one.
                    request.addBodyParameter("para_serial", json);
                    request.addBodyParameter("sn", SystemUtils.getDeviceSerial());
                    x.http().get(request, new Callback.CommonCallback<String>() {

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Only failures are logged; the success, cancel and finish callbacks
                            // do nothing.
                            SystemUtils.log("onError submitWechatApp " + ex.getMessage());
                        }

                        @Override
                        public void onFinished() {
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cancelled) {
                        }

                        @Override
                        public void onSuccess(String result) {
                        }
                    });
                }
            };
            executor.execute(addWechatAppTask);
        } catch (Exception e) {

        }
    }

    public void reportDeviceStatus() {
        try {
            Runnable addStatusTask = new Runnable() {
                @Override
                public void run() {
                    // Built inside the task, so the preference reads and JSON encoding happen on
                    // the pool thread when the task runs, not when reportDeviceStatus is called.
                    Map<String, Object> params = new HashMap<>();
                    params.put("service_type", "addStatus");
                    params.put("sn", SystemUtils.getDeviceSerial());
                    Gson gson = new Gson();

                    String protectedModel = PrefsUtils.getString("protectedModel");
                    String everydaytime = PrefsUtils.getString("everydaytime");
                    String protecteyetime = PrefsUtils.getString("protecteyetime");
                    String protecteyetip = PrefsUtils.getString("protecteyetip");
                    String autoUnlockTime = PrefsUtils.getString("autoUnlockTime");
                    // The lock flag is stored as an int and sent as its decimal text, so 1 becomes
                    // "1".
                    String isLock = PrefsUtils.getInt("islock") + "";
                    // Arguments bind by position to the constructor's parameter order, so
                    // reordering either side silently moves values between JSON keys.
                    DeviceStatus deviceStatus = new DeviceStatus(
                            protectedModel,
                            protecteyetime,
                            everydaytime,
                            protecteyetip, autoUnlockTime, isLock
                    );
                    params.put("para_serial", gson.toJson(deviceStatus));
                    // Sent to the request_wechatvideocall endpoint with service_type addStatus in
                    // the params; both callbacks are empty, so a failed upload leaves no trace.
                    HttpRequest.sendRequest(
                            null,
                            "request_wechatvideocall",
                            params,
                            new HttpRequest.ResponseCallback<String>() {
                                @Override
                                public void onResponse(String json) {
                                }

                                @Override
                                public void onError(String... message) {

                                }
                            }
                    );
                }
            };
            executor.execute(addStatusTask);
        } catch (Exception e) {

        }
    }
}
