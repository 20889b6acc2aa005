/*
 * Holds a CommentEntity list named momment_id; it has no accessors.
 */
package com.belrevex.us.model.upload;

import com.belrevex.us.model.comment_model.CommentListData.CommentEntity;

import java.util.List;

/**
 * 评论
 */
public class UploadComment {

    private List<CommentEntity> momment_id;


}
