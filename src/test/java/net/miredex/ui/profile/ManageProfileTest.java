/*
 * Walks the profile screens. A new user registers through SignIn and each section screen in turn.
 * An existing account reopens every ManageProfile section and saves a change, and single screens
 * refuse bad input. Results are confirmed by reading the profile back from the service with
 * helpers from Screens. askedOnUiThread installs a temporary default ProxySelector that records
 * the URIs connections ask about on the main looper, showing that loads run off the UI thread.
 * save presses the shared save button; saveAndReturn and refused then check whether the screen
 * closed or stayed open with its message.
 */
package net.miredex.ui.profile;

import static net.miredex.ui.profile.Screens.fromService;
import static net.miredex.ui.profile.Screens.next;
import static net.miredex.ui.profile.Screens.signedInAccount;
import static net.miredex.ui.profile.Screens.text;
import static net.miredex.ui.profile.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.miredex.Backend;
import net.miredex.FestivalFoods.R;
import net.miredex.entities.Profile;
import net.miredex.entities.State;
import net.miredex.entities.store.Store;
import net.miredex.utilities.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registering, editing the profile sections, and the checks the profile screens make. */
@RunWith(RobolectricTestRunner.class)
public class ManageProfileTest {

	private Context context;

	@Before
	public void setUp() {
		Backend.start();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void registerWalksEveryStepToManageProfileSignedIn() {
		// The nanoTime suffix keeps repeated runs from colliding with a user name that is already
		// taken.
		String user = "newshopper" + System.nanoTime();
		SignIn signIn = Robolectric.buildActivity(SignIn.class, new Intent(context, SignIn.class)).setup().get();
		signIn.findViewById(R.id.signin_btn_register).performClick();

		ManageAccount account = next(signIn, ManageAccount.class);
		// When the screen is started for registration, the save button reads "Register".
		assertEquals("Register", text(account, R.id.profileactivity_btn_save));
		type(account, R.id.manageaccount_txt_username, user);
		type(account, R.id.manageaccount_txt_password, "garden7");
		type(account, R.id.manageaccount_txt_confirmpassword, "garden7");
		save(account);

		ManageEmail email = next(account, ManageEmail.class);
		type(email, R.id.manageemail_txt_email, "robin@example.com");
		save(email);

		ContactInformation contact = next(email, ContactInformation.class);
		Spinner states = (Spinner) contact.findViewById(R.id.contactinformation_ddl_state);
		// Four states are offered, and the first store's state is preselected.
		assertEquals(4, states.getCount());
		assertEquals("Wisconsin", states.getSelectedItem().toString()); // the first store's state
		type(contact, R.id.contactinformation_txt_firstname, "Robin");
		type(contact, R.id.contactinformation_txt_phonenumber, "608-555-0142");
		// indexOf matches a State's FullName; the saved profile later holds the short code "MN".
		states.setSelection(indexOf(states, "Minnesota"));
		save(contact);

		ManageStore store = next(contact, ManageStore.class);
		Spinner stores = storeSpinner(store);
		assertEquals(4, stores.getCount());
		// Position 2 of the store spinner holds store 33.
		stores.setSelection(2);
		assertEquals(33, ((Store) stores.getSelectedItem()).StoreID);
		save(store);

		DietaryPreferences diet = next(store, DietaryPreferences.class);
		ListView levels = (ListView) diet.findViewById(R.id.dietarypreferences_lv_preferences);
		// The wait lets the preference levels load before the exclusion is typed and saved.
		Backend.waitFor(() -> levels.getAdapter() != null);
		type(diet, R.id.dietarypreferences_txt_exclude, "peanuts");
		save(diet);

		ManageProfile manage = next(diet, ManageProfile.class);
		// The sign-in message fills in after the screen opens, so it is awaited.
		Backend.waitFor(() -> text(manage, R.id.manageprofile_tv_message).length() > 0);
		assertEquals("You are signed in as " + user, text(manage, R.id.manageprofile_tv_message));
		Profile current = Constants.getProfile(context);
		assertTrue(current.signedIn);
		assertEquals(user, current.UserName);
		// Reading back with the new password shows that every step was saved by the service, not
		// only held in memory.
		Profile saved = fromService(context, user, "garden7");
		assertEquals(current.ProfileID, saved.ProfileID);
		assertEquals("robin@example.com", saved.Email);
		assertEquals("Robin", saved.FirstName);
		assertEquals("608-555-0142", saved.Phone);
		assertEquals("MN", saved.State);
		assertEquals(33, saved.PrimaryStoreID);
		assertEquals("peanuts", saved.FoodExclusions);
	}

	@Test
	public void eachSectionOpensWithTheSavedValuesAndSavesAChange() {
		Profile me = signedInAccount(context);
		ManageProfile manage = Robolectric.buildActivity(ManageProfile.class, new Intent(context, ManageProfile.class)).setup().get();
		ListView sections = (ListView) manage.findViewById(R.id.manageprofile_lv_index);
		Backend.waitFor(() -> sections.getAdapter() != null);
		// There are five sections, opened below by positions 0 to 4 in order.
		assertEquals(5, sections.getAdapter().getCount());

		ManageAccount account = open(manage, 0, ManageAccount.class);
		assertEquals(me.UserName, text(account, R.id.manageaccount_txt_username));
		// The account screen shows the saved password as the field's text.
		assertEquals("pass123", text(account, R.id.manageaccount_txt_password));
		type(account, R.id.manageaccount_txt_password, "pass456");
		type(account, R.id.manageaccount_txt_confirmpassword, "pass456");
		saveAndReturn(account);

		ManageEmail email = open(manage, 1, ManageEmail.class);
		assertEquals("lee@example.com", text(email, R.id.manageemail_txt_email));
		type(email, R.id.manageemail_txt_email, "lee@example.org");
		saveAndReturn(email);

		ContactInformation contact = open(manage, 2, ContactInformation.class);
		assertEquals("Lee", text(contact, R.id.contactinformation_txt_firstname));
		assertEquals("6085550111", text(contact, R.id.contactinformation_txt_phonenumber));
		type(contact, R.id.contactinformation_txt_phonenumber, "6085550122");
		saveAndReturn(contact);

		ManageStore store = open(manage, 3, ManageStore.class);
		Spinner stores = storeSpinner(store);
		// The account's primary store is 32 before the change; position 0 selects store 31, which
		// is confirmed after saving.
		assertEquals(32, ((Store) stores.getSelectedItem()).StoreID);
		stores.setSelection(0);
		saveAndReturn(store);

		DietaryPreferences diet = open(manage, 4, DietaryPreferences.class);
		ListView levels = (ListView) diet.findViewById(R.id.dietarypreferences_lv_preferences);
		Backend.waitFor(() -> levels.getAdapter() != null && levels.getChildCount() > 0);
		assertEquals("Yes", ((Spinner) levels.getChildAt(0).findViewById(R.id.dietarypreference_item_ddl_level))
				.getSelectedItem().toString());
		assertEquals("nuts", text(diet, R.id.dietarypreferences_txt_exclude));
		type(diet, R.id.dietarypreferences_txt_exclude, "shellfish");
		saveAndReturn(diet);

		// The read-back only works with pass456, which shows the password change was saved.
		Profile saved = fromService(context, me.UserName, "pass456");
		assertEquals("lee@example.org", saved.Email);
		assertEquals("6085550122", saved.Phone);
		assertEquals(31, saved.PrimaryStoreID);
		assertEquals("shellfish", saved.FoodExclusions);
		assertEquals(32, saved.Vegetarian);
	}

	@Test
	public void theAccountScreenRefreshesTheSignedInProfileOffTheUiThread() {
		Profile me = signedInAccount(context);
		List<ManageProfile> manage = new ArrayList<ManageProfile>();
		// An empty list means building ManageProfile made no service request on the main thread;
		// the signed-in message still arrives from the background load.
		assertEquals(new ArrayList<String>(), askedOnUiThread(() -> manage.add(Robolectric.buildActivity(ManageProfile.class,
				new Intent(context, ManageProfile.class)).setup().get())));
		Backend.waitFor(() -> text(manage.get(0), R.id.manageprofile_tv_message).length() > 0);
		assertEquals("You are signed in as " + me.UserName, text(manage.get(0), R.id.manageprofile_tv_message));
	}

	@Test
	public void aSignedOutAccountGetsItsAnonymousProfileOffTheUiThread() {
		// After signing out, the account screen fetches an anonymous profile, whose user name is
		// null.
		signedInAccount(context).signOut(context);
		List<ManageAccount> account = new ArrayList<ManageAccount>();
		assertEquals(new ArrayList<String>(), askedOnUiThread(() -> account.add(Robolectric.buildActivity(ManageAccount.class,
				new Intent(context, ManageAccount.class)).setup().get())));
		Backend.waitFor(() -> Constants.getProfile().UserName == null);
	}

	@Test
	public void theContactScreenLoadsStatesAndStoresOffTheUiThread() {
		List<ContactInformation> contact = new ArrayList<ContactInformation>();
		List<String> asked = askedOnUiThread(() -> contact.add(Robolectric.buildActivity(ContactInformation.class,
				new Intent(context, ContactInformation.class).putExtra(ProfileActivity.PARAMETER_NAME, true)).setup().get()));
		// The recorded URIs are searched as text: neither the states request nor the stores
		// request may come from the UI thread. The full list serves as the failure message.
		assertFalse(asked.toString(), asked.toString().contains("objectname=chainstates"));
		assertFalse(asked.toString(), asked.toString().contains("objectname=stores"));
		Spinner states = (Spinner) contact.get(0).findViewById(R.id.contactinformation_ddl_state);
		Backend.waitFor(() -> states.getAdapter() != null);
		assertEquals("Wisconsin", states.getSelectedItem().toString());
	}

	@Test
	public void aChangeToTheTextMessageSettingAloneIsSaved() {
		Profile me = signedInAccount(context); // no second address line
		ContactInformation contact = Robolectric.buildActivity(ContactInformation.class,
				new Intent(context, ContactInformation.class).putExtra(ProfileActivity.PARAMETER_NAME, false)).setup().get();
		Backend.waitFor(() -> true);
		((CheckBox) contact.findViewById(R.id.contactinformation_cb_receive)).setChecked(true);
		saveAndReturn(contact);

		assertEquals("true", fromService(context, me.UserName, "pass123").getSettingValue("ReceiveSMS"));
	}

	@Test
	public void passwordsThatDifferAreRefused() {
		ManageAccount account = Robolectric.buildActivity(ManageAccount.class,
				new Intent(context, ManageAccount.class).putExtra(ProfileActivity.PARAMETER_NAME, true)).setup().get();
		// The unique name leaves the password mismatch as the only reason for the refusal.
		type(account, R.id.manageaccount_txt_username, "typo" + System.nanoTime());
		type(account, R.id.manageaccount_txt_password, "garden7");
		type(account, R.id.manageaccount_txt_confirmpassword, "garden8");
		refused(account, "Your password values do not match.");
	}

	@Test
	public void aBadEmailAddressIsRefused() {
		ManageEmail email = Robolectric.buildActivity(ManageEmail.class,
				new Intent(context, ManageEmail.class).putExtra(ProfileActivity.PARAMETER_NAME, false)).setup().get();
		type(email, R.id.manageemail_txt_email, "robin.example.com");
		// The address has no @, and the refusal quotes it back.
		refused(email, "Your preferences could not be saved, robin.example.com is not a valid email address.");
	}

	@Test
	public void aPhoneNumberThatIsNotOneIsRefused() {
		ContactInformation contact = Robolectric.buildActivity(ContactInformation.class,
				new Intent(context, ContactInformation.class).putExtra(ProfileActivity.PARAMETER_NAME, false)).setup().get();
		type(contact, R.id.contactinformation_txt_phonenumber, "call me");
		refused(contact, "call me is not a valid phone number.");
		// The phone refusal is also shown as a toast, with the same text.
		assertEquals("call me is not a valid phone number.", ShadowToast.getTextOfLatestToast());
	}

	/** The screen shows the message, stays open and starts no next step. */
	private static void refused(ProfileActivity screen, String message) {
		save(screen);
		Backend.waitFor(() -> true);
		assertEquals(message, text(screen, R.id.profileactivity_tv_message));
		assertFalse(screen.isFinishing());
		// getNextStartedActivity returns null when nothing was started.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	private static void save(Activity screen) {
		// Every profile screen uses this same save button id.
		screen.findViewById(R.id.profileactivity_btn_save).performClick();
	}

	private static void saveAndReturn(Activity screen) {
		save(screen);
		// A successful save closes the screen, so finishing is the sign that the save went
		// through.
		Backend.waitFor(screen::isFinishing);
	}

	/** Taps a ManageProfile section and opens the screen it starts, which closes after a save. */
	private static <T extends Activity> T open(ManageProfile manage, int position, Class<T> type) {
		ListView sections = (ListView) manage.findViewById(R.id.manageprofile_lv_index);
		// performItemClick needs the row view at that position, so the section must already be
		// laid out.
		sections.performItemClick(sections.getChildAt(position), position, position);
		T screen = next(manage, type);
		// Screens opened from ManageProfile carry PARAMETER_NAME as false; the default of true
		// makes a missing extra fail.
		assertFalse(screen.getIntent().getBooleanExtra(ProfileActivity.PARAMETER_NAME, true));
		return screen;
	}

	private static Spinner storeSpinner(Activity screen) {
		Spinner stores = (Spinner) screen.findViewById(R.id.managestore_ddl_store);
		// The store list arrives in the background; the adapter is set once it has.
		Backend.waitFor(() -> stores.getAdapter() != null);
		return stores;
	}

	/** Runs the step and returns the service addresses that the UI thread asked for meanwhile. */
	private static List<String> askedOnUiThread(Runnable step) {
		List<String> asked = new ArrayList<String>();
		// The previous selector is kept to answer every lookup and to be restored in finally, so a
		// failing step cannot leave the recorder installed for later tests.
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only lookups on the main looper's thread are recorded; background loads pass
				// through unrecorded.
				if (Looper.getMainLooper().isCurrentThread()) {
					asked.add(uri.toString());
				}
				return direct.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			step.run();
		} finally {
			ProxySelector.setDefault(direct);
		}
		return asked;
	}

	private static int indexOf(Spinner spinner, String text) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (((State) spinner.getItemAtPosition(i)).FullName.equals(text)) {
				return i;
			}
		}
		// Returns -1 when no state has that full name.
		return -1;
	}
}
