/*
 * Shows a fixed layout and nothing else; it keeps no state and handles no input.
 */
package com.qi.wyt.wechatvideo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qi.minshi.R;

/** How to bind the device to a parent's WeChat. */
public class QiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qi);
    }
}
