package com.belrevex.photopicker.widget.drag;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrevex.photopicker.event.Selectable;
import com.belrevex.us.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可拖动多选的RecyclerView：setDragSelectActive(true, 起始位置) 后，手指划过的格子
 * 与起始格子之间的所有图片被选中，划回去时取消本次拖动选中的图片，抬起手指结束。
 * 选中通过点击格子的选择框（R.id.v_selected）完成，所以仍走适配器自己的选择规则。
 */
public class MyDragSelectRecyclerView extends RecyclerView {

    private boolean dragSelectActive = false;
    private int initialPosition = NO_POSITION;
    private int lastPosition = NO_POSITION;
    /**
     * Positions this drag has toggled, so moving back can undo exactly those.
     */
    private final List<Integer> toggledPositions = new ArrayList<>();

    public MyDragSelectRecyclerView(Context context) {
        super(context);
    }

    public MyDragSelectRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDragSelectRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragSelectActive(boolean active, int initialPosition) {
        this.dragSelectActive = active;
        this.initialPosition = initialPosition;
        this.lastPosition = initialPosition;
        toggledPositions.clear();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!dragSelectActive || getAdapter() == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    int position = getChildAdapterPosition(child);
                    if (position != NO_POSITION && position != lastPosition) {
                        selectRange(position);
                        lastPosition = position;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setDragSelectActive(false, NO_POSITION);
                break;
        }
        return true;
    }

    /**
     * Selects every cell between the initial one and position (both included), and undoes this drag's
     * toggles that now fall outside that range.
     */
    private void selectRange(int position) {
        int from = Math.min(initialPosition, position);
        int to = Math.max(initialPosition, position);
        for (int i = toggledPositions.size() - 1; i >= 0; i--) {
            int p = toggledPositions.get(i);
            if ((p < from || p > to) && toggle(p)) {
                toggledPositions.remove(i);
            }
        }
        for (int p = from; p <= to; p++) {
            if (p != initialPosition && !toggledPositions.contains(p) && !isSelectedCell(p) && toggle(p)) {
                toggledPositions.add(p);
            }
        }
    }

    private View selectorAt(int position) {
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return null;
        }
        View selector = holder.itemView.findViewById(R.id.v_selected);
        return selector != null && selector.getVisibility() == VISIBLE ? selector : null;
    }

    private boolean isSelectedCell(int position) {
        View selector = selectorAt(position);
        return selector != null && selector.isSelected();
    }

    private boolean toggle(int position) {
        View selector = selectorAt(position);
        if (selector == null) {
            return false;
        }
        if (!(getAdapter() instanceof Selectable)) {
            selector.performClick();
            return true;
        }
        // The adapter may refuse the change (limit reached); only a changed count counts as toggled.
        Selectable selectable = (Selectable) getAdapter();
        int before = selectable.getSelectedCount();
        selector.performClick();
        return selectable.getSelectedCount() != before;
    }
}
