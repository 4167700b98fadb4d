/*
 * Receives a captured Bitmap, or a recording's url string with its first-frame Bitmap.
 */
package com.jalvonex.tpl.cameraview.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);
    void recordSuccess(String url, Bitmap firstFrame);
}
