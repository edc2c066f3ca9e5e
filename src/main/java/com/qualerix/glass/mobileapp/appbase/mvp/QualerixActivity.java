/*
 * Base class for the app's MVP screens. onCreate fixes the order of the setup hooks so that views
 * exist before variables and listeners use them, and listeners exist before the presenter loads
 * data. It also provides routing, toasts, dialogs and a status view that is built on first use,
 * whose loading dialog any thread can show or hide. RxJava subscriptions added to it are disposed
 * when the activity is destroyed.
 */
package com.qualerix.glass.mobileapp.appbase.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.qualerix.glass.mobileapp.appbase.widget.dialog.MessageDialog;
import com.qualerix.glass.mobileapp.appbase.widget.toast.CenterToast;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The base activity: sets the layout, builds the presenter, then runs initView, initVariables,
 * initListeners and the presenter's onLoadData. moduleTag groups activities for
 * RKActivityManager.
 */
public abstract class QualerixActivity<P extends QualerixActivityPresenter> extends AppCompatActivity {

    /**
     * Built in onCreate from initPresenter and may be null; when it is, onLoadData is skipped.
     */
    protected P presenter;
    private QualerixStatusView mStatusView;
    /**
     * Holds the subscriptions passed to addDisposable. clear() in onDestroy disposes them all but
     * leaves the container usable.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initRootView();
        presenter = initPresenter();
        initView();
        initVariables(savedInstanceState);
        initListeners();
        if (presenter != null) {
            presenter.onLoadData();
        }
    }

    @Override
    protected void onDestroy() {
        mDisposables.clear();
        // release closes the loading dialog and removes the cover views before the window goes
        // away.
        if (mStatusView != null) {
            mStatusView.release();
            mStatusView = null;
        }
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected abstract P initPresenter();

    protected abstract void initView();

    protected abstract void initVariables(Bundle savedInstanceState);

    protected abstract void initListeners();

    public abstract String moduleTag();

    /**
     * Called right after setContentView, before the presenter exists.
     */
    protected void initRootView() {
    }

    /**
     * 是否忽略 {@link QualerixStatusView} 的背景。
     */
    protected boolean ignoreStatusViewBg() {
        // Read only once, when getStatusView first builds the status view, so a different answer
        // returned later has no effect.
        return false;
    }

    public Context getContext() {
        return this;
    }

    /**
     * Returns an unsent Postcard. The caller adds extras and calls navigation().
     */
    public Postcard Router(String path) {
        Logger.i(getClass().getSimpleName() + " ," + "The Router : " + path);
        return ARouter.getInstance().build(path);
    }

    public MessageDialog.Builder makeAlertDialog() {
        return new MessageDialog.Builder(this);
    }

    public int getCompatColor(int id) {
        return ContextCompat.getColor(this, id);
    }

    /**
     * Disposed when the activity is destroyed.
     */
    public void addDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }

    public void showToastShort(int id) {
        showToastShort(getString(id));
    }

    public void showToastShort(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public void showToastLong(int id) {
        showToastLong(getString(id));
    }

    public void showToastLong(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    private void showToast(CharSequence text, int duration) {
        // Posted to the UI thread so that background threads can request toasts. The application
        // context is used, so the toast does not depend on this activity.
        runOnUiThread(() -> CenterToast.make(getApplicationContext()).setText(text)
                .setDuration(duration).build().show());
    }

    public void showLoadingDialog() {
        // The arguments 0L, false and "" mean no timed close, no closing by back key or outside
        // touch, and no text.
        runOnUiThread(() -> getStatusView().showLoadingDialog(0L, false, ""));
    }

    public void hideLoadingDialog() {
        runOnUiThread(() -> {
            // The null check avoids building a status view only to hide a dialog that was never
            // shown.
            if (mStatusView != null) {
                mStatusView.hideLoadingDialog();
            }
        });
    }

    private QualerixStatusView getStatusView() {
        // Built on first use. The covers go into android.R.id.content, the window's content frame,
        // in the light style.
        if (mStatusView == null) {
            mStatusView = QualerixStatusView.newBuilder()
                    .with(this)
                    .rootView(findViewById(android.R.id.content))
                    .isDarkStyle(false)
                    .ignoreBg(ignoreStatusViewBg())
                    .build();
        }
        return mStatusView;
    }
}
