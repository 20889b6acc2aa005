package com.belrevex.us.dao;

import android.content.Context;
import android.text.TextUtils;

import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.dynamic.DynamicCacheBean;
import com.belrevex.us.rpc.XUtilDbHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Local cache of moments ("dynamics") changed on other screens, kept in the app's xUtils database
 * (XUtilDbHelper): one row per moment id holding the moment's CommentListData JSON, or del_status 1
 * when it was deleted. The lists re-read it when they come back to the front.
 */
public class DynamicCacheManager {

	private static DynamicCacheManager instance;

	private final XUtilDbHelper db;

	private final Gson gson = new Gson();

	private DynamicCacheManager(Context context) {
		db = XUtilDbHelper.getInstance(context);
	}

	public static synchronized DynamicCacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new DynamicCacheManager(context);
		}
		return instance;
	}

	public synchronized DynamicCacheBean findByMomentId(String momentId) {
		if (momentId == null) {
			return null;
		}
		List<DynamicCacheBean> found = db.searchCriteria(DynamicCacheBean.class, "momentid", momentId);
		return found == null || found.isEmpty() ? null : found.get(0);
	}

	public synchronized List<DynamicCacheBean> getAllDynamics() {
		List<DynamicCacheBean> list = db.search(DynamicCacheBean.class);
		return list == null ? new ArrayList<DynamicCacheBean>() : list;
	}

	/** Stores a new row (or replaces the row of the same moment). */
	public synchronized void saveDynamic(DynamicCacheBean bean) {
		if (bean == null || bean.getMomentid() == null) {
			return;
		}
		DynamicCacheBean old = findByMomentId(bean.getMomentid());
		if (old != null) {
			bean.setId(old.getId());
		}
		db.save(bean);
	}

	public synchronized void updateDynamic(DynamicCacheBean bean) {
		saveDynamic(bean);
	}

	/** Stores the moment's current data, keeping a deleted mark if one is there. */
	public synchronized void updateCommentCache(CommentListData data) {
		if (data == null || data.getMoment_id() == null) {
			return;
		}
		DynamicCacheBean bean = findByMomentId(data.getMoment_id());
		if (bean == null) {
			bean = new DynamicCacheBean();
			bean.setMomentid(data.getMoment_id());
		}
		bean.setDynamic(gson.toJson(data));
		saveDynamic(bean);
	}

	/** Stores the moment's current data as a live (not deleted) row. */
	public synchronized void saveCommentCache(CommentListData data) {
		if (data == null || data.getMoment_id() == null) {
			return;
		}
		DynamicCacheBean bean = new DynamicCacheBean();
		bean.setMomentid(data.getMoment_id());
		bean.setDynamic(gson.toJson(data));
		bean.setDel_status(0);
		saveDynamic(bean);
	}

	/** Marks the cached moment liked (or not) by the user: like flag, count and likers. */
	public synchronized void updateLikeState(DynamicCacheBean bean, boolean liked, String uid) {
		if (bean == null || TextUtils.isEmpty(bean.getDynamic())) {
			return;
		}
		CommentListData data = gson.fromJson(bean.getDynamic(), CommentListData.class);
		if (data == null) {
			return;
		}
		List<CommentListData.LikeEntity> likes = data.getLike();
		if (likes == null) {
			likes = new ArrayList<CommentListData.LikeEntity>();
			data.setLike(likes);
		}
		int index = -1;
		for (int i = 0; i < likes.size(); i++) {
			CommentListData.LikeEntity like = likes.get(i);
			if (like.getProperties() != null && uid != null && uid.equals(like.getProperties().getUid())) {
				index = i;
				break;
			}
		}
		if (liked && index < 0) {
			CommentListData.LikeEntity like = new CommentListData.LikeEntity();
			CommentListData.LikeEntity.PropertiesEntity properties = new CommentListData.LikeEntity.PropertiesEntity();
			properties.setUid(uid);
			like.setProperties(properties);
			likes.add(like);
			data.setLike_count(data.getLike_count() + 1);
		} else if (!liked && index >= 0) {
			likes.remove(index);
			data.setLike_count(Math.max(0, data.getLike_count() - 1));
		}
		data.setIs_like(liked);
		bean.setDynamic(gson.toJson(data));
		saveDynamic(bean);
	}
}
