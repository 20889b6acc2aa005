package com.belrevex.us.model.upload;

import java.util.List;

/**
 * 点赞内容
 */
public class UploadPraise {

    /**
     * Private with no accessors, so only this class can reach it.
     */
    private List<UploadPraiseContent> moment_id;

}
