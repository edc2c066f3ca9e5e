/*
 * Binds the home screen's cards, each with an icon, a title and a description, from a list handed
 * in at construction.
 */
package com.qualerix.glass.mobileapp.home;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.home.bean.CardItem;

import java.util.List;

class HomeCardListAdapter extends BaseQuickAdapter<CardItem, BaseViewHolder> {

    HomeCardListAdapter(List<CardItem> data) {
        super(R.layout.home_card_list_item, data);
    }

    /**
     * getIcon is used as a drawable resource id; no click handling is set up here.
     */
    @Override
    protected void convert(BaseViewHolder helper, CardItem item) {
        ((ImageView) helper.getView(R.id.iv_card_icon)).setImageResource(item.getIcon());
        ((TextView) helper.getView(R.id.tv_card_title)).setText(item.getTitle());
        ((TextView) helper.getView(R.id.tv_card_desc)).setText(item.getDesc());
    }
}
