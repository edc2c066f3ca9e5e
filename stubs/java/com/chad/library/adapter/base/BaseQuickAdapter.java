/*
 * Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (not served on Maven Central): a
 * RecyclerView adapter over a list, one layout per row, with item click listeners and the
 * load-more members this app calls. Load animations are accepted and not played.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int ALPHAIN = 0x00000001;

    protected int mLayoutResId;
    protected List<T> mData;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private RequestLoadMoreListener mRequestLoadMoreListener;
    private int mPreLoadNumber = 1;
    /** No more load-more requests until setNewData: one is out, or loadMoreEnd said no more. */
    private boolean mLoadMoreStopped;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        // In this stub this is always a plain BaseViewHolder cast to K, unlike the library, which
        // builds the adapter's own K subclass by reflection.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        convert(holder, mData.get(position));
        if (mRequestLoadMoreListener != null && !mLoadMoreStopped && position >= getItemCount() - mPreLoadNumber) {
            mLoadMoreStopped = true;
            mRequestLoadMoreListener.onLoadMoreRequested();
        }
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> mOnItemLongClickListener != null
                && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                && mOnItemLongClickListener.onItemLongClick(this, v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // Here this counts only the data rows; the library also counts its header, footer and
        // load-more rows.
        return mData.size();
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public List<T> getData() {
        return mData;
    }

    public void addData(T data) {
        mData.add(data);
        notifyItemInserted(mData.size() - 1);
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoadMoreStopped = false;
        notifyDataSetChanged();
    }

    /**
     * Asks for more when a row this close to the end is bound.
     */
    public void setPreLoadNumber(int preLoadNumber) {
        if (preLoadNumber > 1) {
            mPreLoadNumber = preLoadNumber;
        }
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        mRequestLoadMoreListener = listener;
    }

    /**
     * There is no more data: stop asking until setNewData.
     */
    public void loadMoreEnd() {
        // This stub only stops further requests; the library also shows its no-more-data footer
        // row.
        mLoadMoreStopped = true;
    }

    public void openLoadAnimation(int animationType) {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }
}
