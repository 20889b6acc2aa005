/*
 * Lays out and binds the rows of a scrolling picture list. bindData copies the pictures and groups
 * them in order into SceneListItem rows. Runs of uncaptioned pictures fill the rects of template
 * bands taken in rotation. A captioned picture, or a run cut short by a caption or by the end of
 * the list, gets a padding band from the template's garage. Each row's top and height accumulate
 * in totalHeight between a fixed header item and footer item, and the rows go to the
 * SceneListView. getView then reads those rows and the same template to fill captions, uploader
 * names and images, so bindData must run first.
 */
package com.belrevex.us.ui.main.scenelist.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.Member;
import com.belrevex.us.model.Moment;
import com.belrevex.us.model.SceneListItem;
import com.belrevex.us.model.SceneListTemplate;
import com.belrevex.us.model.ScenePictrue;
import com.belrevex.us.ui.main.fragment.TemplateManager;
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

/**
 * 场景列表的adapter.
 */
public class SceneListAdapter extends BaseAdapter {

    /**
     * Tag passed to LogUtil2 for every log line this adapter writes.
     */
    private final String logTag = "SceneListAdapter";
    /**
     * The list view.
     */
    private SceneListView listView;
    /**
     * The total height.
     */
    private int totalHeight;
    /**
     * The list width.
     */
    private int listWidth;
    /**
     * The reserved height.
     */
    private int reservedSize;

    /**
     * The image sizes.
     */
    private int[] imageSizes;
    /**
     * The reserved index.
     */
    private int reservedIndex;
    /**
     * The context.
     */
    private Context context;
    /**
     * The picture count.
     */
    private int pictureCount;

    /**
     * Members whose U values are matched against picture uids to print names in row footers; the
     * list is also passed to the slide pager.
     */
    private List<Member> members;
    /**
     * Number of leading members searched for names in getView; bindData sets it to one less than
     * the list size in read-only mode, so the last member is never matched there.
     */
    private int memberLimit;

    /**
     * Only forwarded to the slide pager when an image is tapped.
     */
    private List<Moment> moments;
    /**
     * The scene list template.
     */
    private SceneListTemplate template;
    /**
     * The items.
     */
    private List<SceneListItem> items;
    /**
     * The footer layout.
     */
    private LinearLayout footerLayout;
    /**
     * The current item.
     */
    private SceneListItem currentItem;
    /**
     * Template band for the row being bound, taken in getView from either the garage bands or the
     * rotating bands.
     */
    private SceneListTemplate.Item currentTemplateItem;
    private SceneListImageview currentImageView;
    private SceneListItemView currentItemView;

    /**
     * Row count reported to the list: all built items minus the header and footer.
     */
    private int itemCount;

    private List<String> uids = new ArrayList<>();

    private int counter = 0;


    /**
     * Adapter-owned copy of the pictures that bindData lays out; its contents are replaced, never
     * the list object.
     */
    private List<ScenePictrue> pictures = new ArrayList<>();

    /**
     * Copy of the photo list, sent whole to the slide pager when an image is tapped.
     */
    private List<ScenePictrue> photoList = new ArrayList<>();

    /**
     * Indices in the garage band list of the bands with ids padding-1, padding-2 and padding-3,
     * found in bindData; each stays 0 when no band has that id.
     */
    private int padding1Index = 0;

    private int padding2Index = 0;

    private int padding3Index = 0;

    private int totalHeight_temp = 0;

    private int reservedTop_temp = 0;

    /**
     * Count of full rotating bands placed so far; taken modulo the band count to pick the next
     * band, and not advanced by garage rows.
     */
    private int templateIndex = 0;

    /**
     * In read-only mode names and captions are grey, names do not open member info, and remote
     * images load as ARGB_8888 bitmaps.
     */
    private boolean readOnly;

    /**
     * Passed to the slide pager as key_edit_id_create.
     */
    private String createId;

    /**
     * Passed to the slide pager as key_edit_is_lock; set by setLocked or by bindData.
     */
    private boolean locked = false;

    private String eventId;

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Replaces only the contents of both picture lists; items, heights and pictureCount stay as
     * the last bindData built them until bindData runs again.
     */
    public void setPictures(List<ScenePictrue> newPictures, List<ScenePictrue> photoList) {
        if (pictures.size() > 0) {
            pictures.clear();
        }
        pictures.addAll(newPictures);
        if (this.photoList.size() > 0) {
            this.photoList.clear();
        }
        this.photoList.addAll(photoList);

    }

