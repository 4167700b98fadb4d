/*
 * Two no-argument callbacks: a general onError and AudioPermissionError.
 */
package com.jalvonex.tpl.cameraview.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
