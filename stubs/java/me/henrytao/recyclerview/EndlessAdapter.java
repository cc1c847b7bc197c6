// Stand-in for henrytao's recyclerview me.henrytao.recyclerview.EndlessAdapter: an adapter that tells a
// listener when binding comes near the end of its items.
package me.henrytao.recyclerview;

public interface EndlessAdapter {
    interface OnEndlessListener {
        void onReachThreshold();
    }

    void setOnEndlessListener(OnEndlessListener onEndlessListener);

    void setEndlessThreshold(int endlessThreshold);
}
