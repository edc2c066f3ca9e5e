/*
 * Manages the face IDs stored on the glasses through HTTP requests run on a thread pool, each
 * result posted back to the UI thread. Loading fills a three-column grid or shows the empty text;
 * a long press enters select mode, where taps toggle items, an action popup offers select all and
 * delete, and the title's right button becomes cancel. Outside select mode that button opens a
 * multi-photo picker; each photo is decoded, its face feature extracted on the phone, and its
 * name, feature and JPEG posted one by one while a batch popup counts progress, then the list
 * reloads.
 */
package com.qualerix.glass.mobileapp.faceid;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qualerix.facelib.QualerixFace;
import com.qualerix.glass.mobileapp.appbase.QualerixConstant;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivity;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivityPresenter;
import com.qualerix.glass.mobileapp.appbase.widget.TitleBar;
import com.qualerix.glass.mobileapp.faceid.bean.FaceItem;
import com.qualerix.glass.mobileapp.faceid.view.ActionPopWindow;
import com.qualerix.glass.mobileapp.faceid.view.BatchPopWindow;
import com.qualerix.glass.mobileapp.faceid.view.IActionPopWindlowListen;
import com.qualerix.glass.mobileapp.lib.base.http.HttpRequest;
import com.qualerix.glass.mobileapp.lib.base.thread.ThreadPoolHelper;
import com.qualerix.glass.mobileapp.lib.base.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The face IDs stored on the glasses. A long press enters select mode (select all, delete); the
 * title's right button picks photos to add, each one's face found and its feature extracted on
 * the phone, then uploaded with its name and photo.
 */
@Route(path = "/faceid/index")
public class FaceIdActivity extends QualerixActivity implements IActionPopWindlowListen {
    /**
     * Request code checked in onActivityResult so only the photo picker's result is handled.
     */
    private static final int REQUEST_CODE_PICK_PHOTOS = 1;

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private FaceListAdapter mAdapter;
    private ActionPopWindow mActionPopWindow;
    private BatchPopWindow mBatchPopWindow;

    @Override
    protected QualerixActivityPresenter initPresenter() {
        // No presenter; requests are made directly from this activity.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.faceid_activity_index;
    }

    @Override
    protected void initView() {
        mTitleBar = findViewById(R.id.faceid_titleBar);
        mRecyclerView = findViewById(R.id.faceid_rv);
        mEmptyView = findViewById(R.id.faceid_tv_empty);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        mAdapter = new FaceListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mActionPopWindow = new ActionPopWindow(this);
        mActionPopWindow.setActionListen(this);
        mBatchPopWindow = new BatchPopWindow(this);
        // Loads after the adapter is set, since the result fills it.
        loadFaces();
    }

