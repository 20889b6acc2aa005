/*
 * Groups an image link string, an upload count kept as a String, and a list of GroupEntity
 * objects; all three start null.
 */
package com.belrevex.us.model.photoslide;

import com.belrevex.us.model.group.detail.GroupEntity;

import java.util.List;

public class DelImage {
    private String image_link;
    /**
     * Kept as a String, so callers parse it before arithmetic: Integer.parseInt("3") gives 3, and
     * a null or non-numeric value throws.
     */
    private String upload_count;
    private List<GroupEntity> group;

    public String getImage_link() {
        return image_link;
    }

    public void setImage_link(String image_link) {
        this.image_link = image_link;
    }

    public String getUpload_count() {
        return upload_count;
    }

    public void setUpload_count(String upload_count) {
        this.upload_count = upload_count;
    }

    public List<GroupEntity> getGroup() {
        return group;
    }

    public void setGroup(List<GroupEntity> group) {
        this.group = group;
    }
}
