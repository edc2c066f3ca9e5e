/*
 * Callbacks for the select-all toggle and the delete action.
 */
package com.qualerix.glass.mobileapp.faceid.view;

public interface IActionPopWindlowListen {
    void onActionSelectAll(boolean isSelect);
    void onActionDelete();
}
