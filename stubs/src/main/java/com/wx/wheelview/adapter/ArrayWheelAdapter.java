// Stand-in for WheelView (com.wx.wheelview) used by HWWheelDialog, HWWheelOneDataDialog,
// MyWheelViewDialog and TimePickerWheelDailog; not the real library.
// Holds a wheel's items; each item is shown as its String.valueOf text.
package com.wx.wheelview.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter<T> {

    private List<T> data = new ArrayList<>();

    public ArrayWheelAdapter(Context context) {
    }

    public void setData(List<T> list) {
        data = list == null ? new ArrayList<T>() : list;
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public String getItemText(int position) {
        return String.valueOf(data.get(position));
    }
}
