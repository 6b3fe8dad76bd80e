/*
 * Item decoration that adds the same pixel gap on the left, right and bottom of every item and
 * none on top.
 */
package landetix.musicvideomaker;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration  extends RecyclerView.ItemDecoration
{
    private int space;

    public SpacingItemDecoration(int space)
    {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Both sides are padded, so neighbouring cells end up 2 × space apart; with space 1 that
        // is 2 pixels.
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
    }
}
