/*
 * Adds even spacing around items of a grid-style RecyclerView by filling in each item's offset
 * rectangle from its column index. Adapter positions before startPosition, such as header rows,
 * get no spacing, and counting starts again from zero after them. With includeEdge the outer edges
 * of the grid get spacing too; without it only the gaps between items do.
 */
package kr.tordania.android.quotesfix.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, int startPosition) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.startPosition = startPosition;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Subtracting startPosition makes the first grid item column 0; an unknown position of -1
        // also comes out negative and gets zero offsets.
        int position = parent.getChildAdapterPosition(view) - startPosition; // item position
        if(position >= 0) {
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Splitting the spacing by column keeps every gap equal: with spanCount 3 and
                // spacing 30, columns 0, 1 and 2 get left/right 30/10, 20/20 and 10/30, so each
                // inner gap is 10+20 = 30.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 3 and spacing 30 give left/right 0/20, 10/10 and 20/0,
                // so outer edges are flush and inner gaps are 20.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        } else {
            // All four sides are set explicitly so that items before startPosition get no spacing
            // at all.
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private int startPosition;
}
