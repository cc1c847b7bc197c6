/*
 * Wraps a given RecyclerView.Adapter in the library's RecyclerViewAdapter under a section type and
 * item type, and leaves the header and footer hooks empty so that only the wrapped adapter's rows
 * carry content.
 */
package kr.tordania.android.quotesfix.views;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import me.henrytao.recyclerview.RecyclerViewAdapter;

public class EmptySectionAdapter extends RecyclerViewAdapter {

    /**
     * @param adapter     a class extends {@link RecyclerView.Adapter}
     */
    public EmptySectionAdapter(int sectionType, int itemType, RecyclerView.Adapter adapter) {
        super(sectionType, itemType, adapter);
    }

    /**
     * Binding is a no-op because these header and footer hooks create no holder here to fill.
     */
    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        return null;
    }

}
