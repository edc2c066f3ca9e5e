/*
 * Base fragment that logs each lifecycle callback and owns a lazily created status view for
 * loading, error and offline overlays plus a loading dialog. Show methods build the status view on
 * first use, attached to rootView as it stands at that moment, while hide methods only log when
 * none exists yet. View work is posted through runOnUiThread, which drops it while the fragment
 * has no activity. onDestroy releases the status view, so a later show builds a new one. Toasts
 * and the loading dialog are skipped while getUserVisibleHint is false.
 */
package com.qualerix.glass.mobileapp.appbase.mvp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.qualerix.glass.mobileapp.appbase.widget.dialog.RKAlertDialog;
import com.qualerix.glass.mobileapp.appbase.widget.toast.CenterToast;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;

/**
 * The Base Fragment.
 * <pre>
 *     1、A new fragment life-cycle print log method.
 *     2、{@link QualerixStatusView} View management and basic api.
 *     3、Fragment onHiddenChanged dispatches to onUserVisible / onUserInvisible.
 * </pre>
 */
abstract class BaseFragment extends Fragment{

    /**
     * Null until the first show call and again after onDestroy. Every read is guarded by
     * isStatusViewNull or preceded by initStatusView.
     */
    private QualerixStatusView mStatusView;

    /**
     * The status view attaches to this container. initStatusView casts it to ViewGroup, so it must
     * be a ViewGroup when the status view is first built.
     */
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(getClass().getSimpleName());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        Logger.d(getClass().getSimpleName());
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.d(getClass().getSimpleName());
        super.onResume();
    }

    public void onUserVisible() {
        Logger.d(getClass().getSimpleName());
    }

    public void onUserInvisible() {
        Logger.d(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        Logger.d(getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.d(getClass().getSimpleName());
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Logger.d(getClass().getSimpleName());
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.d(getClass().getSimpleName());
        super.onDestroy();
        // Released after super.onDestroy and set to null, so later calls rebuild the view or skip
        // instead of reusing a released one.
        if (!isStatusViewNull()) {
            mStatusView.release();
            mStatusView = null;
        }
    }

    @Override
    public void onDetach() {
        Logger.d(getClass().getSimpleName());
        super.onDetach();
    }

    /*
     * Calls onUserVisible or onUserInvisible according to the hidden state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.i(getClass().getSimpleName() + " onHiddenChanged: " + hidden);
        super.onHiddenChanged(hidden);
        // Only hide and show transitions reach these hooks; onResume and onPause do not call them.
        if (!hidden) {
            onUserVisible();
        } else {
            onUserInvisible();
        }
    }

    public void showLoadingView() {
        // Creation happens inside the posted runnable, so the status view is built only on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isStatusViewNull()) {
                    initStatusView();
                }
                mStatusView.showLoadingView();
            }
        });
    }

    public void hideLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isStatusViewNull()) {
                    Logger.w(getClass().getSimpleName() + " ," + "The status view is empty.");
                    return;
                }
                mStatusView.hideLoadingView();
            }
        });
    }

    public void showErrorView() {
        // Unlike the other show methods, this one checks the activity up front; runOnUiThread
        // would drop the work anyway.
        if (getActivity() == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isStatusViewNull()) {
                    initStatusView();
                }
                mStatusView.showErrorView();
            }
        });
    }

    public void hideErrorView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isStatusViewNull()) {
                    Logger.w(getClass().getSimpleName() + " ," + "The status view is empty.");
                    return;
                }
                mStatusView.hideErrorView();
            }
        });
    }

    /**
     * Runs on the caller's thread and does nothing before a status view exists, so call it after a
     * show method has built one.
     */
    public void setOnErrorViewClick(View.OnClickListener onClickListener) {
        if (isStatusViewNull()) {
            Logger.w(getClass().getSimpleName() + " ," + "The status view is empty.");
            return;
        }
        mStatusView.setOnErrorViewClick(onClickListener);
    }

    public void showDeviceOfflineView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isStatusViewNull()) {
                    initStatusView();
                }
                mStatusView.showDeviceOfflineView();
            }
        });
    }

    public void hideDeviceOfflineView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isStatusViewNull()) {
                    Logger.w(getClass().getSimpleName() + " ," + "The status view is empty.");
                    return;
                }
                mStatusView.hideDeviceOfflineView();
            }
        });
    }

    public void showLoadingDialog(boolean isOutside) {
        // These overloads pass a ttl of 0 and an empty message where none is given. The int
        // variants resolve the string with getString, which needs an attached fragment.
        showLoadingDialog(0L, isOutside);
    }

    public void showLoadingDialog(boolean isOutside, String str) {
        showLoadingDialog(0L, isOutside, str);
    }

    public void showLoadingDialog(boolean isOutside, int strId) {
        showLoadingDialog(0L, isOutside, getString(strId));
    }

    public void showLoadingDialog(long ttl, boolean isOutside) {
        showLoadingDialog(ttl, isOutside, "");
    }

    public void showLoadingDialog(long ttl, boolean isOutside, int strId) {
        showLoadingDialog(ttl, isOutside, getString(strId));
    }

    public void showLoadingDialog(long ttl, boolean isOutside, String str) {
        // The visibility check runs before posting, so a dialog requested while the fragment is
        // hidden is dropped, not deferred.
        if (!getUserVisibleHint()) {
            Logger.w(getClass().getSimpleName() + " ," + "This fragment is invisible to user, "
                    + "so can't show the dialog.");
            return;
        }
        // Posts through getActivity() directly rather than the null-checked runOnUiThread helper,
        // so this path needs the fragment to be attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isStatusViewNull()) {
                    initStatusView();
                }
                mStatusView.showLoadingDialog(ttl, isOutside, str);
            }
        });

    }

    /**
     * Like the other hide methods, does nothing once the fragment is detached.
     */
    public void hideLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isStatusViewNull()) {
                    Logger.w(getClass().getSimpleName() + " ," + "The status view is empty.");
                    return;
                }
                mStatusView.hideLoadingDialog();
            }
        });
    }

    private boolean isStatusViewNull() {
        return mStatusView == null;
    }

    public AlertDialog.Builder makeAlertDialog() {
        return RKAlertDialog.make(getActivity());
    }

    /**
     * Returns null with a warning when detached. getUri and getUriSite build on it and fall back
     * to null and an empty string.
     */
    public Intent getIntent() {
        Logger.d(getClass().getSimpleName());
        if (getActivity() == null) {
            Logger.w("The activity is empty.");
            return null;
        }
        return getActivity().getIntent();
    }

    public Uri getUri() {
        Logger.d(getClass().getSimpleName());
        if (getActivity() == null || getIntent() == null) {
            Logger.w("The activity or intent is empty.");
            return null;
        }
        return getIntent().getData();
    }

    public String getUriSite() {
        Logger.d(getClass().getSimpleName());
        if (getUri() == null) {
            Logger.w(getClass().getSimpleName() + " ," + "The uri is empty.");
            return "";
        }
        String uriSite = getUri().getScheme() + "://"
                + getUri().getHost() + getUri().getPath();
        Logger.d(getClass().getSimpleName() + " ," + "UriSite: " + uriSite);
        return uriSite;
    }

    public int getCompatColor(int id) {
        // Both helpers resolve against the host activity, so they need the fragment to be
        // attached.
        return ContextCompat.getColor(getActivity(), id);
    }

    public Drawable getCompatDrawable(int id) {
        return ContextCompat.getDrawable(getActivity(), id);
    }

    /**
     * 是否忽略 {@link QualerixStatusView} 的背景。
     */
    protected boolean ignoreStatusViewBg() {
        return false;
    }

    /**
     * Like ignoreStatusViewBg, this hook is read only when initStatusView builds the status view,
     * so a later change in its return value does not affect an existing view.
     */
    protected boolean isDarkStyle() {
        return false;
    }

    /**
     * Logs the path and returns a postcard that has not been sent; callers add extras and call
     * navigation().
     */
    public Postcard Router(String path) {
        Logger.i(getClass().getSimpleName() + " ," + "The Router : " + path);
        return ARouter.getInstance().build(path);
    }

    public void showToastShort(int id) {
        // getString runs before the visibility check, so this overload needs an attached fragment
        // even when the toast is then skipped.
        showToastShort(getString(id));
    }

    public void showToastShort(final CharSequence charSequence) {
        if (!getUserVisibleHint()) {
            Logger.w(getClass().getSimpleName() + " ," + "This fragment is invisible to user,"
                    + " so can't show the toast.");
            return;
        }
        Logger.i(getClass().getSimpleName() + " ," + "The toast context: " + charSequence);
        // The toast is built from the application context of the activity captured here, before
        // posting.
        final FragmentActivity activity = getActivity();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CenterToast.make(activity.getApplicationContext())
                        .setText(charSequence)
                        .setDuration(Toast.LENGTH_SHORT)
                        .build()
                        .show();
            }
        });
    }

    public void showToastLong(final CharSequence content) {
        if (!getUserVisibleHint()) {
            Logger.w(getClass().getSimpleName() + " ," + "This fragment is invisible to user,"
                    + " so can't show the toast.");
            return;
        }
        Logger.i(getClass().getSimpleName() + " ," + "The toast context: " + content);
        final FragmentActivity activity = getActivity();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CenterToast.make(activity.getApplicationContext())
                        .setText(content)
                        .setDuration(Toast.LENGTH_LONG)
                        .build()
                        .show();
            }
        });
    }

    protected void initStatusView() {
        Logger.w(getClass().getSimpleName() + " ," + "The status view is initializing.");
        // In this class it is called only inside the UI-thread runnables of the show methods. The
        // style flags come from the overridable isDarkStyle and ignoreStatusViewBg hooks.
        mStatusView = QualerixStatusView.newBuilder()
                .with(getContext())
                .rootView((ViewGroup) rootView)
                .isDarkStyle(isDarkStyle())
                .ignoreBg(ignoreStatusViewBg())
                .build();
    }

    protected void runOnUiThread(Runnable runnable) {
        FragmentActivity activity = getActivity();
        // A detached fragment drops the runnable without logging.
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

}
