/*
 * Shows one photo as a two-page vertical view. The first page is a zoomable image. The second page
 * holds the caption, the date taken, like and comment counts, and the poster's avatar and name.
 * The image URL arrives in the arguments through newInstance(). Photo, members, moments and
 * position must be set through setData() and setPosition() before onCreateView, because they are
 * not kept in arguments. Drags, taps and clicks are forwarded either to a PhotoEventListener or to
 * the hosting activity, which the click handlers cast to PhotoSlidePagerActivity. Glide loads the
 * image asynchronously and hides the progress bar when it finishes.
 */
package com.belrevex.us.ui.slidepager;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bigkoo.pickerview.Photo;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.Member;
import com.belrevex.us.model.Moment;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.widget.CircleCropTransformation;
import com.belrevex.us.widget.scenelist.CutImagePath;
import com.belrevex.util.emoji.EmojiSpanner;
import com.belrevex.util.image_util.PhotoView;
import com.belrevex.util.image_util.PhotoViewAttacher;

import java.io.File;
import java.util.Date;
import java.util.List;

public class SlidePageFragment<T extends Activity> extends Fragment {
    /**
     * Argument key for the only value saved in the fragment's Bundle.
     */
    private static final String KEY_PIC_URL = "slidepagefragment.picurl";  //显示大图url
    private LinearLayout zanLayout;
    private TextView storyText, nameText, timeText, commentText;
    private ImageView headerImage, backToTopButton;
    private PhotoView mImageView;
    private ProgressBar mLoadingProgress;
    private MyScrollView scrollView;
    /**
     * Set by setListener(), but onAttach() replaces it whenever the activity implements
     * PhotoEventListener.
     */
    private PhotoEventListener listener;
    /**
     * These three fields live only in memory, so a fragment recreated by the system has a null
     * photo when onCreateView reads it.
     */
    private List<Member> members;
    private List<Moment> moments;
    private Photo photo;  //图片数据
    /**
     * Declared as T, yet every click and drag handler casts it to PhotoSlidePagerActivity.
     */
    private T activity;
    /**
     * Copied into the root view's tag so that the Glide callbacks can compare against it.
     */
    int position;

    /**
     * @param listener
     */
    public void setListener(PhotoEventListener listener) {
        this.listener = listener;
    }

    /**
     * @param url 大图的url
     * @return
     */
    public static SlidePageFragment newInstance(@NonNull String url) {
        // Only the URL is placed in the arguments, and the fragment is created with a raw type.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PIC_URL, url);
        SlidePageFragment slidePageFragment = new SlidePageFragment();
        slidePageFragment.setArguments(bundle);
        return slidePageFragment;
    }

