/*
 * Shows a caller's layout in a popup with an arrow pointing at an anchor view. The constructor
 * inflates the arrow frame, records the visible screen size and adds the content into the arrow
 * body, handing it to the view-create listener first. showAtAnchor picks the arrow side, measures
 * the content once, chooses the side of the anchor with room, sizes window and body, then offsets
 * the visible arrow toward the anchor's center. Window setup comes from PopupWindows.
 */
package com.belrevex.us.widget.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belrevex.us.R;

public class ArrowPopWindows extends PopupWindows implements PopupWindow.OnDismissListener {

  /**
   * AUTO picks top or bottom by free space, SMART picks left or right, and any value outside 0 to
   * 5 falls back to AUTO.
   */
  public static final int ALIGN_LEFT = 0;
  public static final int ALIGN_RIGHT = 1;
  public static final int ALIGN_TOP = 2;
  public static final int ALIGN_BOTTOM = 3;
  public static final int ALIGN_AUTO = 4;
  public static final int ALIGN_SMART = 5;

  /**
   * Natural content size, taken from the first measure only and never updated afterwards.
   */
  private int popupHeight;
  private int popupWidth;
  /**
   * Size of the activity's visible display frame, read once in the constructor.
   */
  private int screenHeight;
  private int screenWidth;

  private OnViewCreateListener viewCreateListener;

  private ViewGroup arrowBody;

  private ImageView arrowUp;
  private ImageView arrowDown;
  private ImageView arrowLeft;
  private ImageView arrowRight;
  private OnDismissListener dismissListener;

  private Context activityContext;

  private boolean measured;

  public ArrowPopWindows(Activity context, int contentId, OnViewCreateListener rListener) {
    super(context);
    activityContext = context;
    // The arrow frame must exist before addChildLayout, which adds into arrowBody.
    initViews(R.layout.arrow_layout);
    Rect visibleFrame = new Rect();
    context.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
    screenHeight = visibleFrame.height();
    screenWidth = visibleFrame.width();
    // The listener is stored before addChildLayout so it sees the content view created there.
    viewCreateListener = rListener;
    addChildLayout(contentId);
  }

