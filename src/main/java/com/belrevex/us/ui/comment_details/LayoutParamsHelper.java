/*
 * Builds FrameLayout, RelativeLayout and LinearLayout params from dp values, converting sizes and
 * margins to pixels with a density read once when the class loads. Short overloads fill in 0 for
 * margins and -1 for rule arguments, which the full relativeParams treats as absent. Negative
 * sizes such as MATCH_PARENT pass through unconverted. dpToPxExact and pxToSp instead read the
 * current display metrics on every call.
 */
package com.belrevex.us.ui.comment_details;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrevex.us.app.MyApp;

public class LayoutParamsHelper {

    public  final static int MATCH_PARENT =ViewGroup.LayoutParams.MATCH_PARENT;
    public  final static int WRAP_CONTENT =ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Cached at class initialization, which needs MyApp.Instance() to be non-null at that moment.
     * A later density change is not seen by dpToPx or by the params builders.
     */
    private static float density= 0;
    private static Context appContext= MyApp.Instance();

    private static DisplayMetrics displayMetrics= new DisplayMetrics();

    static {
        density = MyApp.Instance().getResources().getDisplayMetrics().density;
    }

    // negative sizes (MATCH_PARENT / WRAP_CONTENT) pass through unchanged
    private static int sizeToPx(float size) {
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are returned as is. A positive size goes through
        // dpToPx, so at density 2.0, 48 becomes 96.
        if (size < 0) {
            return (int)size;
        } else {
            return dpToPx(size);
        }
    }

