/* Stand-in for XRecyclerView 1.5 (com.jcodecraeer.xrecyclerview), not served by any registry:
   wraps the caller's adapter so that position 0 is the refresh header and, when loading more is
   enabled, the last position is the load-more footer. Pulling down at the top refreshes; scrolling
   the footer into view (list longer than the screen) loads more. */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XRecyclerView extends RecyclerView {
    private static final int TYPE_HEADER = Integer.MIN_VALUE, TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int PULL_DISTANCE_DP = 60;
    private final LinearLayout headerContent;
    private final ImageView arrowView;
    private final TextView headerText;
    private final TextView footerView;
    private LoadingListener loadingListener;
    private Adapter adapter;
    private View emptyView;
    private boolean pullRefreshEnabled = true, loadingMoreEnabled = true;
    private boolean refreshing, loadingMore, noMore;
    private float downY;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            getAdapter().notifyDataSetChanged();
            checkEmpty();
        }

        @Override
        public void onItemRangeChanged(int start, int count) {
            getAdapter().notifyItemRangeChanged(start + 1, count);
        }

        @Override
        public void onItemRangeChanged(int start, int count, Object payload) {
            getAdapter().notifyItemRangeChanged(start + 1, count, payload);
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            getAdapter().notifyItemRangeInserted(start + 1, count);
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            getAdapter().notifyItemRangeRemoved(start + 1, count);
            checkEmpty();
        }

        @Override
        public void onItemRangeMoved(int from, int to, int count) {
            getAdapter().notifyItemMoved(from + 1, to + 1);
        }
    };

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerContent.setPadding(0, dp(12), 0, dp(12));
        arrowView = new ImageView(context);
        headerContent.addView(arrowView);
        headerText = new TextView(context);
        headerContent.addView(headerText);
        headerContent.setVisibility(GONE);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, dp(12), 0, dp(12));
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        this.loadingMoreEnabled = enabled;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void setArrowImageView(int resId) {
        arrowView.setImageResource(resId);
    }

    /** The stand-in draws no progress animation; the style is not used. */
    public void setRefreshProgressStyle(int style) {
    }

    /** The stand-in draws no progress animation; the style is not used. */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /** Shows the refresh header and asks the listener for the first page. */
    public void refresh() {
        if (pullRefreshEnabled && loadingListener != null) {
            refreshing = true;
            showHeader(false, "正在刷新...");
            loadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        headerContent.setVisibility(GONE);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        footerView.setText(noMore ? "没有更多了" : "");
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
        footerView.setText(noMore ? "没有更多了" : "");
    }

    /** The empty view is shown (and this list hidden) while the caller's adapter has no items. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkEmpty();
    }

    private void checkEmpty() {
        if (emptyView != null && adapter != null) {
            boolean empty = adapter.getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }

    private void showHeader(boolean arrow, String text) {
        arrowView.setVisibility(arrow ? VISIBLE : GONE);
        headerText.setText(text);
        headerContent.setVisibility(VISIBLE);
    }

    /** the header's holder is laid out only while the list is at its top */
    private boolean isOnTop() {
        return headerContent.getParent() != null && headerContent.getParent().getParent() == this;
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (pullRefreshEnabled && loadingListener != null && !refreshing && isOnTop()) {
            boolean pulled = ev.getY() - downY > dp(PULL_DISTANCE_DP);
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() > downY) {
                // In this stub the header appears at full size with a still arrow; the library's
                // header grows with the finger and rotates its arrow past the release point.
                showHeader(true, pulled ? "释放立即刷新" : "下拉刷新");
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled) {
                refresh();
            } else if (ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
                headerContent.setVisibility(GONE);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        LayoutManager lm = getLayoutManager();
        // This stub asks for more on any scroll callback that reaches the last position, and only
        // with LinearLayoutManager or its subclasses. The library checks when scrolling comes to
        // rest and also handles StaggeredGridLayoutManager.
        if (loadingMoreEnabled && loadingListener != null && !loadingMore && !noMore && !refreshing
                && lm instanceof LinearLayoutManager && lm.getItemCount() > lm.getChildCount()
                && ((LinearLayoutManager) lm).findLastVisibleItemPosition() == lm.getItemCount() - 1) {
            loadingMore = true;
            footerView.setText("正在加载...");
            loadingListener.onLoadMore();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(observer);
        super.setAdapter(new WrapAdapter());
        checkEmpty();
    }

    /** header + the caller's items + footer */
    private class WrapAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return adapter.getItemCount() + (loadingMoreEnabled ? 2 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            return position > adapter.getItemCount() ? TYPE_FOOTER : adapter.getItemViewType(position - 1);
        }

        @Override
        @SuppressWarnings("unchecked")
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                View view = viewType == TYPE_HEADER ? headerContent : footerView;
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                FrameLayout holderView = new FrameLayout(getContext());
                holderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                holderView.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                return new ViewHolder(holderView) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position > 0 && position <= adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }
    }
}
