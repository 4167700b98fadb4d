/*
 * Declares one callback, generic over a View subtype, that receives a TypedArray.
 */
package com.jalvonex.tpl.sns.component.PullToZoom;

import android.content.res.TypedArray;
import android.view.View;

public interface AttributeApplier<T extends View> {
    public void applyTypedArray(TypedArray typedArray);
}
