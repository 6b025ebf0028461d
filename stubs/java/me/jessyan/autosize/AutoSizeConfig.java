// Stand-in for AndroidAutoSize's AutoSizeConfig (me.jessyan.autosize), not served by any registry: a small working replacement that rescales display metrics per activity.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import me.jessyan.autosize.internal.CustomAdapt;

public final class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private Application application;
    private boolean customFragment;
    private boolean vertical;
    private int designWidthInDp;
    private int designHeightInDp;
    private onAdaptListener onAdaptListener;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }

    public AutoSizeConfig setVertical(boolean vertical) {
        this.vertical = vertical;
        return this;
    }

    public AutoSizeConfig setDesignWidthInDp(int designWidthInDp) {
        this.designWidthInDp = designWidthInDp;
        return this;
    }

    public AutoSizeConfig setDesignHeightInDp(int designHeightInDp) {
        this.designHeightInDp = designHeightInDp;
        return this;
    }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener listener) {
        this.onAdaptListener = listener;
        return this;
    }

    public synchronized AutoSizeConfig init(Application app) {
        if (app == null || application == app) {
            return this;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                adapt(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        return this;
    }

    @SuppressWarnings("deprecation")
    private void adapt(Activity activity) {
        onAdaptListener listener = onAdaptListener;
        if (listener != null) {
            listener.onAdaptBefore(activity, activity);
        }
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        float sizeInDp;
        int screenPx;
        if (activity instanceof CustomAdapt) {
            CustomAdapt custom = (CustomAdapt) activity;
            sizeInDp = custom.getSizeInDp();
            screenPx = custom.isBaseOnWidth() ? system.widthPixels : system.heightPixels;
        } else {
            sizeInDp = designWidthInDp;
            screenPx = system.widthPixels;
        }
        if (sizeInDp > 0 && system.density > 0) {
            float density = screenPx / sizeInDp;
            float scaledDensity = density * (system.scaledDensity / system.density);
            int densityDpi = (int) (density * 160);
            apply(activity.getResources().getDisplayMetrics(), density, scaledDensity, densityDpi);
            Application app = application;
            if (app != null) {
                apply(app.getResources().getDisplayMetrics(), density, scaledDensity, densityDpi);
            }
        }
        if (listener != null) {
            listener.onAdaptAfter(activity, activity);
        }
    }

    @SuppressWarnings("deprecation")
    private static void apply(DisplayMetrics metrics, float density, float scaledDensity, int densityDpi) {
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = densityDpi;
    }
}
