/*
 * Splash advertisement model filled from a string-keyed map: create returns a fresh instance per
 * map, while fromMap overwrites this one. Strings are cast directly; timestamps go through
 * Timestamp.valueOf and integers through Integer.parseInt on String.valueOf of the value, and each
 * parse failure is swallowed so that field keeps its prior value.
 */
package com.jalvonex.tpl.core.model;

import java.sql.Timestamp;
import java.util.HashMap;

public class Advertisement extends BaseModel {

    public String imageUrl;
    public String jumpLink;
    public Timestamp postStartTime;
    public Timestamp postEndTime;
    public Integer onlineStatus;
    public Integer deviceType;
    public Timestamp createTime;
    public Timestamp updateTime;
    private String objectId;

    /**
     * Returns a new Advertisement and leaves the receiver unchanged.
     */
    public BaseModel create(HashMap<String, Object> data) {
        Advertisement ad = new Advertisement();
        ad.fromMap(data);
        return ad;
    }

    public void fromMap(HashMap<String, Object> data) {
        // data must not be null: there is no guard here, so a null map throws
        // NullPointerException.
        if (data.containsKey("object_id")) {
            objectId = (String) data.get("object_id");
        }
        if (data.containsKey("image_url")) {
            imageUrl = (String) data.get("image_url");
        } else {
            // Only image_url gets a default: a missing key yields an empty string, while other
            // missing keys leave their fields untouched.
            imageUrl = "";
        }
        if (data.containsKey("jump_link")) {
            jumpLink = (String) data.get("jump_link");
        }
        if (data.containsKey("post_start_time")) {
            try {
                // Timestamp.valueOf accepts only yyyy-[m]m-[d]d hh:mm:ss[.f...]; other text,
                // including a null value rendered as "null", throws and is ignored.
                postStartTime = Timestamp.valueOf(String.valueOf(data.get("post_start_time")));
            } catch (Throwable t) {
                //ignore
            }
        }
        if (data.containsKey("post_end_time")) {
            try {
                postEndTime = Timestamp.valueOf(String.valueOf(data.get("post_end_time")));
            } catch (Throwable t) {
                //ignore
            }
        }
        if (data.containsKey("online_status")) {
            try {
                onlineStatus = Integer.parseInt(String.valueOf(data.get("online_status")));
            } catch (Throwable t) {
                //ignore
            }
        }
        if (data.containsKey("device_type")) {
            try {
                deviceType = Integer.parseInt(String.valueOf(data.get("device_type")));
            } catch (Throwable t) {
                //ignore
            }
        }
        if (data.containsKey("create_at")) {
            try {
                createTime = Timestamp.valueOf(String.valueOf(data.get("create_at")));
            } catch (Throwable t) {
                //ignore
            }
        }
        if (data.containsKey("update_at")) {
            try {
                updateTime = Timestamp.valueOf(String.valueOf(data.get("update_at")));
            } catch (Throwable t) {
                //ignore
            }
        }
    }
}
