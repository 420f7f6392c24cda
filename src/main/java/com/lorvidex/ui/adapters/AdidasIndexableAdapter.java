/*
 * Array-backed list adapter that indexes items by the first character of their toString against
 * the letters A to Z, as a SectionIndexer. getView reuses rows through a ViewHolder, colours the
 * selected row, toggles the arrow, and calls bindSectionHeader, which shows an inline header only
 * on the first item of each section. getHeaderState and configureHeader let a caller draw a
 * floating header: the state tells whether the next section pushes it up, and configureHeader
 * fades it by alpha. The selected position is static, so all instances share it.
 */
package com.lorvidex.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;

import com.lorvidex.ui.R;
import com.lorvidex.ui.util.StringMatcher;
import com.lorvidex.ui.widget.AdidasTextView;

import java.util.ArrayList;
import java.util.List;

public class AdidasIndexableAdapter<T> extends ArrayAdapter<T> implements SectionIndexer {

    public static final int HEADER_GONE = 0;
    public static final int HEADER_VISIBLE = 1;
    public static final int HEADER_PUSHED_UP = 2;
    /**
     * Static, so every instance of this adapter sees the same selected position; -1 means nothing
     * is selected.
     */
    private static int selectedPosition = -1;
    /**
     * A section index is a character index into this string, e.g. section 2 is C.
     */
    private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private boolean mShowHeaders = false;
    private boolean mShowArrows = false;
    private List<T> listOfObjects;
    private Context context;

    public AdidasIndexableAdapter(Context theContext, int itemLayoutId, List<T> objects) {

        super(theContext, itemLayoutId, objects);
        context = theContext;
        listOfObjects = objects;
    }

    public AdidasIndexableAdapter(Context theContext, List<T> objects) {

        this(theContext, R.layout.spinner_list_item, objects);
    }

    /**
     * Each element is cast to Parcelable, so the first item that is not Parcelable throws
     * ClassCastException. The resulting ArrayList<Parcelable> is returned under T through an
     * unchecked cast.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<T> getObjectsAsParcelables() {

        ArrayList<Parcelable> elements = new ArrayList<Parcelable>();
        for (T element : listOfObjects) {
            elements.add((Parcelable) element);
        }
        return (ArrayList<T>) elements;
    }

    public int getPositionForSection(int section) {

        // Scans downward from the requested section to the nearest letter that has items, and
        // returns the first position whose first character StringMatcher matches. For example, if
        // no item matches B, section 1 falls back to A. Items with an empty string are skipped,
        // and 0 is returned when no letter matches at all.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (getItem(j).toString().length() == 0)
                    continue;
                else if (StringMatcher.match(String.valueOf(getItem(j).toString().charAt(0)),
                        String.valueOf(mSections.charAt(i)))) {
                    return j;
                }
            }
        }
        return 0;
    }

    public int getSectionForPosition(int position) {

        // Returns the first letter index that StringMatcher accepts for the item's first
        // character, so an item matching no letter lands in section 0, the same as A. An empty
        // item string throws here, because charAt(0) is not guarded.
        for (int i = 0; i < mSections.length(); i++) {
            if (StringMatcher.match(String.valueOf(getItem(position).toString().charAt(0)), String.valueOf(mSections.charAt(i)))) {
                return i;
            }
        }
        return 0;
    }

    public Object[] getSections() {

        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    private static final class ViewHolder {

        View row;
        AdidasTextView textview;
        ImageView arrow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // A row is inflated only when no recycled view is offered. The holder stored in the tag
        // lets recycled rows skip the findViewById calls.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = (LinearLayout) inflater.inflate(R.layout.spinner_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.row = row.findViewById(R.id.spinner_row);
            viewHolder.textview = (AdidasTextView) row.findViewById(R.id.spinner_item_text);
            viewHolder.arrow = (ImageView) row.findViewById(R.id.spinner_arrow);
            row.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) row.getTag();
        // Background and arrow visibility are set on every bind, because a recycled row may still
        // carry another position's state.
        if (position == selectedPosition) {
            viewHolder.row.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        } else {
            viewHolder.row.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        if (mShowArrows) {
            viewHolder.arrow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.arrow.setVisibility(View.GONE);
        }
        viewHolder.textview.setText(getItem(position).toString());
        bindSectionHeader(row, position);

        return (row);
    }

    public void setSelectedPositon(int i) {

        selectedPosition = i;
    }

    public int getSelectedPosition() {

        return selectedPosition;
    }

    public int getHeaderState(int position) {

        // An empty list or a negative position gives GONE. The header is PUSHED_UP on the last
        // item before the next section begins; for example, with A at positions 0 to 2 and B from
        // 3, position 2 is pushed up. For the last letter no next section exists, so the state is
        // always VISIBLE.
        if (getCount() == 0 || position < 0)
            return HEADER_GONE;
        int section = getSectionForPosition(position);
        int nextSectionPosition = section + 1 < mSections.length() ? getPositionForSection(section + 1) : -1;
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return HEADER_PUSHED_UP;
        }
        return HEADER_VISIBLE;
    }

    public void configureHeader(View header, int position, int alpha) {

        AdidasTextView headerText = (AdidasTextView) header.findViewById(R.id.spinner_header_text);
        int section = getSectionForPosition(position);
        String title = (String) getSections()[section];
        int headerBackground = getContext().getResources().getColor(R.color.light_gray);
        headerText.setText(title);
        // At full alpha the plain gray and black are used. Otherwise both colours are rebuilt with
        // the given alpha while keeping their RGB, so the header fades.
        if (alpha == 0xff) {
            headerText.setBackgroundColor(headerBackground);
            headerText.setTextColor(Color.BLACK);
        } else {
            headerText.setBackgroundColor(Color.argb(alpha, Color.red(headerBackground),
                    Color.green(headerBackground), Color.blue(headerBackground)));
            headerText.setTextColor(Color.argb(alpha, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK)));
        }
    }

    private void bindSectionHeader(View row, int position) {

        AdidasTextView headerText = (AdidasTextView) row.findViewById(R.id.spinner_header_text);
        // The header is shown only when getPositionForSection maps this row's section back to this
        // very position, i.e. on the section's first row. spinner_header_text is looked up before
        // the flag is checked, so the row layout needs that view even when headers are off.
        if (mShowHeaders) {
            int headerBackground = getContext().getResources().getColor(R.color.light_gray);
            final int section = getSectionForPosition(position);
            if (getPositionForSection(section) == position) {
                final String title = (String) getSections()[section];
                headerText.setText(title);
                headerText.setTextColor(Color.BLACK);
                headerText.setBackgroundColor(headerBackground);
                headerText.setVisibility(View.VISIBLE);
            } else {
                headerText.setVisibility(View.GONE);
            }
        } else {
            headerText.setVisibility(View.GONE);
        }
    }

    public void setShowHeaders(boolean showHeaders) {

        mShowHeaders = showHeaders;
    }

    public void setShowArrows(boolean showArrows) {

        mShowArrows = showArrows;
    }
}
