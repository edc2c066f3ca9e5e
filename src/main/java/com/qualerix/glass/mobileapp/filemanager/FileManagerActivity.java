/*
 * Screen with one or two swipeable pages: a gallery page, plus a document page when the launching
 * intent says the glasses are not first generation. Tab clicks and swipes both go through
 * onGalleryChecked and onDocumentChecked. These keep isFirstPage, the tab highlight, the underline
 * and each fragment's onSelectedChange in step. A selection mode (mActionStatus 1) shows a
 * right-hand title button. Tapping that button leaves selection mode and hands the event to
 * whichever page fragment is current.
 */
package com.qualerix.glass.mobileapp.filemanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivity;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivityPresenter;
import com.qualerix.glass.mobileapp.appbase.widget.TitleBar;
import com.qualerix.glass.mobileapp.filemanager.fragment.FileManagerDocumentFragment;
import com.qualerix.glass.mobileapp.filemanager.fragment.FileManagerGalleryFragment;

import java.util.ArrayList;

@Route(path = "/file_manager/index")
public class FileManagerActivity extends QualerixActivity {

    /**
     * 顶部标题栏
     */
    private TitleBar mTitleBar;
    private ViewPager filemanager_vp_main;
    private TextView filemanager_tv_title_gallery;
    private TextView filemanager_tv_title_document;
    private View filemanager_view_titleline_gallery;
    private View filemanager_view_titleline_document;
    /*头部切换*/
    private LinearLayout filemanager_ll_titleparent;
    private View filemanager_view_line;

    private ArrayList<Fragment> fragmentslist;

    /**
     * Fragment适配器
     */
    private MyFragementAdapter fragmentPagerAdapter;

    /**
     * 图片页面
     */
    private FileManagerGalleryFragment fileManagerGalleryFragment;
    /**
     * 文档页面
     */
    private FileManagerDocumentFragment fileManagerDocumentFragment;


    /**
     * 当前进入状态: 0-正常状态, 1-选择状态
     */
    private int mActionStatus = 0;

    /*当前选中的页面是否是图片页面*/
    public boolean isFirstPage = true;

    /** 是否在后台 */
    public boolean isPaused = false;

    /*是否是一代眼镜*/
    private boolean isGenerationOne = true;


