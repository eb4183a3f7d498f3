// Stand-in for Android-PickerView 4.x, written from this app's callers.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Confirmed: the picked index of each column, and the confirm button. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
