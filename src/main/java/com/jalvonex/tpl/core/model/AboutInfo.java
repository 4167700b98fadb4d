/*
 * Fills an about-page model from a string-keyed map, copying only keys that are present, so absent
 * keys leave earlier values untouched. The create_at and update_at strings become long times
 * through DateUtils.parseTime. Any failure, such as a non-String value, is logged as a warning and
 * the partly filled object is still returned for chaining.
 */
package com.jalvonex.tpl.core.model;

import com.jalvonex.tpl.core.manager.CoreLogger;
import com.jalvonex.tpl.core.utils.DateUtils;

import java.util.HashMap;

public class AboutInfo extends BaseModel{

    private String appIcon;      // 应用图标
    private String appName;      // 应用名称
    private String aboutDesc;    // 关于页描述
    private String companyName;  // 公司名称
    private String copyright;    // 版权信息
    private String objectId;
    private long createTime;
    private long updateTime;

    public AboutInfo fromMap(HashMap<String, Object> map) {
        // Catching Throwable means a cast failure midway keeps the fields set before it and skips
        // the rest.
        try {
            // A null or empty map returns this unchanged.
            if(map != null && !map.isEmpty()) {
                if(map.containsKey("object_id")) {
                    objectId = (String) map.get("object_id");
                }
                if(map.containsKey("app_name")) {
                    appName = (String) map.get("app_name");
                }
                if(map.containsKey("app_icon")) {
                    appIcon = (String) map.get("app_icon");
                }
                if(map.containsKey("about_desc")) {
                    aboutDesc = (String) map.get("about_desc");
                }
                if(map.containsKey("company_name")) {
                    companyName = (String) map.get("company_name");
                }
                if(map.containsKey("copyright")) {
                    copyright = (String) map.get("copyright");
                }
                if(map.containsKey("create_at")) {
                    createTime = DateUtils.parseTime((String) map.get("create_at"));
                }
                if(map.containsKey("update_at")) {
                    updateTime = DateUtils.parseTime((String) map.get("update_at"));
                }
            }
        } catch(Throwable t) {
            CoreLogger.getLogger().w(t);
        }
        return this;
    }
}
