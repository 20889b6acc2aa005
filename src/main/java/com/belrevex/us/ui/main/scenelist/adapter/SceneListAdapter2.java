/*
 * Adapter for a custom SceneListView that turns a list of pictures into rows. bindData computes
 * each row's height and top offset up front and hands the full layout to the list view; getView
 * then renders rows from that same items list. The list holds a header spacer first and a footer
 * spacer last, so getCount leaves both out and getView reads items at position + 1. Rows are drawn
 * either from template bands with several images and a contributor footer (isGarageMode) or as one
 * picture with a caption, and tapping a remote picture opens PhotoSlidePagerActivity. bindData
 * must run before getCount or getView, because items and itemCount are only set there.
 */
package com.belrevex.us.ui.main.scenelist.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.Member;
import com.belrevex.us.model.Moment;
import com.belrevex.us.model.SceneListItem;
import com.belrevex.us.model.SceneListTemplate;
import com.belrevex.us.model.ScenePictrue;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.ui.slidepager.PhotoSlidePagerActivity;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.widget.scenelist.CutImagePath;
import com.belrevex.us.widget.scenelist.EmojiTextMeasure;
import com.belrevex.us.widget.scenelist.SceneListImageview;
import com.belrevex.us.widget.scenelist.SceneListItemView;
import com.belrevex.us.widget.scenelist.SceneListTextView;
import com.belrevex.us.widget.scenelist.SceneListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SceneListAdapter2 extends BaseAdapter {
    private final String logTag = "SceneListAdapterBack";
    /**
     * Built by bindData as [top spacer, one item per picture, footer spacer]; null until bindData
     * runs, and PreloadProvider reads the same list.
     */
    private List<SceneListItem> items;
    private Context context;
    private ViewHolder holder;
    private int one_item_pictureWidth;
    private int one_item_pictureHeight;
    private int one_item_textHeight;
    private SceneListTemplate template;
    private LinearLayout.LayoutParams imageLayoutParams;
    private LinearLayout.LayoutParams textLayoutParams;
    private int listWidth;
    private int listMargins[];
    /**
     * Scratch state shared between getView calls and the picture click handlers; each call or
     * click overwrites it, so it only describes the row most recently touched.
     */
    private SceneListItemView currentItemView;
    private SceneListItem currentItem;
    private SceneListTemplate.Item currentTemplateItem;
    /**
     * Number of picture rows, which is items.size() minus the two spacer items.
     */
    private int itemCount;
    private int pictureCount;
    private List<Member> members;
    private List<Moment> moments;
    /**
     * Upper bound on how many entries of members are searched when resolving contributor names in
     * the template row footer.
     */
    private int memberLimit;
    private List<String> titleTexts = new ArrayList<>();
    private boolean readOnly;
    private SceneListView listView;
    @SuppressWarnings("unused")
    private int currentIndex = 0;
    private List<ScenePictrue> pictures = new ArrayList<>();
    private List<ScenePictrue> allPictures = new ArrayList<>();//所有图片集合（查看用）
    private String uploadName = "";//查看界面传递参数
    private boolean isLocked = false;
    private String eventId;
    private String createId;//创建者id
    private int topOffset = 0;//累计的条目总高度
    private int scrollTop = 0;
    @SuppressWarnings("unused")
    private int preloadOffset = 0;
    /**
     * Chooses the rendering path in getView; bindData resets it to false, which selects the
     * single-picture path.
     */
    private boolean isGarageMode = false;
    /**
     * Indices into the template's garage band list, used by fillGarageItem for garageIndex 1, 2
     * and 3.
     */
    private int firstBandIndex;
    private int secondBandIndex;
    private int thirdBandIndex;
    /**
     * Wrapped around every caption both when measuring in bindData and when displaying in getView,
     * so the measured line count matches the drawn text.
     */
    private String textPrefix;
    private String textSuffix;
    public PreloadProvider preloadProvider;
    private boolean showPlaceholder = false;
    /**
     * Result of the last caption measurement: [0] is the line count, [1] is multiplied by it to
     * get the text height, and [2] is the width of the last row.
     */
    private int[] textMeasure;


    /**
     * Feeds Glide's ListPreloader from the adapter's items, loading each item through
     * SceneItemUrlLoader so images are fetched before their rows scroll into view.
     */
    public class PreloadProvider extends ListPreloader<SceneListItem> {
        /**
         * Stays null until the first single-picture row has been laid out; getDimensions returns
         * it as is.
         */
        private int[] size = null;

        public PreloadProvider(int max) {
            super(max);
        }

        /**
         * Lets getView ask for the picture size only once.
         */
        public boolean hasSize() {
            return size != null;
        }

        /**
         * Only the first call is kept, so later rows of another size never change the preload
         * dimensions.
         */
        public void setSize(int w, int h) {
            if (size == null) {
                size = new int[]{w, h};
            }
        }

        @Override
        protected int[] getDimensions(SceneListItem item) {
            return size;
        }

        /**
         * When start reaches the last index, both bounds are set to it so subList returns an empty
         * list; for example, with 5 items and start 4 the result is subList(4, 4).
         */
        @Override
        protected List<SceneListItem> getItems(int start, int end) {
            Log.i("", "preload::::List<SceneListItem>,getItems" + start);
            if (start >= items.size() - 1) {
                start = end = items.size() - 1;
            }
            return items.subList(start, end);
        }

        /**
         * Only the log call is wrapped in try/catch because an item without images, such as a
         * spacer, would throw on get(0); the request itself is still built.
         */
        @Override
        protected GenericRequestBuilder getRequestBuilder(SceneListItem item) {

            Log.i("", "preload::::GenericRequestBuilder,getRequestBuilder");
            try {
                LogUtil2.logLong("SceneListAdapterBack", "preload::::GenericRequestBuilder," + item.getImages().get(0).getP());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return Glide.with(context).using(new SceneItemUrlLoader(context, new ModelCache<>()))
                    .load(item);
        }

        /**
         * Left empty, so the preloader gets no scroll callbacks through this listener.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

    }

    /**
     * The flag is sent to the viewer as key_edit_is_lock on later picture clicks; nothing else is
     * rebuilt.
     */
    public void setLocked(boolean isLocked) {

        this.isLocked = isLocked;

    }

    /**
     * Replaces the contents of both lists in place, keeping the same list objects. items, heights
     * and pictureCount are not recomputed, so a new layout still needs bindData.
     */
    public void setPictures(List<ScenePictrue> pictures, List<ScenePictrue> allPictures) {

        if (this.pictures.size() > 0) {
            this.pictures.clear();
        }

        this.pictures.addAll(pictures);
        if (this.allPictures.size() > 0) {
            this.allPictures.clear();
        }

        this.allPictures.addAll(allPictures);
    }

    public List<SceneListItem> getItems() {
        return items;
    }

    /**
     * Replaces the reference passed as moments_data to the viewer on the next click.
     */
    public void setMoments(List<Moment> moments) {
        this.moments = moments;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * The caption prefix and suffix come from the application context's resources. The preloader
     * is created with a look-ahead of one item and gets its size later from getView.
     */
    public SceneListAdapter2(Context context, String uploadName) {
        this.context = context;
        textPrefix = MyApp.context.getResources().getString(R.string.scene_item_text_first);
        textSuffix = MyApp.context.getResources().getString(R.string.scene_item_text_last);
        this.uploadName = uploadName;
        this.preloadProvider = new PreloadProvider(1);
    }

    /**
     * Resets all per-list state, then walks the pictures in order, giving each row a height and a
     * top equal to the sum of all heights before it. It ends by passing the total height and the
     * items to the list view.
     */
    public void bindData(SceneListView listView, List<ScenePictrue> pictures, List<ScenePictrue> allPictures, List<Member> members, List<Moment> moments, boolean readOnly, String createId, boolean isLocked, String eventId, boolean isAutoImport) {

        this.listView = listView;
        this.readOnly = readOnly;
        this.createId = createId;
        this.eventId = eventId;
        this.isLocked = isLocked;
        this.isGarageMode = false;
        this.listView.setmAdapterAll(this);
        this.preloadOffset = 0;
        if (this.pictures.size() > 0) {
            this.pictures.clear();
        }
        this.pictures.addAll(pictures);
        if (this.allPictures.size() > 0) {
            this.allPictures.clear();
        }
        this.allPictures.addAll(allPictures);
        // Counted after the copy, so it reflects the new list, not the caller's list if that one
        // changes later.
        this.pictureCount = this.pictures.size();

        this.members = members;

        // In read-only mode the last member is left out of the name lookup in getView.
        if (this.readOnly) {

            this.memberLimit = members.size() - 1;

        } else {

            this.memberLimit = members.size();

        }

        this.moments = moments;

        // With no pictures, the footer is shown and pull-to-refresh is turned off; otherwise both
        // are reversed.
        if (this.pictures.size() == 0) {
            listView.addFooter();
            this.listView.setIsCanRefresh(false);
        } else {
            listView.removeFooter();
            this.listView.setIsCanRefresh(true);
        }
        // A new list is built on each call, so rows from an earlier bind never mix with the new
        // ones.
        items = new ArrayList<SceneListItem>();
        topOffset = 0;
        SceneListItem topItem = new SceneListItem();
        topItem.setHeight(MyApp.scene_list_top_height);
        topItem.setTop(0);
        items.add(topItem);

        topOffset += topItem.getHeight();
        for (int i = 0; i < this.pictures.size(); i++) {
            SceneListItem item = new SceneListItem();
            items.add(item);

            List<ScenePictrue> images = new ArrayList<>();
            item.setImages(images);

            List<String> titletexts = new ArrayList<>();
            item.setTitletexts(titletexts);


            // Fills in a default size so the split and parse below always get two numbers.
            if (TextUtils.isEmpty(this.pictures.get(i).getS())) {
                this.pictures.get(i).setS("50x50");
            }

            // The size string is lowercased and split on x; the first part becomes originalWidth
            // and the second originalHeight.
            String[] whArray = this.pictures.get(i).getS().toLowerCase().split("x");
            float originalWidth = Float.parseFloat(whArray[0]);
            float originalHeight = Float.parseFloat(whArray[1]);
            //按屏幕宽度等比缩放，高度不超过宽度的16/9
            double pros = MyApp.s_w / (originalWidth);
            // Example with s_w = 1080: for 540x1200, pros = 2, and the 2400 height is capped to
            // 1920. For 1000x500, pros = 1.08, and the height becomes 540.
            if ((int) (originalHeight * pros) > (int) (MyApp.s_w * 1.7777777777777777)) {
                this.pictures.get(i).setH((int) (MyApp.s_w * 1.7777777777777777));
            } else {
                this.pictures.get(i).setH((int) (originalHeight * pros));
            }


            // Every picture is stretched to screen width, and its own top is 0 because it starts
            // at the top of its row.
            this.pictures.get(i).setW(MyApp.s_w);
            this.pictures.get(i).setTop(0);
            LogUtil2.logLong(logTag, "图片尺寸：" + this.pictures.get(i).getS() + "比例" + pros + "," + 1.7777777777777777 + ",长：" + this.pictures.get(i).getH() + ",宽：" + this.pictures.get(i).getW());

            images.add(this.pictures.get(i));
            item.setPictureheight(this.pictures.get(i).getH());

            if (!TextUtils.isEmpty(this.pictures.get(i).getC())) {

                titletexts.add(this.pictures.get(i).getC());


                // The caption is measured at size 10 within the screen width less 40 dp, the same
                // text that getView shows with prefix and suffix.
                textMeasure = EmojiTextMeasure.measureTextLayout(textPrefix + this.pictures.get(i).getC() + textSuffix, 10, MyApp.s_w - DimensionUtil.dpToPx(40));
                item.setLastrowtextwidth(textMeasure[2]);
                item.setLinecount(textMeasure[0]);
                item.setTextheight(textMeasure[0] * textMeasure[1]);
                LogUtil2.logLong(logTag, "onMeasure:1__" + DimensionUtil.dpToPx(40) + "," + textMeasure[0] + "," + textMeasure[1] + "," + this.pictures.get(i).getC());
                // A row with a caption is picture height plus text height plus 40 dp. For example,
                // 3 lines of 30 px on a 540 px picture give 630 px plus 40 dp.
                item.setHeight(this.pictures.get(i).getH() + item.getTextheight() + DimensionUtil.dpToPx(40));
            } else {

                item.setTextheight(0);
                // A row without a caption only adds 20 dp below the picture.
                item.setHeight(this.pictures.get(i).getH() + DimensionUtil.dpToPx(20));
            }

            // The top is taken before topOffset advances, so each row starts exactly where the
            // previous one ended.
            item.setTop(topOffset);
            topOffset += item.getHeight();
        }

        SceneListItem footerItem = new SceneListItem();
        footerItem.setHeight(DimensionUtil.dpToPx(185));
        footerItem.setTop(topOffset);
        topOffset += footerItem.getHeight();
        items.add(footerItem);
        // Excludes the top and footer spacers; getCount returns this.
        itemCount = items.size() - 2;
        listView.setLayoutData(topOffset, this.listWidth, this.listMargins, items);

    }


    /**
     * For garageIndex 1, 2 or 3, the band passed in is replaced by the matching garage band, and
     * that band's index is stored on the item for getView; any other index keeps the passed band.
     * The band needs a textbox with id footer, and the item needs at least as many images as the
     * band has rects.
     */
    private void fillGarageItem(SceneListItem sceneItem, SceneListTemplate.Item band, int garageIndex) {

        LogUtil2.logLong(logTag, "handlerMoreNoText:" + sceneItem.getImages().size() + ",+" + band.getRect().size() + "," + garageIndex);

        sceneItem.setIsgarage(true);

        if (garageIndex == 1) {

            band = this.template.getGarage().getBand().get(firstBandIndex);

            sceneItem.setTemplateposition(firstBandIndex);

        } else if (garageIndex == 2) {

            band = this.template.getGarage().getBand().get(secondBandIndex);

            sceneItem.setTemplateposition(secondBandIndex);

        } else if (garageIndex == 3) {

            band = this.template.getGarage().getBand().get(thirdBandIndex);

            sceneItem.setTemplateposition(thirdBandIndex);

        }

        SceneListTemplate.Image footer = null;

        // If several textboxes have the id footer, the last one wins.
        for (int i = 0; i < band.getTextbox().size(); i++) {

            if (band.getTextbox().get(i).getId().equals("footer")) {

                footer = band.getTextbox().get(i);
            }

        }

        for (int j = 0; j < band.getRect().size(); j++) {

            // Heights are scaled by scene_scale, while the y offset and the first textbox height
            // are used unscaled.
            sceneItem.getImages().get(j).setHeight((int) (band.getRect().get(j).getHeight() * MyApp.scene_scale));

            sceneItem.getImages().get(j).setTop(band.getRect().get(j).getY() - band.getTextbox().get(0).getHeight());//textbox也要减去

        }
        sceneItem.setTextheight(0);
        // Row height leaves out the footer textbox. For example, band 600, footer 100 and scale
        // 1.5 give 750 px plus 75 dp.
        sceneItem.setHeight((int) ((band.getHeight() - footer.getHeight()) * MyApp.scene_scale) + DimensionUtil.dpToPx(75));

        sceneItem.setPictureheight((int) ((band.getHeight() - footer.getHeight()) * MyApp.scene_scale));

        // Appends this row after everything counted so far in topOffset, as bindData does for
        // picture rows.
        sceneItem.setTop(topOffset);

        topOffset += sceneItem.getHeight();

    }

    @Override
    public int getCount() {

        return itemCount;

    }

    /**
     * Always returns null; rows are reached through getItems instead.
     */
    @Override
    public Object getItem(int position) {

        return null;

    }

    @Override
    public long getItemId(int position) {

        return 0;

    }


    /**
     * Both paths fetch items.get(position + 1) to skip the top spacer and reuse convertView when
     * it is already a SceneListItemView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (isGarageMode) {
            LogUtil2.logLong(logTag, "现场列表getview()：" + position + "," + listView.getCount() + "," + itemCount);

            currentItem = items.get(position + 1);
            if (currentItem.isgarage()) {

                currentTemplateItem = this.template.getGarage().getBand().get(currentItem.getTemplateposition());

            } else {

                // Regular bands repeat cyclically; with 4 bands, template position 6 uses band 2.
                currentTemplateItem = this.template.getBand().get(currentItem.getTemplateposition() % this.template.getBand().size());

            }


            if (convertView == null) {
                convertView = new SceneListItemView(context);
            }

            currentItemView = (SceneListItemView) convertView;

            SceneListTextView headerView = (SceneListTextView) convertView.findViewById(R.id.scene_list_item_header);

            headerView.setTextShowWidth(currentItem.getTextshowwidht());

            // In read-only mode the first title text is read without a size check, so each item
            // needs at least one.
            if (readOnly) {
                headerView.setTextColor(0xFFA6A6A6);
                headerView.setText(currentItem.getTitletexts().get(0));
            } else {
                headerView.setTextColor(0xFF000000);
                if (currentItem.getTitletexts().size() != 0) {
                    currentItemView.setIshavetext(true);
                    headerView.setText(currentItem.getTitletexts().get(0));
                } else {
                    currentItemView.setIshavetext(false);
                    headerView.setText("");

                }
            }

            LinearLayout footerView1 = (LinearLayout) currentItemView.findViewById(R.id.scene_list_item_footer);
            // The footer is rebuilt on every bind because recycled views still hold the previous
            // row's name views.
            footerView1.removeAllViews();

            TextView imageByTextView = new TextView(context);
            imageByTextView.setTextSize(8);
            imageByTextView.setTextColor(0xFF565656);
            if (currentItem.getImages() != null) {
                if (currentItem.getImages().size() == 1) {

                    imageByTextView.setText("image by ");
                } else {
                    imageByTextView.setText("images by ");
                }
            }

            footerView1.addView(imageByTextView);

            // Each contributor gets a name view at an even index and a separator at the following
            // odd index. With 2 uids, b runs 0..3: name, comma, name, and the trailing comma at b
            // = 3 is skipped.
            int textViewSum = currentItem.getUids().size() * 2;

            for (int b = 0; b < textViewSum; b++) {
                TextView name = new TextView(context);
                name.setTextSize(8);
                if (b % 2 == 0) {
                    // Names are only ellipsized at 6 ems when there is more than one contributor.
                    if (textViewSum > 2) {
                        name.setMaxEms(6);
                        name.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    name.setTextColor(0xFF8E915C);
                    name.setSingleLine(true);
                    // The scan stops at the first null member or at memberLimit; if several
                    // members match the uid, the last match sets the text.
                    for (int j = 0; j < memberLimit && members.size() != 0 && members.get(j) != null; j++) {
                        if (members.get(j).getU().equals(currentItem.getUids().get(b / 2))) {

                            name.setText(members.get(j).getN());

                        }
                    }

                    // The uid is kept as the tag so the click handler can pass it to
                    // showMemberInfo.
                    name.setTag(currentItem.getUids().get(b / 2));
                    if (b != 0) {
                        // The first name gets no touch colour feedback; later names darken while
                        // pressed.
                        name.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            @SuppressLint("ClickableViewAccessibility")
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        // 改变文字颜色
                                        ((TextView) v).setTextColor(0xFF5F6422);
                                        break;

                                    case MotionEvent.ACTION_UP:
                                        // 恢复文字颜色
                                        ((TextView) v).setTextColor(0xFF8E915C);
                                        break;
                                }
                                // Returning false lets the click listener below still receive the
                                // tap.
                                return false;
                            }
                        });
                    }


                    name.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!readOnly) {
                                listView.showMemberInfo(v.getTag() + "");
                            }

                        }
                    });
                    footerView1.addView(name);
                } else {

                    if (b != textViewSum - 1) {
                        if (readOnly) {
                            name.setTextColor(0xFFA6A6A6);
                        }
                        name.setText(", ");

                        footerView1.addView(name);
                    }

                }

            }

            // bindItem is given the template band and text height before the loop, because the
            // loop reads picture layouts and their size tags by child index from the item view.
            currentItemView.bindItem(currentTemplateItem, currentItem.getTextheight());


            for (int i = 0; i < currentItem.getImages().size(); i++) {

                LinearLayout pictureLayout = (LinearLayout) currentItemView.getChildAt(i);

                SceneListImageview pictureView = (SceneListImageview) pictureLayout.getChildAt(0);

                pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Image index and item index (position + 1) are stored on the view, so the click
                // handler can find the image in items without relying on currentItem.
                pictureView.setTag(R.id.scene_list_item_image_position, i);
                pictureView.setTag(R.id.scene_list_item_pst, position + 1);

                float imgPictureHeight = (float) pictureLayout.getTag(R.id.scene_list_item_image_height);
                float imgPictureWidth = (float) pictureLayout.getTag(R.id.scene_list_item_image_width);

                // Only the smaller side is capped at 1200. For example, 1500 x 3000 becomes width
                // 1200 with height 3000 kept, while 800 x 600 is unchanged.
                if (imgPictureHeight > imgPictureWidth) {

                    if (imgPictureWidth > 1200) {
                        imgPictureWidth = 1200;
                    }

                } else {

                    if (imgPictureHeight > 1200) {
                        imgPictureHeight = 1200;
                    }

                }

                // An empty remote path means the image is still local: it is loaded from
                // pathlocal, drawn black-and-white and marked with localstatus 1.
                if (TextUtils.isEmpty(currentItem.getImages().get(i).getP())) {


                    String s = currentItem.getImages().get(i).getPathlocal();


                    LogUtil2.logLong(logTag, "图片路径：" + "本地" + s + ",position:" + position);
                    pictureView.setBlackAndWhite(true);
                    Glide.with(context).load(s)
                            .placeholder(R.drawable.default_bg).into(pictureView);

                    pictureView.setTag(R.id.scene_list_item_image_localstatus, 1);


                    currentItem.getImages().get(i).setIslocal(false);

                } else {

                    pictureView.setBlackAndWhite(false);
                    // Without a filfle tag, the alignment passed to CutImagePath is -1, the same
                    // value read-only mode always uses.
                    Integer imgCenterAlign = pictureView.getTag(R.id.scene_list_item_image_filfle) == null ? -1 : (int) pictureView.getTag(R.id.scene_list_item_image_filfle);
                    String s = CutImagePath.getCroppedImagePath(currentItem.getImages().get(i).getP(), imgPictureHeight + "", imgPictureWidth + "", readOnly ? -1 : imgCenterAlign);
                    LogUtil2.logLong(logTag, "图片路径：" + "网络" + s + ",position:" + position);


                    // Read-only rows decode as ARGB_8888 bitmaps without animation; editable rows
                    // use fitCenter. Both skip the memory cache.
                    if (readOnly) {

                        Glide.with(context).load(s).asBitmap()
                                .format(DecodeFormat.PREFER_ARGB_8888).dontAnimate()
                                .placeholder(R.drawable.default_bg).skipMemoryCache(true).into(pictureView);


                    } else {

                        Glide.with(context).load(s).fitCenter()
                                .placeholder(R.drawable.default_bg).skipMemoryCache(true).into(pictureView);
                    }

                    pictureView.setTag(R.id.scene_list_item_image_localstatus, 0);
                }


                pictureView.setTag(R.id.scene_list_item_image_idpicture, currentItem.getImages().get(i).getPi());
                pictureView.setTag(R.id.scene_list_item_image_idevent, currentItem.getImages().get(i).getEvent_id());
                pictureView.setTag(R.id.scene_list_item_image_idmoment, currentItem.getImages().get(i).getMi());

                pictureView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View viewClicked) {

                        int viewPosiation = (int) viewClicked.getTag(R.id.scene_list_item_image_position);

                        // currentItem is reassigned here from the stored row index, because by
                        // click time it points at whichever row getView bound last.
                        currentItem = items.get((int) viewClicked.getTag(R.id.scene_list_item_pst));
                        // Local images are not opened in the viewer; only items with a remote path
                        // launch it.
                        if (!TextUtils.isEmpty(currentItem.getImages().get(viewPosiation).getP())) {

                            // The viewer is launched through a cast to SceneListActivity, so the
                            // adapter must be built with that activity as its context. The result
                            // comes back under REQUEST_SLIDE_PAGER.
                            Intent intent = new Intent(context, PhotoSlidePagerActivity.class);
                            intent.putExtra("status_type", 0);
                            intent.putExtra("ol_photo_list", (Serializable) allPictures);
                            intent.putExtra("type_from", PhotoSlidePagerActivity.FROM_EDIT);
                            intent.putExtra("members_data", (Serializable) members);
                            intent.putExtra("moments_data", (Serializable) moments);
                            intent.putExtra("key_edit_id_checked", (String) viewClicked.getTag(R.id.scene_list_item_image_idpicture));
                            intent.putExtra("key_edit_id_event", eventId);
                            intent.putExtra("key_edit_id_create", createId);
                            intent.putExtra("key_edit_is_lock", isLocked);

                            ((SceneListActivity) context).startActivityForResult(intent, SceneListActivity.REQUEST_SLIDE_PAGER);

                        }
                    }
                });


            }
        } else {

            LogUtil2.logLong(logTag, "现场列表getview()：" + position + "," + listView.getCount() + "," + itemCount);
            // Created once and kept for the adapter's lifetime.
            if (holder == null) {
                holder = new ViewHolder();
            }

            if (convertView == null) {
                convertView = new SceneListItemView(context);
            }

            currentItemView = (SceneListItemView) convertView;

            currentItem = items.get(position + 1);
            // Single-picture rows always use the first image, whose width and height bindData
            // already scaled to the screen.
            one_item_pictureWidth = currentItem.getImages().get(0).getW();
            one_item_pictureHeight = currentItem.getImages().get(0).getH();
            one_item_textHeight = currentItem.getTextheight();
            currentItemView.layoutNoItem(one_item_textHeight, one_item_pictureHeight);

            SceneListTextView headerView = (SceneListTextView) convertView.findViewById(R.id.scene_list_item_header);
            headerView.setTextColor(0xFF3F3F3F);
            if (currentItem.getTitletexts() != null && currentItem.getTitletexts().size() > 0) {
                currentItemView.setIshavetext(true);
                headerView.setLastrowtextwidth(currentItem.getLastrowtextwidth());
                headerView.setLineCount(currentItem.getLinecount());
                // The same prefixed and suffixed string measured in bindData, so the stored
                // last-row width and line count fit this text.
                headerView.setText(textPrefix + currentItem.getTitletexts().get(0) + textSuffix);
                LogUtil2.logLong(logTag, "onMeasure:2222__" + currentItem.getTitletexts().get(0) + "," + +currentItem.getLastrowtextwidth() + "," + currentItem.getLinecount());
            } else {
                currentItemView.setIshavetext(false);
                headerView.setText("");
                LogUtil2.logLong(logTag, "onMeasure:3333");
            }

            LinearLayout pictureLayout = (LinearLayout) currentItemView.getChildAt(0);
            SceneListImageview pictureView = (SceneListImageview) pictureLayout.getChildAt(0);
            pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (TextUtils.isEmpty(currentItem.getImages().get(0).getP())) {

                String s = currentItem.getImages().get(0).getPathlocal();

                LogUtil2.logLong(logTag, "图片路径：" + "本地" + s + ",position:" + position);
                // Local images are greyed through a Glide grayscale transformation here, instead
                // of setBlackAndWhite as in the template path.
                Glide.with(context).load(s).bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.GrayscaleTransformation(context)}).into(pictureView);
                pictureView.setTag(R.id.scene_list_item_image_localstatus, 1);
                currentItem.getImages().get(0).setIslocal(false);
            } else {

                pictureView.setBlackAndWhite(false);
                Integer imgCenterAlign = pictureView.getTag(R.id.scene_list_item_image_filfle) == null ? -1 : (int) pictureView.getTag(R.id.scene_list_item_image_filfle);
                String s = CutImagePath.getCroppedImagePath(currentItem.getImages().get(0).getP(), one_item_pictureHeight + "", one_item_pictureWidth + "", readOnly ? -1 : imgCenterAlign);
                LogUtil2.logLong(logTag, "图片路径：" + "网络" + s + ",position:" + position);
                Glide.with(context).load(s)
                        .placeholder(R.drawable.default_bg).into(pictureView);

                pictureView.setTag(R.id.scene_list_item_image_localstatus, 0);
            }
            // The real view size is only known after layout, so it is read in a posted runnable;
            // setSize keeps only the first reported size.
            if (!preloadProvider.hasSize()) {
                pictureView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Setting width and height
                        preloadProvider.setSize(pictureView.getWidth(), pictureView.getHeight());
                    }
                });
            }
            pictureView.setTag(R.id.scene_list_item_image_position, 0);
            // Same tagging as the template path: image index 0 and item index position + 1 for the
            // click handler.
            pictureView.setTag(R.id.scene_list_item_pst, position + 1);

            pictureView.setTag(R.id.scene_list_item_image_idpicture, currentItem.getImages().get(0).getPi());
            pictureView.setTag(R.id.scene_list_item_image_idmoment, currentItem.getImages().get(0).getMi());

            pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewClicked) {

                    int viewPosiation = (int) viewClicked.getTag(R.id.scene_list_item_image_position);
                    currentItem = items.get((int) viewClicked.getTag(R.id.scene_list_item_pst));

                    if (!TextUtils.isEmpty(currentItem.getImages().get(viewPosiation).getP())) {

                        Intent intent = new Intent(context, PhotoSlidePagerActivity.class);
                        intent.putExtra("status_type", 0);
                        intent.putExtra("ol_photo_list", (Serializable) allPictures);
                        // Unlike the template path, this intent also carries uploadName.
                        intent.putExtra("UPLOAD_NAME", uploadName);
                        intent.putExtra("type_from", PhotoSlidePagerActivity.FROM_EDIT);
                        intent.putExtra("members_data", (Serializable) members);
                        intent.putExtra("moments_data", (Serializable) moments);
                        intent.putExtra("key_edit_id_checked", (String) viewClicked.getTag(R.id.scene_list_item_image_idpicture));
                        intent.putExtra("key_edit_id_event", eventId);
                        intent.putExtra("key_edit_id_create", createId);
                        intent.putExtra("key_edit_is_lock", isLocked);

                        ((SceneListActivity) context).startActivityForResult(intent, SceneListActivity.REQUEST_SLIDE_PAGER);

                    }
                }
            });
        }
        return convertView;
    }


    public static class ViewHolder {
        private SceneListTextView headerView;
        private SceneListImageview imageView;
        private TextView textView;
        private LinearLayout container;
    }

    public void setShowPlaceholder(boolean showPlaceholder) {
        this.showPlaceholder = showPlaceholder;
    }
}
