/*
 * The gallery fragment sets its type and request code, then builds a FileListAdapter with the
 * gallery cell layout over fileItemList, shown three cells to a row.
 */
package com.qualerix.glass.mobileapp.filemanager.fragment;

import android.support.v7.widget.GridLayoutManager;

import com.qualerix.glass.mobileapp.filemanager.R;
import com.qualerix.glass.mobileapp.filemanager.adapter.FileListAdapter;

/**
 * The glasses' photos and recordings, three to a row.
 */
public class FileManagerGalleryFragment extends FileManagerFragment {

    public FileManagerGalleryFragment() {
        fragmentType = FragmentType.GALLERY;
    }

    @Override
    public void initResultCode() {
        // The documents fragment uses 3, so the two fragments' codes differ.
        REQUEST_CODE_SELECT_FILE = 2;
    }

    @Override
    public void initAdapter() {
        mAdapter = new FileListAdapter(R.layout.filemanager_item_gallery, fileItemList);
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
    }
}
