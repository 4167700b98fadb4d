package com.jalvonex.news.common.request;

import com.mob.MobSDK;

/**
 * 带有当前 AppKey 的 key 值
 */
public class CacheKeys {

    public static final String cacheKey = "app_factory_news" + MobSDK.getAppkey();
}
