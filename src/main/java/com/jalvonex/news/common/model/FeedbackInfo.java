/*
 * Holds one row of the feedback table as typed properties and fills them from a row map. fromMap
 * reads each known column by key. It parses the integer columns and the timestamps from their text
 * form and copies the picture list into an array, skipping values that fail to parse. valueOf
 * wraps fromMap in a fresh instance, and InfoLoader calls it for FEED_BACK_ACTION rows.
 */
package com.jalvonex.news.common.model;

import com.mob.jimu.biz.ReadOnlyProperty;
import com.mob.jimu.biz.ReadWriteProperty;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户反馈
 */
public class FeedbackInfo extends Model {

    /**
     * Same read-only id pattern as the about model: fromMap writes slot 0 and the objectId
     * property only reads it.
     */
    private final String[] objectIdHolder = new String[1];
    public final ReadOnlyProperty<String> objectId = new ReadOnlyProperty(
            "object_id", String.class) {
        @Override
        protected Object onGet() {
            return readObjectId();
        }

        protected String readObjectId() {
            return objectIdHolder[0];
        }
    };
    public final ReadWriteProperty<Integer> feedbackId =
            new ReadWriteProperty<Integer>("app_name", Integer.class);
    public final ReadWriteProperty<String> userId =
            new ReadWriteProperty<String>("app_icon", String.class);
    public final ReadWriteProperty<String> userNickname =
            new ReadWriteProperty<String>("about_desc", String.class);
    public final ReadWriteProperty<String> userContact =
            new ReadWriteProperty<String>("company_name", String.class);
    public final ReadWriteProperty<String> userContactType =
            new ReadWriteProperty<String>("copyright", String.class);

    public final ReadWriteProperty<String> content =
            new ReadWriteProperty<String>("content", String.class);

    public final ReadWriteProperty<String[]> pics =
            new ReadWriteProperty<String[]>("pics", String[].class);

    public final ReadWriteProperty<Integer> fixStatus =
            new ReadWriteProperty<Integer>("fix_status", Integer.class);

    public final ReadWriteProperty<Timestamp> createAt =
            new ReadWriteProperty<Timestamp>("content", Timestamp.class);

    public final ReadWriteProperty<Timestamp> updateAt =
            new ReadWriteProperty<Timestamp>("update_at", Timestamp.class);

    public final ReadWriteProperty<Integer> deviceType =
            new ReadWriteProperty<Integer>("device_type", Integer.class);

    /**
     * 将表中的文档数据通过 Map 封装成 {@code FeedbackInfo} 对象
     *
     * @param data 表中的文档数据
     */
    public void fromMap(HashMap<String, Object> data) {
        if (data.containsKey("object_id")) {
            objectIdHolder[0] = (String) data.get("object_id");
        }
        if (data.containsKey("feedback_id")) {
            // Going through String.valueOf lets both an Integer 3 and the string "3" yield 3. A
            // Double 3.0 becomes "3.0", fails parseInt, and is swallowed, leaving feedbackId
            // unset.
            try {
                int id = Integer.parseInt(String.valueOf(data.get("feedback_id")));
                feedbackId.set(id);
            } catch (Throwable ignore) {

            }
        }
        if (data.containsKey("user_id")) {
            userId.set((String) data.get("user_id"));
        }
        if (data.containsKey("user_nickname")) {
            userNickname.set((String) data.get("user_nickname"));
        }
        if (data.containsKey("user_contact")) {
            userContact.set((String) data.get("user_contact"));
        }
        if (data.containsKey("user_contact_type")) {
            userContactType.set((String) data.get("user_contact_type"));
        }
        if (data.containsKey("content")) {
            content.set((String) data.get("content"));

        }
        if (data.containsKey("pics")) {

            // The stored list arrives as an ArrayList and is copied into a String[] sized to its
            // length. A null or empty list leaves pics unchanged, and a value of another type
            // throws ClassCastException out of fromMap.
            ArrayList<String> picsArrayList = (ArrayList<String>) data.get("pics");
            if (picsArrayList != null && picsArrayList.size() > 0) {
                String[] picsArray = picsArrayList.toArray(new String[picsArrayList.size()]);
                pics.set(picsArray);
            }

        }
        if (data.containsKey("fix_status")) {
            try {
                int status = Integer.parseInt(String.valueOf(data.get("fix_status")));
                fixStatus.set(status);
            } catch (Throwable ignore) {

            }
        }
        if (data.containsKey("create_at")) {
            // Timestamp.valueOf only accepts the JDBC escape form, so other text, including
            // "null", throws and is swallowed, leaving createAt unchanged.
            try {
                Timestamp createTime = Timestamp.valueOf(String.valueOf(data.get("create_at")));
                createAt.set(createTime);
            } catch (Throwable ignore) {

            }
        }
        if (data.containsKey("update_at")) {
            try {
                Timestamp updateTime = Timestamp.valueOf(String.valueOf(data.get("update_at")));
                updateAt.set(updateTime);
            } catch (Throwable ignore) {

            }
        }

        // Same parse-and-swallow rule as feedback_id and fix_status: a value whose text is not an
        // integer is skipped.
        if (data.containsKey("device_type")) {
            try {
                int type = Integer.parseInt(String.valueOf(data.get("device_type")));
                deviceType.set(type);
            } catch (Throwable ignore) {

            }
        }
    }

    @Override
    public Model valueOf(HashMap<String, Object> dataMap) {
        // Returns a new model filled from the map; the receiver is not modified.
        FeedbackInfo info = new FeedbackInfo();
        info.fromMap(dataMap);
        return info;
    }
}