    public List<SceneListItem> getItems() {
        return this.items;
    }


    public void setMoments(List<Moment> moments) {
        this.moments = moments;
    }

    /**
     * Spaws a new adapter.
     *
     * @param context The context.
     */
    public SceneListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Binds the data.
     *
     * @param listView The list view.
     * @param pictures The pictures.
     */
    public void bindData(
            SceneListView listView,
            List<ScenePictrue> pictures,
            List<ScenePictrue> photoList,
            List<Member> memberlist,
            List<Moment> moments,
            boolean readOnly,
            String createId,
            boolean isLock,
            String event_id
    ) {
        this.listView = listView;
        this.readOnly = readOnly;
        this.createId = createId;
        this.eventId = event_id;

        locked = isLock;
        // Restarting at 0 makes each rebuild begin with the first rotating band.
        templateIndex = 0;
        if (this.pictures.size() > 0) {
            this.pictures.clear();
        }
        this.pictures.addAll(pictures);
        if (this.photoList.size() > 0) {
            this.photoList.clear();
        }
        this.photoList.addAll(photoList);
        pictureCount = this.pictures.size();

        members = memberlist;

        // With an empty member list in read-only mode this is -1, and the lookup loop in getView
        // then matches nothing.
        memberLimit = readOnly ? members.size() - 1 : members.size();

        this.moments = moments;

        // With no pictures there is nothing to lay out: the footer view is removed, refresh is
        // turned off and the template is not loaded, so only the header and footer items are built
        // below.
        if (this.pictures.size() == 0) {
            listView.removeFooter();
            this.listView.setIsCanRefresh(false);
        } else {
            listView.addFooter();
            this.listView.setIsCanRefresh(true);
            //读取场景模板
            TemplateManager.getInstance().loadTemplate();
            template = MyApp.template;

            // A padding-N band is used for a row that holds N uncaptioned pictures; padding-1 also
            // holds a single captioned picture.
            for (int i = 0; i < template.getGarage().getBand().size(); i++) {
                if (template.getGarage().getBand().get(i).getId().equals("padding-1")) {
                    padding1Index = i;
                } else if (template.getGarage().getBand().get(i).getId().equals("padding-2")) {
                    padding2Index = i;
                } else if (template.getGarage().getBand().get(i).getId().equals("padding-3")) {
                    padding3Index = i;
                }
            }
        }

        //初始化items(所有需要绘制的item的集合)
        items = new ArrayList<>();

        totalHeight = 0;


        // Fixed 500dp header item at top 0; getView skips it by reading items at position + 1.
        SceneListItem headerItem = new SceneListItem();
        headerItem.setHeight(DimensionUtil.dpToPx(500));
        headerItem.setTop(0);
        items.add(headerItem);
        totalHeight += headerItem.getHeight();

        //初始化items
        for (int i = 0; i < this.pictures.size(); i++) {
            SceneListItem item = new SceneListItem();
            items.add(item);
            item.setImages(new ArrayList<ScenePictrue>());
            item.setTitletexts(new ArrayList<String>());
            List<String> uids_temp = new ArrayList<>();
            item.setUids(uids_temp);

            // Bands are used in rotation: with 3 bands and templateIndex 4, the band at index 1 is
            // used.
            SceneListTemplate.Item band = template.getBand().get(templateIndex % template.getBand().size());

            SceneListTemplate.Image imageTextview = null;
            // Finds the band's textbox with id footer, keeping the last match; its height is later
            // subtracted from the band height.
            for (int m = 0; m < band.getTextbox().size(); m++) {
                if (band.getTextbox().get(m).getId().equals("footer")) {
                    imageTextview = band.getTextbox().get(m);
                }
            }
            /**
             * 图片不含文字逻辑
             * 一个band中几张图片的索引计数N,不能超过Band本身设定的图片个数
             */
            if (TextUtils.isEmpty(this.pictures.get(i).getC())) {
                // Tries to fill each of the band's rects with the following pictures in order,
                // stopping early at a captioned picture or at the end of the list.
                int nextCount = band.getRect().size();
                for (int m = 0; m < nextCount; m++) {
                    //如果发现循环的图片中有图片含有文字,则退出当前操作
                    if (!TextUtils.isEmpty(this.pictures.get(i + m).getC())) {
                        // At this point m pictures are placed, at least one because picture i has
                        // no caption. They are relaid into the padding-m band, and i becomes i + m
                        // - 1 so the loop's i++ lands on the captioned picture. Example: A and B
                        // uncaptioned, C captioned, 3-rect band gives m = 2 and i = 1, so C is
                        // handled next.
                        handlerMoreNoText(item, band, m);
                        //操作完成后把循环体的指针往前移动
                        i += m;
                        i -= 1;
                        break;
                    } else {
                        ScenePictrue picture = this.pictures.get(i + m);

                        // Picture height is the rect height times MyApp.scene_scale, while its top
                        // is the unscaled rect y.
                        picture.setHeight((int) (band.getRect().get(m).getHeight() * MyApp.scene_scale));
                        picture.setTop(band.getRect().get(m).getY());
                        picture.setEvent_id(eventId);
                        item.getImages().add(picture);
                        // Adds each uploader uid at most once per row, checking against uids_temp,
                        // the list given to item.setUids above.
                        if (uids_temp.size() == 0) {
                            item.getUids().add(picture.getU());
                        } else {
                            boolean isSave = false;
                            for (int a = 0; a < uids_temp.size(); a++) {
                                if (uids_temp.get(a).equals(picture.getU())) {
                                    isSave = true;
                                }
                            }
                            if (!isSave)
                                item.getUids().add(picture.getU());
                        }
                        // Last rect filled, so the row is a full rotating band. Its picture height
                        // is the band height minus the footer textbox height, scaled, and the row
                        // adds 75dp below. Example: band 600, footer 50 and scale 1.5 give 825px
                        // of picture plus 75dp.
                        if (m == nextCount - 1) {
                            item.setTextheight(0);
                            item.setHeight((int) ((band.getHeight() - imageTextview.getHeight()) * MyApp.scene_scale) + DimensionUtil.dpToPx(75));
                            item.setPictureheight((int) ((band.getHeight() - imageTextview.getHeight()) * MyApp.scene_scale));
                            item.setTop(totalHeight);
                            totalHeight += item.getHeight();
                            item.setIsgarage(false);
                            item.setTemplateposition(templateIndex);
                            // Net effect is i += m, so the outer i++ moves to the first picture
                            // after this band.
                            i += m + 1;
                            i -= 1;
                            // Only full bands advance the rotation.
                            templateIndex += 1;
                            break;
                        }
                        //如果已经连续几张图片中没有一张有文字，但是循环完几张图片后没有填满规则中的图片数量，那当前操作退出，并补充图片数量
                        if (i + m == this.pictures.size() - 1) {
                            handlerMoreNoText(item, band, m + 1);
                            i = this.pictures.size() - 1;
                            break;
                        }
                    }
                }

            }

            /**
             * 图片含有文字逻辑
             */
            else {
                // A captioned picture always gets its own row from the padding-1 garage band,
                // whatever band would come next in rotation.
                SceneListTemplate.Item band_temp = template.getGarage().getBand().get(padding1Index);
                for (int m = 0; m < band_temp.getTextbox().size(); m++) {
                    if (band_temp.getTextbox().get(m).getId().equals("footer")) {
                        imageTextview = band_temp.getTextbox().get(m);
                    }
                }

                //求得该图片所有应该占有的高度（文字占有高度+componse的文字高度+图片本身的高度）
                int textHeight_one = 10;
                float textWidth_all = imageTextview.getWidth() * MyApp.scene_scale;
                // Measures the caption at a fixed size of 10 within the footer textbox width
                // scaled by scene_scale; the row's text height is the product of the first two
                // returned values.
                textDimens = EmojiTextMeasure.measureTextLayout(this.pictures.get(i).getC(), textHeight_one, textWidth_all);

                item.setIsgarage(true);
                item.setTemplateposition(padding1Index);
                item.setTextheight(textDimens[0] * textDimens[1]);
                item.setTextshowwidht(imageTextview.getWidth() * MyApp.scene_scale);
                // Captioned rows add 100dp instead of 75dp, plus the measured text height, to the
                // scaled picture height.
                item.setHeight((int) ((band_temp.getHeight() - imageTextview.getHeight()) * MyApp.scene_scale) + DimensionUtil.dpToPx(100) + item.getTextheight());
                item.setPictureheight((int) ((band_temp.getHeight() - imageTextview.getHeight()) * MyApp.scene_scale));

                ScenePictrue picture = this.pictures.get(i);
                picture.setHeight((int) (band_temp.getRect().get(0).getHeight() * MyApp.scene_scale));
                // The single picture sits at the top of its row.
                picture.setTop(0);
                picture.setEvent_id(eventId);
                item.getImages().add(picture);
                item.getTitletexts().add(picture.getC());
                item.getUids().add(picture.getU());
                item.setTop(totalHeight);
                totalHeight += item.getHeight();
            }

        }

        // Fixed 185dp footer item placed after the last row; its height closes totalHeight.
        SceneListItem footerItem = new SceneListItem();
        footerItem.setHeight(DimensionUtil.dpToPx(185));
        footerItem.setTop(totalHeight);
        totalHeight += footerItem.getHeight();
        items.add(footerItem);

        itemCount = items.size() - 2;

        //绑定数据

        listView.setLayoutData(totalHeight, listWidth, imageSizes, items);
    }


