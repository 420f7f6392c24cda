/*
 * Adapter that keeps its own copy of the items and filters it by a query string through a
 * FilterMatcher, optionally sorting the matches, and hands row creation and binding to a
 * FilterableViewPresenter. While the filter is empty, any predefined items come first, then one
 * separator row, then all items; a non-empty filter shows only the matches. Selection is kept as
 * an item rather than a position, so it follows the item through filtering. A presenter must be
 * set before getView, and a matcher before the first non-empty filter.
 */
package com.lorvidex.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SectionIndexer;

import com.lorvidex.ui.util.FilterMatcher;
import com.lorvidex.ui.util.FilterResultComparator;
import com.lorvidex.ui.util.PixelUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterableAdapter<T> extends AdidasIndexableAdapter<T>
        implements SectionIndexer {

    private static final int ITEM_VIEW_TYPE_VIEW = 0;
    private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
    private static final int ITEM_VIEW_TYPE_COUNT = 2;
    private int selectedPosition = -1;
    private String filter;
    private FilterableViewPresenter<T> viewPresenter;
    private LayoutInflater layoutInflater;
    private FilterMatcher<T> filterMatcher;
    private List<T> items;
    private List<T> filteredItems;
    private List<T> predefinedItems;
    private T selectedItem;
    private int predefinedItemsSeparatorColor = Color.BLACK;
    /**
     * Height in dp; it is converted to pixels only when a separator view is first created.
     */
    private int predefinedItemsSeparatorHeightDp = 48;
    private FilterResultComparator<T> filterResultComparator;

    public FilterableAdapter(Context context, int itemsLayoutId, List<T> items) {

        // Passes -1 as the layout id, since this class builds rows through the presenter instead.
        // items and filteredItems are new lists, so later changes to the caller's list do not
        // reach them.
        super(context, -1, items);
        this.items = new ArrayList<T>(items);
        this.filteredItems = new ArrayList<T>(items);
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setFilterMatcher(FilterMatcher<T> filterMatcher) {

        this.filterMatcher = filterMatcher;
    }

    public void setViewPresenter(FilterableViewPresenter<T> viewPresenter) {

        this.viewPresenter = viewPresenter;
    }

    public void setFilterResultComarator(FilterResultComparator<T> queryResultComarator) {

        this.filterResultComparator = queryResultComarator;
    }

    public void setPredefinedItems(List<T> predefineItems) {

        this.predefinedItems = new ArrayList<T>(predefineItems);
    }

    public void setPredefinedItemsSeparatorColor(int predefinedItemsSeparatorColor) {

        this.predefinedItemsSeparatorColor = predefinedItemsSeparatorColor;
    }

    public void setPredefinedItemsSeparatorHeightDp(int predefinedItemsSeparatorHeightDp) {

        this.predefinedItemsSeparatorHeightDp = predefinedItemsSeparatorHeightDp;
    }

    @Override
    public int getCount() {

        int count = filteredItems.size();
        // For example, 3 predefined items and 10 items with an empty filter give 3 + 1 separator +
        // 10 = 14 rows. Any non-empty filter drops the predefined block and the separator.
        boolean predefinedIteMsExist = isFilterEmpty() && predefinedItems != null && !predefinedItems.isEmpty();
        if (predefinedIteMsExist) {
            count += predefinedItems.size() + 1;
        }
        return count;
    }

    @Override
    public T getItem(int position) {

        T item = null;

        // Positions 0 to p-1 are predefined items, p is the separator with a null item, and later
        // positions are shifted by p+1. For example, with p=3, position 5 maps to filteredItems
        // index 1. Positions out of range return null instead of throwing.
        if (isFilterEmpty() && predefinedItems != null && !predefinedItems.isEmpty()) {

            if (position < predefinedItems.size()) {
                item = predefinedItems.get(position);
            } else if (position == predefinedItems.size()) {
                item = null;
            } else {
                int itemIndex = position - (predefinedItems.size() + 1);
                if (itemIndex < filteredItems.size()) {
                    item = filteredItems.get(itemIndex);
                }
            }

        } else if (position >= 0 && position < filteredItems.size()) {
            item = filteredItems.get(position);
        }

        return item;
    }

    /**
     * Indexes the unfiltered list and ignores the filter and the predefined rows, as getPosition
     * does below.
     */
    public T getItemExcludingPredefined(int position) {

        T item = null;

        if (position >= 0 && position < items.size()) {
            item = items.get(position);
        }

        return item;
    }

    @Override
    public int getPosition(T item) {

        return items != null ? items.indexOf(item) : -1;
    }

    @Override
    public long getItemId(int position) {

        // Ids are plain row positions, so they change whenever the filter changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {

        return ITEM_VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {

        // Only the slot right after the predefined items is a separator, and only while the filter
        // is empty. Two view types keep the list from recycling a separator as an item row.
        int itemType = ITEM_VIEW_TYPE_VIEW;

        if (isFilterEmpty() && predefinedItems != null && !predefinedItems.isEmpty()) {
            if (position == predefinedItems.size()) {
                itemType = ITEM_VIEW_TYPE_SEPARATOR;
            }
        }

        return itemType;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        T item;

        if (getItemViewType(position) == ITEM_VIEW_TYPE_VIEW) {

            item = getItem(position);

            if (view == null) {
                view = viewPresenter.createView(parent, item);
            }

            // The presenter gets the current filter before every bind, because filter() can change
            // it between calls.
            viewPresenter.setFilter(filter);
            viewPresenter.bindData(view, item);

            // Selection is compared with equals, so the highlight follows the item to any row
            // after filtering or sorting.
            if (itemSelected(item)) {
                viewPresenter.markSelected(view, item);
            } else {
                viewPresenter.markNotSelected(view, item);
            }

        } else {

            if (view == null) {
                view = new View(getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        PixelUtil.fromDipToPixel(getContext(), predefinedItemsSeparatorHeightDp)));
                view.setBackgroundColor(predefinedItemsSeparatorColor);
                // Consume clicks so the separator row does not react to them
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        }

        return view;
    }

    private boolean itemSelected(T item) {

        return selectedItem != null && item != null && selectedItem.equals(item);
    }

    private boolean isFilterEmpty() {

        return TextUtils.isEmpty(filter);
    }

    /**
     * Stores the query and rebuilds the visible list at once. A null or empty query restores every
     * item in its original order.
     */
    public void filter(String filter) {

        this.filter = filter;
        filterItems(this.filter);
    }

    private void filterItems(String query) {

        // A fresh list is built on each call. Matches keep item order unless a comparator is set,
        // in which case it receives the query before sorting.
        filteredItems = new ArrayList<T>();

        if (isFilterEmpty()) {
            filteredItems.addAll(items);
        } else if (items != null && !items.isEmpty()) {
            for (T item : items) {
                if (filterMatcher.matches(filter, item)) {
                    filteredItems.add(item);
                }
            }
            if (!filteredItems.isEmpty() && filterResultComparator != null) {
                filterResultComparator.setFilter(query);
                Collections.sort(filteredItems, filterResultComparator);
            }
        }

        // Notifies even when the result is unchanged, so the list picks up the new count and the
        // separator block.
        notifyDataSetChanged();
    }

    /**
     * The position refers to the unfiltered item list, not to visible rows. An out-of-range
     * position keeps the previous selection.
     */
    public void setSelection(int position) {
        if (position >= 0 && position < items.size()) {
            selectedItem = items.get(position);
        }
    }

    @Override
    public Object[] getSections() {
        // Empty sections and -1 lookups switch off the letter index inherited from the parent
        // adapter.
        return new String[]{};
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return -1;
    }


}
