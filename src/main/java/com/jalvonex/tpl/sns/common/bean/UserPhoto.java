/*
 * UserPhoto holds one user photo record: its id, three image URLs, the owner, a sort position and
 * two timestamps. parseFromMap sets each property whose key is present, and valueOf and fromMap
 * create a new instance and fill it through parseFromMap.
 */
package com.jalvonex.tpl.sns.common.bean;

import com.jalvonex.news.common.model.Model;
import com.mob.jimu.biz.ReadOnlyProperty;
import com.mob.jimu.biz.ReadWriteProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class UserPhoto extends Model {

	/**
	 * The id lives in this array so that parseFromMap can set it while object_id itself stays
	 * read-only.
	 */
	private final String[] idVal = new String[1];
	public final ReadOnlyProperty<String> object_id = new ReadOnlyProperty<String>("object_id", String.class) {
		protected String onGet() {
			return idVal[0];
		}
	};

	public final ReadWriteProperty<String> img_url = new ReadWriteProperty<String>("img_url", String.class);

	public final ReadWriteProperty<String> img_url_medium = new ReadWriteProperty<String>("img_url_medium", String.class);

	public final ReadWriteProperty<String> img_url_small = new ReadWriteProperty<String>("img_url_small", String.class);

	/** (用户id)*/
	public final ReadWriteProperty<String> user_id = new ReadWriteProperty<String>("user_id", String.class);

	/** (排序)*/
	public final ReadWriteProperty<Integer> sort = new ReadWriteProperty<Integer>("sort", Integer.class);

	public final ReadWriteProperty<Date> create_at = new ReadWriteProperty<Date>("create_at", Date.class);

	public final ReadWriteProperty<Date> update_at = new ReadWriteProperty<Date>("update_at", Date.class);

	/**
	 * map转Bean
	 * @param result
	 */
	public void parseFromMap(HashMap<String, Object> result) {
		// Each key is applied only if it is present, so absent keys leave their properties as they
		// were.
		if (result.containsKey("object_id")) {
			idVal[0] = (String) result.get("object_id");
		}
		if (result.containsKey("img_url")) {
			img_url.set((String) result.get("img_url"));
		}
		if (result.containsKey("img_url_medium")) {
			img_url_medium.set((String) result.get("img_url_medium"));
		}
		if (result.containsKey("img_url_small")) {
			img_url_small.set((String) result.get("img_url_small"));
		}
		if (result.containsKey("user_id")) {
			user_id.set((String) result.get("user_id"));
		}
		// The value must already be an Integer; a Long or Double in the map makes this cast throw,
		// and the throw is not caught.
		if (result.containsKey("sort")) {
			sort.set((Integer) result.get("sort"));
		}
		// Only the date parsing is wrapped in try, so an unparseable timestamp leaves that
		// property unset while the other fields keep what was parsed.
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
		UserPhoto bean = new UserPhoto();
		bean.parseFromMap(hashMap);
		return bean;
	}

	/**
	 * map转Bean
	 * @param result
	 */
	public static UserPhoto fromMap(HashMap<String, Object> result) {
		UserPhoto bean = new UserPhoto();
		bean.parseFromMap(result);
		return bean;
	}

}
