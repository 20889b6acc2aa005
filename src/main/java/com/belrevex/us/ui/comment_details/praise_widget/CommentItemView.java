/*
 * Renders one moment and its pictures on a comment screen. The constructor inflates a hidden item
 * layout and adds a measured caption view; bindData later fills the header and passes the picture
 * list to bindPictures. bindPictures chooses between a horizontal strip and a single image, and
 * caps the caption at three lines. The more label switches the caption between three lines and
 * full height, using the same text measurement. Tapping a picture calls openPhotoDetail, which
 * either sets a result on the host CommentActivity and finishes it, or starts a
 * PhotoSlidePagerActivity using the ids from setIds.
 */
package com.belrevex.us.ui.comment_details.praise_widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.Member;
import com.belrevex.us.model.Moment;
import com.belrevex.us.model.ScenePictrue;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.comment_model.Properties;
import com.belrevex.us.news.adapters.CommentPictureAdapter;
import com.belrevex.us.ui.base.CommonTitleBaseFragmentActivity;
import com.belrevex.us.ui.comment_details.CommentActivity;
import com.belrevex.us.ui.slidepager.PhotoSlidePagerActivity;
import com.belrevex.us.upload.adapters.PhotoListAdapter;
import com.belrevex.us.upload.adapters.UploadAdapter;
import com.belrevex.us.upload.utils.ScreenUtils;
import com.belrevex.us.upload.widget.MHorizontalListView;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.widget.scenelist.EmojiTextMeasure;
import com.belrevex.us.widget.scenelist.SceneListTextView;
import com.belrevex.util.emoji.EmojiSpanner;
import com.belrevex.util.inject.ViewHelper;
import com.belrevex.util.inject.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentItemView {
	
	@ViewInject(viewId = R.id.upload_item_photo)
	private ImageView avatarView;
	@ViewInject(viewId = R.id.upload_item_name)
	private TextView nameView;
	@ViewInject(viewId = R.id.upload_item_specific)
	private TextView groupNameView;
	@ViewInject(viewId = R.id.upload_item_contentend)
	private TextView tipView;
	
	@ViewInject(viewId = R.id.upload_delel)
	private TextView deleteView;
	@ViewInject(viewId = R.id.upload_item_time1)
	private TextView timeView;
	@ViewInject(viewId = R.id.upload_item_content)
	private LinearLayout innerContentLayout;
	@ViewInject(viewId = R.id.upload_item_content1)
	private TextView contentView;
	@ViewInject(viewId = R.id.upload_pho_content_container)
	private LinearLayout photoContainer;
	@ViewInject(viewId = R.id.upload_praiseandcomment)
	private PraiseLayout praiseLayout;
	@ViewInject(viewId = R.id.upload_item_content)
	private LinearLayout contentLayout;
	@ViewInject(viewId = R.id.upload_item_downline)
	private ImageView downLineView;
	@ViewInject(viewId = R.id.sub_listview)
	private MHorizontalListView subListView;
	@ViewInject(viewId = R.id.sub_imgview)
	private PicDetailImgView subImageView;
	@ViewInject(viewId = R.id.upload_check_morecontent)
	private TextView checkMoreView;

	@ViewInject(viewId = R.id.upload_item_pre)
	private TextView preView;
	
	/**
	 * Last item passed to bindData; openPhotoDetail reads its pictures, counts, like state and
	 * commenter properties.
	 */
	private CommentListData commentData;
	
	private SceneListTextView contentTextView;
	
	@ViewInject(viewId = R.id.content_more)
	private TextView moreView;
	/**
	 * Whether the caption shows its full height; only the more label's click handler flips it.
	 */
	private boolean expanded = false;
	/**
	 * Caption width in pixels (screen width minus 75dp), shared by the layout params and every
	 * text measurement so measured line counts match the drawn width.
	 */
	private int textWidth;
	private LinearLayout rootView;
	private Context context;
	private String eventId;
	private String momentId;
	/**
	 * Caption text for the bound pictures; bindPictures replaces it when there are several
	 * pictures but appends to it for a single picture.
	 */
	private StringBuilder contentBuilder = new StringBuilder();
	PhotoListAdapter photoAdapter;
	/**
	 * Reused list holding the one Moment sent to the pager; cleared at the start of each
	 * openPhotoDetail call.
	 */
	private List<Moment> moments = new ArrayList<Moment>();
	
	public PraiseLayout getPraiseLayout(){
		return praiseLayout;
	}
	/**
	 * A null listener is ignored, so any listener already on the praise layout stays in place.
	 */
	public void setPraiseListener(@NonNull PraiseLayout.PraiseListener praiseListener) {
	    if (null != praiseListener) {
	        praiseLayout.setPraiseLayoutListener(praiseListener);
        }
	}

	/**
	 * The activity is later cast to Activity to read screen metrics and to start the pager for a
	 * result.
	 */
	public CommentItemView(CommonTitleBaseFragmentActivity activity) {
		context = activity;
		this.initView(activity);
	}

	private void initView(final Context context) {
		this.context = context;
		// Inflated without a parent, so the caller must add getRootView() to its own layout; it
		// stays GONE until bindData receives an item.
		rootView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.item_upload, null);
		rootView.setVisibility(View.GONE);
		// Fills the annotated view fields from the inflated tree; every statement below
		// dereferences them, so this must run first.
		ViewHelper.injectFromGroup(rootView, this);
		checkMoreView.setVisibility(View.GONE);
		nameView.setTextColor(context.getResources().getColor(
				R.color.black));
		nameView.setBackground(null);
		deleteView.setTextColor(context.getResources().getColor(
				R.color.upload_grey));
		downLineView.setVisibility(View.GONE);
		contentTextView = new SceneListTextView(context);
		preView.setVisibility(View.GONE);
		// Converts 75dp to pixels in integer math, multiplying before dividing: at 1080px wide and
		// 480dpi, 480*75/160 = 225, so textWidth is 855.
		textWidth = ScreenUtils.getScreenWidth((Activity) context)
				- ScreenUtils.getDensityDpi((Activity) context) * 75
				/ DisplayMetrics.DENSITY_DEFAULT;
		contentTextView.setTextSize(12);
		contentTextView.setTextShowWidth(textWidth);
		photoContainer.addView(contentTextView);

		moreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// While CommentActivity's comment input is visible, taps on the label do nothing.
				if (context instanceof CommentActivity) {
					if (((CommentActivity) context).isInputVisible()) {
						return;
					}
				}
				String contentString = contentTextView.getText().toString();
				LogUtil2.debug("ssss===", contentString);
				// The result is used as {line count, line height} for size 12 at textWidth, the
				// same measurement bindPictures used for the initial height.
				int[] intArray = EmojiTextMeasure.measureTextLayout(
						contentString, 12, textWidth);
				ViewGroup.LayoutParams contentParams = contentTextView.getLayoutParams();
				// Expanding sizes the view to all lines, collapsing to three: with 5 lines of
				// 40px, expanded is 200 + PADDING_PX and collapsed is 120 + PADDING_PX.
				if (!expanded) {
					contentParams.width = textWidth;
					contentParams.height = intArray[0] * intArray[1]
							+ UploadAdapter.PADDING_PX;
					contentTextView.setLayoutParams(contentParams);
					((TextView) v).setText("收起");
					expanded = true;
				} else if (expanded) {
					contentParams.width = textWidth;
					contentParams.height = intArray[1] * 3
							+ UploadAdapter.PADDING_PX;
					contentTextView.setLayoutParams(contentParams);
					((TextView) v).setText("更多");
					expanded = false;
				}
			}
		});
	}
	public PhotoListAdapter getPhotoAdapter() {
		return photoAdapter;
	}

	public void bindData(CommentListData commentListData) {
		commentData = commentListData;
		// A null item only logs; the root view keeps its previous visibility and content.
		if (null == commentListData) {
            LogUtil2.error(CommentItemView.class, "commentListData not null");
        } else {
            try {
                rootView.setVisibility(View.VISIBLE);
                // The delete action is shown only when the commenter's uid equals the logged-in
                // user's uid.
                if (commentListData.getUid().equals(
                        MyApp.getResultUser().getUid())) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }

                // Avatar and nickname come from the properties map keyed by the commenter's uid; a
                // missing entry throws inside the try and the later fields stay unbound.
                Properties currProperties = commentListData
                        .getProperties().get(commentListData.getUid());
                String url = currProperties.getAvatar();
                String name = currProperties.getNickname();
                // The stored avatar path is prefixed with the default file URL before loading.
                Glide.with(context)
                        .load(ApiUrls.getDefaultFileUrl() + url)
                        .into(avatarView);
                SpannableString spannableString = new SpannableString(name);
                nameView.setText(EmojiSpanner.addEmojiSpansWithSize(context,
                        spannableString, DimensionUtil.dpToPx(12),
                        DimensionUtil.dpToPx(12)));
                // Moment type 3 shows the group name in corner brackets; any other type shows the
                // item's name.
                if (commentListData.getMoment_type() == 3) {
                    groupNameView.setText("「" + commentListData.getGroup_name()
                            + "」");
                } else {
                    groupNameView.setText(commentListData.getName());
                }
                // create_time is parsed as a long and shown as a relative time.
                String afterTime = DateTimeUtils.getFriendlyTime(Long
                        .valueOf(commentListData.getCreate_time()));
                timeView.setText(afterTime);
                bindPictures(commentListData, commentListData.getPicture()
                        .size());
            } catch (Exception e) {
                LogUtil2.error(CommentItemView.class,
                        "Exception :" + e.toString());
            }
        }
	}
    public void setTipText(int picCount) {
        tipView.setText("小组的点滴");
    }
	
	public void bindPictures(final CommentListData commentListData,
			final int count) {
		// Uses the same type-3 check as bindData to pick the tip text.
		if(commentListData.getMoment_type()==3){
			tipView.setText("小组的点滴");
		}else {
			tipView.setText("的照片");
		}
		// Several pictures: captions are numbered and joined, and the strip replaces the single
		// image, which is made INVISIBLE rather than GONE so its space stays reserved.
		if (count > 1) {			
			photoAdapter = new PhotoListAdapter(context, commentListData);
			contentBuilder = buildContentText(commentListData);

			final CommentPictureAdapter adapter = new CommentPictureAdapter(
					context, commentListData);
			subListView.setAdapter(adapter);
			subListView.setVisibility(View.VISIBLE);
			subImageView.setVisibility(View.INVISIBLE);
			// The strip position is reduced by one before it is used as a picture index, so
			// position 1 opens picture 0.
			subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
					openPhotoDetail(i - 1);
				}
			});
			// Picture numbers show while the strip is dragged or flung and hide once it is idle;
			// the getter checks skip redundant adapter updates.
			subListView.setOnScrollStateChangedListener(new MHorizontalListView.OnScrollStateChangedListener() {
				@Override
				public void onScrollStateChanged(MHorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
					switch (scrollState) {
						case SCROLL_STATE_FLING:
						case SCROLL_STATE_TOUCH_SCROLL:
							if (!adapter.getShowNumbers()) {
								adapter.setShowNumbers(true);
							}
							break;
						case SCROLL_STATE_IDLE:
							if (adapter.getShowNumbers()) {
								adapter.setShowNumbers(false);
							}
							break;
						default:
							break;
					}
				}
			});
		} else if (count == 1) {
			// One picture: its raw caption is appended without numbering or trimming. Zero
			// pictures leave the strip, the image and the caption untouched.
			contentBuilder.append(commentListData.getPicture().get(0)
					.getContent());
			subImageView.setData(commentListData);
			subListView.setVisibility(View.INVISIBLE);
			subImageView.setVisibility(View.VISIBLE);
			subImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openPhotoDetail(0);

				}
			});
		}
		// A byte length above zero means the text is non-empty; an empty caption leaves the text
		// view with its earlier text and height.
		if (contentBuilder.toString().getBytes().length > 0) {
			contentTextView.setText(contentBuilder.toString());
			int[] intArray = EmojiTextMeasure.measureTextLayout(
					contentBuilder.toString(), 12, textWidth);
			
			// More than three measured lines shows the more label and collapses the view to three
			// lines; otherwise the height fits every line, e.g. 2 lines of 40px give 80 +
			// PADDING_PX.
			if (intArray[0] > 3) {
				moreView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams contentParams = contentTextView.getLayoutParams();
				contentParams.width = textWidth;
				contentParams.height = intArray[1] * 3
						+ UploadAdapter.PADDING_PX;
				contentTextView.setLayoutParams(contentParams);
			} else {
				moreView.setVisibility(View.GONE);
				ViewGroup.LayoutParams contentParams = contentTextView.getLayoutParams();
				contentParams.width = textWidth;
				contentParams.height = intArray[1] * intArray[0]
						+ UploadAdapter.PADDING_PX;
				contentTextView.setLayoutParams(contentParams);
			}
		}
	}

	/**
	 * Numbers each caption by its picture position and skips blank ones, so captions "  a ", null
	 * and "b" give "1.a 3.b ", with a gap in the numbering and a trailing space.
	 */
	private StringBuilder buildContentText(CommentListData data) {
		StringBuilder result = new StringBuilder();
		List<CommentListData.PictureEntity> list = data.getPicture();
		for (int i = 0; i < list.size(); i++) {
			String content = list.get(i).getContent();
			if (content == null || content.trim().equals("")) {
				continue;
			}
			content = content.trim();
			String temp = i + 1 + "." + content + " ";
			result.append(temp);
		}
		return result;
	}

	
	private void openPhotoDetail(int position) {
		// Taps are ignored while CommentActivity's input is visible, as in the more label's
		// handler.
		if (context instanceof CommentActivity) {
			CommentActivity commentActivity = (CommentActivity) context;
			if (commentActivity.isInputVisible()) {
				return;
			}
		}
		moments.clear();
		String picId = commentData.getPicture().get(position).getPicture_id();
		final Moment m = new Moment();
		m.setMi(momentId);
		// Inside CommentActivity the counts come from the activity; elsewhere they come from the
		// bound data.
		if (context instanceof CommentActivity) {
			CommentActivity c = (CommentActivity) context;
			m.setCc(String.valueOf(c.getCommentCount()));
			m.setPc(String.valueOf(c.getLikeCount()));
		} else {
			m.setCc(String.valueOf(commentData.getComment_count()));
			m.setPc(String.valueOf(commentData.getLike_count()));
		}
		m.setPs(commentData.isIs_like() ? 1 : 0);
		moments.add(m);

		String createId = commentData.getEvent_uid();
		List<ScenePictrue> imgList = new ArrayList<ScenePictrue>();
		int size = commentData.getPicture().size();
		// Builds one ScenePictrue per picture, each tagged with the event, the commenter, the
		// creation time and momentId.
		for (int i = 0; i < size; i++) {
			ScenePictrue sp = new ScenePictrue();
			sp.setP(commentData.getPicture().get(i).getUrl());
			sp.setPi(commentData.getPicture().get(i).getPicture_id());
			sp.setEvent_id(commentData.getEvent_id());
			sp.setU(commentData.getUid());
			sp.setT(String.valueOf(commentData.getCreate_time()));
			sp.setMi(momentId);
			imgList.add(sp);
		}

		List<Member> array = new ArrayList<Member>();
		Member member = new Member();
		// Adds one Member entry per picture; every entry carries the commenter's avatar, nickname
		// and uid.
		for (int i = 0; i < size; i++) {
			member.setA(commentData.getProperties().get(
					commentData.getUid()).getAvatar());
			member.setN(commentData.getProperties().get(
					commentData.getUid()).getNickname());
			member.setU(commentData.getUid());
			array.add(member);
		}
		// With fromType FROM_COMMENT_DETAIL no new pager is started. The activity's own intent gets
		// the clicked picture id, the counts and the like state, is returned as RESULT_CANCELED,
		// and the activity finishes with a custom exit animation.
		if (context instanceof CommentActivity
				&& ((CommentActivity) context).fromType == PhotoSlidePagerActivity.FROM_COMMENT_DETAIL) {
			Intent intent = ((CommentActivity) context).getIntent();
			intent.putExtra(
					PhotoSlidePagerActivity.ACTION_COMMENT_CHANGE_NUM,
					((CommentActivity) context).commentCount);
			intent.putExtra(
					PhotoSlidePagerActivity.ACTION_COMMENT_CLICK_PIC_ID, picId);
			intent.putExtra(PhotoSlidePagerActivity.ACTION_COMMENT_IS_MY_ZAN,
					((CommentActivity) context).hasLikedByMe());
			intent.putExtra(PhotoSlidePagerActivity.ACTION_COMMENT_DETAIL_NUM,
					((CommentActivity) context).commentWidget.getCommentCount());
			intent.putExtra(PhotoSlidePagerActivity.ACTION_ZAN_DETAIL_NUM,
					((CommentActivity) context).likeWidget.getLikeCount());
			((CommentActivity) context).saveDynamicCache();
			((CommentActivity) context).setResult(Activity.RESULT_CANCELED,
					intent);
			((CommentActivity) context).finish();

			((CommentActivity) context).overridePendingTransition(0,
					R.anim.anima_pic_detail_to_pinglun_out);

		} else {
			// Starts a new pager for a result with request code 102. It carries the picture list,
			// the members, the single moment, the tapped picture id and the ids from setIds.
			Intent intent = new Intent(context, PhotoSlidePagerActivity.class);
			intent.putExtra("status_type", 0);
			intent.putExtra("ol_photo_list", (Serializable) imgList);
			intent.putExtra("type_from", PhotoSlidePagerActivity.FROM_EVENT);
			intent.putExtra("members_data", (Serializable) array);

			intent.putExtra("moments_data", (Serializable) moments);
			intent.putExtra("key_edit_id_checked", picId);
			intent.putExtra("key_edit_id_event", eventId);
			intent.putExtra("key_edit_id_create", createId);
			intent.putExtra("key_edit_is_lock", false);// 是否显示下方的锁定按钮
			// Intent extras are keyed, so this second put of type_from replaces the FROM_EVENT set
			// above.
			intent.putExtra("type_from", PhotoSlidePagerActivity.FROM_COMMENT_DETAIL);

			((Activity) context).startActivityForResult(intent, 102);
		}
	}

	public LinearLayout getRootView() {
		return rootView;
	}
	/**
	 * Call before any picture can be opened: momentId goes into the Moment and into each
	 * ScenePictrue, and eventId into the pager intent.
	 */
	public void setIds(String eventId, String momentId) {
		this.eventId = eventId;
		this.momentId = momentId;
	}
}
