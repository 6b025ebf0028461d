/*
 * Sends the file at localPath as the body of an HTTP PUT to the CosClientManager storage address
 * with the key appended, and returns whether the server answered with a 2xx status.
 */
package com.qi.wyt.wechatvideo.util;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Uploads a local file to the cloud storage under a key. Blocking: call it off the main thread. */
public class FileUploader {
    private final CosClientManager manager;

    public FileUploader(CosClientManager manager) {
        this.manager = manager;
    }

    public boolean upload(String key, String localPath) {
        // The key is appended with no separator, so the address must end with whatever the key
        // needs, such as a trailing slash.
        Request request = new Request.Builder()
                .url(manager.address + key)
                .put(RequestBody.create(MediaType.get("application/octet-stream"), new File(localPath)))
                .build();
        try (Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            // Network failures are logged and returned as false, the same as non-2xx answers.
            SystemUtils.log("upload " + key + ": " + e.getMessage());
            return false;
        }
    }
}
