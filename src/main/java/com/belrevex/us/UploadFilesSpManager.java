/*
 * Persists a per-user photo-upload queue in SharedPreferences as Gson JSON. Each preferences file
 * name is a base name followed by the current user's uid from MyApp. The first file holds the
 * pending list of UploadFilesBean and an upload-service flag. The second holds the bean now being
 * uploaded and a map from md5 to picture id. Most methods do nothing, or return null, empty or
 * false, when there is no current user. List edits read the whole list, change it in memory and
 * write it all back with commit.
 */
package com.belrevex.us;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bigkoo.pickerview.Photo;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.photo.UploadFilesBean;
import com.belrevex.us.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 照片上传 SharePreference存储管理
 **/
public class UploadFilesSpManager {

    /**
     * These are base names of the two preferences files. The uid is appended on every access, so
     * switching user switches files.
     */
    public static final String UPLOAD_FILES_SP_NAME="sp_name_uploadFiles_name";
    public static final String CURRENT_UPLOAD_FILES_SP_NAME="sp_name_current_upload_files_name";

    public static final String UPLOAD_FILES_KEY="sp_uploadFiles_key";
    public static final String CURRENT_UPLOAD_FILES_KEY="sp_current_upload_files_key";
    public static final String START_UPLOAD_SERVICE_STATUS_KEY="sp_start_upload_service_status";
    public static final String CURRENT_UPLOAD_PICTURE_ID_KEY="sp_current_upload_picture_id_key";


    /**
     * The singleton is created lazily, and getInstance keeps only the application context.
     */
    private static UploadFilesSpManager instance;

    private Gson gson=null;

    private Context context;

    private UploadFilesSpManager(Context context){
        gson=new Gson();
        this.context=context;
    }

