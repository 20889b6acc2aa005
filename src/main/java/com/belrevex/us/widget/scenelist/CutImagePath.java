/*
 * Builds resized-image URLs by inserting a size or filter suffix before a trailing .jpg and
 * prefixing the file base URL when the result does not start with http. Input that is empty or
 * does not end in .jpg gives an empty string.
 */
package com.belrevex.us.widget.scenelist;

import android.text.TextUtils;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.http.HttpInterface;
import com.belrevex.us.util.HLLog;

/**
 * 圖片裁剪http路徑生成辅助类
 */
public class CutImagePath {

  private static final String TAG = "CutImagePath";

  /**
   * 获取现场列表图目录下，已经裁剪好的图片地址
   */
  public static String getCroppedImagePath(String url, String targetHeight, String targetWidth,
      int playnum) {
    String path = "";
    String temp = "";
    if (!TextUtils.isEmpty(url) && url.endsWith(".jpg")) {
      temp = url.substring(0, url.length() - 4);// 裁剪
      // The suffix is width then height, each parsed as a float and truncated, plus _playnum
      // unless playnum is -1. Example: a/b.jpg with height 200, width 300.7, playnum 2 gives
      // a/b_300x200_2.jpg before the base URL; non-numeric sizes throw NumberFormatException.
      if (playnum == -1) {
        path =
            temp + "_" + (int) Float.parseFloat(targetWidth) + "x"
                + (int) Float.parseFloat(targetHeight) + ".jpg";
      } else {
        path =
            temp + "_" + (int) Float.parseFloat(targetWidth) + "x"
                + (int) Float.parseFloat(targetHeight) + "_" + playnum + ".jpg";
      }

      if (!path.startsWith("http")) {
        path = HttpInterface.getFileBaseUrl() + path;
      }
      HLLog.e(TAG, "现场列表图：" + path);
    }
    return path;
  }

  /**
   * Ignores playnum and always appends _400x, as get400ImagePath does; only the log text differs.
   */
  public static String getScaledImagePath(String url, int playnum) {
    String path = "";
    String temp = "";
    if (!TextUtils.isEmpty(url) && url.endsWith(".jpg")) {
      temp = url.substring(0, url.length() - 4);// 裁剪
      path = temp + "_" + "400x.jpg";
      if (!path.startsWith("http")) {
        path = HttpInterface.getFileBaseUrl() + path;
      }
      HLLog.e(TAG, "日历活动封面：" + path);
    }
    return path;
  }

  public static String get400ImagePath(String url) {
    String path = "";
    String temp = "";
    if (!TextUtils.isEmpty(url) && url.endsWith(".jpg")) {
      temp = url.substring(0, url.length() - 4);// 裁剪
      path = temp + "_" + "400x.jpg";
      if (!path.startsWith("http")) {
        path = HttpInterface.getFileBaseUrl() + path;
      }
      HLLog.e(TAG, "个人头像：" + path);
    }
    return path;
  }

  public static String getFilteredImagePath(String url) {
    String path = "";
    String temp = "";
    if (!TextUtils.isEmpty(url) && url.endsWith(".jpg")) {
      temp = url.substring(0, url.length() - 4);// 裁剪
      // A filter of -1 keeps the plain name; any other value is appended, so filter 3 turns
      // a/b.jpg into a/b_3.jpg.
      if (MyApp.us_filter.equals("-1")) {
        path = temp + ".jpg";
      } else {
        path = temp + "_" + MyApp.us_filter + ".jpg";
      }

      if (!path.startsWith("http")) {
        path = HttpInterface.getFileBaseUrl() + path;
      }
      HLLog.e(TAG, "现场大图：" + path);
    }
    return path;
  }
}
