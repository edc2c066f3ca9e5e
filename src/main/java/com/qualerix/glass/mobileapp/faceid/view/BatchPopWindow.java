/*
 * Bottom-anchored popup that reports how far a batch job has got, as a text line and a progress
 * bar. Callers show it, then call updateProgress with each new count.
 */
package com.qualerix.glass.mobileapp.faceid.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualerix.glass.mobileapp.appbase.widget.popwindows.BasePopupWindow;
import com.qualerix.glass.mobileapp.faceid.R;
import com.qualerix.glass.mobileapp.lib.base.util.SizeUtils;

public class BatchPopWindow extends BasePopupWindow {

    private TextView tvBatchProgress;
    private ProgressBar pbProgress;

    public BatchPopWindow(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.faceid_activity_batch_popup_window;
    }

    @Override
    protected void setPopupWindowConfig() {
        setHeight(SizeUtils.dp2px(160));
        setAnimationStyle(R.style.toggle_dialog_anim);
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundAlpha(0.3f);
    }

    @Override
    protected void initViews() {
        tvBatchProgress = mRootView.findViewById(R.id.tvBatchProgress);
        pbProgress = mRootView.findViewById(R.id.pbProgress);
    }

    public void show() {
        showAtLocation(Gravity.BOTTOM, 0, 0);
    }

    public void updateProgress(int progress, int total) {
        tvBatchProgress.setText(getString(R.string.activity_face_batch_progress, progress, total));
        // The percentage uses integer division, so 3 of 8 gives 300 / 8 = 37. A total of zero
        // shows 0 rather than dividing by zero.
        pbProgress.setProgress(total == 0 ? 0 : (100 * progress / total));
    }
}
