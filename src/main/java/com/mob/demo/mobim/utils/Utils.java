package com.mob.demo.mobim.utils;

import android.util.Log;

public class Utils {
    public static final String SAY_HI = ">>sayhi";
    public static final String GREET = ">>greet<<";

    public static void showLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     *  The match handshake's texts (>>sayhi..., >>sayhiback<<, >>greet<<) are not chat lines.
     */
    public static boolean isHandshake(String text) {
        return text != null && (text.startsWith(SAY_HI) || text.startsWith(GREET));
    }
}
