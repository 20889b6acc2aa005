/*
 * Serializable wrapper that carries one SceneListBean in field p, null until setP is called.
 */
package com.belrevex.us.model;

import java.io.Serializable;

/**
 * 场景图片列表信息
 */
public class ScenePictureList implements Serializable {
    private static final long serialVersionUID = 1L;

    private SceneListBean p;
    
    public void setP(SceneListBean p) {
        this. p = p;
    }
    public SceneListBean getP() {
        return p;
    }
    
}
