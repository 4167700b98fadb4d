/*
 * Decides from a failed request's exception whether the network counts as usable.
 */
package com.jalvonex.news.common.utils;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 网络状态
 */
public class NetWorkHelper {

    /**
     * 根据请求的异常判断网络是否可用
     *
     * @param t 请求抛出的异常
     * @return 连不上服务器（找不到主机、连接被拒、超时、无路由）时返回 false
     */
    public static boolean netWorkCanUse(Throwable t) {
        // Walks the cause chain starting from t itself, and a cause that returns itself ends the
        // walk. An IOException wrapping a SocketTimeoutException gives false. A null t, or a chain
        // with none of the four types, gives true.
        for (Throwable cause = t; cause != null; cause = cause.getCause() == cause ? null : cause.getCause()) {
            if (cause instanceof UnknownHostException || cause instanceof ConnectException
                    || cause instanceof SocketTimeoutException || cause instanceof NoRouteToHostException) {
                return false;
            }
        }
        return true;
    }
}
