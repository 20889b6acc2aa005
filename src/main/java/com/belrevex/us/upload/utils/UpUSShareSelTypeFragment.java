/*
 * Second share step. The user taps one of two photo frames, and a third button then either opens
 * the photo picker or posts a link to the platform chosen earlier. onCreate reads the positional
 * strings array and SHARETYPE from the arguments and prepares the QQ, WeChat and Sina share
 * helpers, and initViews labels the button for that platform. A tap on the left frame sets
 * rightSelected false and a tap on the right frame sets it true. Only after one of these taps does
 * the button get a listener, which calls onShareClicked. Both paths finish the host activity once
 * their launch or share call returns.
 */
package com.belrevex.us.upload.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.Photo;
import com.belrevex.us.R;
import com.belrevex.us.core.logcache.EventLogUploader;
import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.ui.compound.CompoundPhotoPickerActivity;
import com.belrevex.us.ui.login.login.AbstractLoginFragment;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.widget.loading.LoadingDialogManager;

import java.util.ArrayList;
import java.util.List;

public class UpUSShareSelTypeFragment extends AbstractLoginFragment implements View.OnClickListener {

    UpUsSinaShareManCon shareHandler;
    /**
     * Holds one of the SHARE_* codes below, or whatever integer the caller put under SHARETYPE.
     */
    int shareType;
    WeChatShare weixinShare;
    QqShareHelper qqShare;
    private Activity hostActivity;
    private String imageUrl;
    private String shareTarget;
    private String shareText;
    private Intent launchIntent;
    private String shareUrl;
    private String shareTitle;
    private String picUrl;
    private String shareLabel;
    private Bundle savedState;
    private String composeFlag= "true";
    private ArrayList<Photo> serverPics;

    FrameLayout leftPhotoFrame;
    FrameLayout rightPhotoFrame;
    View leftCheckView;
    View rightCheckView;
    TextView thirdButton;
    TextView thirdLabel;
    ImageView leftSetIcon;
    ImageView leftUnsetIcon;
    ImageView rightSetIcon;
    ImageView rightUnsetIcon;

    /**
     * UpUSShareFragment uses these codes when it fills SHARETYPE before opening the next screen,
     * so the values must match on both sides.
     */
    public static final int SHARE_WEIXIN = 18;
    public static final int SHARE_WEIXIN_CIRCLE = 19;
    public static final int SHARE_QQ = 20;
    public static final int SHARE_QQ_ZONE = 21;
    public static final int SHARE_WEIBO = 22;
    public static final String SHARE_TYPE_KEY = "SHARETYPE";

