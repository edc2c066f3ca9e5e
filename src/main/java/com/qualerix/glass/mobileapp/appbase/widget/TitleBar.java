/*
 * Builds the title bar from the common_title_bar layout inflated into itself and exposes setters
 * for its three text views; giving the right button a text also makes it visible, and its
 * visibility can be toggled on its own.
 */
package com.qualerix.glass.mobileapp.appbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualerix.glass.mobileapp.appbase.R;

/**
 * A screen's title bar: a back button on the left, the title, and an optional text button on the
 * right (hidden until it gets a text).
 */
public class TitleBar extends RelativeLayout {
    private final TextView mLeft;
    private final TextView mTitle;
    private final TextView mRight;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout as this view's children, so the three ids below must exist in it.
        inflate(context, R.layout.common_title_bar, this);
        mLeft = findViewById(R.id.title_bar_left);
        mTitle = findViewById(R.id.title_bar_title);
        mRight = findViewById(R.id.title_bar_right);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setLeftOnClickListener(View.OnClickListener listener) {
        mLeft.setOnClickListener(listener);
    }

    public void setLeftIcon(String icon) {
        mLeft.setText(icon);
    }

    public void setRightText(int resId) {
        mRight.setText(resId);
        // Setting a text also shows the button, even after setRightVisibility(false).
        mRight.setVisibility(VISIBLE);
    }

    public void setRightTextColorInt(int color) {
        mRight.setTextColor(color);
    }

    /**
     * The size is taken as sp, so it follows the user's font scale.
     */
    public void setRightTextSize(int sp) {
        mRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setRightOnClickListener(View.OnClickListener listener) {
        mRight.setOnClickListener(listener);
    }

    public void setRightVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button takes no room.
        mRight.setVisibility(visible ? VISIBLE : GONE);
    }
}