    @Override
    protected void initListeners() {
        mTitleBar.setTitle(R.string.home_menu_faceid_manager);
        mTitleBar.setRightText(R.string.faceid_add);
        mTitleBar.setLeftOnClickListener(v -> onBackPressed());
        mTitleBar.setRightOnClickListener(v -> {
            // The right button's meaning follows the mode: cancel leaves select mode, add opens
            // the picker.
            if (mAdapter.isSelectMode()) {
                exitSelectMode();
            } else {
                pickPhotos();
            }
        });
        mAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // A long press while already selecting does nothing; returning true marks the long
            // press as handled either way.
            if (!mAdapter.isSelectMode()) {
                mAdapter.setSelectMode(true);
                // The pressed item becomes the first selection.
                mAdapter.toggle(position);
                mTitleBar.setRightText(R.string.common_btn_cancel);
                mActionPopWindow.show();
                updateActionState();
            }
            return true;
        });
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mAdapter.isSelectMode()) {
                mAdapter.toggle(position);
                updateActionState();
            }
        });
    }

    @Override
    public String moduleTag() {
        return "faceid";
    }

    @Override
    public void onBackPressed() {
        if (mAdapter.isSelectMode()) {
            // Back leaves select mode first; only a second press leaves the screen.
            exitSelectMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes both popups so they don't outlive the activity's window.
        mActionPopWindow.dismiss();
        mBatchPopWindow.dismiss();
        super.onDestroy();
    }

    private void exitSelectMode() {
        mAdapter.setSelectMode(false);
        // Tells the popup that nothing is selected before hiding it.
        mActionPopWindow.changeState(false, 0);
        mActionPopWindow.dismiss();
        mTitleBar.setRightText(R.string.faceid_add);
    }

    private void updateActionState() {
        int selected = mAdapter.getSelectedIds().size();
        // All-selected holds only when every item is chosen: 3 of 3 turns it on, 2 of 3 off.
        mActionPopWindow.changeState(selected == mAdapter.getItemCount(), selected);
    }

    @Override
    public void onActionSelectAll(boolean isSelect) {
        mAdapter.selectAll(isSelect);
        updateActionState();
    }

    @Override
    public void onActionDelete() {
        // The ids are captured now, so the delete uses the selection as it was when the dialog
        // opened.
        List<String> ids = mAdapter.getSelectedIds();
        makeAlertDialog()
                .setTitle(getString(R.string.faceid_confirm_delete, ids.size()))
                .setPositiveButton(R.string.common_btn_ok, (dialog, which) -> deleteFaces(ids))
                .setNegativeButton(R.string.common_btn_cancel, null)
                .create()
                .show();
    }

    /**
     * Asks the glasses for their faces and shows them, or the empty text.
     */
    private void loadFaces() {
        showLoadingDialog();
        ThreadPoolHelper.getInstance().threadSubmit(() -> {
            String json = HttpRequest.getInstance().getStringResponse(QualerixConstant.REQUEST_FACE_LIST);
            // A null response marks a failed request; it shows as an empty list plus a toast.
            List<FaceItem> faces = json == null ? new ArrayList<>() : JSON.parseArray(json, FaceItem.class);
            // Views may only be touched on the UI thread, so the result is posted back.
            runOnUiThread(() -> {
                hideLoadingDialog();
                if (json == null) {
                    showToastShort(R.string.faceid_load_failed);
                }
                mAdapter.setNewData(faces);
                mEmptyView.setVisibility(faces.isEmpty() ? View.VISIBLE : View.GONE);
            });
        });
    }

    private void deleteFaces(List<String> ids) {
        showLoadingDialog();
        ThreadPoolHelper.getInstance().threadSubmit(() -> {
            String result = HttpRequest.getInstance().getStringResponse(
                    String.format(QualerixConstant.REQUEST_FACE_DELETE, TextUtils.join(",", ids)));
            runOnUiThread(() -> {
                // Whether or not the delete succeeded, select mode ends and the list is reloaded
                // to show what the glasses now hold.
                showToastShort(result == null ? R.string.faceid_delete_failed : R.string.faceid_delete_done);
                exitSelectMode();
                loadFaces();
            });
        });
    }

    private void pickPhotos() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, REQUEST_CODE_PICK_PHOTOS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_PICK_PHOTOS || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Several photos come as clip data, a single one as the data uri.
        List<Uri> photos = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                photos.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            // A single pick without clip data arrives as the intent's data; with neither, an empty
            // list goes on.
            photos.add(data.getData());
        }
        addFaces(photos);
    }

    /**
     * Adds the photos one by one while the batch popup shows the progress, then tells how many
     * were added and reloads the list.
     */
    private void addFaces(List<Uri> photos) {
        // Shows 0 of n before the worker starts.
        mBatchPopWindow.updateProgress(0, photos.size());
        mBatchPopWindow.show();
        ThreadPoolHelper.getInstance().threadSubmit(() -> {
            int added = 0;
            // Photos are uploaded one after another on a single pool thread, in pick order.
            for (int i = 0; i < photos.size(); i++) {
                if (addFace(photos.get(i))) {
                    added++;
                }
                // Copied into an effectively final local so the posted lambda sees this
                // iteration's count, e.g. 1 after the first photo.
                int done = i + 1;
                runOnUiThread(() -> mBatchPopWindow.updateProgress(done, photos.size()));
            }
            // Every photo not added counts as failed: 5 picks with 3 added report 2 failures.
            int failed = photos.size() - added;
            // Built before posting so the UI step only shows it.
            String message = getString(R.string.faceid_batch_done, added, failed);
            runOnUiThread(() -> {
                mBatchPopWindow.dismiss();
                showToastLong(message);
                loadFaces();
            });
        });
    }

    /**
     * Uploads the photo's face; false when the photo cannot be read, holds no face or the glasses
     * refuse it.
     */
    private boolean addFace(Uri photo) {
        Bitmap bitmap;
        // try-with-resources closes the stream; any failure to open or read counts as not added.
        try (InputStream in = getContentResolver().openInputStream(photo)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return false;
        }
        // A photo that fails to decode, or whose extraction returns null, is rejected.
        float[] feature = bitmap == null ? null : QualerixFace.extractFeature(bitmap);
        if (feature == null) {
            return false;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Re-encoded as JPEG at quality 90 whatever the source format, then Base64 without line
        // breaks for the JSON body.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        JSONObject face = new JSONObject();
        face.put("name", nameOf(photo));
        face.put("feature", feature);
        face.put("photo", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        // Any non-null response counts as success; the response body itself is not checked.
        return HttpRequest.getInstance().postStringResponse(QualerixConstant.REQUEST_FACE_ADD,
                face.toJSONString()) != null;
    }

    /**
     * The photo's file name without its extension: the provider's display name, else the uri's
     * last segment.
     */
    private String nameOf(Uri photo) {
        // The uri's last segment is the fallback when the provider gives no display name.
        String name = photo.getLastPathSegment();
        // try-with-resources closes the cursor; a null or empty cursor keeps the fallback.
        try (Cursor cursor = getContentResolver().query(photo,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        return FileUtils.getFileNameNoEx(name);
    }
}
