// Stand-in for dl7 RecyclerHelper: a RecyclerView adapter that binds one row layout per item
// (attachLayoutRes + convert), with an optional header row, footer row, empty row and load-more
// row. Row types: header 273, load-more 546, footer 819, empty 1365, items getDefItemViewType
// (0 here). Positions given to convert and to the click listeners are adapter positions (the
// header counted). The load-more row asks the OnRequestDataListener for the next page when it
// is bound, once per page: any change of the data (or loadComplete) allows the next request.
package com.dl7.recycler.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dl7.recycler.listener.OnRecyclerViewItemClickListener;
import com.dl7.recycler.listener.OnRecyclerViewItemLongClickListener;
import com.dl7.recycler.listener.OnRequestDataListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final int HEADER_VIEW = 273;
    protected static final int LOADING_VIEW = 546;
    protected static final int FOOTER_VIEW = 819;
    protected static final int EMPTY_VIEW = 1365;

    private static final String LOADING_DESC = "正在加载...";

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;
    protected View mHeaderView;
    protected View mFooterView;
    protected View mEmptyView;
    protected View mLoadingView;
    protected ViewGroup mParentView;
    protected boolean mIsLoadMoreEnable;

    private boolean mIsLoading;
    private boolean mIsNoMoreData;
    private String mNoMoreDataDesc = "没有更多数据了";
    private OnRequestDataListener mRequestDataListener;
    private OnRecyclerViewItemClickListener mItemClickListener;
    private OnRecyclerViewItemLongClickListener mItemLongClickListener;

    public BaseQuickAdapter(Context context) {
        this(context, null);
    }

    public BaseQuickAdapter(Context context, List<T> data) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mData = data == null ? new ArrayList<T>() : data;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mIsLoading = false;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mIsLoading = false;
            }
        });
    }

    /** Layout of an item row. */
    protected abstract int attachLayoutRes();

    /** Binds item to its row; position is the adapter position. */
    protected abstract void convert(BaseViewHolder holder, T item, int position);

    public List<T> getData() {
        return mData;
    }

    public int getHeaderViewsCount() {
        return mHeaderView == null ? 0 : 1;
    }

    public int getFooterViewsCount() {
        return mFooterView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        int count = mData.size() + getHeaderViewsCount() + getFooterViewsCount();
        if (count == 0 && mEmptyView != null) {
            return 1;
        }
        return count + (mIsLoadMoreEnable ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) {
            return HEADER_VIEW;
        }
        if (mData.size() + getHeaderViewsCount() + getFooterViewsCount() == 0 && mEmptyView != null) {
            return EMPTY_VIEW;
        }
        if (mIsLoadMoreEnable) {
            if (position == getItemCount() - 1) {
                return LOADING_VIEW;
            }
            if (mFooterView != null && position == getItemCount() - 2) {
                return FOOTER_VIEW;
            }
        } else if (mFooterView != null && position == getItemCount() - 1) {
            return FOOTER_VIEW;
        }
        return getDefItemViewType(position - getHeaderViewsCount());
    }

    /** Type of the item at data index dataPosition. */
    protected int getDefItemViewType(int dataPosition) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mParentView == null) {
            mParentView = parent;
        }
        BaseViewHolder holder;
        switch (viewType) {
            case HEADER_VIEW:
                holder = new BaseViewHolder(mHeaderView);
                break;
            case FOOTER_VIEW:
                holder = new BaseViewHolder(mFooterView);
                break;
            case EMPTY_VIEW:
                holder = new BaseViewHolder(mEmptyView);
                break;
            case LOADING_VIEW:
                holder = new BaseViewHolder(mLoadingView);
                break;
            default:
                holder = onCreateDefViewHolder(parent, viewType);
                _initItemClickListener(holder);
                break;
        }
        return holder;
    }

    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(mLayoutInflater.inflate(attachLayoutRes(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case FOOTER_VIEW:
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                bindLoadingView();
                break;
            default:
                convert((BaseViewHolder) holder, mData.get(position - getHeaderViewsCount()), position);
                break;
        }
    }

    /** Header, footer, empty and load-more rows take a whole line of a grid. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    boolean whole = type == HEADER_VIEW || type == FOOTER_VIEW || type == EMPTY_VIEW
                            || type == LOADING_VIEW;
                    return whole ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    protected void _initItemClickListener(final BaseViewHolder holder) {
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, holder.getLayoutPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> mItemLongClickListener != null
                && mItemLongClickListener.onItemLongClick(v, holder.getLayoutPosition()));
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnRecyclerViewItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    // ---- header / footer ----

    public void addHeaderView(View header) {
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderView = header;
        notifyDataSetChanged();
    }

    /** The footer takes the whole width. */
    public void addFooterView(View footer) {
        footer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterView = footer;
        notifyDataSetChanged();
    }

    /** The footer keeps its own width, for horizontal lists. */
    public void addFooterViewWrapContent(View footer) {
        footer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFooterView = footer;
        notifyDataSetChanged();
    }

    // ---- items ----

    public void addItem(T item, int position) {
        mData.add(position, item);
        notifyItemInserted(position + getHeaderViewsCount());
    }

    public void removeItem(int position) {
        mData.remove(position);
        notifyItemRemoved(position + getHeaderViewsCount());
    }

    public void cleanItems() {
        mData.clear();
        notifyDataSetChanged();
    }

    // ---- load more ----

    /** Sets the listener for the next page and turns load-more on. */
    public void setRequestDataListener(OnRequestDataListener listener) {
        mRequestDataListener = listener;
        enableLoadMore(true);
    }

    public void enableLoadMore(boolean enable) {
        if (enable && mLoadingView == null) {
            TextView loading = new TextView(mContext);
            loading.setGravity(Gravity.CENTER);
            loading.setTextColor(Color.GRAY);
            int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            loading.setPadding(pad, pad, pad, pad);
            loading.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mLoadingView = loading;
        }
        if (mIsLoadMoreEnable != enable) {
            mIsLoadMoreEnable = enable;
            notifyDataSetChanged();
        }
    }

    /** The last page is in: the load-more row shows the no-more-data text and asks no more. */
    public void noMoreData() {
        mIsNoMoreData = true;
        mIsLoading = false;
        bindLoadingText();
    }

    public void setIsNoMoreData(boolean isNoMoreData) {
        mIsNoMoreData = isNoMoreData;
        bindLoadingText();
    }

    public void setNoMoreDataDesc(String desc) {
        mNoMoreDataDesc = desc;
        bindLoadingText();
    }

    /** The requested page is in (or failed): the next load-more may be asked for. */
    public void loadComplete() {
        mIsLoading = false;
    }

    private void bindLoadingText() {
        if (mLoadingView instanceof TextView) {
            ((TextView) mLoadingView).setText(mIsNoMoreData ? mNoMoreDataDesc : LOADING_DESC);
        }
    }

    private void bindLoadingView() {
        bindLoadingText();
        // nothing to continue from while the list is empty; the first page is asked for by the
        // screen itself
        if (mIsNoMoreData || mIsLoading || mRequestDataListener == null || mData.isEmpty()) {
            return;
        }
        mIsLoading = true;
        // posted: the listener may change the data, which is not allowed during a layout pass
        mLoadingView.post(() -> {
            if (mIsLoadMoreEnable && mRequestDataListener != null) {
                mRequestDataListener.onLoadMore();
            }
        });
    }
}
