/*
 * Application subclass that wires up process-wide services at startup. It publishes itself as a
 * static singleton, installs the crash handler and loads the package list. It then configures the
 * xUtils, OkGo/OkHttp and AndroidAutoSize libraries. It also keeps the activities registered
 * through addActivity, so that exitApp can finish them all and kill the process; the crash handler
 * shuts the app down through that path.
 */
package com.qi.wyt.wechatvideo.base;

import android.app.Activity;
import android.app.Application;
import android.os.Process;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.qi.wyt.wechatvideo.util.BlacklistParser;
import com.qi.wyt.wechatvideo.util.CrashHandler;
import com.qi.wyt.wechatvideo.util.PrefsUtils;
import com.qi.wyt.wechatvideo.util.SystemUtils;

import org.xutils.x;

import java.net.Proxy;
import java.util.ArrayList;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.onAdaptListener;

import okhttp3.OkHttpClient;

public class WeChatVideoApp extends Application {
    /**
     * Filled only by addActivity; nothing in this class removes entries, and exitApp walks the
     * whole list.
     */
    public ArrayList<Activity> activities = new ArrayList<Activity>();
    /**
     * One shared instance handed out by getWindowParams, so every caller sees and edits the same
     * object.
     */
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    public static ArrayList<String> packageList;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getInstance returns this object to any code run during the rest
        // of onCreate.
        instance = this;
        SystemUtils.log("application init com.qi.wyt.wechatvideo");
        // Seeds the firstrun key with 0 only when it reads back as -1.
        if (PrefsUtils.getInt("firstrun") == -1) {
            PrefsUtils.putInt("firstrun", 0);
        }
        // Installed before the remaining setup, so an exception thrown by any later step is routed
        // to CrashHandler.
        installCrashHandler();
        loadPackageList();
        MultiDex.install(this);
        x.Ext.init(this);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // log相关
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(loggingInterceptor);
        // NO_PROXY makes the OkGo client connect directly, ignoring any system proxy.
        builder.proxy(Proxy.NO_PROXY);
        OkGo okGo = OkGo.getInstance();
        okGo.init(this);
        okGo.setOkHttpClient(builder.build());

        boolean isTablet = SystemUtils.isTablet(this);
        //屏幕自适应
        int designWidth = isTablet?960:1296;
        int designHeight = isTablet?600:810;
        AutoSizeConfig.getInstance()
                .setCustomFragment(true)
                .setVertical(false)
                .setDesignHeightInDp(designHeight)
                .setDesignWidthInDp(designWidth)
                .setOnAdaptListener(new onAdaptListener() {
                    @Override
                    public void onAdaptBefore(Object target, Activity activity) {
                    }
                    @Override
                    public void onAdaptAfter(Object target, Activity activity) {
                    }
                });
    }

    private void loadPackageList() {
        packageList = BlacklistParser.parseBlacklist(this);
    }

    private void installCrashHandler() {
        CrashHandler crashHandler = new CrashHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    public void addActivity(Activity activity) {
        this.activities.add(activity);
    }

    private static WeChatVideoApp instance;

    public static WeChatVideoApp getInstance() {
        return instance;
    }

    public WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }

    public void exitApp() {
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        Process.killProcess(Process.myPid());
    }
}
