/*
 * An IntentService that does no work beyond writing a log line, once when it is constructed and
 * again for each intent delivered to it.
 */
package com.qi.wyt.wechatvideo.service;

import android.app.IntentService;
import android.content.Intent;

import com.qi.wyt.wechatvideo.util.SystemUtils;

public class ErrorService extends IntentService {
    public ErrorService() {
        super("ErrorService");
        SystemUtils.log("com.qi.wyt.wechatvideo.service.ErrorService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SystemUtils.log("com.qi.wyt.wechatvideo.service.ErrorService");
    }
}
