/*
 * A SurfaceView that registers itself as its own holder callback and shows the supplied Camera's
 * preview, rotated 90 degrees, once the surface exists. The caller opens and releases the camera;
 * this view only starts the preview and restarts it when the surface changes.
 */
package com.qi.wyt.wechatvideo.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder;
    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // The push-buffers surface type is deprecated and ignored on API 11 and later, where it is
        // set automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setDisplayOrientation(90);// 摄像头进行旋转90°
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Returns early when there is no surface, since there would be no surface to show the
        // preview on.
        if (holder.getSurface() == null) {
            return;
        }
        // On a size or format change the preview is stopped, rebound to the holder and restarted;
        // the 90-degree orientation set at creation stays in effect.
        camera.stopPreview();
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }


}
