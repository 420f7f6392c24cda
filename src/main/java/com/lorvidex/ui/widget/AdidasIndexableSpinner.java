/*
 * Shows a single-line text field that, when tapped, opens a popup the size of the whole window
 * listing an AdidasIndexableAdapter's items, and puts the chosen item's String.valueOf into its
 * own text. A click posts startList, which calls showList. showList dismisses any open popup,
 * builds a new PopupWindow and fills it with a vertical layout: an optional header, a
 * current-value row, a thin separator and the indexable list. It then shows the popup centred on
 * the root view. The popup, adapter, selection index and listener are shared fields: an item click
 * or a tap on the current-value row dismisses the popup, and the dismiss listener clears the
 * selected state and the popup field. Instance state saves the adapter's items as parcelables plus
 * the selected index, and restore rebuilds a new adapter from them.
 */
package com.lorvidex.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.lorvidex.ui.R;
import com.lorvidex.ui.adapters.AdidasIndexableAdapter;
import com.lorvidex.ui.util.DateUtil;
import com.lorvidex.ui.util.PixelUtil;

import java.util.ArrayList;

/**
 * T is the adapter's item type; the field and the current-value row show String.valueOf(item), so
 * the item's toString decides what the user sees.
 */
public class AdidasIndexableSpinner<T> extends AdidasTextView {

  private PopupWindow mPopupWindow;
  private AdidasIndexableAdapter<T> mAdapter = null;
  private OnItemSelectedListener mItemSelectedListener = null;
  /**
   * -1 means nothing is selected: getSelectedItem then returns null and buildListView neither
   * scrolls nor reapplies a selection.
   */
  private int mSelection = -1;
  /**
   * Kept so onRestoreInstanceState can build a new adapter and so padding can be converted from
   * dip.
   */
  private Context context;
  /**
   * Starts empty, so hasHeader is false until the label attribute or setLabel supplies text.
   */
  private CharSequence mHeaderText = "";
  private boolean mIsMandatory = false;
  /**
   * When true, opening the list scrolls it to mSelection; the selection is reapplied either way.
   */
  private boolean mShouldScroolToSelectedItem = true;

