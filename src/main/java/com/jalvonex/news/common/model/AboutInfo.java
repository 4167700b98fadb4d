/*
 * Maps one row of the about_info table to typed properties and back. fromMap copies the keys
 * present in a row map into the properties and parses the two timestamp columns from their text
 * form. toMap rebuilds a map keyed by each property's name. valueOf wraps fromMap in a fresh
 * instance, and InfoLoader uses it to turn query rows into models. The row id can only be set
 * through fromMap, because its property is read-only.
 */
package com.jalvonex.news.common.model;

import com.mob.jimu.biz.ReadOnlyProperty;
import com.mob.jimu.biz.ReadWriteProperty;

import java.sql.Timestamp;
import java.util.HashMap;

/**
 * 关于内容
 */
public class AboutInfo extends Model {

    /**
     * One-slot mutable cell behind the read-only objectId property: fromMap writes slot 0 and
     * onGet reads it, so objectId stays null until a row containing object_id is loaded.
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
    public final ReadWriteProperty<String> appName =
            new ReadWriteProperty<String>("app_name", String.class);
    public final ReadWriteProperty<String> appIcon =
            new ReadWriteProperty<String>("app_icon", String.class);
    public final ReadWriteProperty<String> aboutDesc =
            new ReadWriteProperty<String>("about_desc", String.class);
    public final ReadWriteProperty<String> companyName =
            new ReadWriteProperty<String>("company_name", String.class);

    public final ReadWriteProperty<String> copyright =
            new ReadWriteProperty<String>("copyright", String.class);

    public final ReadWriteProperty<Timestamp> createAt =
            new ReadWriteProperty<Timestamp>("create_at", Timestamp.class);

    public final ReadWriteProperty<Timestamp> updateAt =
            new ReadWriteProperty<Timestamp>("update_at", Timestamp.class);

    /**
     * 将表中的文档数据通过 Map 封装成 {@code AboutInfo} 对象
     *
     * @param data 表中的文档数据
     */
    public void fromMap(HashMap<String, Object> data) {
        // Only keys present in the map are applied, so a partial row leaves the other properties
        // at their previous values. A non-String value under a string key throws
        // ClassCastException out of this method.
        if (data.containsKey("object_id")) {
            objectIdHolder[0] = (String) data.get("object_id");
        }
        if (data.containsKey("app_name")) {
            appName.set((String) data.get("app_name"));
        }
        if (data.containsKey("app_icon")) {
            appIcon.set((String) data.get("app_icon"));
        }
        if (data.containsKey("about_desc")) {
            aboutDesc.set((String) data.get("about_desc"));
        }
        if (data.containsKey("company_name")) {
            companyName.set((String) data.get("company_name"));
        }
        if (data.containsKey("copyright")) {
            copyright.set((String) data.get("copyright"));
        }
        if (data.containsKey("create_at")) {
            // String.valueOf accepts either a Timestamp or its text. Timestamp.valueOf then
            // requires the yyyy-[m]m-[d]d hh:mm:ss[.f...] form. Any other text, including "null"
            // from a null value, throws and is swallowed, leaving createAt unchanged.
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
    }

    /**
     * 将当前对象转换成包含表中字段数据的 Map 映射
     *
     * @return 表中字段数据的 Map 映射
     */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> data = new HashMap<>();
        // Keys come from getName(), so they match the column names given to each property's
        // constructor and can be fed back into fromMap.
        data.put(objectId.getName(), objectId.get());
        data.put(appName.getName(), appName.get());
        data.put(appIcon.getName(), appIcon.get());
        data.put(aboutDesc.getName(), aboutDesc.get());
        data.put(companyName.getName(), companyName.get());
        data.put(copyright.getName(), copyright.get());
        data.put(createAt.getName(), createAt.get());
        data.put(updateAt.getName(), updateAt.get());

        return data;
    }

    @Override
    public Model valueOf(HashMap<String, Object> dataMap) {
        // Builds a new instance rather than filling this one, so the receiver serves only as a
        // factory and stays unchanged.
        AboutInfo info = new AboutInfo();
        info.fromMap(dataMap);
        return info;
    }
}