    /**
     * @param members 单圈组数据
     * @param photo   单张图片数据(照片)
     * @param moments 简略评论消息列表
     */
    public void setData(List<Member> members, List<Moment> moments, Photo photo) {
        this.members = members;
        this.moments = moments;
        this.photo = photo;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reads getActivity() rather than the parameter. A listener given through setListener()
        // survives only if the activity does not implement PhotoEventListener.
        this.activity = (T) getActivity();
        if (this.activity instanceof PhotoEventListener)
            listener = (PhotoEventListener) this.activity;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil2.logLong("", "设置显示大图评论赞：1");
        final View aFgView = inflater.inflate(R.layout.fragment_slide_page, container, false);
        scrollView = (MyScrollView) aFgView.findViewById(R.id.page_scroll); //自定义scrollview
        commentText = (TextView) aFgView.findViewById(R.id.two_comment);//评论
        zanLayout = (LinearLayout) aFgView.findViewById(R.id.two_zan);
        timeText = (TextView) aFgView.findViewById(R.id.two_top_time);
        storyText = (TextView) aFgView.findViewById(R.id.two_top_content);
        nameText = (TextView) aFgView.findViewById(R.id.two_top_name);//用户名
        headerImage = (ImageView) aFgView.findViewById(R.id.two_top_header);//头像
        backToTopButton = (ImageView) aFgView.findViewById(R.id.two_top_row);//下滑按钮


        mImageView = (PhotoView) aFgView.findViewById(R.id.pic);
        mLoadingProgress = (ProgressBar) aFgView.findViewById(R.id.scene_detail_pro);
        mLoadingProgress.setVisibility(View.VISIBLE);
        aFgView.setTag(position);
        // Both pages are sized to the screen width by s_h, the same page height that MyScrollView
        // snaps between.
        aFgView.findViewById(R.id.page_frist).setLayoutParams(new LinearLayout.LayoutParams(MyApp.s_w, MyApp.s_h));
        aFgView.findViewById(R.id.page_two).setLayoutParams(new LinearLayout.LayoutParams(MyApp.s_w, MyApp.s_h));
        // A tap anywhere on the second page asks the activity to go back.
        aFgView.findViewById(R.id.page_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhotoSlidePagerActivity) activity).handleBack();
            }
        });
        aFgView.findViewById(R.id.page_two).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;//拦截，然后底下点击事件不触发
            }
        });

        setupListeners();

        // A single tap on the image goes to the listener, if there is one.
        mImageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View arg0, float arg1, float arg2) {
                if (listener != null)
                    listener.onTap();
            }
        });

        // 图片描述，没有描述时高度为0
        if (!TextUtils.isEmpty(photo.getStory())) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            storyText.setLayoutParams(params);
            // With a caption, the text wraps its content and gets 26 dp of bottom padding. Emoji
            // are drawn at 10 dp.
            storyText.setPadding(DimensionUtil.dpToPx(22), 0, DimensionUtil.dpToPx(22), DimensionUtil.dpToPx(26));
            storyText.setText(EmojiSpanner.addEmojiSpansWithSize(activity, new SpannableString(photo.getStory()), DimensionUtil.dpToPx(10), DimensionUtil.dpToPx(10)));
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0);
            storyText.setPadding(DimensionUtil.dpToPx(22), 0, DimensionUtil.dpToPx(22), 0);
            storyText.setLayoutParams(params);
            storyText.setText("");
        }
        // 时间设置
        if (StringUtil.isNotEmpty(photo.getTakeTimei()))
            timeText.setText(DateTimeUtils.formatDateOmitYear(new Date(Long.parseLong(photo.getTakeTimei()))));

        /** 点赞、评论数以及是否点赞**/
        if (moments != null) {
            for (int i = 0; i < moments.size(); i++) {
                // Uses the first moment whose id equals the photo's moment id. If none matches,
                // the like tag stays unset.
                if (moments.get(i).getMi().equals(photo.getMoment_id())) {
                    // 设置是否点赞
                    Moment m = moments.get(i);
                    // ps == 0 gives tag "0" and the scene_pic_detail_zan icon. Any other value
                    // gives "1" and the cancel icon. The tag is later passed to praise().
                    if (m.getPs() == 0) {
                        zanLayout.setTag("0");
                    } else {
                        zanLayout.setTag("1");
                    }
                    // 点赞
                    if (zanLayout.getTag().equals("0")) {
                        zanLayout.getChildAt(0).setBackgroundResource(R.mipmap.scene_pic_detail_zan);
                    } else {
                        zanLayout.getChildAt(0).setBackgroundResource(R.mipmap.scene_pic_detail_zan_cancle);
                    }
                    ((TextView) zanLayout.getChildAt(1)).setText("赞(" + m.getPc() + ")");
                    // The moment id is kept on the comment view's tag.
                    commentText.setTag(m.getMi());
                    commentText.setText("评论(" + m.getCc() + ")");
                    break;
                }
            }

            // 头像
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).getU().equals(photo.getUser_id())) {
                    Member me = members.get(i);
                    Glide.with(activity).load(me.getA().startsWith("http") ? me.getA() : ApiUrls.getDefaultFileUrl() + me.getA())
                            .centerCrop().placeholder(R.color.bgColor_overlay).bitmapTransform(new CircleCropTransformation(activity)).into(headerImage);
                    nameText.setText(EmojiSpanner.addEmojiSpansWithSize(activity, new SpannableString(me.getN()), DimensionUtil.dpToPx(10), DimensionUtil.dpToPx(10)));
                    break;
                }
            }
        }
        // Set even when no member matched, so a click on the avatar still passes the photo's user
        // id.
        headerImage.setTag(photo.getUser_id()); // 点击头像时读取的用户id

        /**--大图显示--*/
        Bundle bundle = getArguments();
        if (bundle != null) {
            String url = bundle.getString(KEY_PIC_URL);
            // A path starting with "http" goes through CutImagePath.getFilteredImagePath. Anything
            // else is opened as a local file. Only remote images get the long-press handler.
            if (url.startsWith("http")) {
                // thumbnail(0.1f) shows a request at a tenth of the size until the full image
                // arrives.
                Glide.with(activity).load(CutImagePath.getFilteredImagePath(url)).thumbnail(0.1f).listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        // The progress bar is hidden only if the view's tag still equals this
                        // fragment's position. Returning false lets Glide place the resource or
                        // error into mImageView itself.
                        if ((Integer) aFgView.getTag() == position) {
                            mLoadingProgress.setVisibility(View.INVISIBLE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {
                        if ((Integer) aFgView.getTag() == position) {
                            mLoadingProgress.setVisibility(View.INVISIBLE);
                        }
                        return false;
                    }
                }).placeholder(R.drawable.placeholder).into(mImageView);
                mImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        if (listener != null) {
                            listener.onLongPress();
                        }
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            } else {
                Glide.with(activity).load(new File(url)).listener(new RequestListener<File, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, File model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                     boolean isFirstResource) {
                        if ((Integer) aFgView.getTag() == position) {
                            mLoadingProgress.setVisibility(View.INVISIBLE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, File model,
                                     com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if ((Integer) aFgView.getTag() == position) {
                            mLoadingProgress.setVisibility(View.INVISIBLE);
                        }
                        return false;
                    }
                }).placeholder(R.drawable.placeholder).into(mImageView);
            }
        }
        return aFgView;
    }

    /**
     * Must run after onCreateView has found the views, because every handler here uses them or the
     * activity cast.
     */
    private void setupListeners() {
        /**添加上下拖动事件**/
        scrollView.setOnMoveListner(new MyScrollView.OnMoveListener() {

            @Override
            public void onScrolledToTop() {
                ((PhotoSlidePagerActivity) activity).showView();
            }

            @Override
            public void onPullUp() {
                ((PhotoSlidePagerActivity) activity).hideView();
            }

            @Override
            public boolean canScroll() {
                // Dragging is blocked while timePopup or sharePopup is showing, and whenever
                // fromType is INVALID_TYPE.
                return (((PhotoSlidePagerActivity) activity).timePopup != null && ((PhotoSlidePagerActivity) activity).timePopup.isShowing()) ? false
                        : (((PhotoSlidePagerActivity) activity).sharePopup != null && ((PhotoSlidePagerActivity) activity).sharePopup
                        .isShowing()) ? false
                        : (((PhotoSlidePagerActivity) activity).fromType != PhotoSlidePagerActivity.INVALID_TYPE);
            }
        });
        // Passes the "0" or "1" tag set from the matched moment. If no moment matched, the tag is
        // null.
        zanLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((PhotoSlidePagerActivity) activity).praise((String) zanLayout.getTag());
            }
        });

        commentText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((PhotoSlidePagerActivity) activity).openComment();
            }
        });

        // Returns to the first page, which is the image.
        backToTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollView.smoothScrollTo(0, 0);
            }
        });
        /**单击头像事件**/
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the user id placed on the tag in onCreateView.
                String id = (String) v.getTag();
                ((PhotoSlidePagerActivity) activity).showMemberInfo(id);
            }
        });
    }

    /**
     * Lets a host react to taps and long presses on the image; the params are passed empty by this
     * fragment.
     */
    public interface PhotoEventListener {
        void onTap(Object... params);

        void onLongPress(Object... params);
    }
}
