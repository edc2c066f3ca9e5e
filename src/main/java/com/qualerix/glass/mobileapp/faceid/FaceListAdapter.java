/*
 * Shows the faces as a grid of round photos, each with its name and a check box that is visible
 * only in select mode. Each face's selected flag lives on its own FaceItem, so toggle, selectAll
 * and getSelectedIds all read and write the items in mData. setSelectMode sets the mode and then
 * rebinds every row through selectAll. Each row loads its photo from a URL built from the face id.
 */
package com.qualerix.glass.mobileapp.faceid;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qualerix.glass.mobileapp.appbase.QualerixConstant;
import com.qualerix.glass.mobileapp.faceid.bean.FaceItem;
import com.qualerix.glass.mobileapp.faceid.view.CircleView;
import com.qualerix.glass.mobileapp.lib.base.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The faces as a grid of round photos framed by a CircleView, each with its name; in select mode
 * every face shows a check box.
 */
class FaceListAdapter extends BaseQuickAdapter<FaceItem, BaseViewHolder> {
    /**
     * Converted from dp to pixels once, when the class loads, and passed to every row's CircleView
     * along with the border width.
     */
    private static final int PHOTO_SIZE = SizeUtils.dp2px(64);
    private static final int BORDER_WIDTH = SizeUtils.dp2px(2);

    private boolean mSelectMode;

    FaceListAdapter() {
        super(R.layout.faceid_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, FaceItem item) {
        ((SimpleDraweeView) helper.getView(R.id.faceid_item_photo))
                .setImageURI(String.format(QualerixConstant.REQUEST_FACE_PHOTO, item.id));
        ((CircleView) helper.getView(R.id.faceid_item_border)).setBorderWidth(PHOTO_SIZE, BORDER_WIDTH);
        ((TextView) helper.getView(R.id.faceid_item_name)).setText(item.name);
        CheckBox check = helper.getView(R.id.faceid_item_check);
        // The box is hidden with GONE outside select mode, but its checked state is still set from
        // item.selected, so a recycled row never keeps an old tick.
        check.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);
        check.setChecked(item.selected);
    }

    /**
     * Leaving select mode clears the selection.
     */
    void setSelectMode(boolean selectMode) {
        mSelectMode = selectMode;
        // This runs on entering as well as leaving, so either way every flag is reset to false and
        // every row is redrawn.
        selectAll(false);
    }

    boolean isSelectMode() {
        return mSelectMode;
    }

    void toggle(int position) {
        // The flip is stored on the item itself, and notifyItemChanged redraws just that row.
        mData.get(position).selected = !mData.get(position).selected;
        notifyItemChanged(position);
    }

    void selectAll(boolean selected) {
        for (FaceItem item : mData) {
            item.selected = selected;
        }
        notifyDataSetChanged();
    }

    /**
     * Walks mData, so the ids come back in list order; the result is empty when nothing is
     * selected.
     */
    List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        for (FaceItem item : mData) {
            if (item.selected) {
                ids.add(item.id);
            }
        }
        return ids;
    }
}
