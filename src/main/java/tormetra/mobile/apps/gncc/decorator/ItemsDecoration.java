/*
 * Computes per-item offsets for a RecyclerView grid. It takes the column from the adapter position
 * and splits spacing between neighbouring items so that every gap between columns adds up to
 * spacing.
 */
package tormetra.mobile.apps.gncc.decorator;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing for a grid of spanCount columns. includeEdge also spaces the outer left and right
 * edges, includeTop puts space above the first row, and includeBottom space below every row.
 */
public class ItemsDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;
    private final boolean includeTop;
    private final boolean includeBottom;

    public ItemsDecoration(int spanCount, int spacing, boolean includeEdge, boolean includeTop, boolean includeBottom) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.includeTop = includeTop;
        this.includeBottom = includeBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // An item without an adapter position, for example one being removed, is left without
        // offsets set here.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;

        if (includeEdge) {
            // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right offsets of 30/10,
            // 20/20 and 10/30. Each inner gap is then 10+20 or 20+10, which is 30, the same as
            // each outer edge.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
        } else {
            // With the same numbers, the offsets are 0/20, 10/10 and 20/0: inner gaps are still 30
            // and the outer edges get nothing.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
        }
        if (position < spanCount) {
            outRect.top = includeTop ? spacing : 0;
        } else {
            // With includeBottom, each row's bottom offset already spaces the next row, so rows
            // after the first add no top; otherwise the top offset supplies that gap.
            outRect.top = includeBottom ? 0 : spacing;
        }
        if (includeBottom) {
            outRect.bottom = spacing;
        }
    }
}
