package com.qualerix.glass.mobileapp.about;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.about.bean.AboutItem;

/**
 * Binds each AboutItem to an about_activity_list_item row: the title comes from a string resource,
 * the value is shown as text, and an action icon appears only when the item has a non-zero icon
 * id.
 */
class AboutInfoListAdapter extends BaseQuickAdapter<AboutItem, BaseViewHolder> {

	public AboutInfoListAdapter() {
		super(R.layout.about_activity_list_item);
	}

	@Override
	protected void convert(BaseViewHolder helper, AboutItem item) {
		TextView title = helper.getView(R.id.title);
		TextView value = helper.getView(R.id.value);
		ImageView menu = helper.getView(R.id.menu);
		title.setText(item.getTitleResId());
		value.setText(item.getValue());
		// An icon id of 0 means no icon, so an image left by an earlier row is cleared.
		if (item.getIconResId() != 0) {
			menu.setImageResource(item.getIconResId());
		} else {
			menu.setImageDrawable(null);
		}
		// The tag is what AboutActivity's copy listener puts on the clipboard; the tag and
		// listener are set again on every bind, so a recycled row never keeps an earlier item's
		// action.
		menu.setTag(item.getValue());
		menu.setOnClickListener(item.getOnClickListener());
	}
}
