/*
 * Binds FileItemBean rows and keeps the selection as a set of info.url values, apart from the
 * items themselves. The select methods change that set and then notify the view, and getCheckState
 * works out the three-way state by comparing the set's size with the list's size. Download and
 * delete first collect the selected items in list order. Download passes them to
 * FileManagerHelper. Delete sends one request per file on the thread pool, then removes the
 * deleted files from mData and from the set on the UI thread.
 */
package com.qualerix.glass.mobileapp.filemanager.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qualerix.glass.mobileapp.appbase.QualerixConstant;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivity;
import com.qualerix.glass.mobileapp.filemanager.R;
import com.qualerix.glass.mobileapp.filemanager.model.FileItemBean;
import com.qualerix.glass.mobileapp.filemanager.utils.FileManagerHelper;
import com.qualerix.glass.mobileapp.lib.base.http.HttpRequest;
import com.qualerix.glass.mobileapp.lib.base.thread.ThreadPoolHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The glasses' files with their thumbnails. In select mode each row shows a check box; the
 * selection is kept by the files' urls. Deletes and downloads act on the glasses.
 */
public class FileListAdapter extends BaseQuickAdapter<FileItemBean, BaseViewHolder> {

    /**
     * ALLCHECKED: every file selected; ALLENCHECKED: none; NOTALLCHECKED: some.
     */
    public enum CheckState {
        ALLCHECKED, ALLENCHECKED, NOTALLCHECKED
    }

    /**
     * A file counts as selected exactly when its info.url is in this set; every change to it is
     * followed by a notify call.
     */
    private final Set<String> mSelected = new HashSet<>();
    private boolean mSelectMode;

    public FileListAdapter(int layoutResId, List<FileItemBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FileItemBean item) {
        ((TextView) helper.getView(R.id.filemanager_item_name)).setText(item.getInfo().getFileName());
        ((SimpleDraweeView) helper.getView(R.id.filemanager_item_img)).setImageURI(
                String.format(QualerixConstant.REQUEST_FILE_GET_THUMBS, item.info.url));
        CheckBox check = helper.getView(R.id.filemanager_item_check);
        check.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);
        // The checked state is always set from the set, so a recycled row never shows another
        // file's tick.
        check.setChecked(mSelected.contains(item.info.url));
    }

    public CheckState getCheckState() {
        // The empty case is checked first, so an empty list with nothing selected gives
        // ALLENCHECKED and not ALLCHECKED.
        if (mSelected.isEmpty()) {
            return CheckState.ALLENCHECKED;
        }
        // For example, 5 files with 2 selected give NOTALLCHECKED, and 5 of 5 give ALLCHECKED.
        return mSelected.size() == mData.size() ? CheckState.ALLCHECKED : CheckState.NOTALLCHECKED;
    }

    /**
     * Toggles the file at position and returns the new state.
     */
    public CheckState setItemSelect(int position) {
        String url = mData.get(position).info.url;
        // remove returns false when the url was absent, so a single lookup decides between
        // unselecting and selecting.
        if (!mSelected.remove(url)) {
            mSelected.add(url);
        }
        notifyItemChanged(position);
        return getCheckState();
    }

    /**
     * Shows the check boxes with the file at position selected.
     */
    public void enterSelectMode(int position) {
        mSelectMode = true;
        // Clearing first means select mode always starts with exactly the file at position
        // selected.
        mSelected.clear();
        mSelected.add(mData.get(position).info.url);
        notifyDataSetChanged();
    }

    public void exitSelectMode() {
        mSelectMode = false;
        mSelected.clear();
        notifyDataSetChanged();
    }

    public void selectAll(boolean select) {
        // Clearing first means false leaves the set empty, while true rebuilds it from every
        // listed url.
        mSelected.clear();
        if (select) {
            for (FileItemBean item : mData) {
                mSelected.add(item.info.url);
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelected.size();
    }

    /**
     * Deletes the selected files on the glasses.
     */
    public void deleteItem(Activity activity) {
        delete(activity, selectedItems());
    }

    public void deleteItem(Activity activity, FileItemBean item) {
        // Deletes just this file, whether it is selected or not.
        delete(activity, Collections.singletonList(item));
    }

    /**
     * Downloads the selected files (see FileManagerHelper.downloadFile).
     */
    public void downloadItem(Activity activity) {
        downloadItem(activity, selectedItems());
    }

    public void downloadItem(Activity activity, List<FileItemBean> items) {
        FileManagerHelper.getInstance().downloadFile(activity, items);
    }

    /**
     * Walks mData rather than the set, so items come out in list order and urls no longer listed
     * are skipped.
     */
    private List<FileItemBean> selectedItems() {
        List<FileItemBean> items = new ArrayList<>();
        for (FileItemBean item : mData) {
            if (mSelected.contains(item.info.url)) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Deletes in the background under the loading dialog, then drops the deleted files from the
     * list and posts "delete_done", or toasts when the glasses kept one.
     */
    private void delete(Activity activity, List<FileItemBean> items) {
        // activity must be a QualerixActivity, or this cast throws before the dialog is shown.
        QualerixActivity<?> screen = (QualerixActivity<?>) activity;
        screen.showLoadingDialog();
        // The requests run one after another off the main thread, one per file.
        ThreadPoolHelper.getInstance().threadSubmit(() -> {
            Set<String> deleted = new HashSet<>();
            for (FileItemBean item : items) {
                String answer = HttpRequest.getInstance().getStringResponse(
                        String.format(QualerixConstant.REQUEST_FILE_DELETE, FileManagerHelper.encode(item)));
                // Only an exact "success" answer counts; any other answer, including null, leaves
                // the file listed.
                if ("success".equals(answer)) {
                    deleted.add(item.info.url);
                }
            }
            // mData, the set and the adapter notifications are changed only on the UI thread.
            activity.runOnUiThread(() -> {
                // Removing through the iterator lets the loop drop entries from mData while it
                // walks it.
                for (Iterator<FileItemBean> it = mData.iterator(); it.hasNext(); ) {
                    if (deleted.contains(it.next().info.url)) {
                        it.remove();
                    }
                }
                // Drops the deleted urls so that getSelectedCount and getCheckState no longer
                // count files that are gone.
                mSelected.removeAll(deleted);
                notifyDataSetChanged();
                screen.hideLoadingDialog();
                // For example, 3 requested and 2 deleted gives a toast with those 2 rows removed;
                // an empty items list gives 0 == 0, so "delete_done" is still posted.
                if (deleted.size() == items.size()) {
                    EventBus.getDefault().post("delete_done");
                } else {
                    screen.showToastShort(R.string.fliemanager_delete_failed);
                }
            });
        });
    }
}