    /**
     * No presenter is used, so null is returned.
     */
    @Override
    protected QualerixActivityPresenter initPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filemanager_main;
    }

    @Override
    protected void initView() {
        mTitleBar = findViewById(R.id.filemanager_main_titleBar);
        filemanager_vp_main = findViewById(R.id.filemanager_vp_main);
        filemanager_tv_title_gallery = findViewById(R.id.filemanager_tv_title_gallery);
        filemanager_tv_title_document = findViewById(R.id.filemanager_tv_title_document);
        filemanager_view_titleline_gallery = findViewById(R.id.filemanager_view_titleline_gallery);
        filemanager_view_titleline_document = findViewById(R.id.filemanager_view_titleline_document);
        filemanager_ll_titleparent = findViewById(R.id.filemanager_ll_titleparent);
        filemanager_view_line = findViewById(R.id.filemanager_view_line);

        // Matches the initial isFirstPage of true, so the gallery tab starts highlighted.
        filemanager_tv_title_gallery.setSelected(true);
    }

    /**
     * This reads the header and divider views found in initView, so initView must already have
     * run.
     */
    @Override
    protected void initVariables(Bundle savedInstanceState) {
        // A missing extra counts as first generation, which gives a single gallery page with the
        // tab header and divider hidden.
        isGenerationOne = getIntent().getBooleanExtra("isGenerationOne", true);
        fragmentslist = new ArrayList<>();
        // After a recreation the pager shows the fragments that the fragment manager restored, so
        // the fields take those.
        fileManagerGalleryFragment = (FileManagerGalleryFragment) restoredPage(0);
        if (fileManagerGalleryFragment == null) {
            fileManagerGalleryFragment = new FileManagerGalleryFragment();
        }
        fragmentslist.add(fileManagerGalleryFragment);

        // Only this branch creates the document fragment. In first-generation mode that field
        // stays null and the pager has one page.
        if (!isGenerationOne) {
            fileManagerDocumentFragment = (FileManagerDocumentFragment) restoredPage(1);
            if (fileManagerDocumentFragment == null) {
                fileManagerDocumentFragment = new FileManagerDocumentFragment();
            }
            fragmentslist.add(fileManagerDocumentFragment);

            filemanager_ll_titleparent.setVisibility(View.VISIBLE);
            filemanager_view_line.setVisibility(View.VISIBLE);
        } else {
            filemanager_ll_titleparent.setVisibility(View.GONE);
            filemanager_view_line.setVisibility(View.GONE);
        }

        // The pager's page count and order come straight from fragmentslist: index 0 is the
        // gallery and index 1, if present, is the document page.
        fragmentPagerAdapter = new MyFragementAdapter(getSupportFragmentManager(), fragmentslist);
        filemanager_vp_main.setAdapter(fragmentPagerAdapter);
    }

    /** The page's fragment that the fragment manager restored, by FragmentPagerAdapter's tag, or null. */
    private Fragment restoredPage(int position) {
        // The tag joins the pager's view id and the position, which is how FragmentPagerAdapter
        // names the fragments it adds. A cast in the caller assumes the page at each position
        // keeps its fragment type.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.filemanager_vp_main + ":" + position);
    }

    @Override
    protected void initListeners() {
        mTitleBar.setTitle(getString(R.string.fliemanager_main_title));
        mTitleBar.setRightText(R.string.fliemanager_main_right_cancel);
        // The right button stays hidden until setTitleBarSelected enters selection mode.
        mTitleBar.setRightVisibility(false);

        mTitleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTitleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightBtnClick();
            }
        });


        filemanager_tv_title_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGalleryChecked();
            }
        });


        filemanager_tv_title_document.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDocumentChecked();
            }
        });


        // Swipes end here as well as tab clicks, so both routes share the same state updates.
        filemanager_vp_main.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist, so no other case is handled.
                switch (position) {
                    case 0:
                        onGalleryChecked();
                        break;
                    case 1:
                        onDocumentChecked();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }


    /**
     * 进入图片页面
     */
    private void onGalleryChecked() {

        // This guard also stops re-entry. setCurrentItem below fires onPageSelected, which calls
        // this method again, and by then isFirstPage is already true.
        if (isFirstPage) {
            return;
        }

        isFirstPage = true;
        // The flag is set before the page changes so that the nested onPageSelected call returns
        // at once.
        filemanager_vp_main.setCurrentItem(0);

        filemanager_tv_title_gallery.setSelected(true);
        filemanager_tv_title_document.setSelected(false);

        filemanager_view_titleline_gallery.setVisibility(View.VISIBLE);
        filemanager_view_titleline_document.setVisibility(View.GONE);

        // Both fragments are told, the newly shown one with true and the hidden one with false.
        fileManagerGalleryFragment.onSelectedChange(true);
        fileManagerDocumentFragment.onSelectedChange(false);
    }


    /**
     * 进入文档页面
     */
    private void onDocumentChecked() {

        // The same re-entry guard as onGalleryChecked, with the flag reversed. Tapping the tab of
        // the page already shown also does nothing.
        if (!isFirstPage) {
            return;
        }

        isFirstPage = false;
        filemanager_vp_main.setCurrentItem(1);


        filemanager_tv_title_gallery.setSelected(false);
        filemanager_tv_title_document.setSelected(true);

        filemanager_view_titleline_gallery.setVisibility(View.GONE);
        filemanager_view_titleline_document.setVisibility(View.VISIBLE);


        fileManagerGalleryFragment.onSelectedChange(false);
        fileManagerDocumentFragment.onSelectedChange(true);
    }


    /**
     * 右上角点击事件
     */
    private void onRightBtnClick() {
        // The tap only counts in selection mode. In normal mode the button is hidden and any tap
        // is ignored.
        if (mActionStatus == 1) {
            mActionStatus = 0;
            setTitleBarNormal();
            // isFirstPage picks the fragment whose selection is being cancelled: the gallery when
            // true, the document page when false.
            if (isFirstPage) {
                fileManagerGalleryFragment.onRightBtnClicked();
            } else {
                fileManagerDocumentFragment.onRightBtnClicked();
            }
        }
    }


    /**
     * 标题选择状态
     */
    public void setTitleBarSelected() {
        // Switches to selection mode and shows the right title button, which onRightBtnClick then
        // acts on.
        mActionStatus = 1;
        mTitleBar.setRightVisibility(true);
    }

    /**
     * 标题正常状态
     */
    public void setTitleBarNormal() {
        // Returns to normal mode. onRightBtnClick calls this after clearing mActionStatus itself,
        // so both lead to the same state.
        mActionStatus = 0;
        mTitleBar.setRightVisibility(false);
    }




    /**
     * 自定义适配器
     */
    public class MyFragementAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        private ArrayList<Fragment> list;

        public MyFragementAdapter(FragmentManager fm, ArrayList<Fragment> lists) {
            super(fm);
            this.fragmentManager = fm;
            this.list = lists;
        }

        @Override
        public Fragment getItem(int position) {
            // The position must lie within the list, which holds one or two fragments.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

    }

    @Override
    public String moduleTag() {
        return "filemanager";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set after the superclass call, and cleared again in onResume.
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

}
