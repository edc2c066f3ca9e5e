/*
 * Binds each WifiChooseItem to a row showing its SSID; lists are appended to the adapter's data or
 * cleared, each followed by a full refresh.
 */
package com.qualerix.glass.mobileapp.binderdevice.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualerix.glass.mobileapp.binderdevice.R;
import com.qualerix.glass.mobileapp.binderdevice.adapter.item.WifiChooseItem;

import java.util.List;

/**
 * Rows of the Wi-Fi list, one SSID each.
 */
public class WifiListAdapter extends BaseQuickAdapter<WifiChooseItem, BaseViewHolder> {

    public WifiListAdapter() {
        super(R.layout.binder_wifi_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, WifiChooseItem item) {
        ((TextView) helper.getView(R.id.binder_wifi_item_ssid)).setText(item.mSSID);
    }

    public void setItemViewList(List<WifiChooseItem> itemList) {
        // Appends rather than replaces, so callers clear first to avoid duplicate rows.
        mData.addAll(itemList);
        notifyDataSetChanged();
    }

    public void clearAllItemView() {
        // Empties the rows; a later setItemViewList then starts from nothing.
        mData.clear();
        notifyDataSetChanged();
    }
}
