package com.qualerix.glass.mobileapp.binderdevice.adapter.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qualerix.glass.mobileapp.lib.base.util.SizeUtils;

/**
 * Leaves a space of the given dp below the last row of a list.
 */
public class ListLastItemDecoration extends RecyclerView.ItemDecoration {
    private final int mBottom;

    public ListLastItemDecoration(int bottomDp) {
        mBottom = SizeUtils.dp2px(bottomDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.bottom = mBottom;
        }
    }
}