    /**
     * Result of the latest caption measurement; only its first two values are used, multiplied
     * into a text height.
     */
    private int[] textDimens;

    /**
     * Turns an item holding nextIndex uncaptioned pictures, fewer than its band needs, into a
     * garage row. It uses the padding band for that count (1 to 3); any other count keeps the
     * passed band and leaves templateposition unset here. The chosen band must have no more rects
     * than the item has images.
     */
    private void handlerMoreNoText(SceneListItem item, SceneListTemplate.Item band, int nextIndex) {
        LogUtil2.logLong(logTag, "handlerMoreNoText:" + item.getImages().size() + ",+" + band.getRect().size() + "," + nextIndex);
        item.setIsgarage(true);
        SceneListTemplate.Item band_temp = band;
        if (nextIndex == 1) {
            band_temp = template.getGarage().getBand().get(padding1Index);
            item.setTemplateposition(padding1Index);
        } else if (nextIndex == 2) {
            band_temp = template.getGarage().getBand().get(padding2Index);
            item.setTemplateposition(padding2Index);
        } else if (nextIndex == 3) {
            band_temp = template.getGarage().getBand().get(padding3Index);
            item.setTemplateposition(padding3Index);
        }

        SceneListTemplate.Image imageTextview = null;
        for (int m = 0; m < band_temp.getTextbox().size(); m++) {
            if (band_temp.getTextbox().get(m).getId().equals("footer")) {
                imageTextview = band_temp.getTextbox().get(m);
            }
        }

        // Relays each image by the padding band's rects: the scaled rect height, and a top equal
        // to the unscaled rect y minus the first textbox's height.
        for (int p = 0; p < band_temp.getRect().size(); p++) {
            item.getImages().get(p).setHeight((int) (band_temp.getRect().get(p).getHeight() * MyApp.scene_scale));
            item.getImages().get(p).setTop(band_temp.getRect().get(p).getY() - band_temp.getTextbox().get(0).getHeight());
        }

        // Same height rule as a full rotating band: scaled band height minus footer height, plus
        // 75dp; the row is then appended at totalHeight.
        item.setTextheight(0);
        item.setHeight((int) ((band_temp.getHeight() - imageTextview.getHeight()) * MyApp.scene_scale) + DimensionUtil.dpToPx(75));
        item.setPictureheight((int) ((band_temp.getHeight() - imageTextview.getHeight()) * MyApp.scene_scale));
        item.setTop(totalHeight);
        totalHeight += item.getHeight();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return itemCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil2.logLong(logTag, "现场列表getview()：" + position + "," + listView.getCount() + "," + itemCount);
        // Shifts by one to skip the header item at index 0 of items.
        currentItem = items.get(position + 1);

        //判断当前item应显示在哪一个template中
        if (currentItem.isgarage()) {
            currentTemplateItem = template.getGarage().getBand().get(currentItem.getTemplateposition());
        } else {
            currentTemplateItem = template.getBand().get(currentItem.getTemplateposition() % template.getBand().size());
        }

        //获取当前item
        currentItemView = (SceneListItemView) (convertView == null ? new SceneListItemView(context) : convertView);

        SceneListTextView headerView = (SceneListTextView) currentItemView.findViewById(R.id.scene_list_item_header);
        headerView.setTextShowWidth(currentItem.getTextshowwidht());
        // Rows show at most their first caption; only in edit mode is the row view told whether a
        // caption exists.
        if (readOnly) {
            headerView.setTextColor(0xFFA6A6A6);
            headerView.setText(currentItem.getTitletexts().size() != 0 ? currentItem.getTitletexts().get(0) : "");
        } else {
            headerView.setTextColor(0xff000000);
            if (currentItem.getTitletexts().size() != 0) {
                currentItemView.setIshavetext(true);
                headerView.setText(currentItem.getTitletexts().get(0));
            } else {
                currentItemView.setIshavetext(false);
                headerView.setText("");
            }
        }

        LinearLayout footerLayout = (LinearLayout) currentItemView.findViewById(R.id.scene_list_item_footer);
        // Footer views are rebuilt on every bind, so those left on a recycled view are cleared
        // first.
        footerLayout.removeAllViews();

        TextView image_txt = new TextView(context);
        image_txt.setTextSize(8);
        image_txt.setTextColor(0xFF565656);

        // The label is singular only when the row has exactly one image.
        if (currentItem.getImages() != null) {
            if (currentItem.getImages().size() == 1) {
                image_txt.setText("image by ");
            } else {
                image_txt.setText("images by ");
            }
        }

        footerLayout.addView(image_txt);
        // Each uid gets two slots: an even slot for the name and an odd slot for a ", " separator,
        // with the final separator skipped. Example: two uids give length 4, producing name, ", ",
        // name.
        int length = currentItem.getUids().size() * 2;
        for (int i = 0; i < length; i++) {
            TextView text = new TextView(context);
            text.setTextSize(8);
            if (i % 2 == 0) {
                // With more than one uploader, each name is capped at 6 ems and ellipsized at the
                // end.
                if (length > 2) {
                    text.setMaxEms(6);
                    text.setEllipsize(TextUtils.TruncateAt.END);
                }
                text.setTextColor(0xFF8E915C);
                text.setSingleLine(true);
                // Scans the first memberLimit members, stopping early at a null entry; if several
                // match, the last one's name is shown; with no match the text stays empty but the
                // uid tag is still set.
                for (int ms = 0; ms < memberLimit && members.size() != 0 && members.get(ms) != null; ms++) {
                    if (members.get(ms).getU().equals(currentItem.getUids().get(i / 2)))
                        text.setText(members.get(ms).getN());
                }
                text.setTag(currentItem.getUids().get(i / 2));
                // Every name except the first darkens on press and is restored on release;
                // returning false lets the click listener still fire.
                if(i!=0){
                    text.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    ((TextView)v).setTextColor(0xFF5F6422);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    ((TextView)v).setTextColor(0xFF8E915C);
                                    break;
                                default:
                                    break;
                            }
                            return false;
                        }
                    });
                }
                // Passes the uid stored in the tag to showMemberInfo; taps do nothing in read-only
                // mode.
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!readOnly)
                            listView.showMemberInfo((v.getTag() + ""));
                    }
                });
                footerLayout.addView(text);
            } else if (i != length - 1) {
                if (readOnly) {
                    text.setTextColor(0xFFA6A6A6);
                }
                text.setText(", ");
                footerLayout.addView(text);
            }
        }


        //判断是否需要加载图片
        currentItemView.bindItem(currentTemplateItem, currentItem.getTextheight());
        for (int i = 0; i < currentItem.getImages().size(); i++) {
            LinearLayout ll = (LinearLayout) currentItemView.getChildAt(i);
            SceneListImageview imageView = (SceneListImageview) ll.getChildAt(0);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image index and the items index (position + 1) are kept as tags so the click
            // handler can find the picture after the view is rebound.
            imageView.setTag(R.id.scene_list_item_image_position, i);
            imageView.setTag(R.id.scene_list_item_pst, position + 1);
            float height = (Float) ll.getTag(R.id.scene_list_item_image_height);
            float width = (Float) ll.getTag(R.id.scene_list_item_image_width);
            // Caps the shorter side at 1200: height 2000 and width 1500 become 2000 by 1200, while
            // 1000 by 800 is unchanged.
            if (height > width) {
                if (width > 1200) {
                    width = 1200;
                }
            } else {
                if (height > 1200) {
                    height = 1200;
                }
            }
            // With no remote path, the local file is shown in black and white and tagged with
            // local status 1.
            if (TextUtils.isEmpty(currentItem.getImages().get(i).getP())) {
                String picture_local = currentItem.getImages().get(i).getPathlocal();
                LogUtil2.logLong(logTag, "图片路径：本地" + picture_local + ",position:" + position);
                imageView.setBlackAndWhite(true);
                Glide.with(context).load(picture_local).placeholder(R.drawable.default_bg).into(imageView);
                imageView.setTag(R.id.scene_list_item_image_localstatus, 1);
                currentItem.getImages().get(i).setIslocal(false);
            } else {
                imageView.setBlackAndWhite(false);
                //处理文件还是本地问题
                Integer islocalobj = imageView.getTag(R.id.scene_list_item_image_filfle) == null ? -1 : (Integer) imageView.getTag(R.id.scene_list_item_image_filfle);
                String url = CutImagePath.getCroppedImagePath(currentItem.getImages().get(i).getP(), height + "", width + "", readOnly?-1:islocalobj);
                LogUtil2.logLong(logTag, "图片路径：网络" + url + ",position:" + position);
                // Both branches skip Glide's memory cache; read-only decodes an ARGB_8888 bitmap
                // without animation, while edit mode fits the image to center.
                if (readOnly) {
                    Glide.with(context)
                            .load(url)
                            .asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .dontAnimate()
                            .placeholder(R.drawable.default_bg)
                            .skipMemoryCache(true)
                            .into(imageView);
                } else {
                    Glide.with(context)
                            .load(url)
                            .fitCenter()
                            .placeholder(R.drawable.default_bg)
                            .skipMemoryCache(true)

                            .into(imageView);
                }

                imageView.setTag(R.id.scene_list_item_image_localstatus, 0);
            }


            // Picture, event and moment ids are kept on the view for the click handler.
            imageView.setTag(R.id.scene_list_item_image_idpicture, currentItem.getImages().get(i).getPi());
            imageView.setTag(R.id.scene_list_item_image_idevent, currentItem.getImages().get(i).getEvent_id());
            imageView.setTag(R.id.scene_list_item_image_idmoment, currentItem.getImages().get(i).getMi());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the indices from tags rather than loop variables, and overwrites the
                    // shared currentItem with the tapped row.
                    int position = (int) v.getTag(R.id.scene_list_item_image_position);
                    currentItem = items.get((int) v.getTag(R.id.scene_list_item_pst));
                    // Only pictures with a remote path open the slide pager; taps on local-only
                    // pictures do nothing.
                    if (!TextUtils.isEmpty(currentItem.getImages().get(position).getP())) {
                        // Opens PhotoSlidePagerActivity in edit mode with the full photo, member
                        // and moment lists plus the tapped picture's ids. The context must be a
                        // SceneListActivity, which receives the result under REQUEST_SLIDE_PAGER.
                        Intent intent = new Intent(context, PhotoSlidePagerActivity.class);
                        intent.putExtra("status_type", 0);
                        intent.putExtra("ol_photo_list", (Serializable) photoList);
                        intent.putExtra("type_from", PhotoSlidePagerActivity.FROM_EDIT);
                        intent.putExtra("members_data", (Serializable) members);
                        intent.putExtra("moments_data", (Serializable) moments);
                        intent.putExtra(
                                "key_edit_id_checked",
                                (String) v.getTag(R.id.scene_list_item_image_idpicture)
                        );
                        intent.putExtra(
                                "key_edit_id_event",
                                (String) v.getTag(R.id.scene_list_item_image_idevent)
                        );
                        intent.putExtra(
                                "key_edit_id_create",
                                createId
                        );

                        intent.putExtra("key_edit_is_lock", locked);

                        ((SceneListActivity) context).startActivityForResult(intent, SceneListActivity.REQUEST_SLIDE_PAGER);

                    }
                }
            });
        }

        return currentItemView;

    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    private boolean canRefresh;
}
