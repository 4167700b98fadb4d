/*
 * MatchIntent holds a match record between two users. parseFromMap copies only the keys that are
 * present, and valueOf and fromMap build a new instance and fill it that way.
 */
package com.jalvonex.tpl.sns.common.bean;

import com.jalvonex.news.common.model.Model;
import com.mob.jimu.biz.ReadOnlyProperty;
import com.mob.jimu.biz.ReadWriteProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MatchIntent extends Model {

	/**
	 * This one-element array is written only by parseFromMap and read by the object_id getter.
	 */
	private final String[] idVal = new String[1];
	public final ReadOnlyProperty<String> object_id = new ReadOnlyProperty<String>("object_id", String.class) {
		protected String onGet() {
			return idVal[0];
		}
	};

	/** (用户id)*/
	public final ReadWriteProperty<String> src_user_id = new ReadWriteProperty<String>("src_user_id", String.class);

	/** (配对用户id)*/
	public final ReadWriteProperty<String> desc_user_id = new ReadWriteProperty<String>("desc_user_id", String.class);

	/** (创建时间)*/
	public final ReadWriteProperty<Date> create_at = new ReadWriteProperty<Date>("create_at", Date.class);

	/** (更新时间)*/
	public final ReadWriteProperty<Date> update_at = new ReadWriteProperty<Date>("update_at", Date.class);

	/**
	 * map转Bean
	 * @param result
	 */
	public void parseFromMap(HashMap<String, Object> result) {
		// Only the date parsing is guarded, so a non-String value for an id key throws a
		// ClassCastException out of the method.
		if (result.containsKey("object_id")) {
			idVal[0] = (String) result.get("object_id");
		}
		if (result.containsKey("src_user_id")) {
			src_user_id.set((String) result.get("src_user_id"));
		}
		if (result.containsKey("desc_user_id")) {
			desc_user_id.set((String) result.get("desc_user_id"));
		}
		// The timestamps must match this ISO-style pattern with a numeric offset; a string that
		// fails to parse leaves the property unset and raises no error.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
		if (result.containsKey("create_at")) {
			try {
				create_at.set(sdf.parse(String.valueOf(result.get("create_at"))));
			} catch(Throwable t) {}
		}
		if (result.containsKey("update_at")) {
			try {
				update_at.set(sdf.parse(String.valueOf(result.get("update_at"))));
			} catch(Throwable t) {}
		}
	}

	/**
	 * map转Bean
	 * @param hashMap
	 * @return
	 */
	@Override
	public Model valueOf(HashMap<String, Object> hashMap){
		MatchIntent bean = new MatchIntent();
		bean.parseFromMap(hashMap);
		return bean;
	}

	/**
	 * map转Bean
	 * @param result
	 */
	public static MatchIntent fromMap(HashMap<String, Object> result) {
		MatchIntent bean = new MatchIntent();
		bean.parseFromMap(result);
		return bean;
	}

}
