package com.qualerix.glass.mobileapp.filemanager.view;

/**
 * Callbacks raised by the file manager's ActionPopWindow buttons.
 */
public interface IActionPopWindlowListen {
    void onActionDownload();

    void onActionHelp();

    /**
     * Raised when the user taps the select-all box, with its new state.
     */
    void onActionSelectAll(boolean isSelect);

    void onActionUpload();

    void onActionDelete();
}