    public static  FrameLayout.LayoutParams frameParams(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizeToPx(width), sizeToPx(height), gravity);
        params.setMargins(dpToPx(leftMargin), dpToPx(topMargin), dpToPx(rightMargin), dpToPx(bottomMargin));
        return params;
    }

    public static  FrameLayout.LayoutParams frameParams(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(sizeToPx(width), sizeToPx(height), gravity);
    }

    public static  FrameLayout.LayoutParams frameParams(int width, float height) {
        return new FrameLayout.LayoutParams(sizeToPx(width), sizeToPx(height));
    }

    /**
     * A negative alignRule adds no verb rule. The anchor rule is added only when both anchorRule
     * and anchor are non-negative. Margins are taken as dp even though they are ints.
     */
    public static  RelativeLayout.LayoutParams relativeParams(float width, float height, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int alignRule, int anchorRule, int anchor) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeToPx(width), sizeToPx(height));

        if (alignRule >= 0) {
            params.addRule(alignRule);
        }

        if (anchorRule >= 0 && anchor >= 0) {
            params.addRule(anchorRule, anchor);
        }

        params.leftMargin = dpToPx(leftMargin);
        params.topMargin = dpToPx(topMargin);
        params.rightMargin = dpToPx(rightMargin);
        params.bottomMargin = dpToPx(bottomMargin);

        return params;
    }

    public static  RelativeLayout.LayoutParams relativeParams(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        return relativeParams(width, height, leftMargin, topMargin, rightMargin, bottomMargin, -1, -1, -1);
    }

    public static  RelativeLayout.LayoutParams relativeParams(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int alignRule) {
        return relativeParams(width, height, leftMargin, topMargin, rightMargin, bottomMargin, alignRule, -1, -1);
    }

    /**
     * An eight-argument call with int sizes resolves here through widening, since no int-sized
     * eight-argument overload exists. Its last two values are therefore read as anchorRule and
     * anchor, never as alignRule.
     */
    public static  RelativeLayout.LayoutParams relativeParams(float width, float height, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int anchorRule, int anchor) {
        return relativeParams(width, height, leftMargin, topMargin, rightMargin, bottomMargin, -1, anchorRule, anchor);
    }

    public static  RelativeLayout.LayoutParams relativeParams(int width, int height, int alignRule, int anchorRule, int anchor) {
        return relativeParams(width, height, 0, 0, 0, 0, alignRule, anchorRule, anchor);
    }

    public static  RelativeLayout.LayoutParams relativeParams(int width, int height) {
        return relativeParams(width, height, 0, 0, 0, 0, -1, -1, -1);
    }

    /**
     * A three-argument call reads its extra value as an align verb; the four-argument form below
     * reads its two extra values as anchor rule and anchor.
     */
    public static  RelativeLayout.LayoutParams relativeParams(int width, int height, int alignRule) {
        return relativeParams(width, height, 0, 0, 0, 0, alignRule, -1, -1);
    }

    public static  RelativeLayout.LayoutParams relativeParams(int width, int height, int anchorRule, int anchor) {
        return relativeParams(width, height, 0, 0, 0, 0, -1, anchorRule, anchor);
    }

    /**
     * Overloads are told apart by the third argument's type: a float such as 1f selects this
     * weight form, while an all-int seven-argument call selects the gravity form below.
     */
    public static  LinearLayout.LayoutParams linearParams(int width, int height, float weight, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeToPx(width), sizeToPx(height), weight);
        params.setMargins(dpToPx(leftMargin), dpToPx(topMargin), dpToPx(rightMargin), dpToPx(bottomMargin));
        return params;
    }

    public static  LinearLayout.LayoutParams linearParams(int width, int height, float weight, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeToPx(width), sizeToPx(height), weight);
        params.setMargins(dpToPx(leftMargin), dpToPx(topMargin), dpToPx(rightMargin), dpToPx(bottomMargin));
        params.gravity = gravity;
        return params;
    }

    public static  LinearLayout.LayoutParams linearParams(int width, int height, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeToPx(width), sizeToPx(height));
        params.setMargins(dpToPx(leftMargin), dpToPx(topMargin), dpToPx(rightMargin), dpToPx(bottomMargin));
        params.gravity = gravity;
        return params;
    }

    public static  LinearLayout.LayoutParams linearParams(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeToPx(width), sizeToPx(height));
        params.setMargins(dpToPx(leftMargin), dpToPx(topMargin), dpToPx(rightMargin), dpToPx(bottomMargin));
        return params;
    }

    /**
     * No all-int four-argument overload exists, so linearParams(w, h, 1, Gravity.CENTER) lands
     * here with weight 1.
     */
    public static  LinearLayout.LayoutParams linearParams(int width, int height, float weight, int gravity) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeToPx(width), sizeToPx(height), weight);
        params.gravity = gravity;
        return params;
    }

    /**
     * An int third argument means gravity: linearParams(w, h, 1) sets gravity to 1 with no weight,
     * so pass 1f to set a weight.
     */
    public static  LinearLayout.LayoutParams linearParams(int width, int height, int gravity) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeToPx(width), sizeToPx(height));
        params.gravity = gravity;
        return params;
    }

    public static  LinearLayout.LayoutParams linearParams(int width, int height, float weight) {
        return new LinearLayout.LayoutParams(sizeToPx(width), sizeToPx(height), weight);
    }

    public static  LinearLayout.LayoutParams linearParams(int width, int height) {
        return new LinearLayout.LayoutParams(sizeToPx(width), sizeToPx(height));
    }

    public static  int dpToPx(float value) {
        // Zero short-circuits to 0, and other values round up. At density 1.5, 10dp gives 15 and
        // 11dp gives ceil(16.5), which is 17.
        return value == 0 ? 0 : (int)Math.ceil((double)(density * value));
    }

    public static  int dpToPxExact(float value) {
        // The float result is truncated rather than rounded up, so at density 1.5, 11dp gives 16
        // here against 17 from dpToPx.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, appContext.getResources().getDisplayMetrics());
    }

    public static  int pxToSp(float px){
        // Adding 0.5 before truncating rounds positive results to the nearest whole number. For
        // example, 31px at scaledDensity 2 gives 15.5, plus 0.5 is 16.
        return (int) (px / appContext.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

}
