/*
 * Keeps the about screen's data as a map in a SharePrefrenceHelper store opened on
 * CacheKeys.cacheKey, under one fixed key, through a lazily created singleton. loadAboutInfo opens
 * the store and reads the map, and saveAboutInfo depends on that before it writes.
 */
package com.jalvonex.news.common.utils.prefs;

import android.content.Context;

import com.jalvonex.news.common.request.CacheKeys;
import com.mob.tools.utils.SharePrefrenceHelper;

import java.util.HashMap;

/**
 * @Description: 关于界面数据存储
 */
public class AboutInfoStore {

    private static   String key="about_Info";

    private static AboutInfoStore instance;
    private SharePrefrenceHelper prefs;
    private static Context appContext;
    private HashMap<String, Object> info;

    /**
     * The first call with a null context returns null; once an instance exists, the context
     * argument is ignored.
     */
    public static synchronized AboutInfoStore getInstance(Context context)
    {
        if(instance == null && context !=null)
        {
            instance = new AboutInfoStore(context);
        }
        return instance;
    }

    private AboutInfoStore(Context context)
    {
        appContext = context.getApplicationContext();
        info=new HashMap<>();
    }


    public void saveAboutInfo(HashMap<String, Object> param)
    {
        // Must come first because it creates and opens prefs, which stays null until then; the
        // loaded map is then replaced by param.
        loadAboutInfo();
       this.info=param;
        prefs.put(key,info);
    }

    public  HashMap<String, Object>  loadAboutInfo()
    {
        prefs = new SharePrefrenceHelper(appContext);
        prefs.open(CacheKeys.cacheKey,  1);
        Object result=prefs.get(key);
        if (null != result)
        {
            info= (HashMap<String, Object>) result;
            if (info!=null) {
                return info;
            } else {
                return null;
            }
        }
        return null;
    }
}
