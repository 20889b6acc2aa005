/*
 * Plain holder of domain settings: init, upload and download domains, integer flags and log level,
 * and two string lists of service entries. Unlike its neighbours it is not Serializable. Each list
 * is stored and returned by reference, so the caller that set it and any caller of the getter
 * share one list.
 */
package com.belrevex.us.model;

import java.util.List;

public class DaminInfo {
    private String init_domain;
    private String upload_domain;
    private String download_domain;
    private int flags;
    private int log_level;
    /**
     * Null until setSpread_service is called; edits made through the returned list change this
     * object's state.
     */
    private List<String> spread_service;
    private List<String> tube_service;
    
    public void setInit_domain(String init_domain) {
        this. init_domain = init_domain;
    }
    public void setUpload_domain(String upload_domain) {
        this. upload_domain = upload_domain;
    }
    public void setDownload_domain(String download_domain) {
        this. download_domain = download_domain;
    }
    public void setFlags(int flags) {
        this. flags = flags;
    }
    public void setLog_level(int log_level) {
        this. log_level = log_level;
    }
    public void setSpread_service(List<String> spread_service) {
        this. spread_service = spread_service;
    }
    public void setTube_service(List<String> tube_service) {
        this. tube_service = tube_service;
    }
    public String getInit_domain() {
        return init_domain;
    }

    public String getUpload_domain() {
        return upload_domain;
    }

    public String getDownload_domain() {
        return download_domain;
    }

    public int getFlags() {
        return flags;
    }

    public int getLog_level() {
        return log_level;
    }

    public List<String> getSpread_service() {
        return spread_service;
    }

    public List<String> getTube_service() {
        return tube_service;
    }

}
