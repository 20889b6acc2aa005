/*
 * Holds a LikeEntity list named moment_id; it has no accessors.
 */
package com.belrevex.us.model.upload;

import com.belrevex.us.model.comment_model.CommentListData.LikeEntity;

import java.util.List;

/**
 * 点赞内容
 */
public class UploadPraise {

    private List<LikeEntity> moment_id;

}
