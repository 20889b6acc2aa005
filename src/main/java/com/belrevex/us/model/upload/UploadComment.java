package com.belrevex.us.model.upload;

import java.util.List;

/**
 * 评论
 */
public class UploadComment {

    /**
     * Private with no accessors, so only this class can reach it.
     */
    private List<UploadCommentUser> momment_id;


}
