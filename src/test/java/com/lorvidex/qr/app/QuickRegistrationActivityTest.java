/*
 * Exercises the quick registration form under Robolectric against a local registration server. The
 * tests cover loading the country list and preselecting the locale's country, keeping the birth
 * date across recreation, field validation, parental consent for young ages, the fields of the
 * submitted subscription, duplicate and server-error answers, recovery when the network returns,
 * and the links into the web-view activity. Each test starts a fresh server and runs background
 * tasks inline, and idle() drains the main looper whenever a result must reach the views. The
 * helpers fill the form, pick dates through the real date picker dialog and read the info dialog's
 * message.
 */
package com.lorvidex.qr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidex.qr.app.dialogs.InfoDialog;
import com.lorvidex.qr.app.dialogs.TermsAndConditionsDialog;
import com.lorvidex.ui.activities.AdidasWebViewActivity;
import com.lorvidex.ui.widget.AdidasIndexableSpinner;

import java.io.IOException;
import java.util.Calendar;

import localserver.RegistrationServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class QuickRegistrationActivityTest {

	private RegistrationServer server;

	@Before
	public void startServer() throws IOException {
		server = RegistrationServer.startForRun();
		// The form's server calls run in turn, their results reach the form on idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		server.stop();
		// The server setting is a JVM-wide system property, so it is cleared here and cannot leak
		// into the next test.
		System.clearProperty(RegistrationServer.SETTING);
	}

	@Test
	public void countriesLoadAndTheLocaleCountryIsChosen() {
		// No qualifiers are set here, so the default locale is used, and the asserts below expect
		// it to pick United States.
		QuickRegistrationActivity activity = start();
		AdidasIndexableSpinner<?> countries = countries(activity);

		assertEquals(22, countries.getAdapter().getCount());
		assertEquals("Argentina", countries.getAdapter().getItem(0).toString());
		assertEquals("United States", countries.getText().toString());
		// The mobile prefix follows the chosen country, so with United States it shows US +1
		// without any input.
		assertEquals("US +1", text(activity, R.id.mobile_area_input));

		RuntimeEnvironment.setQualifiers("nb-rNO");
		activity = start();
		// Under nb-rNO no country is preselected, so the spinner stays empty while the full list
		// of 22 still loads.
		assertEquals("", text(activity, R.id.country_spinner));
		assertEquals(22, countries(activity).getAdapter().getCount());
	}

	@Test
	public void recreatedWithNoCountryChosen_theFormKeepsItsBirthDate() {
		// This locale's country is not preselected either, which is the no-country case the test
		// name requires.
		RuntimeEnvironment.setQualifiers("en-rPH");
		// setup() runs create, start, postCreate, resume and visible, and idle() then lets the
		// country list arrive.
		ActivityController<QuickRegistrationActivity> controller = Robolectric.buildActivity(QuickRegistrationActivity.class).setup();
		idle();
		pickBirthDate(controller.get(), 1990, Calendar.MAY, 17);
		// recreate() goes through saved instance state; the date picker opened again starting on
		// 1990 shows that the birth date survived it.
		controller.recreate();
		idle();

		assertEquals("", text(controller.get(), R.id.country_spinner));
		controller.get().findViewById(R.id.date_of_birth).performClick();
		assertEquals(1990, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getYear());
	}

	@Test
	public void aBadEmailAndAnUnderAgeDateAreRefusedWithTheirMessages() {
		QuickRegistrationActivity activity = start();
		// The email lacks an @ and the age of 10 is under the minimum of 13, so both field errors
		// are expected at once.
		fillForm(activity, "ana.mail.example", 10);
		activity.findViewById(R.id.sign_up).performClick();
		idle();

		assertEquals("Please enter a valid email address.", text(activity, R.id.email_error));
		assertEquals("You must be at least 13 years old to register.", text(activity, R.id.dob_error));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dob_error).getVisibility());
		// Nothing reached the server, so both checks happen in the form before any request.
		assertTrue(server.getSubscriptions().isEmpty());
	}

	@Test
	public void parentalConsentShowsForItsAgesAndIsMandatory() {
		QuickRegistrationActivity activity = start();
		fillForm(activity, "teen@mail.example", 20);
		View consent = activity.findViewById(R.id.parental_consent_container);
		// At age 20 the consent block stays hidden.
		assertEquals(View.GONE, consent.getVisibility());

		// Changing the birth date to age 14 makes the block appear at once, without a submit.
		pickAge(activity, 14);
		assertEquals(View.VISIBLE, consent.getVisibility());
		activity.findViewById(R.id.sign_up).performClick();
		idle();
		// Submitting without the consent tick shows its error and sends nothing.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.parental_consent_error).getVisibility());
		assertTrue(server.getSubscriptions().isEmpty());

		activity.findViewById(R.id.parental_consent_check).performClick();
		activity.findViewById(R.id.sign_up).performClick();
		// dialogMessage drains the looper itself, so the submit's result is in place before the
		// message is read.
		assertEquals("Thank you, you are now registered.", dialogMessage(activity));
	}

	@Test
	public void aValidFormCreatesTheSubscriptionWithTheChosenPrefixAndNumber() throws Exception {
		QuickRegistrationActivity activity = start();
		// An age of 0 leaves the birth date to the explicit pick on the next line.
		fillForm(activity, "ana@mail.example", 0);
		pickBirthDate(activity, 1990, Calendar.MAY, 17);
		activity.findViewById(R.id.gender_female_button).performClick();
		// The predefined prefixes head the list: DE, ES, FR, GB, IT, US.
		activity.findViewById(R.id.mobile_area_input).performClick();
		idle();
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) popup.getChildAt(popup.getChildCount() - 1)).performItemClick(null, 0, 0);
		assertEquals("DE +49", text(activity, R.id.mobile_area_input));
		activity.findViewById(R.id.sign_up).performClick();

		assertEquals("Thank you, you are now registered.", dialogMessage(activity));
		assertEquals(1, server.getSubscriptions().size());
		JSONObject subscription = server.getSubscriptions().get(0);
		assertEquals("ana@mail.example", subscription.getString("email"));
		// The number is the DE prefix 49 followed by the typed 1701234567.
		assertEquals("491701234567", subscription.getString("mobileNumber"));
		// Calendar months start at 0, so MAY is sent as 05.
		assertEquals("1990-05-17", subscription.getString("dateOfBirth"));
		// The site country comes from the locale's preselected country, not from the DE phone
		// prefix.
		assertEquals("US", subscription.getString("countryOfSite"));
		assertEquals("F", subscription.getString("gender"));
		// These fields are not asked for by the form; the test pins the values the app sends for
		// them.
		assertEquals("2107", subscription.getString("source"));
		assertEquals("12", subscription.getString("newsletterTypeId"));
		assertEquals("syvavo-adidas-android", subscription.getString("clientId"));
		assertEquals("{\"consent\":[{\"consentType\":\"AMF\",\"consentValue\":\"Y\"}]}", subscription.getString("consents"));
	}

	@Test
	public void theSameEmailAgainShowsAlreadySubscribed() {
		QuickRegistrationActivity activity = start();
		fillForm(activity, "ana@mail.example", 30);
		activity.findViewById(R.id.sign_up).performClick();
		assertEquals("Thank you, you are now registered.", dialogMessage(activity));

		// The same email is submitted a second time, and the server refuses it.
		activity.findViewById(R.id.sign_up).performClick();
		assertEquals("You are already subscribed to the newsletter.", dialogMessage(activity));
		// The refused second submit leaves the server with still only one subscription.
		assertEquals(1, server.getSubscriptions().size());
	}

	@Test
	public void aServerErrorShowsItsMessage() {
		QuickRegistrationActivity activity = start();
		fillForm(activity, "ana@mail.example", 30);
		((TextView) activity.findViewById(R.id.mobile_phone_input)).setText("170 1234");
		activity.findViewById(R.id.sign_up).performClick();

		// The server's message is shown verbatim, and it carries the number with the US prefix 1
		// in front of the typed digits.
		assertEquals("Invalid mobile number 1170 1234", dialogMessage(activity));
		assertTrue(server.getSubscriptions().isEmpty());
		// After a failed submit, the sign-up button is enabled again so the user can retry.
		assertTrue(activity.findViewById(R.id.sign_up).isEnabled());
	}

	@Test
	public void noServerShowsTheConnectionErrorAndTheCountriesLoadWhenTheNetworkReturns() throws IOException {
		// The server is stopped before the activity starts, so the first country request fails and
		// the connection dialog appears.
		server.stop();
		QuickRegistrationActivity activity = start();
		assertEquals("The registration server cannot be reached. Please check your internet connection.", dialogMessage(activity));
		// A failed load leaves the spinner with no adapter at all, rather than an empty one.
		assertNull(countries(activity).getAdapter());

		server = RegistrationServer.startForRun();
		// The first broadcast after registering is the receiver's initial one.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// This second broadcast is the one that makes the form load the countries again.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("United States", text(activity, R.id.country_spinner));
	}

	@Test
	public void theTermsDialogAndThePolicyLinksOpenTheWebView() {
		QuickRegistrationActivity activity = start();
		// The first clickable span in the consent text opens the privacy policy page.
		clickLink((TextView) activity.findViewById(R.id.parental_consent_check_text));
		assertWebView(activity, "http://www.brand.example/privacypolicy");

		activity.findViewById(R.id.terms_and_conditions_link).performClick();
		idle();
		DialogFragment terms = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(TermsAndConditionsDialog.class.getCanonicalName());
		TextView further = terms.getDialog().findViewById(R.id.further);
		assertEquals("Further details are in our Privacy Policy.", further.getText().toString());
		clickLink(further);
		// The link inside the terms dialog leads to a different privacy page from the consent
		// text's link.
		assertWebView(activity, "http://www.shop.example/privacypolicy");
	}

	private static QuickRegistrationActivity start() {
		QuickRegistrationActivity activity = Robolectric.buildActivity(QuickRegistrationActivity.class).setup().get();
		// Results of the requests made while the activity starts arrive only once the main looper
		// is drained.
		idle();
		return activity;
	}

	/** Email, terms ticked, number typed; a date of birth that many years ago (none for 0). */
	private static void fillForm(Activity activity, String email, int age) {
		((TextView) activity.findViewById(R.id.email_input)).setText(email);
		((TextView) activity.findViewById(R.id.mobile_phone_input)).setText("1701234567");
		// A click toggles the checkbox, so calling fillForm twice on the same activity would
		// untick the terms.
		activity.findViewById(R.id.terms_checkbox).performClick();
		if (age > 0) {
			pickAge(activity, age);
		}
	}

	private static void pickAge(Activity activity, int years) {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.YEAR, -years);
		// Going one month further back places the birthday safely in the past, so the full age is
		// exactly the given number of years and never one less on a boundary day.
		date.add(Calendar.MONTH, -1);
		pickBirthDate(activity, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}

	private static void pickBirthDate(Activity activity, int year, int month, int day) {
		activity.findViewById(R.id.date_of_birth).performClick();
		// The dialog is opened by clicking the real field, so the field's own date handling is
		// exercised.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		// Pressing the positive button delivers the date the way the user's OK would.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is drained so that the form's reaction to the date, such as showing or hiding
		// consent, has happened when the helper returns.
		idle();
	}

	private static String dialogMessage(QuickRegistrationActivity activity) {
		// The dialog is shown through a fragment transaction, which takes effect only once the
		// looper is drained.
		idle();
		DialogFragment info = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(InfoDialog.class.getCanonicalName());
		return ((TextView) info.getDialog().findViewById(R.id.errorMessage)).getText().toString();
	}

	private static void clickLink(TextView view) {
		Spanned text = (Spanned) view.getText();
		// Only the first clickable span is clicked, so the view's text must be a Spanned with at
		// least one link.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
	}

	private static void assertWebView(Activity activity, String url) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next
		// activity that was opened.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AdidasWebViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(url, started.getStringExtra("url"));
	}

	private static AdidasIndexableSpinner<?> countries(Activity activity) {
		return (AdidasIndexableSpinner<?>) activity.findViewById(R.id.country_spinner);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Runs every task now queued on the main looper, including results that inline background
		// tasks have posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
