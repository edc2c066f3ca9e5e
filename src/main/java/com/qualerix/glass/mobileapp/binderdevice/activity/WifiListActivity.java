/*
 * Shows a list of Wi-Fi networks to choose from and hands the chosen SSID back to the starting
 * activity as an activity result. The list is filled from outside through setWifiItemView, and
 * showWifiEmptyView switches to the empty-state text. Both methods post their view changes with
 * runOnUiThread, so they can be called from any thread. initVariables uses the views that initView
 * looks up, and initListeners uses the adapter that initVariables creates, so those steps must run
 * in that order.
 */
package com.qualerix.glass.mobileapp.binderdevice.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivity;
import com.qualerix.glass.mobileapp.appbase.widget.TitleBar;
import com.qualerix.glass.mobileapp.binderdevice.R;
import com.qualerix.glass.mobileapp.binderdevice.adapter.WifiListAdapter;
import com.qualerix.glass.mobileapp.binderdevice.adapter.decoration.ListLastItemDecoration;
import com.qualerix.glass.mobileapp.binderdevice.adapter.item.WifiChooseItem;
import com.qualerix.glass.mobileapp.binderdevice.presenter.WifiListPresenter;
import com.qualerix.glass.mobileapp.lib.base.util.CollectionUtils;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;

import java.util.List;

@Route(path = "/binder/wifi_list")
public class WifiListActivity extends QualerixActivity<WifiListPresenter> {

    private TitleBar titleBar;
    private RecyclerView wifiRv;
    private WifiListAdapter mWifiAdapter;
    /**
     * Created on the first list update and then kept, so that repeated refreshes don't stack extra
     * decorations on the RecyclerView.
     */
    private ListLastItemDecoration mLastItemDecoration;
    private TextView mEmptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.binder_activity_wifi_list;
    }


    @Override
    protected WifiListPresenter initPresenter() {
        return new WifiListPresenter(this);
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.binder_wifi_list_titleBar);
        wifiRv = findViewById(R.id.binder_wifi_list_rv);
        mEmptyView = findViewById(R.id.binder_wifi_list_empty);
    }

    @Override
    protected boolean ignoreStatusViewBg() {
        return super.ignoreStatusViewBg();
    }

    @Override
    protected void initVariables(final Bundle savedInstanceState) {
        titleBar.setLeftIcon("");
        titleBar.setRightText(R.string.binder_titlebar_wifi_input);
        titleBar.setRightTextColorInt(Color.parseColor("#408CFF"));
        titleBar.setRightTextSize(15);
        mWifiAdapter = new WifiListAdapter();
        wifiRv.setLayoutManager(new LinearLayoutManager(this));
        wifiRv.setAdapter(mWifiAdapter);
    }

    @Override
    protected void initListeners() {
        // A row click ends the screen with RESULT_OK and the row's SSID under the "wifiSSID"
        // extra. A position with no item, or an item with no data, is ignored and the screen stays
        // open.
        mWifiAdapter.setOnItemClickListener((adapter, view, position) -> {
            final WifiChooseItem item = (WifiChooseItem)adapter.getItem(position);
            if (null == item) {
                Logger.e("item is null so do nothing");
                return;
            }
            if (null == item.getData()) {
                Logger.e("item data is null so do nothing");
                return;
            }

            Logger.i("onItemClick position=" + position + " blueToothName=" + item.mSSID);
            final Intent data = new Intent();
            data.putExtra("wifiSSID", item.getData().getSsid());
            setResult(Activity.RESULT_OK, data);
            finish();
        });
        // The right title-bar action closes without calling setResult, so the caller gets
        // Activity.RESULT_CANCELED and no SSID.
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    /**
     * Shows wifiItemList in place of any earlier rows. An empty list returns early and leaves the
     * screen as it is, even if the empty view is showing; only showWifiEmptyView switches to that
     * view.
     */
    public void setWifiItemView(final List<WifiChooseItem> wifiItemList) {
        Logger.d("wifiItemList size = " + wifiItemList.size());
        if (CollectionUtils.isEmpty(wifiItemList)) {
            Logger.d("wifiItemList is empty");
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first removes rows from an earlier call before the new list is set.
                clearAdapterData();
                wifiRv.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                Logger.d("wifiItemList size = " + wifiItemList.size());
                mWifiAdapter.setItemViewList(wifiItemList);
                setLastItemDecoration();
            }
        });
    }

    /**
     * Only swaps visibility and leaves the adapter's rows in place; a later setWifiItemView clears
     * them and makes the list visible again.
     */
    public void showWifiEmptyView() {
        Logger.d("setEmptyItemView ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wifiRv.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The null check covers calls made before initVariables has created the adapter.
     */
    public void clearAdapterData() {
        if (null != mWifiAdapter) {
            mWifiAdapter.clearAllItemView();
        }
    }

    /**
     * The decoration is built and added on the first call only; later calls do nothing. When
     * called from setWifiItemView's runnable, which already runs on the UI thread, runOnUiThread
     * runs the add at once.
     */
    public void setLastItemDecoration() {
        if (null == mLastItemDecoration) {
            mLastItemDecoration = new ListLastItemDecoration(25);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wifiRv.addItemDecoration(mLastItemDecoration);
                }
            });
        }
    }

    @NonNull
    @Override
    public String moduleTag() {
        return "device";
    }
}