    /**
     * Evaluated once, when the class loads, and reused by onComposeResult.
     */
    private static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * False until the right frame is tapped. onShareClicked reads it to choose between sharing a
     * link and opening the photo picker.
     */
    boolean rightSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // The "strings" array is read by position: image URL, shareTarget, text, URL, title and,
        // from SceneListActivity only, the local cover file. If key_server_pics is absent,
        // serverPics is null, and it is passed on to the picker unchanged.
        String[] strings = arguments.getStringArray("strings");
        serverPics = (ArrayList<Photo>) arguments.getSerializable("key_server_pics");
        imageUrl = strings[0];
        shareTarget = strings[1];
        shareText = strings[2];
        shareUrl = strings[3];
        shareTitle = strings[4];
        // Only five entries are required. For example, a five-entry array leaves picUrl as "", and
        // that empty value is then passed to both WeChat share calls.
        picUrl = strings.length > 5 ? strings[5] : "";
        LogUtil2.debug("url========sharetype", ""+ shareUrl);
        // If SHARETYPE is absent, the type defaults to SHARE_WEIBO (22).
        shareType = arguments.getInt(SHARE_TYPE_KEY, SHARE_WEIBO);
        shareHandler = UpUsSinaShareManCon.getInstance(activity);
        launchIntent = activity.getIntent();
        shareHandler.initShareSdk(savedInstanceState, launchIntent);
        qqShare = QqShareHelper.getInstance(activity);
        qqShare.initTencent(savedInstanceState);
        weixinShare = WeChatShare.getInstance(activity);
        weixinShare.init(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.us_share_typeview, container, false);
    }

    @Override
    public void initViews(View view) {
        leftCheckView = view.findViewById(R.id.sel_check_front_lv);
        rightCheckView = view.findViewById(R.id.sel_check_front_rv);
        thirdButton = (TextView) view.findViewById(R.id.share_to_third);
        thirdLabel = (TextView) view.findViewById(R.id.share_third);
        leftSetIcon = (ImageView) view.findViewById(R.id.share_left_set);
        leftUnsetIcon = (ImageView) view.findViewById(R.id.share_left_unset);
        rightSetIcon = (ImageView) view.findViewById(R.id.share_right_set);
        rightUnsetIcon = (ImageView) view.findViewById(R.id.share_right_unset);

        shareLabel = "";
        // A type outside these five leaves shareLabel as "", so both text views show nothing.
        switch (shareType) {
            case SHARE_WEIBO:
                shareLabel = "分享到微博";
                break;
            case SHARE_QQ:
                shareLabel = "分享到QQ";
                break;
            case SHARE_QQ_ZONE:
                shareLabel = "分享到QQ空间";
                break;
            case SHARE_WEIXIN:
                shareLabel = "分享到微信";
                break;
            case SHARE_WEIXIN_CIRCLE:
                shareLabel = "分享到朋友圈";
                break;
        }
        thirdButton.setText(shareLabel);
        thirdLabel.setText(shareLabel);
        // The button stays gray until the first frame tap, when updateCheckState turns it black.
        thirdButton.setBackgroundColor(getResources().getColor(R.color.gray));

        leftPhotoFrame = (FrameLayout) view.findViewById(R.id.sel_check_leftpv);
        rightPhotoFrame = (FrameLayout) view.findViewById(R.id.sel_check_rightpv);

        // Only a screen width of exactly 480 px changes the frame sizes; every other width keeps
        // the layout's own values.
        int screenWidth=ScreenUtils.getScreenWidth(hostActivity);
        int dpi = ScreenUtils.getDensityDpi(hostActivity);
        switch (screenWidth) {
            case 480:
                // resize both photo frames to 130x160 dp on this screen
                ViewGroup.LayoutParams params = rightPhotoFrame.getLayoutParams();
                // Converts dp to pixels with integer division. At 240 dpi the frame becomes
                // 130*240/160 = 195 px wide and 160*240/160 = 240 px high.
                params.width = 130 * dpi / 160;
                params.height = 160 * dpi / 160;

                params = leftPhotoFrame.getLayoutParams();
                params.width = 130 * dpi / 160;
                params.height = 160 * dpi / 160;
                break;
            default:
                break;
        }
    }

    @Override
    public void initListeners() {
        // The check views are registered too, but onClick handles only the two frame ids, so taps
        // on the check views fall through to default.
        leftCheckView.setOnClickListener(this);
        rightCheckView.setOnClickListener(this);
        leftPhotoFrame.setOnClickListener(this);
        rightPhotoFrame.setOnClickListener(this);
    }

    @Override
    public void handleMessage2(Message msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is passed to both helpers regardless of its requestCode.
        shareHandler.onSsoActivityResult(requestCode, resultCode, data);
        qqShare.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sel_check_leftpv:
                rightSelected = false;
                updateCheckState(rightSelected);

                thirdButton.setVisibility(View.VISIBLE);
                thirdLabel.setVisibility(View.GONE);
                // The left choice relabels the button "选择照片", and the right choice restores
                // shareLabel, so the button text always reflects the current selection.
                thirdButton.setText("选择照片");
                // A new listener replaces the previous one on each tap. Both call onShareClicked,
                // which reads rightSelected at click time.
                setThirdClickListener();
                break;
            case R.id.sel_check_rightpv:
                rightSelected = true;
                updateCheckState(rightSelected);

                thirdButton.setVisibility(View.VISIBLE);
                thirdLabel.setVisibility(View.GONE);
                thirdButton.setText(shareLabel);
                setThirdClickListener();
                break;
            default:
                break;
        }
    }

    private void setThirdClickListener(){
        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });
    }

    /**
     * Saves the bitmap into MediaStore and builds an image ACTION_SEND intent. It then queries the
     * activities that accept that intent and sends it only to the first one whose package equals
     * packageName.
     */
    public void shareImageToApp(Bitmap image, String packageName, String shareLabel) {
        try {
            String url = MediaStore.Images.Media.insertImage(
                    hostActivity.getContentResolver()
                    , image, null, null);
            Uri uri = Uri.parse(url);
            Intent getImageIntent = new Intent();
            getImageIntent.setAction(Intent.ACTION_SEND);
            getImageIntent.putExtra(Intent.EXTRA_STREAM, uri);
            getImageIntent.setType("image/*");

            PackageManager pm = hostActivity.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(getImageIntent, PackageManager.GET_INTENT_FILTERS);
            ComponentName name = null;
            for (int i = 0; i < list.size(); i++) {
                String name1 = list.get(i).activityInfo.packageName;
                LogUtil2.debug("name===", name1);

                // TextUtils.equals is used here so that a null packageName argument compares
                // without throwing.
                if(TextUtils.equals(name1, packageName)) {
                    name = new ComponentName(list.get(i).activityInfo.packageName
                            , list.get(i).activityInfo.name);
                    break;
                }
            }
            if(name!=null) {
                getImageIntent.setComponent(name);
                hostActivity.startActivity(getImageIntent);
            } else {
                // No matching package was found, so the user is asked to install the app named by
                // shareLabel.
                Toast.makeText(hostActivity,"请先安装"+shareLabel, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(hostActivity,"分享图片到"+shareLabel+"失败", Toast.LENGTH_LONG).show();
        }
    }


    public Bitmap loadTempBitmap() {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile("sdcard/us/us_temp.jpg");
    }

    public void onShareClicked() {
        // For example, shareUrl "u" and shareText "t" give "u  t". Only the WeChat session case
        // uses this value.
        String shareDesText = shareUrl + "  " + shareText;
        if (rightSelected) {
            // SHARE_WEIBO, the default type, and any other value match no case here, so only the
            // dismiss and finish below run.
            switch (shareType) {
                case SHARE_QQ:
                    EventLogUploader.putTimestamp(ClickEvents.SHARE_QQ_LINK, System.currentTimeMillis());
                    qqShare.shareWebPageToQQ(shareTarget, shareText, "可以和亲密的人一起记录的APP",shareTitle, false);
                    break;

                case SHARE_QQ_ZONE:
                    EventLogUploader.putTimestamp(ClickEvents.SHARE_QRCODE, System.currentTimeMillis());
                    qqShare.shareToQzone(shareTitle, shareTarget, "可以和亲密的人一起记录的APP", shareText);
                    break;

                case SHARE_WEIXIN:
                    weixinShare.setWebpageInfo(shareTarget,"可以和亲密的人一起记录的APP", shareDesText ,null);
                    EventLogUploader.putTimestamp(ClickEvents.SHARE_WXSS_LINK, System.currentTimeMillis());
                    weixinShare.shareWebpage(shareTarget, false,composeFlag,picUrl);
                    break;

                case SHARE_WEIXIN_CIRCLE:
                    EventLogUploader.putTimestamp(ClickEvents.SHARE_WXST_LINK, System.currentTimeMillis());
                    weixinShare.setWebpageInfoAlt(shareTarget, "可以和亲密的人一起记录的APP",shareText, null);
                    weixinShare.shareWebpage(shareTarget, true,composeFlag,picUrl);
                    break;
            }
            // Dismissed even though this path never shows the dialog, so any dialog still open is
            // closed before the host finishes.
            LoadingDialogManager.dismiss();
            activity.finish();
        } else {
            LoadingDialogManager.show("", activity);
            // The picker is started before the host finishes, so it opens on top of the task and
            // the finish does not cancel it.
            openPhotoPicker();

            LoadingDialogManager.dismiss();
            activity.finish();
        }
    }

    public void openPhotoPicker() {
        Intent getAlbum = new Intent(hostActivity, CompoundPhotoPickerActivity.class);
        // serverPics may be null when the arguments lacked it, and it is forwarded as is. The
        // picker also receives shareType as the int extra "type".
        getAlbum.putExtra("key_server_pics", serverPics);
        getAlbum.putExtra("type", shareType);
        startActivity(getAlbum);
    }

    /**
     * Shows the "set" icon and check view on the chosen side and the "unset" icon on the other
     * side. It also turns the button black to show it is now active.
     */
    public void updateCheckState(boolean right) {
        thirdButton.setBackgroundColor(getResources().getColor(R.color.black));

        if (right) {
            leftSetIcon.setVisibility(View.GONE);
            leftUnsetIcon.setVisibility(View.VISIBLE);
            rightSetIcon.setVisibility(View.VISIBLE);
            rightUnsetIcon.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the hidden check view's space, so the two frames do
            // not shift when the selection changes.
            leftCheckView.setVisibility(View.INVISIBLE);
            rightCheckView.setVisibility(View.VISIBLE);
        } else {
            leftSetIcon.setVisibility(View.VISIBLE);
            leftUnsetIcon.setVisibility(View.GONE);
            rightSetIcon.setVisibility(View.GONE);
            rightUnsetIcon.setVisibility(View.VISIBLE);
            leftCheckView.setVisibility(View.VISIBLE);
            rightCheckView.setVisibility(View.INVISIBLE);
        }
    }

    private void onComposeResult(Activity activity, String id) {
        // Compares the string to "true". A null id would throw here, so callers must pass a value.
        if(id.equals("true")){
            // Uses the same us/us_temp.jpg file name as loadTempBitmap, but resolved under the
            // external storage root.
            String path=externalStorageDir + "/us/us_temp.jpg";
            qqShare.shareLocalImageToQQ(false,path);
        }else{
            Toast.makeText(activity, "合成图片失败，请重试...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so hostActivity is already set when initViews measures
        // the screen and when the share helpers use it.
        this.hostActivity = activity;
    }
    
}
