/*
 * Single no-argument callback method named callback that returns nothing.
 */
package com.jalvonex.tpl.cameraview.listener;

public interface ResultListener {
    void callback();
}
