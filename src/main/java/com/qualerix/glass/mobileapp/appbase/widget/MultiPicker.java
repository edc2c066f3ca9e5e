/*
 * Shows up to three NumberPicker columns of strings under a title bar with a left and a right text
 * action, and reads back the chosen strings. Columns are filled either from three fixed lists
 * through setDataSource, or as a cascade through setDataSourceRelate, where listeners rebuild the
 * second and third lists from the values chosen above them. Each list is kept in a field, and the
 * picker's value is used as an index into it, so the getters and the listeners depend on list and
 * picker staying in step. A list that CollectionUtils reports empty hides its column. For the
 * cascade, call setDataSourceRelate before setInitialValue or setInitialIndex, since those drive
 * the listeners that fill the lower columns.
 */
package com.qualerix.glass.mobileapp.appbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.qualerix.glass.mobileapp.appbase.R;
import com.qualerix.glass.mobileapp.appbase.util.TimePickerUtil;
import com.qualerix.glass.mobileapp.lib.base.util.CollectionUtils;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;

import java.util.List;

/**
 * 其中titleTxt是标题；leftTxt和rightTxt分别是左，右侧的控件设置文字和监听；
 *  firstPicker,secondPicker和thirdPicker是三列选择器。
 */
public class MultiPicker extends LinearLayout {
    /**
     * Set to what View.inflate returns when this view is passed as the parent, which is this
     * LinearLayout itself, so the cast holds and the lookups below search the inflated children.
     */
    private LinearLayout rootView;
    NumberPicker firstPicker;
    NumberPicker secondPicker;
    NumberPicker thirdPicker;
    TextView leftTxt;
    TextView rightTxt;
    TextView titleTxt;

    /**
     * Lists shown by the three columns; the picker value of each column is an index into its list,
     * and the second and third lists are replaced whenever the cascade listeners run.
     */
    private List<String> firstClassDataSource;
    private List<String> secondClassDataSource;
    private List<String> thirdClassDataSource;

    /**
     * Kept so setInitialValue and setInitialIndex can call them by hand; they stay null until
     * setDataSourceRelate runs, and those methods then only set picker values.
     */
    private NumberPicker.OnValueChangeListener firstClassListener;
    private NumberPicker.OnValueChangeListener secondClassListener;

    public MultiPicker(Context context) {
        super(context);
        init(null);
    }

