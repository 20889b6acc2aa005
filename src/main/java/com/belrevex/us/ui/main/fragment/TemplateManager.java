package com.belrevex.us.ui.main.fragment;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.belrevex.us.media.CacheManager;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.SceneListTemplate;
import com.belrevex.us.util.FileUtil2;
import com.belrevex.us.util.LogUtil2;

public class TemplateManager {

    private String tag="TemplateManager";

    private static TemplateManager instance;

    private CacheManager cacheStore;

    private Gson gson;


    private TemplateManager() {
        cacheStore = CacheManager.getInstance(MyApp.context);
        gson=new Gson();
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static TemplateManager getInstance() {
        if (instance == null) {
            instance = new TemplateManager();
        }

        return instance;
    }

    public void loadTemplate() {

        // Loads only when no template is held. The cached "RPC_etl" JSON is preferred. The bundled
        // json/template is used when the cache is empty or the parsed garage or its band list is
        // null or empty.
        if (MyApp.template == null) {

            String etl = cacheStore.readCache("RPC_etl");
            if (TextUtils.isEmpty(etl)){
                MyApp.template = gson.fromJson(FileUtil2.readFile(null, "json/template"), SceneListTemplate.class);
                LogUtil2.logLong(tag,"模版数据填充00:"+etl);
            }else {
                MyApp.template = gson.fromJson(etl, SceneListTemplate.class);
                LogUtil2.logLong(tag,"模版数据填充11:"+etl);
                if(MyApp.template.getGarage()==null || MyApp.template.getGarage().getBand()==null || MyApp.template.getGarage().getBand().size()==0){
                    MyApp.template = gson.fromJson(FileUtil2.readFile(null, "json/template"), SceneListTemplate.class);
                    LogUtil2.logLong(tag,"模版数据填充11:"+etl);
                }
            }


        }
    }

    public void loadTemplateData() {

        // Same order for the raw data string, which is stored without parsing: cache "RPC_etd"
        // first, bundled json/templatedata otherwise.
        if (TextUtils.isEmpty(MyApp.templatedata)) {

            String etl = cacheStore.readCache("RPC_etd");
            if (TextUtils.isEmpty(etl)){
                MyApp.templatedata=FileUtil2.readFile(null, "json/templatedata");
                LogUtil2.logLong(tag,"模版数据填充0:"+etl);
            }else {
                MyApp.templatedata = etl;
                LogUtil2.logLong(tag,"模版数据填充1:"+etl);
            }
        }
    }
    

    public void reset(){
        // Clearing both values makes the two loads below run again instead of returning early.
        MyApp.template=null;
        MyApp.templatedata="";
        loadTemplate();
        loadTemplateData();
    }
}
