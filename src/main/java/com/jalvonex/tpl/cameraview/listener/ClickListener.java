/*
 * Single callback with no arguments and no result, invoked through onClick.
 */
package com.jalvonex.tpl.cameraview.listener;

public interface ClickListener {
    void onClick();
}
