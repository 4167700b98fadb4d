/*
 * Pairs no-argument cancel and confirm callbacks in one implementable interface.
 */
package com.jalvonex.tpl.cameraview.listener;

public interface TypeListener {
    void cancel();

    void confirm();
}
