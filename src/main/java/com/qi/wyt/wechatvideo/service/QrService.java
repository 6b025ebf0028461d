/*
 * An IntentService whose real work happens in onStart, while onHandleIntent only logs. Each start
 * launches GuardService and UpdateService and sends an explicit broadcast to LocalReceiver. It
 * then fetches the QR URL from the device server, renders it and uploads the image on its own
 * thread, and one second later reports the stored lock-screen status. While the "firstrun"
 * preference reads 0 it also asks the server to reset the device. Only a successful reset writes
 * 1, here or in HWPushService, so the reset request repeats on every start until one succeeds.
 */
package com.qi.wyt.wechatvideo.service;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.qi.wyt.mingshi.service.UpdateService;
import com.qi.wyt.wechatvideo.util.CosClientManager;
import com.qi.wyt.wechatvideo.util.FileUploader;
import com.qi.wyt.wechatvideo.util.PrefsUtils;
import com.qi.wyt.wechatvideo.util.QrCodeUtil;
import com.qi.wyt.wechatvideo.util.SystemUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 获取二维码
 *
 */
public class QrService extends IntentService {

    public QrService() {
        super("wechatvideo.service.QrService");
        SystemUtils.log("com.qi.wyt.wechatvideo.service.QrService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SystemUtils.log("QrService onHandleIntent");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    //向服务器上报锁屏状态
    private void requestTimeSync() {
        // Skipped entirely without a network, with no retry. It posts service_type setcrntime with
        // the serial, and the response is ignored.
        if (SystemUtils.isNetworkAvailable(this)) {
            RequestParams params = new RequestParams("http://www.device-server.example/WeChatCatWeb/service/request_wechatdevice");
            params.addBodyParameter("service_type", "setcrntime");
            params.addBodyParameter("sn", SystemUtils.getDeviceSerial());
            String oldtime = PrefsUtils.getString("lockScreenStatus");
            // When nothing has been stored under "lockScreenStatus", "0" is sent instead of an
            // empty value.
            params.addBodyParameter("para_serial", oldtime.length() == 0 ? "0" : PrefsUtils.getString("lockScreenStatus"));
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onFinished() {
                }

                @Override
                public void onCancelled(Callback.CancelledException ex) {
                }

                @Override
                public void onSuccess(String data) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }
            });
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The super call queues the intent for onHandleIntent on the worker thread; everything
        // after it runs on the main thread.
        super.onStart(intent, startId);
        SystemUtils.log("QrService onStart");
        // From Android O a regular service cannot be started from the background, so
        // startForegroundService is used, which obliges GuardService to call startForeground
        // promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, GuardService.class));
        } else {
            startService(new Intent(this, GuardService.class));
        }
        //启动 升级服务
        startService(new Intent(this, UpdateService.class));
        //给LocalReceiver发送广播
        Intent localIntent = new Intent("com.qi.wyt.wechatvideo.local");
        // An explicit component lets the broadcast reach LocalReceiver, which an implicit
        // broadcast may not do on newer Android versions.
        localIntent.setComponent(new ComponentName(this.getPackageName(), "com.qi.wyt.wechatvideo.receiver.LocalReceiver"));
        this.sendBroadcast(localIntent);

        //更新最新的二维码图像
        fetchQrCode(QrService.this);

        // 请求设备更新时间
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestTimeSync();
            }
        }, 1000);
        SystemUtils.log("QrService 是否第一次启动 = "+PrefsUtils.getInt("firstrun"));
        // The reset is requested whenever firstrun reads 0. Failures are ignored, so the next
        // start tries again.
        if (PrefsUtils.getInt("firstrun") == 0){
            resetDevice();
        }
    }

    private void fetchQrCode(Context context) {
        //更新最新的二维码图像
        // 创建读取二维码URL的请求Map
        RequestParams serverParams = new RequestParams("http://www.device-server.example/WeChatCatWeb/service/request_wechatdevice");
        serverParams.addBodyParameter("service_type", "getQrUrl");
        serverParams.addBodyParameter("sn", SystemUtils.getDeviceSerial());
        x.http().post(serverParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    // The raw response body is stored as "qrUrl" and read back before rendering,
                    // so the QR code encodes exactly what the server returned.
                    PrefsUtils.putString("qrUrl", data);
                    QrCodeUtil.createQrCode(context, PrefsUtils.getString("qrUrl"));
                    final CosClientManager clientManager = CosClientManager.getInstance(context);
                    //上传图片
                    Thread qrUploadThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the network callback thread. It passes the serial-based
                            // name "<serial>.png" and the local path hiddenDir/wechat.png to the
                            // uploader.
                            FileUploader fileUploader = new FileUploader(clientManager);
                            String srcPath = SystemUtils.getDeviceSerial() + ".png";
                            String filePath = SystemUtils.hiddenDir + "/wechat.png";
                            fileUploader.upload(srcPath, filePath);
                        }
                    });
                    qrUploadThread.start();
                } catch (Exception e) {
                    // Errors from rendering or from starting the thread are only printed; failures
                    // inside the upload thread are not caught here.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    private void resetDevice() {
        // 请求服务器重置设备数据
        RequestParams serverParams = new RequestParams("http://www.device-server.example/WeChatCatWeb/service/request_wechatvideocall");
        // Posts service_type reset with the device serial to the wechatvideocall endpoint.
        serverParams.addBodyParameter("service_type", "reset");
        serverParams.addBodyParameter("sn", SystemUtils.getDeviceSerial());
        x.http().post(serverParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                SystemUtils.log("QrService resetData ok");
                // Setting firstrun to 1 stops onStart from requesting the reset again.
                PrefsUtils.putInt("firstrun", 1);


            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SystemUtils.log("QrService onDestroy");
    }

}
