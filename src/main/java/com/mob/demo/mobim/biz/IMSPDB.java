/*
 * Stores one boolean flag in local shared preferences, opening the preference store lazily on
 * first use so callers need no setup step. Both accessors call ensureNotNull before touching sp.
 */
package com.mob.demo.mobim.biz;

import com.mob.MobSDK;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.SharePrefrenceHelper;

/**
 *  缓存信息的类，实际项目开发中，每个用户的整体设置或者功能记录需要缓存到本地。
 */


public class IMSPDB {

    private static final String TT_IM_DELETE_NOTIP = "tt_im_delete_notip";
    private static SharePrefrenceHelper sp;
    private static final String APP_DB_NAME = "mob_tt_im";
    private static final int APP_DB_VERSION = 1;
    private static Hashon hashon;

    /**
     * Synchronized so that concurrent first calls create and open only one helper.
     */
    private static final synchronized void ensureNotNull() {
        if (sp == null) {
            sp = new SharePrefrenceHelper(MobSDK.getContext());
            sp.open(APP_DB_NAME, APP_DB_VERSION);
        }

        if (hashon == null) {
            hashon = new Hashon();
        }
    }

    public static void setImDeleteNoTip(Boolean hasNoTip) {
        ensureNotNull();
        sp.put(TT_IM_DELETE_NOTIP, hasNoTip);
    }

    public static Boolean getImDeleteNoTip() {
        ensureNotNull();
        Boolean isNoTip = (Boolean) sp.get(TT_IM_DELETE_NOTIP);
        // If the flag was never saved, the read returns null, so it defaults to false.
        if (isNoTip == null) {
            return false;
        }
        return isNoTip;
    }
}
