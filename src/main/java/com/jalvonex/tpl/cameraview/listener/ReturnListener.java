/*
 * One no-argument onReturn callback; implementers receive no data through it.
 */
package com.jalvonex.tpl.cameraview.listener;

public interface ReturnListener {

    void onReturn();

}
