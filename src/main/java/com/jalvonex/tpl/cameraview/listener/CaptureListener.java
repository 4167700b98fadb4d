/*
 * Declares six capture callbacks; recordShort and recordEnd receive a long time, recordZoom a
 * float.
 */
package com.jalvonex.tpl.cameraview.listener;

public interface CaptureListener {
    void takePictures();

    void recordShort(long time);

    void recordStart();

    void recordEnd(long time);

    void recordZoom(float zoom);

    void recordError();
}
