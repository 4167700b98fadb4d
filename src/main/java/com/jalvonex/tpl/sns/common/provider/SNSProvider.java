/*
 * Subclasses the support FileProvider unchanged, giving the app its own provider class.
 */
package com.jalvonex.tpl.sns.common.provider;

import android.support.v4.content.FileProvider;

public class SNSProvider extends FileProvider {
}
