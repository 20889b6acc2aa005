package com.belrevex.us.ui.group;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.belrevex.us.R;
import com.ecloud.pulltozoomview.PullToZoomRecyclerViewEx;

/**
 * 小组详情的下拉放大列表：头部为 group_detail_zoom_view（放大的封面）和 group_detail_header_view（封面上的文字），
 * 作为 HeaderFooterAdapter 的唯一 header 放在列表第一项。滑到底部时加载更多，头部滑出一半时通知显示顶部标题栏。
 */
public class MyPullToZoomRecyclerViewEx extends PullToZoomRecyclerViewEx {

    /**
     * 加载更多进行中，由加载完成的一方置回 false
     */
    public boolean isLoadingMore = false;
    /**
     * 为 true 时滑到底部才会加载更多
     */
    private boolean refreshing = false;
    private boolean titleShown = false;
    private GridLayoutManager layoutManager;
    private OnLoadMoreListener onLoadMoreListener;
    private ShowOrHideTopTitleListener showOrHideTopTitleListener;

    public MyPullToZoomRecyclerViewEx(Context context) {
        this(context, null);
    }

    public MyPullToZoomRecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        setZoomView(inflater.inflate(R.layout.group_detail_zoom_view, getHeaderContainer(), false));
        setHeaderView(inflater.inflate(R.layout.group_detail_header_view, getHeaderContainer(), false));
        getPullRootView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (layoutManager == null) {
                    return;
                }
                notifyTitleVisibility();
                if (dy > 0 && refreshing && !isLoadingMore && onLoadMoreListener != null
                        && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    isLoadingMore = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * 头部放入 adapter 作为第一项，再设置给列表
     */
    public void setAdapter(HeaderFooterAdapter adapter, GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        adapter.addHeader(HeaderFooterAdapter.TYPE_HEADER, new RecyclerView.ViewHolder(getHeaderContainer()) {
        });
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    /**
     * 是否可以滑到底部加载更多
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void setShowOrHideTopTitileListener(ShowOrHideTopTitleListener listener) {
        this.showOrHideTopTitleListener = listener;
    }

    private void notifyTitleVisibility() {
        if (showOrHideTopTitleListener == null) {
            return;
        }
        // 头部不在第一项，或已滑出一半以上时显示标题
        boolean visible = layoutManager.findFirstVisibleItemPosition() > 0
                || getHeaderContainer().getBottom() < getHeaderContainer().getHeight() / 2;
        if (visible != titleShown) {
            titleShown = visible;
            showOrHideTopTitleListener.onTitleVisibilityChanged(visible);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface ShowOrHideTopTitleListener {
        void onTitleVisibilityChanged(boolean visible);
    }
}
