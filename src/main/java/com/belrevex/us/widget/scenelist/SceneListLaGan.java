/*
 * Row that shows a member's avatar beside a name line and a detail line, both split from one
 * content string. setMembers must run first: it stores the member list and takes child views by
 * index, with the avatar at 1 and, at 2, a LinearLayout holding the name and detail TextViews.
 * setContent fills those views, skips repeated content, and finds the avatar by matching the key
 * against each member's getU value, then loads it through Glide.
 */
package com.belrevex.us.widget.scenelist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.us.model.Member;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.LogUtil2;

import java.util.List;

/**
 * 场景列表中emotion的展示
 */
public class SceneListLaGan extends RelativeLayout {

    private Context context;
    private TextView nameView, detailView;
    private SelectableRoundedImageView avatarView;
    private static final String logTag = "SceneListLaGan";
    private String content = "";
    private List<Member> members;
    private String currentKey;

    public SceneListLaGan(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setContent(String key, String content) {

        LogUtil2.logLong("SceneListLaGan", "setContent:" + content + "," + this.content);

        // Null input returns early. Because content starts as "", an empty string is skipped as
        // well.
        if (content == null || this.content.equals(content)) {
            return;
        }
        this.content = content;

        // Part 0 goes to the name view and part 1 to the detail view.
        String[] contents = DateTimeUtils.splitTimestampParts(content);
        nameView.setText(contents[0]);
        detailView.setText(contents[1]);

        if (!key.equals(currentKey)) {
            int size = members.size();
            // The first matching member wins; if none matches, the avatar keeps its previous
            // image.
            for (int i = 0; i < size; i++) {
                if (members.get(i).getU().equals(key)) {
                    Glide.with(context).load(CutImagePath.get400ImagePath(members.get(i).getA())).into(avatarView);
                    break;
                }
            }
        }
    }

    public void setMembers(List<Member> m) {
        this.members = m;

        avatarView = (SelectableRoundedImageView) getChildAt(1);
        LinearLayout content = (LinearLayout) getChildAt(2);
        nameView = (TextView) content.getChildAt(0);
        detailView = (TextView) content.getChildAt(1);
    }

}
