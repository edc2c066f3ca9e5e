/*
 * Abstract fragment that lists remote gallery or document files in a pull-to-refresh list and lets
 * the user open, select, download, delete and upload them. initVariables runs initView, which
 * finds the views, has the subclass build mAdapter, wires the click listeners and creates the
 * action popup; it then starts loadAllFileList, which fetches on an io thread and hands the list
 * to the adapter on the main thread. User actions go through handleAction, which stores the mode
 * in mActionStatus and calls onSelectedChange to update the popup and title bar. Completion of
 * delete, download and upload reaches actionEvent as String events on the default EventBus; this
 * class posts "upload_done" itself.
 */
package com.qualerix.glass.mobileapp.filemanager.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualerix.glass.mobileapp.appbase.QualerixConstant;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixFragment;
import com.qualerix.glass.mobileapp.appbase.widget.dialog.MessageDialog;
import com.qualerix.glass.mobileapp.filemanager.FileManagerActivity;
import com.qualerix.glass.mobileapp.filemanager.FileShowActivity;
import com.qualerix.glass.mobileapp.filemanager.R;
import com.qualerix.glass.mobileapp.filemanager.adapter.FileListAdapter;
import com.qualerix.glass.mobileapp.filemanager.model.FileItemBean;
import com.qualerix.glass.mobileapp.filemanager.utils.FileManagerHelper;
import com.qualerix.glass.mobileapp.filemanager.utils.FileManagerUtil;
import com.qualerix.glass.mobileapp.filemanager.view.ActionPopWindow;
import com.qualerix.glass.mobileapp.filemanager.view.FIlemanagerBaseDialog;
import com.qualerix.glass.mobileapp.filemanager.view.HelpDialog;
import com.qualerix.glass.mobileapp.filemanager.view.IActionPopWindlowListen;
import com.qualerix.glass.mobileapp.lib.base.util.CollectionUtils;
import com.qualerix.glass.mobileapp.lib.base.util.FileUtils;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;
import com.qualerix.glass.mobileapp.lib.base.util.MediaUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class FileManagerFragment extends QualerixFragment implements SwipeRefreshLayout.OnRefreshListener, IActionPopWindlowListen {

    protected FileManagerActivity activity;
    protected CompositeDisposable mCompositeDisposable;

    /**
     * Written in this class only by handleAction. The click listeners read it to decide what a tap
     * does, and onSelectedChange reads it to pick the popup state.
     */
    public int mActionStatus = 0; // 0: default; 1: select mode; 2: upload

    protected RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    protected LinearLayout ll_filemanager_nodata;
    protected TextView filemanager_tv_nodata;
    protected FileListAdapter mAdapter;
    /**
     * Replaced as a whole by loadAllFileList whenever the request returns non-null, then passed to
     * the adapter in onComplete. onActivityResult scans it to find thumbnails to evict before an
     * upload.
     */
    public List<FileItemBean> fileItemList = new ArrayList<>();

    private ActionPopWindow mActionPopWindow;

    /**
     * Checked before REQUEST_CODE_SELECT_FILE in onActivityResult. If both codes held 1, every
     * result would take the show-file branch.
     */
    public static int REQUEST_CODE_SHOW_FILE = 1;
    /**
     * Holds 0 until something assigns it. Being static, one value is shared by every instance of
     * every subclass.
     */
    protected static int REQUEST_CODE_SELECT_FILE;
    /**
     * Read by initView for the no-data text and by loadAllFileList for which request to make, so
     * it must hold its final value before initVariables runs.
     */
    protected FragmentType fragmentType = FragmentType.GALLERY;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_filemanager;
    }

    /**
     * Registers for the String events handled by actionEvent; the guard stops a second
     * registration when the view is recreated. The cast throws ClassCastException if the host is
     * not a FileManagerActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.activity = (FileManagerActivity) this.getActivity();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Unregisters with the view, so events posted while no view exists are not delivered to
        // this fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroyView();
    }


    @Override
    public void initVariables(View fragmentView, ViewGroup container, Bundle savedInstanceState) {
        // Must come first: it creates mSwipeRefreshLayout and mAdapter, which the following steps
        // use.
        this.initView(fragmentView);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDark);
        // Posted to the view's queue so the spinner is turned on once the layout is attached.
        // onComplete or onError of the load turns it off.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        loadAllFileList();
        initResultCode();
    }

    public abstract void initResultCode();

    public abstract void initAdapter();

    public void initView(View fragmentView) {
        mSwipeRefreshLayout = fragmentView.findViewById(R.id.filemanager_main_sLayout);
        mRecyclerView = fragmentView.findViewById(R.id.filemanager_main_rv);
        ll_filemanager_nodata = fragmentView.findViewById(R.id.ll_filemanager_nodata);
        filemanager_tv_nodata = fragmentView.findViewById(R.id.filemanager_tv_nodata);
        if(fragmentType == FragmentType.GALLERY){
            filemanager_tv_nodata.setText(R.string.fliemanager_nogallery);
        }else {
            filemanager_tv_nodata.setText(R.string.fliemanager_nodocument);
        }
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The subclass must assign mAdapter here; the next lines dereference it.
        initAdapter();
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mAdapter.setPreLoadNumber(10);
        // Only logs. Paging never happens, because onComplete calls loadMoreEnd after the whole
        // list arrives at once.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                Logger.d("RokitFTP: onLoadMoreRequested");
            }
        });

        // Only the default mode enters select mode with the pressed item. The check state is then
        // read back: if nothing ended up checked, select mode is left again. Returning true
        // consumes the long press so the plain click listener does not also fire.
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (mActionStatus == 0) {
                    handleAction(1, position);
                    FileListAdapter.CheckState checkState = mAdapter.getCheckState();
                    if (checkState == FileListAdapter.CheckState.ALLENCHECKED) {
                        handleAction(0, -1);
                        mActionPopWindow.setCheckBoxState(false);
                    } else if (checkState == FileListAdapter.CheckState.ALLCHECKED) {
                        mActionPopWindow.setCheckBoxState(true);
                    } else if (checkState == FileListAdapter.CheckState.NOTALLCHECKED) {
                        mActionPopWindow.setCheckBoxState(false);
                    }
                }
                return true;
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In select mode a tap toggles the item, and the new check state drives the
                // popup's select-all box. Unchecking the last item leaves select mode. In upload
                // mode (2) a tap does nothing.
                if (mActionStatus == 1) {
                    FileListAdapter.CheckState checkstate = mAdapter.setItemSelect(position);
                    if (checkstate == FileListAdapter.CheckState.ALLENCHECKED) {
                        handleAction(0, -1);
                        mActionPopWindow.setCheckBoxState(false);
                    } else if (checkstate == FileListAdapter.CheckState.ALLCHECKED) {
                        mActionPopWindow.setCheckBoxState(true);
                    } else if (checkstate == FileListAdapter.CheckState.NOTALLCHECKED) {
                        mActionPopWindow.setCheckBoxState(false);
                    }
                } else if (mActionStatus == 0) {
                    FileItemBean fileInfo = mAdapter.getItem(position);
                    if (fileInfo != null) {
                        // PDFs and videos must be downloaded locally before they can be shown
                        if (fileInfo.isPdf || fileInfo.isVideo){
                            // The local copy is looked up at ROOT_DIR followed by the item's path.
                            // If it is missing, the user is offered a download, and the viewer is
                            // not opened.
                            if(!FileUtils.fileIsExists(QualerixConstant.ROOT_DIR+fileInfo.path)){
                                showDownloadDialog(fileInfo);
                                return;
                            }
                        }
                        Intent intent = new Intent(activity, FileShowActivity.class);
                        intent.putExtra("data", fileInfo);
                        // The viewer may return a "delete_item" extra, which onActivityResult
                        // passes to deleteFiles.
                        startActivityForResult(intent, REQUEST_CODE_SHOW_FILE);

                    } else {
                        showToastShort("Error: Item is null");
                    }


                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mActionPopWindow = new ActionPopWindow(activity);
        mActionPopWindow.setActionListen(this);
    }

    /**
     * Wraps the single item in a list for the adapter's list-taking downloadItem. Completion comes
     * back as a "download_done" event to actionEvent.
     */
    private void showDownloadDialog(FileItemBean item){
        FIlemanagerBaseDialog downloadDialog = new FIlemanagerBaseDialog(activity, R.string.fliemanager_dialog_download_title, R.string.fliemanager_dialog_download_msg,new  FIlemanagerBaseDialog.EnterClick(){

            @Override
            public void onEnterClick() {
                List<FileItemBean> itemList = new ArrayList<>();
                itemList.add(item);
                mAdapter.downloadItem(activity,itemList);
            }
        });
        downloadDialog.show();
    }

    /**
     * Mode 1 enters select mode and disables pull-to-refresh, so a swipe cannot reload the list
     * under checked items. Mode 2 opens a document picker. Mode 0 restores the normal title,
     * selection and refresh. Any value is stored and passed to onSelectedChange even if no branch
     * matched.
     */
    public void handleAction(int actionState, int position) {
        if (actionState == 1) {
            mAdapter.enterSelectMode(position);
            mSwipeRefreshLayout.setEnabled(false);
        } else if (actionState == 2) {

            String[] mimeTypes = {
                    "application/pdf",
                    "image/*",
                    "video/*"};

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                String mimeTypesStr = "";

                for (String mimeType : mimeTypes) {
                    mimeTypesStr += mimeType + "|";
                }
                intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
            } else {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

            // The picker's result arrives in onActivityResult, which returns the mode from 2 to 0.
            // If no picker exists, only a toast is shown and the mode stays 2.
            try {
                startActivityForResult(Intent.createChooser(intent, "Select Your .pdf File"), REQUEST_CODE_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "Please Install a File Manager", Toast.LENGTH_SHORT).show();
            }
        } else if (actionState == 0) {
            activity.setTitleBarNormal();
            mAdapter.exitSelectMode();
            mSwipeRefreshLayout.setEnabled(true);
        }
        mActionStatus = actionState;
        onSelectedChange(true);
    }


    @Override
    public void onRefresh() {
        Logger.d("RokitFTP: onRefresh------");
        loadAllFileList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void actionEvent(String result) {
        Logger.d("RokitFTP: FileManagerActivity  actionEvent result=" + result+"  fragmentType ="+fragmentType);
        hideLoadingDialog();
        if (result.equalsIgnoreCase("delete_done")) {
            showToastShort(R.string.fliemanager_action_delete_done);
            if(mActionStatus == 1){
                handleAction(0,-1);
            }
        } else if (result.equalsIgnoreCase("download_done")) {
            // When the activity is paused, this returns before handleAction(0, -1), so select mode
            // is kept.
            if(activity.isPaused){
                return;
            }

            String msg = "";
            // Both fragments get "download_done", so only one shows the dialog. The gallery
            // fragment shows it while the first page is current, and the document fragment shows
            // it on any other page.
            if(activity.isFirstPage){
                if(fragmentType.equals(FragmentType.DOCUMENT)){
                    return;
                }
                msg = activity.getString(R.string.fliemanager_download_suc_msg_gallery);
            }else {
                if(fragmentType.equals(FragmentType.GALLERY)){
                    return;
                }
                msg = activity.getString(R.string.fliemanager_download_suc_msg_document);
            }

            new MessageDialog.Builder(getContext())
                    .setTitle(activity.getString(R.string.fliemanager_action_download_done))
                    .setMessage(msg)
                    .setPositiveButton(R.string.fliemanager_download_suc_confirm, (dialog, which) -> {
                    })
                    .create()
                    .show();


            handleAction(0,-1);
        } else if (result.equalsIgnoreCase("upload_done")) {
            showToastShort(R.string.fliemanager_action_upload_done);
            if(mActionStatus == 2){
                handleAction(0,-1);
            }
            // Reloads so the uploaded file appears in the list.
            loadAllFileList();
        }

    }


    @Override
    public void onActionSelectAll(boolean value) {
        // Unchecking all also leaves select mode, the same as unchecking items one by one.
        mAdapter.selectAll(value);
        if (!value) {
            handleAction(0, -1);
        }
    }

    @Override
    public void onActionDownload() {

        new MessageDialog.Builder(getContext())
                .setTitle(String.format(activity.getString(R.string.fliemanager_cofirm_download), mAdapter.getSelectedCount()))

                .setPositiveButton(R.string.common_btn_ok, (dialog, which) -> {
                    downloadFiles();

                })
                .setNegativeButton(R.string.common_btn_cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    @Override
    public void onActionDelete() {

        new MessageDialog.Builder(getContext())
                .setTitle(String.format(activity.getString(R.string.fliemanager_cofirm_delete), mAdapter.getSelectedCount()))
                .setPositiveButton(R.string.common_btn_ok, (dialog, which) -> {
                    dialog.cancel();
                    // null tells deleteFiles to delete the adapter's selected items rather than a
                    // single item.
                    deleteFiles(null);
                })
                .setNegativeButton(R.string.common_btn_cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    @Override
    public void onActionUpload() {
        // 打开文件选择
        handleAction(2, -1);
    }




    @Override
    public void onActionHelp() {
        HelpDialog helpDialog = new HelpDialog(activity);
        helpDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("RokitFTP: onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // The viewer's result carries the item it wants deleted.
        if (requestCode == REQUEST_CODE_SHOW_FILE && data != null) {
            FileItemBean fileInfo = (FileItemBean) data.getSerializableExtra("delete_item");
            Logger.d("RokitFTP: onActivityResult 准备删除文件 item=" + fileInfo);
            deleteFiles(fileInfo);
        } else if (requestCode == REQUEST_CODE_SELECT_FILE && resultCode == Activity.RESULT_OK) {
            // Turns the picker's content URI into a file path. An empty result cancels upload mode
            // with an error toast instead of uploading.
            String path = MediaUtils.getPath(activity, data.getData());
            Logger.d("RokitFTP: onActivityResult 准备上传文件 path=" + path);
            if (TextUtils.isEmpty(path)) {
                handleAction(0, -1);
                Toast.makeText(activity, R.string.fliemanager_uploadfile_error, Toast.LENGTH_LONG).show();
                return;
            }
            // Drop cached thumbnails of files that the upload will replace
            for (FileItemBean item : fileItemList) {
                // A plain substring test. For example, path "/sdcard/a/photo.jpg" matches items
                // named "photo.jpg" and also "o.jpg".
                if (path.contains(item.getInfo().getFileName())) {
                    FileManagerUtil.clearFrescoCache(item);
                }
            }
            uploadFile(path);
        }

        // Runs for every result, including a cancelled picker, so upload or select mode always
        // ends here.
        if(mActionStatus != 0){
            handleAction(0,-1);
        }

    }

    public void loadAllFileList() {
        // Gallery calls the no-argument requestFileList, and document calls requestFileList(true).
        // Nothing is emitted except completion, so the observer works only from the shared field.
        Disposable disposable = Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            List<FileItemBean> list = null;
            if(fragmentType == FragmentType.GALLERY){
                list = FileManagerHelper.getInstance().requestFileList();
            }else {
                list = FileManagerHelper.getInstance().requestFileList(true);
            }
            // A null result (the request failed) keeps the previous list on screen; an empty one
            // shows the no-data view.
            if (list != null) {
                // This runs on an io thread. It leaves the old list object, which the adapter
                // still shows, as it is; the main thread hands the new one over in onComplete.
                fileItemList = list;
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Void>() {
                    @Override
                    public void onStart(){
                    }
                    @Override
                    public void onNext(Void aVoid) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("RokitFTP: onLoadData onError "+e.getMessage());
                        mSwipeRefreshLayout.setRefreshing(false);
                        showToastShort(R.string.fliemanager_load_failed);
                    }

                    @Override
                    public void onComplete() {
                        Logger.e("oncomplete  done");
                        // Runs on the main thread, so the adapter only ever receives the new list
                        // here. The no-data view then follows the list's emptiness.
                        mAdapter.setNewData(fileItemList);
                        mSwipeRefreshLayout.setRefreshing(false);
                        mAdapter.loadMoreEnd();

                        if(CollectionUtils.isEmpty(fileItemList)){
                            ll_filemanager_nodata.setVisibility(View.VISIBLE);
                        }else {
                            ll_filemanager_nodata.setVisibility(View.GONE);
                        }
                    }
                });

        addDisposable(disposable);
    }

    public void uploadFile(String uploadPath) {
        // The upload runs on an io thread. onStart runs on the calling thread during subscription,
        // so the loading dialog appears before the upload begins.
        Disposable disposable = Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            FileManagerHelper.getInstance().uploadFile(uploadPath, true);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribeWith(new DisposableObserver<Void>() {
                    @Override
                    public void onStart() {
                        activity.showLoadingDialog();
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.hideLoadingDialog();
                    }

                    @Override
                    public void onComplete() {
                        // Reaches actionEvent in every registered instance, which shows the toast,
                        // leaves upload mode and reloads the list.
                        EventBus.getDefault().post("upload_done");
                        activity.hideLoadingDialog();
                    }
                });

        addDisposable(disposable);

    }



    public void deleteFiles(FileItemBean item) {
        // null means the current selection; otherwise only the given item is deleted.
        if (item == null) {
            mAdapter.deleteItem(activity);
        } else {
            mAdapter.deleteItem(activity, item);
        }
    }

    public void downloadFiles() {
        mAdapter.downloadItem(activity);
    }

    /**
     * Created lazily on the first tracked request.
     */
    public void addDisposable(Disposable disposable) {
        if (null == mCompositeDisposable) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }


    public void clearDisposable() {
        if (null != mCompositeDisposable) {
            // clear disposes the tracked requests but leaves the container usable for later
            // addDisposable calls.
            mCompositeDisposable.clear();
        }
    }

    public void onRightBtnClicked() {
        handleAction(0, -1);
    }


    /**
     * Updates the action popup and title bar for the current action status.
     * 0: default; 1: select mode; 2: upload
     */
    public void onSelectedChange(boolean visible) {
        // false only hides the popup and leaves mActionStatus and the title bar as they are.
        if (visible == false) {
            if (mActionPopWindow != null && mActionPopWindow.isShowing()) {
                mActionPopWindow.dismiss();
            }
            return;
        } else {

            switch (mActionStatus) {

                case 0:
                    // Only this branch guards against a missing activity; the other cases
                    // dereference it directly.
                    if(activity == null){
                        return;
                    }

                    // In default mode the gallery fragment closes the popup when the first page is
                    // current. The document fragment shows the popup in state 0 whenever it is not
                    // on the first page.
                    if (fragmentType == FragmentType.GALLERY) {
                        if (activity.isFirstPage && mActionPopWindow.isShowing()) {
                            mActionPopWindow.dismiss();
                        }
                    } else if (!activity.isFirstPage) {
                        mActionPopWindow.show(activity);
                        mActionPopWindow.setPopopState(0);
                    }
                    activity.setTitleBarNormal();
                    break;
                case 1:

                    mActionPopWindow.show(activity);
                    mActionPopWindow.setPopopState(1);
                    activity.setTitleBarSelected();
                    break;
                case 2:
                    // Upload mode shows popup state 2 only for the document fragment; the gallery
                    // fragment closes it.
                    if (fragmentType == FragmentType.GALLERY) {
                        if (mActionPopWindow.isShowing()) {
                            mActionPopWindow.dismiss();
                        }
                    } else {
                        mActionPopWindow.show(activity);
                        mActionPopWindow.setPopopState(2);
                    }
                    activity.setTitleBarNormal();
                    break;
                // No call in this class passes 3 to handleAction. It shows popup state 3 with the
                // selected title bar.
                case 3:
                    mActionPopWindow.show(activity);
                    mActionPopWindow.setPopopState(3);
                    activity.setTitleBarSelected();
                    break;
            }
        }
    }


    /**
     * Chooses between the gallery request and the document request (requestFileList(true)) and the
     * matching no-data text.
     */
    public enum FragmentType {
        GALLERY , DOCUMENT
    }


}
