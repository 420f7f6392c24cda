/*
 * Contract for a list entry that builds or reuses its row view, carries a tag, and reports its
 * view type and text.
 */
package com.lorvidex.ui;

import android.view.LayoutInflater;
import android.view.View;

public interface DrawerItem {
    View getView(LayoutInflater inflater, View convertView);
    void setTag(Object tag);
    Object getTag();
    int getViewType();
    String getText();
}
