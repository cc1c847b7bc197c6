// Stand-in for henrytao's recyclerview me.henrytao.recyclerview.holder.HeaderHolder: a holder for a header
// view inflated from a layout.
package me.henrytao.recyclerview.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class HeaderHolder extends RecyclerView.ViewHolder {
    public HeaderHolder(final LayoutInflater inflater, final ViewGroup parent, final int layoutId) {
        super(inflater.inflate(layoutId, parent, false));
    }
}