  public AdidasIndexableSpinner(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    setBackgroundResource(R.drawable.adidas_spinner);
    setLines(1);
    setSingleLine(true);

    // In the layout editor the text appearance and the font lookup are skipped.
    if(!this.isInEditMode()) {
      setTextAppearance(context, R.style.AdidasTheme_InputTextAppereance);
      FontWidgetCommonLogic.setFont(context, attrs, this);
    }

    // A null label leaves mHeaderText empty, so no header row is built; the mandatory flag
    // defaults to false.
    TypedArray config = context.getTheme().obtainStyledAttributes(
        attrs, R.styleable.AdidasIndexableSpinner, 0, 0);
    try {
      // index 0: label, index 1: mandatory flag
      String label = config.getString(0);
      if (label != null) {
        mHeaderText = label;
      }
      mIsMandatory = config.getBoolean(1, false);
    } finally {
      config.recycle();
    }

    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(mAdapter != null) {
          // Posting runs showList after the current click has finished; without an adapter a tap
          // does nothing.
          post(startList);
        }
      }
    });
    // Reserves 13 dip more on the right, the same extra padding the popup's current-value row
    // gets.
    setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight()
        + PixelUtil.fromDipToPixel(context, 13), getPaddingBottom());

  }

  /**
   * Copied onto each new list view in buildListView, so changes apply the next time the list
   * opens, not to a list already showing.
   */
  private boolean mFastScrollEnabled = false;
  private boolean mFastScrollAlwaysVisible = false;
  private boolean mShowHeaders = false;
  private int mFastScrollType = 0;


  public AdidasIndexableSpinner(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private Runnable startList = new Runnable() {
    @Override
    public void run() {
      showList();
    }
  };

  @SuppressLint("NewApi")
  protected void showList() {
    // Dismissing first runs the old popup's dismiss listener, which clears the selected state and
    // the field; the next lines then set both again.
    if (mPopupWindow != null)
      mPopupWindow.dismiss();

    // Stays true while the popup is open and is reset by the dismiss listener.
    setSelected(true);
    mPopupWindow = buildPopupWindow();
    ViewGroup contentView = buildContentView();

    mPopupWindow.setContentView(contentView);

    mPopupWindow.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
  }

  private ViewGroup buildContentView() {
    ViewGroup contentView = buildContentLayout();

    // Children are added in display order, top to bottom, and the list comes last so it takes the
    // remaining height.
    if (hasHeader()) {
      contentView.addView(buildHeader());
    }
    contentView.addView(buildCurrentValueView());
    contentView.addView(buildSeparator());
    contentView.addView(buildListView());
    contentView.setBackgroundColor(Color.WHITE);
    return contentView;
  }

  private ViewGroup buildContentLayout() {
    LinearLayout contentView = new LinearLayout(this.getContext());
    LayoutParams params =
        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    contentView.setLayoutParams(params);
    contentView.setOrientation(LinearLayout.VERTICAL);
    return contentView;
  }

  private PopupWindow buildPopupWindow() {
    PopupWindow listPopupWindow = new PopupWindow(this.getContext());
    listPopupWindow.setFocusable(true);
    // Height is the root view's height less 20 dp as computed by convertDpToPx; for example, a
    // 1920 px root with xdpi 480 gives 1920 - round(20 * 3.0) = 1860 px, and the width equals the
    // root's.
    listPopupWindow.setHeight(getRootView().getHeight() - convertDpToPx(20));
    listPopupWindow.setWidth(getRootView().getWidth());
    listPopupWindow.setAnimationStyle(R.style.AdidasSpinnerAnimation);
    listPopupWindow.setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    Drawable d = getResources().getDrawable(R.drawable.pixel);
    listPopupWindow.setBackgroundDrawable(d);
    // Every way of closing the popup goes through here, so the field never keeps a dismissed
    // popup.
    listPopupWindow.setOnDismissListener(new OnDismissListener() {
      public void onDismiss() {
        setSelected(false);
        setListPopupWindow(null);
      }
    });
    return listPopupWindow;
  }

  private void setListPopupWindow(PopupWindow listPopupWindow) {
    this.mPopupWindow = listPopupWindow;
  }

  protected boolean hasHeader() {
    return !TextUtils.isEmpty(mHeaderText);
  }

  protected View buildHeader() {
    LinearLayout headerLayout = new LinearLayout(this.getContext());
    LayoutParams headarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // Header gets the activity margins on the top and sides but no bottom margin; the
    // current-value row supplies the gap below it.
    headarParams.setMargins(getHorizontalMargin(), getVerticalMargin(), getHorizontalMargin(), 0);
    headerLayout.setLayoutParams(headarParams);
    headerLayout.setOrientation(LinearLayout.HORIZONTAL);

    AdidasTextView header = new AdidasTextView(this.getContext(), null);
    header.setText(mHeaderText);
    header.setTypeface(null, Typeface.BOLD);
    headerLayout.addView(header);

    // The asterisk layout is appended after the label text in the same horizontal row.
    if (isMandatory()){
      LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      AdidasTextView asterisk = (AdidasTextView) inflater.inflate(R.layout.asterisk, null);
      headerLayout.addView(asterisk);
    }

    return headerLayout;
  }

  protected View buildCurrentValueView() {
    AdidasTextView currentValueView = new AdidasTextView(this.getContext(),
        null);
    currentValueView.setBackgroundResource(R.drawable.adidas_spinner_open);
    LayoutParams sp_params = new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    // With a header above, the top margin becomes a fixed 12 dip, because the header has already
    // used the activity vertical margin.
    int vMarginInDp = getVerticalMargin();
    if (hasHeader()) {
      vMarginInDp = PixelUtil.fromDipToPixel(this.getContext(), 12);
    }
    sp_params.setMargins(getHorizontalMargin(), vMarginInDp,
        getHorizontalMargin(), 0);
    currentValueView.setLayoutParams(sp_params);
    currentValueView.setLines(1);
    currentValueView.setSingleLine(true);
    currentValueView.setEllipsize(android.text.TextUtils.TruncateAt.END);
    currentValueView.setPadding(currentValueView.getPaddingLeft(),
        currentValueView.getPaddingTop(), currentValueView.getPaddingRight()
            + PixelUtil.fromDipToPixel(context, 13),
        currentValueView.getPaddingBottom());

    // An empty field shows its hint here, so the row is never blank when a hint exists.
    if (TextUtils.isEmpty(getText())) {
      currentValueView.setText(getHint());
    } else {
      currentValueView.setText(getText());
    }
    // Tapping the current value closes the list without changing the selection and reports
    // onNothingSelected with a null parent.
    currentValueView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mPopupWindow.dismiss();
        if (mItemSelectedListener != null) {
          mItemSelectedListener.onNothingSelected(null);
        }
      }
    });
    return currentValueView;

  }

  protected View buildSeparator() {
    LinearLayout separator = new LinearLayout(this.getContext());
    LayoutParams sep_params =
        new LayoutParams(LayoutParams.MATCH_PARENT, convertDpToPx(1));
    separator.setLayoutParams(sep_params);
    separator.setOrientation(LinearLayout.VERTICAL);
    separator.setBackgroundColor(getResources().getColor(R.color.medium_gray));
    return separator;
  }

  @SuppressLint("NewApi")
  protected View buildListView() {
    AdidasIndexableListView mListView = createIndexableListView();
    mListView.setAdapter(mAdapter);
    mListView.setFastScrollType(mFastScrollType);
    mListView.setFastScrollEnabled(mFastScrollEnabled);
    mListView.setFastScrollAlwaysVisible(mFastScrollAlwaysVisible);
    mListView.setShowHeaders(mShowHeaders);
    mListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    mListView.setDividerHeight(0);
    mListView.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                              long id) {

        final T item = getAdapter().getItem(pos);

        // A null item is ignored: the popup stays open and no listener is called.
        if (item != null) {

          setText(String.valueOf(item));
          // The index is taken from the adapter's getPosition for the item, and that value, stored
          // in mSelection, is what the listener receives along with the clicked view and id.
          setSelection(getAdapter().getPosition(item));
          mPopupWindow.dismiss();
          if (mItemSelectedListener != null) {
            mItemSelectedListener.onItemSelected(arg0, arg1, mSelection, id);
          }
        }
      }
    });

    // When a selection exists, setSelection reapplies the text and the adapter's selected position
    // so that the newly built list marks it.
    if (mSelection != -1) {
      if (mShouldScroolToSelectedItem) {
        mListView.setSelection(mSelection);
      }
      setSelection(mSelection);
    }
    return mListView;

  }

  /**
   * Subclasses can override this to supply a different list view; buildListView configures
   * whatever it returns.
   */
  protected AdidasIndexableListView createIndexableListView() {
    return new AdidasIndexableListView(getContext());
  }

  protected int getHorizontalMargin() {
    return getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
  }

  protected int getVerticalMargin() {
    return getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
  }

  protected PopupWindow getListPopupWindow() {
    return mPopupWindow;
  }

  protected AdapterView.OnItemSelectedListener getOnItemSelectedListener() {
    return mItemSelectedListener;
  }

  /**
   * Only stores the adapter and always returns true; mSelection is kept, and the list uses the
   * adapter the next time it opens.
   */
  public boolean setAdapter(AdidasIndexableAdapter<T> adapter) {
    mAdapter = adapter;
    return true;
  }

  public AdidasIndexableAdapter<T> getAdapter() {
    return mAdapter;
  }

  public void setMandatory(boolean mandatory) {
    this.mIsMandatory = mandatory;
  }

  public boolean isMandatory() {
    return mIsMandatory;
  }

  public void setLabel(CharSequence text) {
    mHeaderText = text;
  }

  public CharSequence getLabel() {
    return mHeaderText;
  }

  public boolean hasAdapterInitialized() {
    return mAdapter != null;
  }

  public void setFastScrollEnabled(boolean fastScrollEnabled) {
    mFastScrollEnabled = fastScrollEnabled;
  }

  public void setFastScrollAlwaysVisible(boolean fastScrollAlwaysVisible) {
    mFastScrollAlwaysVisible = fastScrollAlwaysVisible;
  }

  public void setShowHeaders(boolean showHeaders) {
    mShowHeaders = showHeaders;
  }

  public void setFastScrollType(int type) {
    mFastScrollType = type;
  }

  /**
   * Scales by the horizontal physical dpi, not the density setting: 20 dp at xdpi 320 gives
   * round(20 * 2.0) = 40 px.
   */
  protected int convertDpToPx(int dp) {
    // Convert the dps to pixels, based on the horizontal physical dpi
    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
    return Math.round(dp * (displayMetrics.xdpi / 160.0f));
  }

  public void setOnItemSelectedListener(
      OnItemSelectedListener onItemSelectedListener) {
    mItemSelectedListener = onItemSelectedListener;
  }

  /**
   * Needs an adapter and a position valid in it; it sets the index, the text and the adapter's
   * marked position together.
   */
  public void setSelection(int position) {
    mSelection = position;
    setText(String.valueOf(mAdapter.getItem(position)));
    mAdapter.setSelectedPositon(position);
  }

  public int getSelectedItemPosition() {
    return this.mSelection;
  }

  /**
   * Returns null for the -1 "no selection" value and otherwise reads the item from the current
   * adapter.
   */
  public Object getSelectedItem() {
    return mSelection == -1 ? null : mAdapter.getItem(mSelection);
  }

  public boolean isShouldScroolToSelectedItem() {
    return mShouldScroolToSelectedItem;
  }

  public void setShouldScroolToSelectedItem(boolean mShouldScroolToSelectedItem) {
    this.mShouldScroolToSelectedItem = mShouldScroolToSelectedItem;
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    // Without an adapter only the parent's state is saved, so restore takes the superclass path;
    // otherwise the items and index are stored together.
    return mAdapter != null ? new AdidasIndexableSpinnerSavedState(superState, (ArrayList<Parcelable>) mAdapter.getObjectsAsParcelables(), getSelectedItemPosition()) : superState;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    if (!(state instanceof AdidasIndexableSpinnerSavedState)) {
      super.onRestoreInstanceState(state);
      return;
    }
    // Runs only when this class's own saved state is restored, before the adapter is rebuilt.
    DateUtil.restartDateFormat();
    final AdidasIndexableSpinnerSavedState savedState = (AdidasIndexableSpinnerSavedState)state;
    super.onRestoreInstanceState(savedState.getSuperState());

    // A new raw-typed adapter over the saved parcelables replaces any existing one, so the items
    // after restore are the parcelables themselves.
    AdidasIndexableAdapter adapter = new AdidasIndexableAdapter(context, savedState.getArrayList());
    setAdapter(adapter);
    // -1 is set directly rather than passed to setSelection, which would read an item at that
    // index.
    if (savedState.getSelectedPosition() != -1) {
      setSelection(savedState.getSelectedPosition());
    } else {
      mSelection = -1;
    }
  }

  /**
   * Carries the adapter's items and the selected index across recreation; the parcel order is the
   * list first, then the int.
   */
  public static class AdidasIndexableSpinnerSavedState extends View.BaseSavedState {

    private ArrayList<Parcelable> arrayList;

    public ArrayList<Parcelable> getArrayList() {
      return arrayList;
    }

    public int getSelectedPosition() {
      return selectedPosition;
    }

    private int selectedPosition;

    public static final Parcelable.Creator<AdidasIndexableSpinnerSavedState> CREATOR = new Parcelable.Creator<AdidasIndexableSpinnerSavedState>() {
      @Override
      public AdidasIndexableSpinnerSavedState createFromParcel(Parcel in) {
        return new AdidasIndexableSpinnerSavedState(in);
      }

      @Override
      public AdidasIndexableSpinnerSavedState[] newArray(int size) {
        return new AdidasIndexableSpinnerSavedState[size];
      }
    };

    AdidasIndexableSpinnerSavedState(Parcelable superState,  ArrayList<Parcelable> arrayList, int selectedPosition){
      super(superState);
      this.arrayList = arrayList;
      this.selectedPosition = selectedPosition;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeList(arrayList);
      out.writeInt(selectedPosition);
    }

    private AdidasIndexableSpinnerSavedState(Parcel in) {
      super(in);
      arrayList = new ArrayList<Parcelable>();
      // The class loader lets readList rebuild the saved parcelable items; reading must match the
      // order used in writeToParcel.
      in.readList(arrayList, getClass().getClassLoader());
      selectedPosition = in.readInt();
    }
  }
}
