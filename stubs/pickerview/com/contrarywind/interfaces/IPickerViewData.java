// Stand-in for Android-PickerView 4.x, written from this app's callers.
package com.contrarywind.interfaces;

/** An option that gives its own label in the picker. */
public interface IPickerViewData {
    String getPickerViewText();
}
