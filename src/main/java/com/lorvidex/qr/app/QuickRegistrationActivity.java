/*
 * Runs a sign-up form that fetches country master data in the background, fills a country spinner
 * and a phone-prefix spinner from it, and then submits a subscription request in the background. A
 * country is guessed from the SIM or the locale. Its minimum age and parental-consent rules drive
 * the birth-date validator and whether the consent box is shown. The country model, the sorted
 * country records and the prefix list are shared state, and every country or date change refreshes
 * them together with the age validator. findComponents must run before any async callback, because
 * those callbacks use the views and validators it creates. After a master-data failure, a
 * connectivity receiver is registered, and it retries the fetch once a connection returns while
 * the country spinner still has no adapter.
 */
package com.lorvidex.qr.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidex.common.exception.ClientIdNotFound;
import com.lorvidex.common.exception.NewsletterTypeIdNotFound;
import com.lorvidex.common.exception.SCVException;
import com.lorvidex.common.exception.SourceIdNotFound;
import com.lorvidex.common.interfaces.MasterDataCountryListener;
import com.lorvidex.common.model.ConsentModel;
import com.lorvidex.common.model.Environment;
import com.lorvidex.common.model.MasterDataCountryModel;
import com.lorvidex.common.model.request.MasterDataCountryRequestModel;
import com.lorvidex.common.model.response.MasterDataCountryResponseModel;
import com.lorvidex.qr.app.countrycodeprefix.CountryCodePrefix;
import com.lorvidex.qr.app.countrycodeprefix.CountryCodePrefixComparator;
import com.lorvidex.qr.app.countrycodeprefix.CountryCodePrefixFilterMatcher;
import com.lorvidex.qr.app.countrycodeprefix.CountryCodePrefixFilterResultComparator;
import com.lorvidex.qr.app.countrycodeprefix.CountryCodePrefixViewPresenter;
import com.lorvidex.qr.app.countrycodeprefix.PredefinedCountryCodePreffixListProvider;
import com.lorvidex.qr.app.dialogs.InfoDialog;
import com.lorvidex.qr.app.dialogs.TermsAndConditionsDialog;
import com.lorvidex.qr.app.listeners.OnNetworkConnectionChangeListener;
import com.lorvidex.qr.app.model.ParcelableMasterDataCountryModel;
import com.lorvidex.qr.app.validator.LegalAgeValidatorMasterData;
import com.lorvidex.qr.asynctask.CreateSubscriptionAsyncTask;
import com.lorvidex.qr.asynctask.GetCountryMasterDataAsyncTask;
import com.lorvidex.qr.interfaces.CreateSubscriptionListener;
import com.lorvidex.qr.model.request.CreateSubscriptionRequestModel;
import com.lorvidex.qr.model.response.CreateSubscriptionResponseModel;
import com.lorvidex.qr.model.response.SubscriptionStatus;
import com.lorvidex.qr.util.MetaDataUtils;
import com.lorvidex.qr.util.ParentalConsentLogic;
import com.lorvidex.ui.activities.AdidasActivity;
import com.lorvidex.ui.activities.AdidasWebViewActivity;
import com.lorvidex.ui.adapters.AdidasIndexableAdapter;
import com.lorvidex.ui.adapters.FilterableAdapter;
import com.lorvidex.ui.app.AdidasDialogHelper;
import com.lorvidex.ui.app.AdidasDialogLauncher;
import com.lorvidex.ui.app.OnDialogClosedListener;
import com.lorvidex.ui.util.DateUtil;
import com.lorvidex.ui.validator.CheckBoxMandatoryIfVisibleReference;
import com.lorvidex.ui.validator.CheckMandatoryValidator;
import com.lorvidex.ui.validator.ValidateLogic.SOURCE;
import com.lorvidex.ui.widget.AdidasButton;
import com.lorvidex.ui.widget.AdidasCheckBox;
import com.lorvidex.ui.widget.AdidasCountryCodeSpinner;
import com.lorvidex.ui.widget.AdidasDatePicker;
import com.lorvidex.ui.widget.AdidasEditText;
import com.lorvidex.ui.widget.AdidasIndexableSpinner;
import com.lorvidex.ui.widget.AdidasProgressBar;
import com.lorvidex.ui.widget.AdidasSegmentGroup;
import com.lorvidex.ui.widget.AdidasTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Implements the listener interfaces for its own async tasks, for network changes and for dialog
 * closing, so every one of those callbacks arrives in this activity.
 */
