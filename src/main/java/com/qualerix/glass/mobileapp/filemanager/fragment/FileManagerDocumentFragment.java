/*
 * The documents fragment sets its type and request code, then builds a FileListAdapter with the
 * document row layout over fileItemList and lays the rows out in a single vertical list.
 */
package com.qualerix.glass.mobileapp.filemanager.fragment;

import android.support.v7.widget.LinearLayoutManager;

import com.qualerix.glass.mobileapp.filemanager.R;
import com.qualerix.glass.mobileapp.filemanager.adapter.FileListAdapter;

/**
 * The glasses' documents, one to a row.
 */
public class FileManagerDocumentFragment extends FileManagerFragment {

    public FileManagerDocumentFragment() {
        fragmentType = FragmentType.DOCUMENT;
    }

    @Override
    public void initResultCode() {
        // The gallery fragment uses 2, so the two fragments' codes differ.
        REQUEST_CODE_SELECT_FILE = 3;
    }

    @Override
    public void initAdapter() {
        mAdapter = new FileListAdapter(R.layout.filemanager_item_document, fileItemList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }
}