    /**
     * The context argument is used only on the first call. Later calls return the same instance
     * whatever they pass.
     */
    public static UploadFilesSpManager getInstance(Context context){
        if(instance == null){
            instance = new UploadFilesSpManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 保存待上传列表
     */
    public void saveUploadFiles(List<UploadFilesBean> uploadFiles){

        // Without a logged-in user the list is silently not saved.
        if(MyApp.getResultUser()!=null){

            SharedPreferences sp=context.getSharedPreferences(UPLOAD_FILES_SP_NAME+MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit=sp.edit();
            edit.putString(UPLOAD_FILES_KEY, gson.toJson(uploadFiles));
            // commit writes to disk before returning, unlike apply.
            edit.commit();

        }

    }

    /**
     * 清除数据
     */
    public void clearUploadFiles(){

        if(MyApp.getResultUser()!=null){

            SharedPreferences sp=context.getSharedPreferences(UPLOAD_FILES_SP_NAME+MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit=sp.edit();
            edit.remove(UPLOAD_FILES_KEY);
            edit.commit();

        }
    }

    /**
     * 添加一个上传数据
     */
    public void addUploadFile(UploadFilesBean bean){

        // This is a read-modify-write cycle. The whole list is decoded, one bean is appended at
        // the end, and the whole list is encoded again.
        List<UploadFilesBean> uploadFilesList=getUploadFiles();
        if(uploadFilesList==null){
            uploadFilesList=new ArrayList<>();
        }

        uploadFilesList.add(bean);
        saveUploadFiles(uploadFilesList);
    }

    /**
     * Returns null rather than an empty list when nothing is stored, so callers test for null
     * before iterating.
     */
    public List<UploadFilesBean> getUploadFiles(){

        SharedPreferences sp=context.getSharedPreferences(UPLOAD_FILES_SP_NAME+MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
        String json=sp.getString(UPLOAD_FILES_KEY,"");
        if(!StringUtil.isEmpty(json)){
            // The TypeToken keeps the generic element type, so Gson builds UploadFilesBean objects
            // and not plain maps.
            return gson.fromJson(json,new TypeToken<List<UploadFilesBean>>(){}.getType());
        }
        return null;
    }

    /**
     * 获取当前所有没有上传的照片个数
     */
    public int getTotalFilesCount(){

        // Sums getFilesCount over all stored beans. For example, beans holding 3 and 5 photos give
        // 8. The result is 0 when there is no user or no stored list.
        int filesCount=0;
        if(MyApp.getResultUser()!=null){

            SharedPreferences sp=context.getSharedPreferences(UPLOAD_FILES_SP_NAME+MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
            String json=sp.getString(UPLOAD_FILES_KEY,"");
            if(!StringUtil.isEmpty(json)){

                List<UploadFilesBean> temp=gson.fromJson(json,new TypeToken<List<UploadFilesBean>>(){}.getType());
                for (UploadFilesBean bean:temp){
                    filesCount=filesCount+bean.getFilesCount();
                }
            }
        }

        return filesCount;

    }

    /**
     * 获取当前需要上传的照片
     */
    public UploadFilesBean getCurrentUploadFile(){

        if(MyApp.getResultUser()!=null){

            // The current bean lives in the second preferences file, apart from the pending list.
            SharedPreferences sp=context.getSharedPreferences(CURRENT_UPLOAD_FILES_SP_NAME+MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
            String json=sp.getString(CURRENT_UPLOAD_FILES_KEY, "");
            if(!StringUtil.isEmpty(json)){
                return gson.fromJson(json,new TypeToken<UploadFilesBean>(){}.getType());
            }
        }
        return null;
    }

    /**
     * 存储当前需要上传的照片
     */
    public void saveCurrentUploadFile(UploadFilesBean uploadFile){

        if(MyApp.getResultUser()!=null){

            SharedPreferences sp=context.getSharedPreferences(CURRENT_UPLOAD_FILES_SP_NAME+MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit=sp.edit();
            edit.putString(CURRENT_UPLOAD_FILES_KEY, gson.toJson(uploadFile));
            edit.commit();
        }

    }

    public void clearCurrentUploadFile(){

        if(MyApp.getResultUser()!=null){

            SharedPreferences sp=context.getSharedPreferences(CURRENT_UPLOAD_FILES_SP_NAME+MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit=sp.edit();
            edit.remove(CURRENT_UPLOAD_FILES_KEY);
            edit.commit();

        }

    }

    /**
     * Returns a new empty HashMap when nothing is stored, so putUploadPictureId can add to the
     * result directly.
     */
    public Map<String,String> getCurrentUploadPictureIds(){

        Map<String,String> currentUploadPictureIds=new HashMap<>();
        if(MyApp.getResultUser()!=null){

            SharedPreferences sp=context.getSharedPreferences(CURRENT_UPLOAD_FILES_SP_NAME+MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
            String json=sp.getString(CURRENT_UPLOAD_PICTURE_ID_KEY,"");
            if(!StringUtil.isEmpty(json)){
                currentUploadPictureIds=gson.fromJson(json,new TypeToken<Map<String,String>>(){}.getType());

            }
        }

        return currentUploadPictureIds;

    }

    /**
     * 获取上传成功后的图片ID
     */
    public String getUploadPictureIds(){

        if(MyApp.getResultUser()==null){
            return "";
        }


        List<String> idList=new ArrayList<>();
        Map<String,String> currentUploadPictureIds=new HashMap<>();

        SharedPreferences sp=context.getSharedPreferences(CURRENT_UPLOAD_FILES_SP_NAME+MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
        String json=sp.getString(CURRENT_UPLOAD_PICTURE_ID_KEY,"");
        if(!StringUtil.isEmpty(json)){

            currentUploadPictureIds=gson.fromJson(json,new TypeToken<Map<String,String>>(){}.getType());
        }

        // Only the map values, the picture ids, are joined, and the md5 keys are dropped. An empty
        // map gives "", as do no user and no stored data.
        if(currentUploadPictureIds!=null && currentUploadPictureIds.values().size()>0){
            return StringUtil.joinCollection(currentUploadPictureIds.values());
        }

        return "";
    }

    /**
     * 保存图片ID，已存在的key不覆盖
     */
    public void putUploadPictureId(String md5,String pid){

        if(MyApp.getResultUser()!=null){

            Map<String,String> currentUploadPictureIds=getCurrentUploadPictureIds();
            // The first id recorded for an md5 is kept, so the same content uploaded again keeps
            // its earlier id. The map is written back even when nothing was added.
            if(!currentUploadPictureIds.containsKey(md5)){
                currentUploadPictureIds.put(md5,pid);
            }


            SharedPreferences sp=context.getSharedPreferences(CURRENT_UPLOAD_FILES_SP_NAME+MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit=sp.edit();
            edit.putString(CURRENT_UPLOAD_PICTURE_ID_KEY,gson.toJson(currentUploadPictureIds));
            edit.commit();
        }
    }

    public void clearUploadPictureIds(){

        if(MyApp.getResultUser()!=null){

            SharedPreferences sp=context.getSharedPreferences(CURRENT_UPLOAD_FILES_SP_NAME+MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit=sp.edit();
            edit.remove(CURRENT_UPLOAD_PICTURE_ID_KEY);
            edit.commit();
        }

    }

    /**
     * Removes only the first bean whose event id and moment id both match, ignoring case. Beans
     * with an empty event or moment id are never matched. A null or empty stored list leaves
     * storage untouched.
     */
    public void removeUploadFile(String event_id,String moment_id){

        List<UploadFilesBean> uploadFilesList=getUploadFiles();
        if(uploadFilesList!=null && uploadFilesList.size()>0){
            int index=-1;
            int size=uploadFilesList.size();
            for(int i=0;i<size;i++){

                UploadFilesBean bean=uploadFilesList.get(i);
                if(StringUtil.isNotEmpty(bean.getEvent_id()) && StringUtil.isNotEmpty(bean.getMoment_id())){

                    if(event_id.equalsIgnoreCase(bean.getEvent_id())){

                        if(moment_id.equalsIgnoreCase(bean.getMoment_id())) {

                            index = i;
                            break;
                        }
                    }
                }

            }

            if(index!=-1){
                uploadFilesList.remove(index);
            }


            // If removal leaves the list empty, the key is deleted instead of storing an empty
            // JSON array.
            if(uploadFilesList!=null && uploadFilesList.size()>0){
                saveUploadFiles(uploadFilesList);
            }else{
                clearUploadFiles();
            }
        }

    }

    /**
     * Beans with an empty event id fail the outer check and are kept, since they still await their
     * event id.
     */
    public void removeUploadFilesByEvent(String event_id){


        // Builds a new list instead of removing in place. It keeps every bean whose event id
        // differs from event_id, ignoring case.
        List<UploadFilesBean> uploadFilesList=getUploadFiles();
        List<UploadFilesBean> uploadFilesNewList=new ArrayList<>();
        if(uploadFilesList!=null && uploadFilesList.size()>0){
            int size=uploadFilesList.size();
            for(int i=0;i<size;i++){

                UploadFilesBean bean=uploadFilesList.get(i);
                if(StringUtil.isNotEmpty(bean.getEvent_id())){

                    if(!event_id.equalsIgnoreCase(bean.getEvent_id())){

                        uploadFilesNewList.add(bean);
                    }
                }else{
                    uploadFilesNewList.add(bean);
                }
            }

            // An empty result deletes the key, so getUploadFiles later returns null rather than an
            // empty list.
            if(uploadFilesNewList!=null && uploadFilesNewList.size()>0){
                saveUploadFiles(uploadFilesNewList);
            }else{
                clearUploadFiles();
            }
        }

    }

    /**
     * Finds the first bean whose id equals the given bean's id and copies only the event id onto
     * it. The edited list is then saved back whole.
     */
    public void updateEventId(UploadFilesBean bean){

        List<UploadFilesBean> uploadFilesList=getUploadFiles();

        int size=uploadFilesList.size();
        for(int i=0;i<size;i++){

            UploadFilesBean bean2=uploadFilesList.get(i);
            if(bean.getId()==bean2.getId()){
                uploadFilesList.get(i).setEvent_id(bean.getEvent_id());
                break;
            }
        }


        if(uploadFilesList!=null && uploadFilesList.size()>0){
            saveUploadFiles(uploadFilesList);
        }else{
            clearUploadFiles();
        }
    }

    /**
     * A bean matches only if its event id equals the given one, ignoring case, and its id is the
     * same. So the given bean must already carry the event id stored by updateEventId. Only the
     * moment id is copied.
     */
    public void updateMomentId(UploadFilesBean bean){

        List<UploadFilesBean> uploadFilesList=getUploadFiles();

        int size=uploadFilesList.size();
        for(int i=0;i<size;i++){

            UploadFilesBean bean2=uploadFilesList.get(i);
            if(bean.getEvent_id().equalsIgnoreCase(bean2.getEvent_id())){

                if (bean.getId() == bean2.getId()) {
                    uploadFilesList.get(i).setMoment_id(bean.getMoment_id());
                    break;
                }
            }
        }


        if(uploadFilesList!=null && uploadFilesList.size()>0){
            saveUploadFiles(uploadFilesList);
        }else{
            clearUploadFiles();
        }
    }

    /**
     * The flag is kept in the pending-list file. clearUploadFiles removes only the list key and
     * leaves the flag, while clearAll resets it.
     */
    public void saveUploadServiceStatus(boolean status){

        if(MyApp.getResultUser()!=null){

            SharedPreferences sp=context.getSharedPreferences(UPLOAD_FILES_SP_NAME+MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit=sp.edit();
            edit.putBoolean(START_UPLOAD_SERVICE_STATUS_KEY, status);
            edit.commit();

        }
    }

    public boolean isUploadServiceStarted(){

        if(MyApp.getResultUser()!=null){

            SharedPreferences sp=context.getSharedPreferences(UPLOAD_FILES_SP_NAME+MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
            // Defaults to false when the flag was never saved.
            return sp.getBoolean(START_UPLOAD_SERVICE_STATUS_KEY, false);
        }

        return false;
    }

    /**
     * 根据事件ID获取其包含的未完成上传的图片
     */
    public List<Photo> getPhotosByEvent(String event_id){
        // Collects photos from each bean whose event id equals event_id exactly. Unlike the
        // removal methods, this match is case-sensitive. Photos come back in stored list order.
        List<UploadFilesBean> uploadFilesList=getUploadFiles();

        List<Photo> uploadFiles=new ArrayList<>();
        if(uploadFilesList!=null && uploadFilesList.size()>0){

            for(UploadFilesBean bean:uploadFilesList){

                if(bean.getEvent_id().equals(event_id)){

                    uploadFiles.addAll(bean.getUploadfiles());
                }

            }
        }
        return uploadFiles;

    }

    /**
     * 清除所有与该用户关联的数据
     */
    public void clearAll(){

        // Empties both per-user files completely. This removes the pending list, the service flag,
        // the current bean and the md5-to-id map.
        if(MyApp.getResultUser()!=null){

            SharedPreferences sp=context.getSharedPreferences(UPLOAD_FILES_SP_NAME+MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
            sp.edit().clear().commit();

            sp=context.getSharedPreferences(CURRENT_UPLOAD_FILES_SP_NAME+MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
            sp.edit().clear().commit();

        }
    }
}
