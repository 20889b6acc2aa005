package com.belrevex.us.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bigkoo.pickerview.Photo;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.photo.UploadFilesBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths of the photos already uploaded to each story (event id), recorded when an upload
 * finishes, so the photo picker can mark them.
 */
public class UploadFilesManager {

	private static final String PREFS_NAME = "uploaded_files";

	private static final Gson gson = new Gson();

	private static SharedPreferences prefs() {
		return MyApp.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Adds the photos of a finished upload to its story's uploaded paths. */
	public static synchronized void appendUploadFiles(UploadFilesBean bean) {
		if (bean == null || TextUtils.isEmpty(bean.getEvent_id()) || bean.getUploadfiles() == null) {
			return;
		}
		ArrayList<String> paths = getUploadPaths(bean.getEvent_id());
		for (Photo photo : bean.getUploadfiles()) {
			if (photo != null && photo.getPath() != null && !paths.contains(photo.getPath())) {
				paths.add(photo.getPath());
			}
		}
		prefs().edit().putString(bean.getEvent_id(), gson.toJson(paths)).commit();
	}

	/** The paths uploaded to the story, never null. */
	public static synchronized ArrayList<String> getUploadPaths(String eventId) {
		String json = prefs().getString(eventId, "");
		List<String> list = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				list = gson.fromJson(json, new TypeToken<List<String>>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}
}
