/*
 * Persists the upload queue for the logged-in user in two SharedPreferences files whose names end
 * with that user's uid. The first file holds a JSON list of UploadFilesBean entries and a
 * service-started flag. The second holds the bean currently uploading and a JSON map from file URL
 * to picture id. Each list edit reads the whole list through getUploadFiles, changes it in memory,
 * then writes it back with saveUploadFiles, or removes the key with clearUploadFiles once the list
 * is empty. Most methods do nothing or return a default while MyApp.getResultUser() is null.
 */
package com.belrevex.us.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bigkoo.pickerview.Photo;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.photo.UploadFilesBean;
import com.belrevex.us.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UploadFilesPrefs {

	public static final String UPLOAD_FILES_PREFS_NAME = "sp_name_uploadFiles_name";
	public static final String CURRENT_UPLOAD_FILES_PREFS_NAME = "sp_name_current_upload_files_name";
	public static final String UPLOAD_FILES_KEY = "sp_uploadFiles_key";
	public static final String CURRENT_UPLOAD_FILES_KEY = "sp_current_upload_files_key";
	public static final String START_UPLOAD_SERVICE_KEY = "sp_start_upload_service_status";
	public static final String CURRENT_UPLOAD_PICTURE_ID_KEY = "sp_current_upload_picture_id_key";

	private static UploadFilesPrefs instance;
	private Context context;
	private Gson gson = null;

	private UploadFilesPrefs(Context context) {
		gson = new Gson();
		this.context = context;
	}

	public static UploadFilesPrefs getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context so the singleton does not hold on to an activity.
			instance = new UploadFilesPrefs(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Overwrites the whole stored list. With no user logged in, nothing is written.
	 */
	public void saveUploadFiles(List<UploadFilesBean> uploadFiles) {
		if (MyApp.getResultUser() != null) {
			SharedPreferences sp = context.getSharedPreferences(
					UPLOAD_FILES_PREFS_NAME + MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(UPLOAD_FILES_KEY, gson.toJson(uploadFiles));
			editor.commit();
		}
	}

	public void clearUploadFiles() {
		if (MyApp.getResultUser() != null) {
			SharedPreferences sp = context.getSharedPreferences(
					UPLOAD_FILES_PREFS_NAME + MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			editor.remove(UPLOAD_FILES_KEY);
			editor.commit();
		}
	}

	public void addUploadFile(UploadFilesBean uploadFile) {
		List<UploadFilesBean> uploadFiles = getUploadFiles();
		// getUploadFiles returns null both when nothing is stored and when no user is logged in.
		// With no user, the new list is built here but saveUploadFiles writes nothing.
		if (uploadFiles == null) {
			uploadFiles = new ArrayList<UploadFilesBean>();
		}
		uploadFiles.add(uploadFile);
		saveUploadFiles(uploadFiles);
	}

	public List<UploadFilesBean> getUploadFiles() {
		List<UploadFilesBean> uploadFiles = null;

		/**
		 * 找不到用户或uid时，直接return空对象。
		 */
		boolean noUser = (context == null
				|| MyApp.getResultUser() == null || StringUtil.isEmpty(MyApp.getResultUser()
				.getUid()));
		// Returns null rather than an empty list in these cases. It also returns null when the
		// user exists but nothing is stored.
		if (noUser) {
			return uploadFiles;
		}

		SharedPreferences sp = context.getSharedPreferences(
				UPLOAD_FILES_PREFS_NAME + MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
		String str = sp.getString(UPLOAD_FILES_KEY, "");
		if (StringUtil.isEmpty(str) == false) {
			Type type = new TypeToken<List<UploadFilesBean>>() {
			}.getType();
			uploadFiles = gson.fromJson(str, type);
		}
		return uploadFiles;
	}

	/**
	 * Parses the stored list and removes in place each bean whose event id differs from event_id,
	 * ignoring case. Returns null when nothing is stored, and the list may be empty after
	 * filtering.
	 */
	public List<UploadFilesBean> getUploadFilesForEvent(String event_id) {
		List<UploadFilesBean> uploadFiles = null;
		SharedPreferences sp = context.getSharedPreferences(
				UPLOAD_FILES_PREFS_NAME + MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
		String str = sp.getString(UPLOAD_FILES_KEY, "");
		if (StringUtil.isEmpty(str) == false) {
			Type type = new TypeToken<List<UploadFilesBean>>() {
			}.getType();
			uploadFiles = gson.fromJson(str, type);
		}

		if (uploadFiles != null && uploadFiles.size() > 0) {
			for (Iterator<UploadFilesBean> it = uploadFiles.iterator(); it
					.hasNext();) {
				UploadFilesBean uploadFile = it.next();
				if (!uploadFile.getEvent_id().equalsIgnoreCase(event_id)) {
					it.remove();
				}
			}
		}
		return uploadFiles;
	}

	/**
	 * 所有要上传的文件的总数
	 */
	public int getTotalFilesCount() {
		int totalCount = 0;
		if (MyApp.getResultUser() != null) {
			SharedPreferences sp = context.getSharedPreferences(
					UPLOAD_FILES_PREFS_NAME
							+ MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
			String str = sp.getString(UPLOAD_FILES_KEY, "");
			if (StringUtil.isEmpty(str) == false) {
				Type type = new TypeToken<List<UploadFilesBean>>() {
				}.getType();
				List<UploadFilesBean> uploadFiles = gson.fromJson(str, type);
				// Sums each bean's file count: beans reporting 3 and 2 files give 5. The total is
				// 0 with no user or nothing stored.
				for (UploadFilesBean uploadFile : uploadFiles) {
					totalCount += uploadFile.getFilesCount();
				}
			}
		}

		return totalCount;
	}

	public UploadFilesBean getCurrentUploadFile() {
		UploadFilesBean uploadFile = null;
		if (MyApp.getResultUser() != null) {
			SharedPreferences sp = context.getSharedPreferences(
					CURRENT_UPLOAD_FILES_PREFS_NAME + MyApp.getResultUser().getUid(),
					Context.MODE_PRIVATE);
			String str = sp.getString(CURRENT_UPLOAD_FILES_KEY, "");
			if (StringUtil.isEmpty(str) == false) {
				// The current upload is a single bean, not a list, and lives in the second file.
				TypeToken<UploadFilesBean> type = new TypeToken<UploadFilesBean>() {
				};
				uploadFile = gson.fromJson(str, type.getType());
			}
		}
		return uploadFile;
	}

	public void saveCurrentUploadFile(UploadFilesBean uploadFile) {
		if (MyApp.getResultUser() != null) {
			SharedPreferences sp = context.getSharedPreferences(
					CURRENT_UPLOAD_FILES_PREFS_NAME
							+ MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(CURRENT_UPLOAD_FILES_KEY, gson.toJson(uploadFile));
			editor.commit();
		}
	}

	public void clearCurrentUploadFile() {
		if (MyApp.getResultUser() != null) {
			SharedPreferences sp = context.getSharedPreferences(
					CURRENT_UPLOAD_FILES_PREFS_NAME
							+ MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.remove(CURRENT_UPLOAD_FILES_KEY);
			editor.commit();
		}
	}
	
	public Map<String,String> getPictureIdMap() {
		// Starts with an empty map so callers such as putPictureId get a map to add to even with
		// no user or nothing stored.
		Map<String,String> pictureIdMap = new HashMap<String, String>();
		if (MyApp.getResultUser() != null) {
			SharedPreferences sp = context.getSharedPreferences(
					CURRENT_UPLOAD_FILES_PREFS_NAME + MyApp.getResultUser().getUid(),
					Context.MODE_PRIVATE);
			String str = sp.getString(CURRENT_UPLOAD_PICTURE_ID_KEY, "");
			if (StringUtil.isEmpty(str) == false) {
				pictureIdMap = gson.fromJson(
						str, new TypeToken<Map<String,String>>() {
				}.getType());
			}
		}
		return pictureIdMap;	
	}
	
	public String getPictureIds() {
		if (MyApp.getResultUser() == null) {
			return "";
		}
		List<String> pictureIds = new ArrayList<String>();
		Map<String,String> pictureIdMap = new HashMap<String, String>();
		SharedPreferences sp = context.getSharedPreferences(
				CURRENT_UPLOAD_FILES_PREFS_NAME + MyApp.getResultUser().getUid(),
				Context.MODE_PRIVATE);
		String str = sp.getString(CURRENT_UPLOAD_PICTURE_ID_KEY, "");
		if (StringUtil.isEmpty(str) == false) {
			pictureIdMap = gson.fromJson(str,
					new TypeToken<Map<String, String>>() {
					}.getType());
		}
		if (pictureIdMap != null && pictureIdMap.values().size() > 0) {
			// Joins all stored picture ids with StringUtil.joinCollection. Returns "" when there
			// is no user or the map is empty.
			return StringUtil.joinCollection(pictureIdMap.values());
		}
		return "";
	}

	public void putPictureId(String url, String pictureId) {
		if (MyApp.getResultUser() != null) {
			Map<String,String> pictureIdMap = getPictureIdMap();
			// The first id recorded for a URL wins: later calls with the same URL leave it in
			// place, though the map is still rewritten.
			if (!pictureIdMap.containsKey(url)) {
				pictureIdMap.put(url, pictureId);
			}
			SharedPreferences sp = context.getSharedPreferences(
					CURRENT_UPLOAD_FILES_PREFS_NAME
							+ MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(CURRENT_UPLOAD_PICTURE_ID_KEY,
					gson.toJson(pictureIdMap));
			editor.commit();
		}
	}

	public void clearPictureIds() {
		if (MyApp.getResultUser() != null) {
			SharedPreferences sp = context.getSharedPreferences(
					CURRENT_UPLOAD_FILES_PREFS_NAME
							+ MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.remove(CURRENT_UPLOAD_PICTURE_ID_KEY);
			editor.commit();
		}
	}

	public void removeUploadFile(String event_id, String moment_id) {
		List<UploadFilesBean> uploadFiles = getUploadFiles();

		if (uploadFiles != null && uploadFiles.size() > 0) {
			int index = -1;
			for (int i = 0, size = uploadFiles.size(); i < size; i++) {
				UploadFilesBean uploadFileBean = uploadFiles.get(i);
				// Matches the first bean whose event and moment ids are both non-empty and equal
				// the arguments ignoring case, and only that bean is removed.
				if (StringUtil.isNotEmpty(uploadFileBean.getEvent_id())
						&& StringUtil.isNotEmpty(uploadFileBean.getMoment_id())
						&& event_id
								.equalsIgnoreCase(uploadFileBean.getEvent_id())
						&& moment_id.equalsIgnoreCase(uploadFileBean
								.getMoment_id())) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				uploadFiles.remove(index);
			}

			// Writes back what remains, or removes the key when the last bean is gone, so an empty
			// list is never stored.
			if (uploadFiles != null && uploadFiles.size() > 0) {
				saveUploadFiles(uploadFiles);
			} else {
				clearUploadFiles();
			}
		}
	}

	public void removeFilesOfEvent(String event_id) {
		List<UploadFilesBean> uploadFiles = getUploadFiles();

		List<UploadFilesBean> temp = new ArrayList<UploadFilesBean>();
		if (uploadFiles != null && uploadFiles.size() > 0) {
			for (int i = 0, size = uploadFiles.size(); i < size; i++) {
				UploadFilesBean uploadFile = uploadFiles.get(i);
				// Keeps beans whose event id is non-empty and differs from event_id, so beans with
				// an empty event id are dropped as well. Example: ids "a", "b" and "" with
				// event_id "a" leave only "b". Nothing changes when no list is stored.
				if (StringUtil.isNotEmpty(uploadFile.getEvent_id())
						&& !event_id.equalsIgnoreCase(uploadFile.getEvent_id())) {
					temp.add(uploadFile);
				}
			}

			if (temp != null && temp.size() > 0) {
				saveUploadFiles(temp);
			} else {
				clearUploadFiles();
			}
		}
	}

	public void updateEventId(UploadFilesBean param) {
		// Changes nothing when no list is stored or no user is logged in. Only
		// the first bean with the same id gets the new event id.
		List<UploadFilesBean> uploadFiles = getUploadFiles();
		int len = uploadFiles == null ? 0 : uploadFiles.size();
		for (int i = 0; i < len; i++) {
			UploadFilesBean temp = uploadFiles.get(i);
			if (param.getId() == temp.getId()) {
				uploadFiles.get(i).setEvent_id(param.getEvent_id());
				break;
			}
		}

		if (uploadFiles != null && uploadFiles.size() > 0) {
			saveUploadFiles(uploadFiles);
		} else {
			clearUploadFiles();
		}
	}

	public void updateMomentId(UploadFilesBean param) {
		List<UploadFilesBean> uploadFiles = getUploadFiles();
		int len = uploadFiles == null ? 0 : uploadFiles.size();
		for (int i = 0; i < len; i++) {
			UploadFilesBean temp = uploadFiles.get(i);
			// Both the event id, ignoring case, and the bean id must match, and only the first
			// such bean receives param's moment id.
			if (param.getEvent_id().equalsIgnoreCase(temp.getEvent_id())
					&& param.getId() == temp.getId()) {
				uploadFiles.get(i).setMoment_id(param.getMoment_id());
				break;
			}
		}

		if (uploadFiles != null && uploadFiles.size() > 0) {
			saveUploadFiles(uploadFiles);
		} else {
			clearUploadFiles();
		}
	}

	public void setUploadServiceStarted(boolean start) {
		if (MyApp.getResultUser() != null) {
			SharedPreferences sp = context.getSharedPreferences(
					UPLOAD_FILES_PREFS_NAME
							+ MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			// The flag lives in the list file, so clearAll resets it, while clearUploadFiles
			// removes only the list key and keeps the flag.
			editor.putBoolean(START_UPLOAD_SERVICE_KEY, start);
			editor.commit();
		}
	}

	public boolean isUploadServiceStarted() {
		boolean isFound = false;
		if (MyApp.getResultUser() != null) {
			SharedPreferences sp = context.getSharedPreferences(
					UPLOAD_FILES_PREFS_NAME + MyApp.getResultUser().getUid(),
					Context.MODE_PRIVATE);
			// Reads false when no user is logged in or the flag was never set.
			isFound = sp.getBoolean(START_UPLOAD_SERVICE_KEY, isFound);
		}
		return isFound;
	}
	
	public List<Photo> getPhotosForEvent(String eventId){
		List<Photo> bl = new ArrayList<Photo>();
		List<UploadFilesBean> fileBeans = getUploadFiles();
		if(fileBeans != null && fileBeans.size() > 0){
			for(UploadFilesBean bean : fileBeans) {
				// Compares event ids exactly and case-sensitively, unlike the other event filters
				// here. It collects the files of every matching bean into one list and returns an
				// empty list, not null, when nothing matches.
				if(bean.getEvent_id().equals(eventId))
					bl.addAll(bean.getUploadfiles());
			}
		}
		return bl;
	}
	public void clearAll(){
		if (MyApp.getResultUser() != null) {
			SharedPreferences sp = context.getSharedPreferences(
					UPLOAD_FILES_PREFS_NAME
							+ MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
			// Empties both per-user files completely: the queue, the service flag, the current
			// bean and the picture ids.
			sp.edit().clear().commit();
			SharedPreferences sp2 = context.getSharedPreferences(
					CURRENT_UPLOAD_FILES_PREFS_NAME
							+ MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
			sp2.edit().clear().commit();
		}
	
	}
}