  private void initViews(int layId) {
    contentView = View.inflate(activityContext, layId, null);
    arrowBody = (ViewGroup) contentView.findViewById(R.id.arrow_body);
    arrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);
    arrowDown = (ImageView) contentView.findViewById(R.id.arrow_down);
    arrowLeft = (ImageView) contentView.findViewById(R.id.arrow_left);
    arrowRight = (ImageView) contentView.findViewById(R.id.arrow_right);
    contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));

    setContentView(contentView);
  }

  /**
   * Inflates a layout at wrap-content size, lets the view-create listener fill it, then appends it
   * to the arrow body; a second call adds another child beside the first.
   */
  public void addChildLayout(int layId) {
    ViewGroup chidlayout = (ViewGroup) ViewGroup.inflate(activityContext, layId, null);
    chidlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    if (viewCreateListener != null) {
      viewCreateListener.onViewCreated(chidlayout);
    }
    arrowBody.addView(chidlayout);
  }

  public void showAnchoredTo(View anchor) {
    showAtAnchor(anchor, ALIGN_AUTO);
  }

  public void showAtAnchor(View anchor, int alignType) {

    if (alignType > ALIGN_SMART || alignType < ALIGN_LEFT) {
      alignType = ALIGN_AUTO;
    }
    // The selected arrow is used only for its measured size; for top, bottom and auto it is the up
    // arrow.
    View arrowView = selectArrow(alignType);

    prepareWindow();

    Rect anchorRect = getAnchorRect(anchor);

    measureContent();

    int arrowHeight = arrowView.getMeasuredHeight();
    int arrowWidth = arrowView.getMeasuredWidth();

    ImageView visibleArrow = null;
    ImageView hiddenArrow = null;

    int popWidth;
    // Starts at 0 so it is always assigned; prepareWindowSized turns a height of 0 into
    // wrap-content.
    int popHeight = 0;
    int bodyWidth;
    int bodyHeight;
    switch (alignType) {

      case ALIGN_AUTO:
      case ALIGN_TOP:
      case ALIGN_BOTTOM:

        popWidth = popupWidth;
        bodyWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (alignType == ALIGN_AUTO) {

          // Example: anchor top 1200, bottom 1300, screen height 1800 gives 1200 above against 500
          // below, so the popup goes on top.
          alignType =
              (anchorRect.top > screenHeight - anchorRect.bottom) ? ALIGN_TOP : ALIGN_BOTTOM;
        }
        switch (alignType) {
          case ALIGN_BOTTOM:
            popHeight =
                popupHeight < screenHeight - anchorRect.bottom ? popupHeight : screenHeight
                    - anchorRect.bottom;
            visibleArrow = arrowUp;
            hiddenArrow = arrowDown;
            break;
          case ALIGN_TOP:
            // Content not shorter than the room above is cut to that room minus two arrow heights.
            popHeight =
                popupHeight < anchorRect.top ? popupHeight : anchorRect.top - arrowHeight * 2;
            visibleArrow = arrowDown;
            hiddenArrow = arrowUp;
            break;
          default:
            break;
        }

        // Example: a 500 px popup with 30 px arrows gives a 440 px body.
        bodyHeight = popHeight - 2 * arrowHeight;
        break;
      case ALIGN_LEFT:
      case ALIGN_RIGHT:
      default:

        popHeight = popupHeight;
        bodyHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (alignType == ALIGN_SMART) {

          alignType = anchorRect.left > screenWidth - anchorRect.right ? ALIGN_LEFT : ALIGN_RIGHT;
        }
        switch (alignType) {
          case ALIGN_LEFT:
            // To the left an oversized popup shrinks to the left room minus two arrow widths; to
            // the right width is capped by the room past the anchor's right edge.
            popWidth = popupWidth < anchorRect.left ? popupWidth : anchorRect.left - arrowWidth * 2;
            visibleArrow = arrowRight;
            hiddenArrow = arrowLeft;
            break;
          default:
          case ALIGN_RIGHT:
            popWidth =
                popupWidth < screenWidth - anchorRect.right ? popupWidth : screenWidth
                    - anchorRect.right;
            visibleArrow = arrowLeft;
            hiddenArrow = arrowRight;
            break;
        }

        bodyWidth = popWidth - 2 * arrowWidth;
        break;
    }

    // the window keeps the full size, the body leaves room for the arrows
    prepareWindowSized(popWidth, popHeight);

    RelativeLayout.LayoutParams spaceParams =
        (RelativeLayout.LayoutParams) arrowBody.getLayoutParams();
    spaceParams.height = bodyHeight;
    spaceParams.width = bodyWidth;
    arrowBody.setLayoutParams(spaceParams);

    // The offset is computed from the cached natural size, not from the possibly capped window
    // size.
    int arrowPos = computeArrowMargin(anchorRect, arrowWidth, arrowHeight, alignType);
    applyArrowMargin(visibleArrow, hiddenArrow, arrowPos, alignType);
    applyPosition(screenWidth, anchorRect.centerX(), alignType);
  }

  private View selectArrow(int alignType) {
    View arrowView = null;
    if (alignType == ALIGN_BOTTOM || alignType == ALIGN_TOP || alignType == ALIGN_AUTO) {
      arrowLeft.setVisibility(View.GONE);
      arrowRight.setVisibility(View.GONE);
      arrowView = arrowUp;
    } else {
      arrowDown.setVisibility(View.GONE);
      arrowUp.setVisibility(View.GONE);

      if (alignType == ALIGN_LEFT) {
        arrowLeft.setVisibility(View.GONE);
        arrowRight.setVisibility(View.VISIBLE);
        arrowView = arrowRight;
      } else {
        arrowRight.setVisibility(View.GONE);
        arrowLeft.setVisibility(View.VISIBLE);
        arrowView = arrowLeft;
      }
    }
    return arrowView;
  }

  private Rect getAnchorRect(View anchor) {
    int[] location = new int[2];
    anchor.getLocationOnScreen(location);

    Rect anchorRect =
        new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
            + anchor.getHeight());
    return anchorRect;
  }

  /**
   * Measures without limits so the content reports its natural size; the arrows are measured in
   * the same pass.
   */
  private void measureContent() {
    contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    if (!measured) {
      popupWidth = contentView.getMeasuredWidth();
      popupHeight = contentView.getMeasuredHeight();
      measured = true;
    }
  }

  /**
   * Near a screen edge the arrow follows the anchor center, otherwise it is centered. Example with
   * popup width 600, screen 1080, arrow 40: center 200 gives 200-20=180; center 1000 gives
   * 600-80-20=500; center 540 gives (600-40)/2=280.
   */
  private int computeArrowMargin(Rect anchorRect, int arrowWidth, int arrowHeight, int alignType) {
    int arrowPos = 0;
    if (alignType == ALIGN_BOTTOM || alignType == ALIGN_TOP) {
      int space = popupWidth;
      int llCenter = anchorRect.centerX();
      if (space / 2 > llCenter) {
        arrowPos = llCenter - arrowWidth / 2;
      } else if (space / 2 > screenWidth - llCenter) {
        arrowPos = space - (screenWidth - llCenter) - arrowWidth / 2;
      } else {
        arrowPos = (space - arrowWidth) / 2;
      }
    } else {
      int space = popupHeight;
      int llTop = anchorRect.centerY();
      if (space / 2 > llTop) {
        arrowPos = llTop - arrowHeight / 2;
      } else if (space / 2 > screenHeight - llTop) {
        arrowPos = space - (screenHeight - llTop) - arrowHeight / 2;
      } else {
        arrowPos = (space - arrowHeight) / 2;
      }
    }
    return arrowPos;
  }

  /**
   * Shows one arrow and hides the other while keeping its space, then sets the shown arrow's
   * offset as a left margin for top and bottom or a top margin for the sides.
   */
  private void applyArrowMargin(View showArrow, View hideArrow, int arrowPos, int alignType) {
    showArrow.setVisibility(View.VISIBLE);
    hideArrow.setVisibility(View.INVISIBLE);
    ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
    if (alignType == ALIGN_BOTTOM || alignType == ALIGN_TOP) {
      param.leftMargin = arrowPos;
    } else {
      param.topMargin = arrowPos;
    }
  }

  private void applyPosition(int width, int align, int alignType) {

    switch (alignType) {
      case ALIGN_RIGHT:

        break;

      case ALIGN_LEFT:

        break;

      default:
      case ALIGN_BOTTOM:

        break;

      case ALIGN_TOP:
        return;
    }
  }

  /**
   * Forwards the popup's dismissal to the arrow dismiss listener, if one is set.
   */
  @Override
  public void onDismiss() {

    if (dismissListener != null) {
      dismissListener.onArrowDismissed();
    }
  }

  public void setOnArrowDismissListener(OnDismissListener onDismissListener) {
    dismissListener = onDismissListener;
  }

  public void setViewCreateListener(OnViewCreateListener viewCreateListener) {
    this.viewCreateListener = viewCreateListener;
  }

  public static interface OnDismissListener {
    public abstract void onArrowDismissed();
  }

  public static interface OnViewCreateListener {
    public abstract void onViewCreated(ViewGroup view);
  }
}
