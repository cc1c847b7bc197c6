// Stand-in for henrytao's recyclerview me.henrytao.recyclerview.RecyclerViewAdapter: wraps a base adapter
// and puts a number of header views before and footer views after its items.
package me.henrytao.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EndlessAdapter {
    private static final int VIEW_TYPE_HEADER = Integer.MIN_VALUE;
    private static final int VIEW_TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private final int headerCount;
    private final int footerCount;
    private final RecyclerView.Adapter baseAdapter;
    private OnEndlessListener onEndlessListener;
    private int endlessThreshold;

    public RecyclerViewAdapter(final int headerCount, final int footerCount, final RecyclerView.Adapter baseAdapter) {
        this.headerCount = headerCount;
        this.footerCount = footerCount;
        this.baseAdapter = baseAdapter;
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(final int positionStart, final int itemCount) {
                notifyItemRangeChanged(headerCount + positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(final int positionStart, final int itemCount) {
                notifyItemRangeInserted(headerCount + positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(final int positionStart, final int itemCount) {
                notifyItemRangeRemoved(headerCount + positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(final int fromPosition, final int toPosition, final int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder onCreateFooterViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public void setOnEndlessListener(final OnEndlessListener onEndlessListener) {
        this.onEndlessListener = onEndlessListener;
    }

    @Override
    public void setEndlessThreshold(final int endlessThreshold) {
        this.endlessThreshold = endlessThreshold;
    }

    @Override
    public int getItemCount() {
        return headerCount + baseAdapter.getItemCount() + footerCount;
    }

    @Override
    public int getItemViewType(final int position) {
        if (position < headerCount) {
            return VIEW_TYPE_HEADER;
        }
        if (position >= headerCount + baseAdapter.getItemCount()) {
            return VIEW_TYPE_FOOTER;
        }
        return baseAdapter.getItemViewType(position - headerCount);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return onCreateHeaderViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
        }
        if (viewType == VIEW_TYPE_FOOTER) {
            return onCreateFooterViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
        }
        return baseAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final int baseCount = baseAdapter.getItemCount();
        if (position < headerCount) {
            onBindHeaderViewHolder(holder, position);
        } else if (position >= headerCount + baseCount) {
            onBindFooterViewHolder(holder, position - headerCount - baseCount);
        } else {
            baseAdapter.onBindViewHolder(holder, position - headerCount);
        }
        if (onEndlessListener != null && position >= getItemCount() - 1 - endlessThreshold) {
            onEndlessListener.onReachThreshold();
        }
    }
}
