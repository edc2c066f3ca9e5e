/*
 * Displays one file from a remote file list and offers a menu to download it or to hand it back to
 * the caller for deletion. The item arrives as a serialized "data" extra and its local path is
 * ROOT_DIR plus the item's path. The local file is shown if it exists; otherwise the server
 * thumbnail is shown. PDFs go to a page-counting PDF view and videos get a play button. A download
 * finishes asynchronously: an EventBus "download_done" string reloads the content from disk
 * through the same view-state routine used at startup.
 */
package com.qualerix.glass.mobileapp.filemanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.qualerix.glass.mobileapp.appbase.QualerixConstant;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivity;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivityPresenter;
import com.qualerix.glass.mobileapp.appbase.widget.TitleBar;
import com.qualerix.glass.mobileapp.appbase.widget.dialog.MessageDialog;
import com.qualerix.glass.mobileapp.filemanager.model.FileItemBean;
import com.qualerix.glass.mobileapp.filemanager.utils.FileManagerHelper;
import com.qualerix.glass.mobileapp.filemanager.view.ActionPopWindow;
import com.qualerix.glass.mobileapp.filemanager.view.IActionPopWindlowListen;
import com.qualerix.glass.mobileapp.filemanager.view.ZoomableDraweeView;
import com.qualerix.glass.mobileapp.lib.base.util.FileUtils;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileShowActivity extends QualerixActivity
        implements View.OnClickListener, IActionPopWindlowListen,
        OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
    /**
     * Shows images and video thumbnails; it is hidden when the item is a PDF.
     */
    private ZoomableDraweeView mImageView;
    private TitleBar mTitleBar;
    private FileItemBean mFileItem;
    /**
     * Absolute local path of the item, built once in initVariables and reused by every existence
     * check, the player, the PDF loader and the download messages.
     */
    private String mCurrentFileUrl;
    /**
     * Tracks whether this activity opened the action menu; onClick reads it together with the
     * window's own showing state.
     */
    private boolean mShowingMenu = false;
    private ActionPopWindow mActionPopWindow;
    private ImageView mPlayImageView;
    private PDFView mPdfView;
    private TextView filemanager_tv_pdfpage;
    private boolean isLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filemanager_show;
    }

    @Override
    protected void initView() {
        mTitleBar = findViewById(R.id.filemanager_show_title);
        mImageView = findViewById(R.id.filemanager_show_img);
        mPdfView = findViewById(R.id.filemanager_pdfView);
        filemanager_tv_pdfpage = findViewById(R.id.filemanager_tv_pdfpage);
        // FIT_CENTER keeps the whole picture visible, scaled to fit inside the view.
        mImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        mPlayImageView = findViewById(R.id.filemanager_show_play_img);
        mPlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("QualerixFTP: play the video mCurrentFileUrl=" + mCurrentFileUrl);
                if (FileUtils.fileIsExists(mCurrentFileUrl)) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.setDataAndType(Uri.fromFile(new File(mCurrentFileUrl)), "video/mp4");
                    startActivity(Intent.createChooser(intent, getString(R.string.fliemanager_show_play_video)));
                }else{
                    showToastShort(R.string.fliemanager_show_download_video);
                }
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        //disable photo error
        initPhotoError();
        // Without an item there is nothing to show, so the title, menu and content setup below are
        // all skipped.
        mFileItem = (FileItemBean) getIntent().getSerializableExtra("data");
        if (mFileItem == null) {
            return;
        }
        // The remote path becomes a local path under the app's root directory, and the file's
        // presence there decides whether it counts as downloaded.
        mCurrentFileUrl = QualerixConstant.ROOT_DIR + mFileItem.path;
        Logger.d("QualerixFTP: FileShowActivity: the file url = " + mCurrentFileUrl);
        mTitleBar.setTitle(FileUtils.getFileNameNoEx(FileUtils.getFileName(mCurrentFileUrl)));
        mActionPopWindow = new ActionPopWindow(this);
        // Selection is turned off because this screen shows exactly one file.
        mActionPopWindow.setEnableSelect(false);
        mActionPopWindow.setActionListen(this);
        // A local copy is preferred, so an image downloaded earlier opens from disk. Otherwise the
        // item's info url is formatted into the thumbnail request template and shown from the
        // server.
        if (FileUtils.fileIsExists(mCurrentFileUrl)) {
            mImageView.setImageURI("file://" + mCurrentFileUrl);
        } else {
            Uri fileUrl = Uri.parse(String.format(QualerixConstant.REQUEST_FILE_GET_THUMBS, mFileItem.info.url));
            mImageView.setImageURI(fileUrl);
        }
        initViewState();
    }

    private void initViewState() {
        // Both branches route taps to onClick, which toggles the action menu.
        if (mFileItem.isPdf) {
            mImageView.setVisibility(View.GONE);
            mPdfView.setVisibility(View.VISIBLE);
            filemanager_tv_pdfpage.setVisibility(View.VISIBLE);
            mPdfView.setOnClickListener(this::onClick);
            // A PDF that is not yet on disk leaves the PDF view empty. dataEvent calls this method
            // again after a download so the document can load then.
            if(!FileUtils.fileIsExists(mCurrentFileUrl)){
                return;
            }
            displayFromUri();
        } else {
            mImageView.setVisibility(View.VISIBLE);
            mPdfView.setVisibility(View.GONE);
            filemanager_tv_pdfpage.setVisibility(View.GONE);
            mImageView.setOnClickListener(this);
            if (mFileItem.isVideo) {
                mPlayImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected QualerixActivityPresenter initPresenter() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // The menu opens only when both the flag and the window say it is closed; any other state
        // clears the flag and dismisses the window.
        if (!mShowingMenu && !mActionPopWindow.isShowing()) {
            mShowingMenu = true;
            mActionPopWindow.show(FileShowActivity.this);
        } else {
            mShowingMenu = false;
            mActionPopWindow.dismiss();
        }
    }

    @Override
    public void onActionDownload() {
        // A file that is already local is not downloaded again. The toast shows its path with
        // ROOT_DIR swapped for the user-facing storage label.
        if (FileUtils.fileIsExists(mCurrentFileUrl)) {
            showToastLong(getResources().getString(R.string.fliemanager_action_download_already_done) + "\n"
                    + mCurrentFileUrl.replace(QualerixConstant.ROOT_DIR, getResources().getString(R.string.fliemanager_sdcard)));
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // The count 1 in the message reflects that this screen always downloads a single item.
        alertDialogBuilder.setMessage(getString(R.string.fliemanager_cofirm_download, 1))
                .setCancelable(false)
                .setPositiveButton(R.string.common_btn_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                List<FileItemBean> downloadList = new ArrayList<>();
                                downloadList.add(mFileItem);
                                // The helper gets a one-element list. Completion is not returned
                                // here but reported later as a "download_done" string on EventBus.
                                FileManagerHelper.getInstance().downloadFile(FileShowActivity.this, downloadList);
                            }
                        }
                )
                .setNegativeButton(R.string.common_btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onActionHelp() {

    }

    @Override
    public void onActionSelectAll(boolean isSelect) {
    }

    @Override
    public void onActionUpload() {

    }

    @Override
    public void onActionDelete() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(String.format(getString(R.string.fliemanager_cofirm_delete), 1))
                .setCancelable(false)
                .setPositiveButton(R.string.common_btn_ok, new DialogInterface.OnClickListener() {
                            // Nothing is deleted here. The item is returned as the "delete_item"
                            // extra with RESULT_OK, and the calling screen does the removal.
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent();
                                intent.putExtra("delete_item", mFileItem);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                )
                .setNegativeButton(R.string.common_btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Receives every String posted on the default EventBus, delivered on the main thread. The
     * loading dialog is hidden for any string, but only "download_done" leads to the reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataEvent(String obj) {
        hideLoadingDialog();
        Logger.d("QualerixFTP: FileShowActivity: 下载成功 result=" + obj + ", mCurrentFileUrl=" + mCurrentFileUrl);
        if (obj.equalsIgnoreCase("download_done")) {
            String message;
            // The message is chosen by substring in the path, checked in order. A path containing
            // "Camera" gets the gallery message even if it also contains "ScreenRecord"; anything
            // else gets the document message.
            if (mCurrentFileUrl.contains("Camera")) {
                message = getString(R.string.fliemanager_download_suc_msg_gallery);
            } else if (mCurrentFileUrl.contains("ScreenRecord")) {
                message = getString(R.string.fliemanager_download_suc_msg_screenrecord);
            } else {
                message = getString(R.string.fliemanager_download_suc_msg_document);
            }
            new MessageDialog.Builder(getContext()).setTitle(getString(R.string.fliemanager_action_download_done)).setMessage(message).setPositiveButton(R.string.fliemanager_download_suc_confirm, (dialog, id) -> {

            }).create().show();

            // After the download the image is reloaded, from disk if the file now exists, and a
            // PDF is loaded into its view.
            if (FileUtils.fileIsExists(mCurrentFileUrl)) {
                mImageView.setImageURI("file://" + mCurrentFileUrl);
            } else {
                Uri fileUrl = Uri.parse(String.format(QualerixConstant.REQUEST_FILE_GET_THUMBS, mFileItem.info.url));
                mImageView.setImageURI(fileUrl);
            }
            initViewState();
        }
    }

    @Override
    public String moduleTag() {
        return "filemanager";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered guard avoids EventBus's exception on registering the same subscriber
        // twice. onDestroy mirrors it so unregistering is only tried when registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 通过重置 VmPolicy 禁用 FileUriExposedException 错误
     */
    private void initPhotoError() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

    }

    @Override
    public void loadComplete(int nbPages) {
    }

    @Override
    public void onPageError(int page, Throwable t) {
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // The library's page is zero-based, so the first page of a 12-page PDF shows as "1/12".
        filemanager_tv_pdfpage.setText((page+1)+"/"+pageCount);
    }
    private void displayFromUri(){
        // The PDF is always read from the local file, so callers first check that it exists.
        Uri uri = Uri.fromFile(new File(mCurrentFileUrl));

        // Pages open at the first page and stack vertically with 2 units of spacing and no scroll
        // handle. Page changes, load completion and page errors come back to this activity's
        // listener methods.
        mPdfView.fromUri(uri)
                .defaultPage(0)
                .onPageChange(this)
                .onLoad(this)
                .spacing(2)
                .onPageError(this)
                .scrollHandle(null)
                .swipeHorizontal(false)
                .enableSwipe(true)
                .load();
        // The maximum zoom is set separately, after the load is started, rather than through the
        // configurator chain.
        mPdfView.setMaxZoom(5);

    }
}
