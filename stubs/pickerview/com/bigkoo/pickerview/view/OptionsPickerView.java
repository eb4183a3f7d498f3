// Stand-in for Android-PickerView 4.x, written from this app's callers.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * A dialog with up to three wheels of options (a null column shows no wheel). Turning a wheel
 * reports the three indexes to the change listener; confirming reports them to the select listener.
 * A column given a new list starts again at its first option; an empty column reports 0.
 */
public class OptionsPickerView<T> {
    private final Context mContext;
    private final OnOptionsSelectListener mSelectListener;
    private final OnOptionsSelectChangeListener mChangeListener;
    @SuppressWarnings("unchecked")
    private final List<T>[] mColumns = new List[3];
    private final int[] mSelected = new int[3];
    private NumberPicker[] mWheels;
    private AlertDialog mDialog;

    public OptionsPickerView(Context context, OnOptionsSelectListener selectListener,
                             OnOptionsSelectChangeListener changeListener) {
        mContext = context;
        mSelectListener = selectListener;
        mChangeListener = changeListener;
    }

    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        setColumn(0, options1Items);
        setColumn(1, options2Items);
        setColumn(2, options3Items);
        if (mWheels != null) {
            for (int i = 0; i < 3; i++) {
                fill(i);
            }
        }
    }

    public void show() {
        if (mDialog == null) {
            LinearLayout wheels = new LinearLayout(mContext);
            mWheels = new NumberPicker[3];
            for (int i = 0; i < 3; i++) {
                final int column = i;
                // Unlike the library, which draws its own WheelView columns, this stub shows one
                // platform NumberPicker per column inside an AlertDialog.
                mWheels[i] = new NumberPicker(mContext);
                mWheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mWheels[i].setOnValueChangedListener((picker, oldValue, newValue) -> {
                    mSelected[column] = newValue;
                    if (mChangeListener != null) {
                        mChangeListener.onOptionsSelectChanged(mSelected[0], mSelected[1], mSelected[2]);
                    }
                });
                wheels.addView(mWheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                fill(i);
            }
            mDialog = new AlertDialog.Builder(mContext)
                    .setView(wheels)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", (dialog, which) -> mSelectListener.onOptionsSelect(mSelected[0],
                            mSelected[1], mSelected[2], mDialog.getButton(DialogInterface.BUTTON_POSITIVE)))
                    .create();
        }
        mDialog.show();
    }

    private void setColumn(int column, List<T> items) {
        if (items != mColumns[column]) {
            mSelected[column] = 0;
        }
        mColumns[column] = items;
        int size = items == null ? 0 : items.size();
        mSelected[column] = Math.max(0, Math.min(mSelected[column], size - 1));
    }

    /** Shows the column's labels on its wheel at the selected index. */
    private void fill(int column) {
        List<T> items = mColumns[column];
        NumberPicker wheel = mWheels[column];
        wheel.setVisibility(items == null ? NumberPicker.GONE : NumberPicker.VISIBLE);
        String[] labels = new String[items == null || items.isEmpty() ? 1 : items.size()];
        labels[0] = "";
        for (int i = 0; items != null && i < items.size(); i++) {
            T item = items.get(i);
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setWrapSelectorWheel(false);
        wheel.setValue(mSelected[column]);
    }
}
