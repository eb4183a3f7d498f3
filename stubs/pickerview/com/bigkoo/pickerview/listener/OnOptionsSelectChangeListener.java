// Stand-in for Android-PickerView 4.x, written from this app's callers.
package com.bigkoo.pickerview.listener;

/** A wheel was turned: the current index of each column. */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