    public MultiPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MultiPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        rootView = (LinearLayout) View.inflate(getContext(), R.layout.common_multipicker_layout, this);
        firstPicker = rootView.findViewById(R.id.common_multi_picker_first);
        secondPicker = rootView.findViewById(R.id.common_multi_picker_second);
        thirdPicker = rootView.findViewById(R.id.common_multi_picker_third);
        leftTxt = rootView.findViewById(R.id.common_multi_picker_left_txt);
        rightTxt = rootView.findViewById(R.id.common_multi_picker_right_txt);
        titleTxt = rootView.findViewById(R.id.common_multi_picker_title_txt);
        // 去除分割线
        TimePickerUtil.setNumberPickerDividerColor(firstPicker, 0);
        TimePickerUtil.setNumberPickerDividerColor(secondPicker, 0);
        TimePickerUtil.setNumberPickerDividerColor(thirdPicker, 0);
        // Scrolling stops at the first and last entries instead of wrapping round.
        firstPicker.setWrapSelectorWheel(false);
        secondPicker.setWrapSelectorWheel(false);
        thirdPicker.setWrapSelectorWheel(false);
    }

    /**
     * 设置数据源，个性化设置具体化设置
     * @param dataSourceRelate 数据源关系
     */
    public void setDataSourceRelate(final DataSourceRelate dataSourceRelate) {
        // Only the first column is filled here; the second and third keep their old contents until
        // the first listener runs, from a user scroll or from setInitialValue or setInitialIndex.
        firstClassDataSource = dataSourceRelate.setFirstClassDataSource();
        setPickerWithDataSource(firstPicker, firstClassDataSource);

        // Rebuilds both lower columns from the newly chosen first value. The third list is asked
        // for with the second list's first entry because setPickerWithDataSource leaves the second
        // picker at index 0. Example: first list [A, B], moved to index 1: the second list is
        // built from B, say [x, y], and shown at x; the third list is built from B and x.
        firstClassListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
               // 第二级数据
                secondClassDataSource = dataSourceRelate.setSecondClassDataSource(firstClassDataSource.get(newVal));
                setPickerWithDataSource(secondPicker, secondClassDataSource);
               // 第三级数据
                // An empty second list hides its column and gives "" as its value.
                thirdClassDataSource = dataSourceRelate.setThirdClassDataSource(firstClassDataSource.get(newVal),
                        CollectionUtils.isEmpty(secondClassDataSource) ? "" : secondClassDataSource.get(0));
                setPickerWithDataSource(thirdPicker, thirdClassDataSource);
            }
        };
        firstPicker.setOnValueChangedListener(firstClassListener);
        secondClassListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Reads the first value from the first picker's current index and the second from
                // the list the first listener built last, which is the list newVal indexes.
                thirdClassDataSource = dataSourceRelate.setThirdClassDataSource(firstClassDataSource.get
                                (firstPicker.getValue()),
                        secondClassDataSource.get(newVal)
                        );
                setPickerWithDataSource(thirdPicker, thirdClassDataSource);
            }
        };
        secondPicker.setOnValueChangedListener(secondClassListener);
    }

    /**
     * Fills the three columns from independent lists; no listeners are attached here.
     */
    public void setDataSource(final DataSource dataSource) {
        firstClassDataSource = dataSource.setFirstClassDataSource();
        setPickerWithDataSource(firstPicker, firstClassDataSource);

        secondClassDataSource = dataSource.setSecondClassDataSource();
        setPickerWithDataSource(secondPicker, secondClassDataSource);

        thirdClassDataSource = dataSource.setThirdClassDataSource();
        setPickerWithDataSource(thirdPicker, thirdClassDataSource);
    }

    public void setInitialValue(String first, String second, String third) {
        // 初始化第一级数据源
        if (!CollectionUtils.isEmpty(firstClassDataSource)) {
            // A value not in the list falls back to index 0. Example: with list [A, B, C], first
            // "B" gives index 1, and "Z" gives 0.
            int idx = firstClassDataSource.contains(first) ? firstClassDataSource.indexOf(first) : 0;
            if (firstPicker != null) {
                firstPicker.setValue(idx);
            }
            if (firstClassListener != null) {
                // Called by hand so the second and third lists are rebuilt for the chosen first
                // value; this must run before the second block, which looks up second in the new
                // list.
                firstClassListener.onValueChange(firstPicker, 0, idx);
            }
        }
        // 初始化第二级数据源
        if (!CollectionUtils.isEmpty(secondClassDataSource)) {
            // Searches the second list as it stands after the first listener ran, so second must
            // be one of the values the cascade produced for first.
            int idx = secondClassDataSource.contains(second) ? secondClassDataSource.indexOf(second) : 0;
            if (secondPicker != null) {
                secondPicker.setValue(idx);
            }
            if (secondClassListener != null) {
                secondClassListener.onValueChange(secondPicker, 0, idx);
            }
        }
        // 初始化第三级数据源
        if (!CollectionUtils.isEmpty(thirdClassDataSource)) {
            // No listener follows; the third column only has its index set.
            int idx = thirdClassDataSource.contains(third) ? thirdClassDataSource.indexOf(third) : 0;
            if (thirdPicker != null) {
                thirdPicker.setValue(idx);
            }
        }
    }

    public void setInitialIndex(int first, int second, int third) {
        // 初始化第一级数据源
        if (!CollectionUtils.isEmpty(firstClassDataSource)) {
            // An index is applied only when it is below the list size; e.g. with three entries, 5
            // is skipped and the picker keeps its current value.
            if (firstClassDataSource.size() > first && firstPicker != null) {
                firstPicker.setValue(first);
            }
            // Runs even when setValue was skipped (an index out of range), with the picker's
            // current value.
            if (firstClassListener != null) {
                firstClassListener.onValueChange(firstPicker, 0, firstPicker.getValue());
            }
        }
        // 初始化第二级数据源
        if (!CollectionUtils.isEmpty(secondClassDataSource)) {
            if (secondClassDataSource.size() > second && secondPicker != null) {
                secondPicker.setValue(second);
            }
            if (secondClassListener != null) {
                // As in the first block, this rebuilds the third column from the second picker's
                // current value, whether or not setValue ran.
                secondClassListener.onValueChange(secondPicker, 0, secondPicker.getValue());
            }
        }
        // 初始化第三级数据源
        if (!CollectionUtils.isEmpty(thirdClassDataSource) && thirdClassDataSource.size() > third) {
            if (thirdPicker != null) {
                thirdPicker.setValue(third);
            }
        }
    }

    public void setLeftText(String text) {
        if (leftTxt == null) {
            Logger.d("The left is empty. so do nothing.");
            return;
        }
        Logger.d("Set the left text: " + text);
        leftTxt.setText(text);
    }

    public void setLeftTxtVisible(boolean visible) {
        if (leftTxt == null) {
            Logger.d("The left is empty. so do nothing.");
            return;
        }
        // INVISIBLE keeps the view's space in the layout, and the clickable flag follows the
        // visibility.
        leftTxt.setVisibility(visible ? VISIBLE : INVISIBLE);
        leftTxt.setClickable(visible);
    }

    public void setLeftOnClickListener(OnClickListener clickListener) {
        if (leftTxt == null) {
            Logger.d("The left is empty. so do nothing.");
            return;
        }
        Logger.d("Set the left onclickListener.");
        leftTxt.setOnClickListener(clickListener);
    }

    public void setRightText(String text) {
        if (rightTxt == null) {
            Logger.d("The right is empty. so do nothing.");
            return;
        }
        rightTxt.setText(text);
    }

    public void setRightOnClickListener(OnClickListener clickListener) {
        if (rightTxt == null) {
            Logger.d("The right is empty. so do nothing.");
            return;
        }
        Logger.d("Set the right onclickListener.");
        rightTxt.setOnClickListener(clickListener);
    }

    public void setTitleTxt(String titleTxt) {
        if (this.titleTxt == null) {
            return;
        }
        this.titleTxt.setText(titleTxt);
    }

    /**
     * Supplies the cascade: the first list once, then the second list for a chosen first value,
     * and the third for a chosen first and second value. The third callback gets "" as its second
     * value when the second list is empty.
     */
    public interface DataSourceRelate {
        /**
         * 设置第一级数据源
         * @return 初始化第一级数据
         */
        List<String> setFirstClassDataSource();

        /**
         * 根据第一级数据设置第二级数据
         * @param firstValue 第一级的选中的值
         * @return 设置第二级数据
         */
        List<String> setSecondClassDataSource(String firstValue);

        /**
         * 根据第一级数据和第二级数据设置第三级数据
         * @param firstValue 第一级的选中的值
         * @param secondValue 第二级的选中的值
         * @return 设置第三级数据
         */
        List<String> setThirdClassDataSource(String firstValue, String secondValue);
    }

    /**
     * Supplies three fixed lists, each read once per setDataSource call.
     */
    public interface DataSource {
        List<String> setFirstClassDataSource();

        List<String> setSecondClassDataSource();

        List<String> setThirdClassDataSource();
    }

    /**
     * Loads a list into a picker and shows it, or hides the picker when the list is empty; a
     * hidden picker keeps its old range and labels.
     */
    private void setPickerWithDataSource(NumberPicker picker, List<String> dataSourceList) {
        if (CollectionUtils.isEmpty(dataSourceList)) {
            picker.setVisibility(GONE);
            return;
        }
        // Collapsing the range to 0..0 first resets the value to 0 and keeps the old range from
        // outgrowing the new labels while they are swapped. For example, going from five entries
        // to two, max would otherwise still be 4 while only two labels exist.
        picker.setMaxValue(0);
        picker.setMinValue(0);
        picker.setDisplayedValues(dataSourceList.toArray(new String[dataSourceList.size()]));
        picker.setMaxValue(dataSourceList.size() - 1);
        picker.setVisibility(VISIBLE);
    }


    public String getFirstValue() {
        // Returns "" when the list is empty; otherwise the picker value indexes the list.
        return !CollectionUtils.isEmpty(firstClassDataSource) ? firstClassDataSource.get(firstPicker.getValue()) : "";
    }

    public String getSecondValue() {
        return !CollectionUtils.isEmpty(secondClassDataSource) ? secondClassDataSource.get(secondPicker.getValue()) : "";
    }

    public String getThirdValue() {
        return !CollectionUtils.isEmpty(thirdClassDataSource) ? thirdClassDataSource.get(thirdPicker.getValue()) : "";
    }
    /**
     * 返回值 firstValue + secondValue + thirdValue，按照实际具体情况使用
     * 需要自己临时处理
     * @return value
     */
    public String getPickValue(){
        // The three values are joined with no separator, and surrounding whitespace is trimmed;
        // e.g. "A", "" and "C" give "AC".
        return (getFirstValue() + getSecondValue() + getThirdValue()).trim();
    }
}
