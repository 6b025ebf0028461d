/*
 * Starts QrService when created and draws the QR code from the stored qrUrl setting on each
 * resume, and again whenever that setting changes while the screen is in front. The tv_binder text
 * opens BinderActivity with a HasData extra of 1.
 */
package com.qi.wyt.wechatvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.qi.minshi.R;
import com.qi.wyt.wechatvideo.service.QrService;
import com.qi.wyt.wechatvideo.util.PrefsUtils;
import com.qi.wyt.wechatvideo.util.QrCodeUtil;

/** The binding screen: the QR code a parent scans with WeChat, and the way to the bound users. */
public class WechatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat);
        // Called on every creation; a service that is already running just receives another
        // onStartCommand.
        startService(new Intent(this, QrService.class));
        findViewById(R.id.tv_binder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WechatActivity.this, BinderActivity.class).putExtra("HasData", 1));
            }
        });
    }

    /** Draws the code again when QrService stores the URL it fetched while the screen shows. */
    private final SharedPreferences.OnSharedPreferenceChangeListener qrUrlListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if ("qrUrl".equals(key)) {
                showQrCode();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Kept in a field because SharedPreferences holds its listeners only weakly. Drawing right
        // after registering picks up a URL stored while the screen was paused.
        PrefsUtils.prefs().registerOnSharedPreferenceChangeListener(qrUrlListener);
        showQrCode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered on pause, so a later change does not redraw a screen that is no longer
        // shown.
        PrefsUtils.prefs().unregisterOnSharedPreferenceChangeListener(qrUrlListener);
    }

    private void showQrCode() {
        ((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(
                QrCodeUtil.createQrCode(this, PrefsUtils.getString("qrUrl")));
    }
}