public class QuickRegistrationActivity extends AdidasActivity implements
		MasterDataCountryListener, CreateSubscriptionListener, OnNetworkConnectionChangeListener,
		OnDialogClosedListener {

	/**
	 * Pattern passed to DateUtil.toDate when the request's date of birth is built. It is kept
	 * separate from the device date format that the picker and getDateAsString use.
	 */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    private static final String LOG_TAG = "QR";

    /**
     * Ids passed through showDialog to the dialog helper and handed back in onDialogClosed, which
     * takes no action for any of them.
     */
    private static final int DIALOG_ID_TOO_YOUNG_ERROR = 1;
    private static final int DIALOG_ID_SUBSCRIBED_SUCCESSFULLY = 2;
    private static final int DIALOG_ID_ALREADY_SUBSCRIBED_ERROR = 3;
    private static final int DIALOG_ID_GENERAL_ERROR = 4;
    
    /**
     * Both async tasks are built against this fixed environment.
     */
    private static final Environment env = Environment.PRODUCTION;

	private AdidasButton signUpButton;
	/**
	 * Countries sorted by short name. The country spinner adapter is built from this list, so a
	 * spinner position indexes it directly.
	 */
	private ArrayList<ParcelableMasterDataCountryModel> listOfMasterDataCountryRecord;
	/**
	 * Country that is currently picked or guessed. It stays null until master data arrives and a
	 * country is chosen. The consent logic, the age validator, the prefix pinning and the sign-up
	 * request all read it.
	 */
	private MasterDataCountryModel mMasterDataCountryModel = null;

	private TextView termsAndConditionsLink;
	private AdidasCheckBox termsCheckBox;

	private AdidasCheckBox parentalConsentCheckBox;
	private AdidasTextView parentalConsentCheckBoxText;
	private LinearLayout parentalConsentContainer;

	private AdidasDatePicker birthDate;
	private AdidasTextView birthDateErrorLabel;
	private AdidasSegmentGroup genderSegmentGroup;

    private AdidasEditText email;
    private AdidasEditText mobilePhone;
    private AdidasCountryCodeSpinner<CountryCodePrefix> prefixSpinner;
    private AdidasIndexableSpinner<ParcelableMasterDataCountryModel> countrySpinner;
    private MetaDataUtils metadata;

    /**
     * Prefixes built from the same country records but sorted by CountryCodePrefixComparator, so
     * their positions differ from the country list. Selection therefore looks each prefix up with
     * indexOf.
     */
    private ArrayList<CountryCodePrefix> listOfPrefix;
	private ParentalConsentLogic mParentalConsentLogic;
	private AdidasProgressBar mProgressBar;

	/**
	 * When true, a submit whose birth date fails validation opens a cancelable too-young dialog.
	 * Only setCloseOnTooYoung changes this flag.
	 */
	private boolean mCloseOnTooYoung = false;
	/**
	 * Connectivity receiver created on the first master-data failure. Holding it keeps it from
	 * being registered twice and lets onDestroy unregister it.
	 */
	private NetworkReceiver receiver = null;

	/**
	 * Formatter for the device date format. getDateAsString creates it itself if it is still null.
	 */
	private SimpleDateFormat format;
	/**
	 * Birth-date validator that is attached to the picker. It is refreshed with each chosen
	 * country, and its error text is rewritten from that country's minimum age.
	 */
	private LegalAgeValidatorMasterData legalAgeValidatorMasterData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qr_activity);

		// Built with the same device date format that getDateAsString uses, since the date strings
		// it receives come from there.
		mParentalConsentLogic = new ParentalConsentLogic(DateUtil.getDateFormat(this));
		
		// Must come before setListeners and before any async callback, because those touch the
		// views and validators assigned here.
		findComponents();
		
		// Master data is fetched only on a fresh start. On recreation, onRestoreInstanceState
		// either reuses the restored spinner adapter or fetches again.
		if(savedInstanceState == null){
			fillCountrySpinner();
		}
		

		format = new SimpleDateFormat(DateUtil.getDateFormat(this));
		metadata = new MetaDataUtils(this);
		
		setListeners();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// An initialized adapter means the country list survived recreation. Its parcelable items
		// rebuild the record list and the prefix spinner without a network call.
		if(countrySpinner.hasAdapterInitialized()){
			listOfMasterDataCountryRecord = countrySpinner.getAdapter().getObjectsAsParcelables();
			fillCountryCodePrefixArrayFromMasterDataList(listOfMasterDataCountryRecord);
			
			if (listOfMasterDataCountryRecord != null) {

				// A selected position of -1 means no country was chosen, so the model stays null
				// and the validator is refreshed with null.
				mMasterDataCountryModel = countrySpinner.getSelectedItemPosition() == -1 ? null
						: listOfMasterDataCountryRecord.get(countrySpinner.getSelectedItemPosition());
				
				legalAgeValidatorMasterData.refreshMasterDataObject(mMasterDataCountryModel);
				prefixSpinner.setFastScrollEnabled(false);

				updatePredefinedItemsListForCoutryPreffixCode(prefixSpinner);
			}
			// Revalidates a restored date so that its error label matches the restored country's
			// rules.
			if(!birthDate.isNullDate()){
				birthDate.validate(SOURCE.FOCUS_CHANGE);
			}
		} else {
			// No restored adapter, so the country list is fetched again.
			fillCountrySpinner();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the finger lifts while email has focus, a tap on one of the listed controls clears
		// the email focus first. Email validates on focus change, so its error appears before the
		// other control handles the tap.
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_UP:
				if (email.isFocused()) {
					if (	isTouchInside(ev, birthDate) || 
							isTouchInside(ev, countrySpinner) || 
							isTouchInside(ev, prefixSpinner) || 
							isTouchInside(ev, parentalConsentCheckBox) ||
							isTouchInside(ev, termsCheckBox)) {
						email.clearFocus();
					}
				}
				break;
		}
		
		// The event is always passed on, so the tapped control still receives it.
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Checks if a touch is inside a given view
	 */
	private boolean isTouchInside(MotionEvent ev, View v) {
		boolean result = false;
		if (v != null) {
			int coordinates[] = new int[2];
			v.getLocationOnScreen(coordinates);
			
			int touchX = (int) ev.getRawX();
			int touchY = (int) ev.getRawY();
			int viewX = coordinates[0];
			int viewY = coordinates[1];
			
			if ((viewX <= touchX && touchX <= (viewX + v.getWidth()))
					&& (viewY <= touchY && touchY <= (viewY + v.getHeight()))) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Listeners created here read fields at event time, so a listener may refer to a view that is
	 * assigned further down, such as birthDate inside the consent click handler.
	 */
	private void findComponents() {
		
		genderSegmentGroup = (AdidasSegmentGroup) findViewById(R.id.gender_group);
        mProgressBar = (AdidasProgressBar) findViewById(R.id.progressBar);

		termsAndConditionsLink = (TextView) findViewById(R.id.terms_and_conditions_link);

		signUpButton = (AdidasButton) findViewById(R.id.sign_up);

		termsCheckBox = (AdidasCheckBox) findViewById(R.id.terms_checkbox);
		termsCheckBox.setErrorLabel((AdidasTextView) findViewById(R.id.checkbox_error));
		termsCheckBox.addValidator(new CheckMandatoryValidator(""));
		termsCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validates after every click so that the error label follows the checked state.
				termsCheckBox.validate(SOURCE.FOCUS_CHANGE);
			}
		});
		
		parentalConsentContainer = (LinearLayout) findViewById(R.id.parental_consent_container);

		parentalConsentCheckBox = (AdidasCheckBox) findViewById(R.id.parental_consent_check);
		parentalConsentCheckBox.setErrorLabel((AdidasTextView) findViewById(R.id.parental_consent_error));
		// The box is mandatory only while its container is visible, which
		// updateParentalConsentCheckBox decides from the country and the date.
		parentalConsentCheckBox.addValidator(new CheckBoxMandatoryIfVisibleReference("",
				parentalConsentCheckBox, parentalConsentContainer));
		parentalConsentCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Birth date is revalidated as well, because it also carries a consent check
				// (added below).
				birthDate.validate(SOURCE.FOCUS_CHANGE);
				parentalConsentCheckBox.validate(SOURCE.FOCUS_CHANGE);
			}
		});

		parentalConsentCheckBoxText = (AdidasTextView) findViewById(R.id.parental_consent_check_text);
		// Link movement makes the privacy-policy span inside this text tappable.
		parentalConsentCheckBoxText.setMovementMethod(LinkMovementMethod.getInstance());
		parentalConsentCheckBoxText.setText(getParentalConsentText());

		birthDate = (AdidasDatePicker) findViewById(R.id.date_of_birth);
		birthDateErrorLabel = (AdidasTextView) findViewById(R.id.dob_error);
		birthDate.setErrorLabel(birthDateErrorLabel);
		birthDate.setHint(getString(R.string.date_of_birth_hint));

		birthDate
		.setOnDateChangedListener(myDateSetListener);

		// Error text starts as the pick-a-date message. updateErrorMessageOnBelowMinimumAge later
		// replaces it with the country's minimum-age message.
		legalAgeValidatorMasterData = new LegalAgeValidatorMasterData(DateUtil.getDateFormat(this),
				getString(R.string.please_select_a_date_of_birth));
		birthDate.addValidator(legalAgeValidatorMasterData);

		// Second date validator that ties the date's validity to the consent box, so a visible but
		// unchecked consent also fails the date.
		birthDate.addValidator(new CheckBoxMandatoryIfVisibleReference(null,
				parentalConsentCheckBox, parentalConsentContainer));

		email = (AdidasEditText) findViewById(R.id.email_input);
		email.setErrorLabel((AdidasTextView) findViewById(R.id.email_error));
		email.setValidateOnFocusChange(true);
		email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// Next on the keyboard hides it and moves straight to the date picker, opening it.
				// Returning true consumes every editor action, not only Next.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					hideKeyboard();
					email.clearFocus();
					birthDate.requestFocus();
					birthDate.performClick();
				}
				return true;
			}
		});

		mobilePhone = (AdidasEditText) findViewById(R.id.mobile_phone_input);
		mobilePhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Copies the typed number into the prefix spinner's own display. The null check is
				// needed because prefixSpinner is assigned after this watcher is added.
				if(prefixSpinner != null){
					prefixSpinner.setPhoneNumberValue(s.toString());
				}
			}
		});

		prefixSpinner = (AdidasCountryCodeSpinner) findViewById(R.id.mobile_area_input);
		prefixSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Both choosing and clearing a prefix hand focus to the number field.
				if(mobilePhone != null){
					mobilePhone.requestFocus();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if(mobilePhone != null){
					mobilePhone.requestFocus();
				}
			}
		});

		countrySpinner = (AdidasIndexableSpinner<ParcelableMasterDataCountryModel>) findViewById(R.id.country_spinner);
		countrySpinner.setFastScrollType(0);
		// Fast scroll with section headers lets the user jump through the long, alphabetically
		// sorted country list.
		countrySpinner.setFastScrollEnabled(true);
		countrySpinner.setFastScrollAlwaysVisible(false);
		countrySpinner.setShowHeaders(true);
	}

	private void setListeners() {
		// These three listeners are fields of the activity, assigned once the components exist.
		termsAndConditionsLink.setOnClickListener(termsAndConditionsListener);
		signUpButton.setOnClickListener(signUpListener);
		countrySpinner.setOnItemSelectedListener(countrySetListener);
	}

	private void hideKeyboard() {
		// Hides the soft keyboard using the window token of the currently focused view.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	View.OnClickListener signUpListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing is sent unless every field validates. The button stays disabled and the
			// progress bar visible until a subscription callback, or a failure to build the task,
			// re-enables the form.
			if (validateForm()) {
                mProgressBar.show();
                v.setEnabled(false);
                CreateSubscriptionRequestModel createSubscription = new CreateSubscriptionRequestModel();
                createSubscription.setDateOfBirth(DateUtil.toDate(birthDate.getDateAsText(),SERVER_DATE_FORMAT,QuickRegistrationActivity.this));
                createSubscription.setEmail(email.getText().toString());

                ArrayList<ConsentModel> consents = new ArrayList<ConsentModel>();
                // The single consent entry is always marked granted. A submit only reaches this
                // point with the mandatory terms box checked.
                consents.add(new ConsentModel(ConsentModel.ConsentType.AMF, true));
                createSubscription.setConsents(consents);

                createSubscription.setCountryOfSite(mMasterDataCountryModel.getIsoA2Code());
                // The number is the selected prefix's code followed by the typed digits, with
                // nothing between them. For example, code 44 and 7700900123 give 447700900123.
                createSubscription.setMobileNumber(new StringBuilder(String.valueOf(((CountryCodePrefix) prefixSpinner.getSelectedItem()).getCode())).append(mobilePhone.getText().toString()).toString());
                // If neither gender button is checked, gender is left unset.
                if(genderSegmentGroup.getCheckedAdidasSegmentButtonId() == R.id.gender_male_button){
                    createSubscription.setGender(CreateSubscriptionRequestModel.Gender.MALE);
                }else if (genderSegmentGroup.getCheckedAdidasSegmentButtonId() == R.id.gender_female_button){
                    createSubscription.setGender(CreateSubscriptionRequestModel.Gender.FEMALE);
                }

                // A missing source id or newsletter type id is only logged, and the request is
                // still sent without that field.
                try {
                    createSubscription.setSource(Integer.toString(metadata.getSourceId()));
                } catch (SourceIdNotFound e) {
                    e.printStackTrace();
                }
                try {
                    createSubscription.setNewsletterTypeId(Integer.toString(metadata.getNewsletterTypeId()));
                } catch (NewsletterTypeIdNotFound e) {
                    e.printStackTrace();
                }


                // The task reports back through onCreateSubscriptionSuccess or
                // onCreateSubscriptionError. If its constructor throws ClientIdNotFound, nothing
                // is sent and the form is re-enabled here.
                try {
                    CreateSubscriptionAsyncTask createSubscrAT = new CreateSubscriptionAsyncTask(createSubscription, QuickRegistrationActivity.this,
                            env, QuickRegistrationActivity.this);
                    createSubscrAT.execute();
                } catch (ClientIdNotFound clientIdNotFound) {
                    clientIdNotFound.printStackTrace();
                    enableButtonAndStopProgress();
                }

			}
		}
	};

	View.OnClickListener termsAndConditionsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            // Opens an explanation dialog that the user cannot dismiss by cancelling.
            AdidasDialogHelper dialog = new AdidasDialogHelper();
            dialog.titleStringResource(R.string.what_does_this_mean).cancelable(false)
                    .layoutId(R.layout.qr_dialog_what_does_mean);
            new AdidasDialogLauncher().show(QuickRegistrationActivity.this, new TermsAndConditionsDialog(dialog));
		}
	};

	protected boolean validateForm() {
		// All four validators run unconditionally, so every invalid field shows its error at once
		// instead of stopping at the first failure.
		boolean validateEmail = email.validate(SOURCE.SUBMIT);
		boolean validateDate = birthDate.validate(SOURCE.SUBMIT);
		boolean validateTermsCondition = termsCheckBox.validate(SOURCE.SUBMIT);
		boolean validateParentalConsent = parentalConsentCheckBox.validate(SOURCE.SUBMIT);

		// The too-young dialog appears only when a date is entered and fails, closing mode is on
		// and the consent check passes. Its text is whatever the date error label shows at that
		// moment, such as the minimum-age message.
		if (!birthDate.isNullDate() && !validateDate && mCloseOnTooYoung && validateParentalConsent) {
            showDialog(DIALOG_ID_TOO_YOUNG_ERROR, R.string.error, birthDateErrorLabel.getText().toString(), true);
		}
		
		// True only when all four checks passed. This is the same as ANDing them.
		return !(!validateEmail || !validateDate || !validateTermsCondition || !validateParentalConsent);
	}

	private void fillCountrySpinner() {
	    // Starts the master-data fetch with a fresh request. Results arrive in
	    // onGetMasterDataCountrySuccess or onGetMasterDataError. If the client id is not found,
	    // only a stack trace is printed and neither callback is reached.
	    MasterDataCountryRequestModel masterDataCountryRequestModel = null;
        try {
            masterDataCountryRequestModel = new MasterDataCountryRequestModel();
            GetCountryMasterDataAsyncTask getCountryMasterData = new GetCountryMasterDataAsyncTask(masterDataCountryRequestModel,QuickRegistrationActivity.this,env,QuickRegistrationActivity.this);
            getCountryMasterData.execute();
        } catch (ClientIdNotFound clientIdNotFound) {
            clientIdNotFound.printStackTrace();
        }
	}

	/**
	 * The consent box is unchecked only when its container goes from hidden to shown. Consent must
	 * therefore be given again after the container reappears, but it stays checked while the
	 * container remains visible.
	 */
	private void updateParentalConsentCheckBox(MasterDataCountryModel masterDataCountryModel, String dateAsString) {
		boolean isAMFcheckBoxVisible = mParentalConsentLogic.shouldAppearParentalConsentCheckBox(
				masterDataCountryModel, dateAsString);

		if (isAMFcheckBoxVisible) {
			if (parentalConsentContainer.getVisibility() == View.GONE) {
				parentalConsentCheckBox.setChecked(false);
			}
			parentalConsentContainer.setVisibility(View.VISIBLE);
		} else {
			parentalConsentContainer.setVisibility(View.GONE);
		}
	}
	/**
	 * A null country leaves the current message as it is. A minimum age of zero or below falls
	 * back to the pick-a-date text. For example, a minimum age of 16 gives the too_young string
	 * formatted with 16.
	 */
	private void updateErrorMessageOnBelowMinimumAge(MasterDataCountryModel masterDataCountryModel, String dateAsString) {
		if(masterDataCountryModel != null){
			int minimumAge = masterDataCountryModel.getMinimumAge();

			if (minimumAge > 0) {
				String errorMessage = getString(R.string.too_young, minimumAge);
				legalAgeValidatorMasterData.setErrorMessage(errorMessage);
			}else{
				legalAgeValidatorMasterData.setErrorMessage(getString(R.string.please_select_a_date_of_birth));
			}
		}
	}

	AdapterView.OnItemSelectedListener countrySetListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Acts only once a non-empty prefix list exists. The position indexes the record list
			// because the spinner adapter was built from that same sorted list.
			if(listOfPrefix.size() > 0){
				mMasterDataCountryModel = listOfMasterDataCountryRecord.get(position);
				
				legalAgeValidatorMasterData.refreshMasterDataObject(mMasterDataCountryModel);
				
				// Looks the prefix up with a key that carries only the ISO code, leaving its other
				// fields empty.
				prefixSpinner.setSelection(listOfPrefix.indexOf(new CountryCodePrefix("",mMasterDataCountryModel.getIsoA2Code(),"")));
				
				updatePredefinedItemsListForCoutryPreffixCode(prefixSpinner);
				// Consent visibility and the age message depend on both the country and the date,
				// so they are recomputed on every country change. Any entered date is then
				// revalidated against the new rules.
				updateParentalConsentCheckBox(mMasterDataCountryModel, birthDate.getDateAsText());
				updateErrorMessageOnBelowMinimumAge(mMasterDataCountryModel, birthDate.getDateAsText());

				if (!birthDate.isNullDate()) {
					birthDate.validate(SOURCE.FOCUS_CHANGE);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	DatePicker.OnDateChangedListener myDateSetListener = new DatePicker.OnDateChangedListener() {
		
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picker's month is zero-based like Calendar.MONTH, so it is set directly. The
			// time of day keeps the current clock value.
			Calendar dateSelected = Calendar.getInstance();
			dateSelected.set(Calendar.YEAR, year);
			dateSelected.set(Calendar.MONTH, monthOfYear);
			dateSelected.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			String dateAsString = getDateAsString(dateSelected);
			
			updateParentalConsentCheckBox(mMasterDataCountryModel, dateAsString);
			updateErrorMessageOnBelowMinimumAge(mMasterDataCountryModel, dateAsString);
			// Validation runs after the visibility and message updates, so it reports against the
			// new rules.
			birthDate.validate(SOURCE.FOCUS_CHANGE);
		}
	};

	private String getDateAsString(Calendar date) {
		// Creates the formatter if it is still null, for a call that arrives before onCreate
		// assigns it.
		if (format == null) {
			format = new SimpleDateFormat(DateUtil.getDateFormat(this));
		}

        return format.format(date.getTime());
	}

	@Override
	public void onGetMasterDataCountrySuccess(MasterDataCountryResponseModel data) {
		ArrayList<MasterDataCountryModel> dataCoutryRecords = data.getListOfMasterDataCountryRecord();

		// The record list is replaced even when the response is empty. In that case no adapter is
		// set and the prefix list is not rebuilt.
		listOfMasterDataCountryRecord = new ArrayList<ParcelableMasterDataCountryModel>();

		if (dataCoutryRecords != null && !dataCoutryRecords.isEmpty()) {

			for (MasterDataCountryModel masterDataCountryModel : dataCoutryRecords) {
				listOfMasterDataCountryRecord.add(ParcelableMasterDataCountryModel.from(masterDataCountryModel));
			}
			
			// Sorting by short name makes the list match the alphabetical order the indexable
			// adapter shows.
			Comparator<MasterDataCountryModel> countryComparator = new Comparator<MasterDataCountryModel>() {
				
				@Override
				public int compare(MasterDataCountryModel c1, MasterDataCountryModel c2) {
					return c1.getShortName().compareTo(c2.getShortName());
				}
			};

            Collections.sort(listOfMasterDataCountryRecord,countryComparator);

			// The prefix list must exist before the guess below, because the guess selects a
			// prefix by looking it up there.
			fillCountryCodePrefixArrayFromMasterDataList(listOfMasterDataCountryRecord);

			AdidasIndexableAdapter<ParcelableMasterDataCountryModel> adapter = new AdidasIndexableAdapter<ParcelableMasterDataCountryModel>(QuickRegistrationActivity.this,listOfMasterDataCountryRecord);
			countrySpinner.setAdapter(adapter);
			
			
			// The guess key carries only the SIM or locale country code, upper-cased with English
			// rules, so "fr" becomes "FR". It is then found in the record list with indexOf.
			MasterDataCountryModel countryGuess = new MasterDataCountryModel();
			countryGuess.setIsoa2code(getCountry().toUpperCase(Locale.ENGLISH));

			int guessIndex = listOfMasterDataCountryRecord.indexOf(countryGuess);
			// A guessed country missing from the list leaves the country to the user's choice.
			if (guessIndex == -1) {
				return;
			}
            mMasterDataCountryModel = listOfMasterDataCountryRecord.get(guessIndex);
				
			// Validator and prefix state are prepared before the spinner selection is set on the
			// last line.
			legalAgeValidatorMasterData.refreshMasterDataObject(mMasterDataCountryModel);
			
			prefixSpinner.setSelection(listOfPrefix.indexOf(new CountryCodePrefix("",
					mMasterDataCountryModel.getIsoA2Code(), "")));
			updatePredefinedItemsListForCoutryPreffixCode(prefixSpinner);		
			
			countrySpinner.setSelection(guessIndex);
		}
	}

	private void updatePredefinedItemsListForCoutryPreffixCode(
			AdidasCountryCodeSpinner<CountryCodePrefix> prefixSpinner) {
		if (listOfPrefix != null && mMasterDataCountryModel != null) {
			ArrayList<CountryCodePrefix> predefinedItemsList = new PredefinedCountryCodePreffixListProvider(
					getApplicationContext(), R.array.predefined_country_preffix_list)
					.getPredefinedList(listOfPrefix);

            Collections.sort(predefinedItemsList, new CountryCodePrefixComparator());

			prefixSpinner.setPredefinedItems(predefinedItemsList);
		}
	}

	/**
	 * Returns an empty string for null. Otherwise it returns the ISO code, a space, a plus sign
	 * and the dialling code; for example, FR and 33 give "FR +33".
	 */
	private String getPreffixValueAsText(MasterDataCountryModel masterDataCountryModel) {
		if (masterDataCountryModel == null) {
			return "";
		} else {
			return new StringBuilder(String.valueOf(masterDataCountryModel.getIsoA2Code())).append(" +")
					.append(masterDataCountryModel.getIsdCode()).toString();
		}
	}

	/**
	 * Each call replaces listOfPrefix and the spinner's adapter. The number typed so far is copied
	 * into the spinner before the new adapter is set.
	 */
	private void fillCountryCodePrefixArrayFromMasterDataList(
			ArrayList<ParcelableMasterDataCountryModel> listOfMasterDataCountryRecord) {
		listOfPrefix = new ArrayList<CountryCodePrefix>();

		CountryCodePrefix prefix;

		for (MasterDataCountryModel masterDataCountryRecord : listOfMasterDataCountryRecord) {
			prefix = new CountryCodePrefix(masterDataCountryRecord.getIsdCode(),
					masterDataCountryRecord.getIsoA2Code(), masterDataCountryRecord.getShortName());
			listOfPrefix.add(prefix);
		}
		Comparator<CountryCodePrefix> contryCodePrefixComparator = new CountryCodePrefixComparator();

		Collections.sort(listOfPrefix, contryCodePrefixComparator);

		FilterableAdapter<CountryCodePrefix> adapterForCountryCodePrefix = new FilterableAdapter<CountryCodePrefix>(
				this, R.layout.country_code_spinner_list_item, listOfPrefix);
		adapterForCountryCodePrefix.setFilterMatcher(new CountryCodePrefixFilterMatcher());
		adapterForCountryCodePrefix
				.setFilterResultComarator(new CountryCodePrefixFilterResultComparator());
		adapterForCountryCodePrefix.setViewPresenter(new CountryCodePrefixViewPresenter(this));
		adapterForCountryCodePrefix.setPredefinedItemsSeparatorColor(getResources().getColor(R.color.light_gray));
		adapterForCountryCodePrefix.setPredefinedItemsSeparatorHeightDp(36);

		prefixSpinner.setPrefixCodeHint(getString(R.string.find_your_phone));
		prefixSpinner.setPhoneNumberHint(getString(R.string.your_phone_number));
		
		if(mobilePhone != null){
			prefixSpinner.setPhoneNumberValue(mobilePhone.getText().toString());
		}
		
		prefixSpinner.setAdapter(adapterForCountryCodePrefix);
		updatePredefinedItemsListForCoutryPreffixCode(prefixSpinner);
	}

	private String getCountry() {
		// The SIM country is preferred. A blank SIM value, or no telephony service, falls back to
		// the country of the configured locale, such as GB for en_GB. The caller upper-cases the
		// result.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		if (tm != null) {
			String countrycode = tm.getSimCountryIso();
			if (!countrycode.trim().equals("")) {
				return countrycode;
			}
		}
		
		return getResources().getConfiguration().locale.getCountry();
	}

	@Override
	public void onGetMasterDataError(SCVException error) {
		// Logs the code and the message, then shows a connection dialog that cannot be cancelled.
		Log.i(LOG_TAG,
				new StringBuilder(String.valueOf(error.getErrorCode())).append(": ")
						.append(error.getMessage()).toString());
		
		showDialog(DIALOG_ID_GENERAL_ERROR, R.string.connection_error, getString(R.string.internet_error) , false);
		
		// The receiver is registered only on the first failure, and later failures reuse it.
		if (receiver==null) {
			IntentFilter filter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
			receiver = new NetworkReceiver(this);
			registerReceiver(receiver, filter);
		}
	}

    /**
     * Wraps the content text in an info dialog with the given id, title resource and cancelable
     * flag.
     */
    public void showDialog(int dialogId, int title, String content, boolean cancelable){
        AdidasDialogHelper infoDialog = new AdidasDialogHelper();
        infoDialog.dialogId(dialogId).titleStringResource(title).cancelable(cancelable);
        new AdidasDialogLauncher().show(this, new InfoDialog(infoDialog,content));

    }

	@Override
	public void onCreateSubscriptionSuccess(CreateSubscriptionResponseModel response) {
		// The form is re-enabled before the outcome dialog is shown.
		enableButtonAndStopProgress();

		// Both SAME_NEWSLETTER and NO_NEWSLETTER count as already subscribed. Any other status is
		// reported as a successful registration.
		if (response.getStatus() == SubscriptionStatus.SAME_NEWSLETTER || 
				response.getStatus() == SubscriptionStatus.NO_NEWSLETTER) {
			showDialog(DIALOG_ID_ALREADY_SUBSCRIBED_ERROR, R.string.app_name_qr, getString(R.string.already_subscribed_to_the_newsletter), true);
		} else {
			showDialog(DIALOG_ID_SUBSCRIBED_SUCCESSFULLY, R.string.app_name_qr, getString(R.string.registration_success), true);
		}
	}

	/**
	 * Undoes what a submit set up. It runs on each subscription outcome and when the task cannot
	 * be built.
	 */
	private void enableButtonAndStopProgress() {
		signUpButton.setEnabled(true);
		mProgressBar.hide();
	}

	@Override
	public void onCreateSubscriptionError(SCVException error) {
		enableButtonAndStopProgress();
		Log.i(LOG_TAG,
				new StringBuilder(String.valueOf(error.getErrorCode())).append(": ")
						.append(error.getMessage()).toString());
		// Shows the server's error message in a dialog that cannot be cancelled.
		showDialog(DIALOG_ID_GENERAL_ERROR, R.string.error, error.getMessage(), false);
	}
	
	@Override
	public void onNetworkConnectionChange(boolean isConnected) {
		// Refetches only when connected and the country spinner has no adapter yet, so
		// connectivity broadcasts after a successful load do nothing.
		if (isConnected && countrySpinner.getAdapter() == null) {
			fillCountrySpinner();
		}		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver exists only after a master-data failure, so it is unregistered only in that
		// case.
		if (receiver!=null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Turns the too-young dialog in validateForm on or off.
	 */
	public void setCloseOnTooYoung(boolean closeApp) {
		mCloseOnTooYoung  = closeApp;
	}

	@Override
	public void onDialogClosed(int dialogId) {
	}


    /**
     * Builds the consent text from an HTML string resource. It replaces the literal four-character
     * placeholder %1$s with a lower-cased privacy-policy label that opens a web view when tapped.
     * It relies on the resource text containing that placeholder.
     */
    private SpannableStringBuilder getParentalConsentText() {
        SpannableString privacyPolicy = new SpannableString(getString(R.string.privacy_policy).toLowerCase());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Open a webview here
                Intent webViewIntent = new Intent(QuickRegistrationActivity.this, getWebViewActivity(QuickRegistrationActivity.this));
                // The page address is passed in the "url" extra to whichever web view activity
                // getWebViewActivity picks.
                webViewIntent.putExtra("url", "http://www.brand.example/privacypolicy");
                startActivity(webViewIntent);
            }
        };

        // The span covers the whole label, so any tap on the word opens the page.
        privacyPolicy.setSpan(clickableSpan, 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // We create also the spannable of the parent consent string
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        Spanned parentalConsent = Html.fromHtml(getString(R.string.parental_consent));

        spannableStringBuilder.append(parentalConsent);
        int startIndex = spannableStringBuilder.toString().indexOf("%1$s");
        int endIndex = startIndex + 4;
        // SpannableStringBuilder.replace carries the inserted label's span along with it, so the
        // substituted words stay clickable.
        spannableStringBuilder.replace(startIndex, endIndex, privacyPolicy);

        return spannableStringBuilder;
    }

    /**
     * Reads the webview_activity entry from the application's manifest meta-data and loads that
     * class. A null name, an unknown package or a class that cannot be found all fall back to the
     * default web view activity.
     */
    public static Class<?> getWebViewActivity(Context context) {
        try
        {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String activityName = applicationInfo.metaData.getString("webview_activity");
            if (activityName != null) {
                return Class.forName(activityName);
            }
        }
        catch (PackageManager.NameNotFoundException | ClassNotFoundException ignored)
        {
        }
        return AdidasWebViewActivity.class;
    }
}
