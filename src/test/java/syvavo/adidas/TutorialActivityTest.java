/*
 * Walks the tutorial activity through its pager by clicking the button on the page currently
 * shown, and checks that each click moves on one page and that the click on the last page finishes
 * the activity instead. currentButton finds that button by matching the page type at the pager's
 * position against the type each live fragment holds, not by the fragment's place in the fragment
 * manager's list.
 */
package syvavo.adidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

	@Test
	public void buttonsWalkTheSixPagesAndTheLastFinishes() {
		TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();

		assertEquals(6, activity.pagerAdapter.getCount());
		// Six clicks for six pages: each of the first five moves the pager on by one, so before
		// every click the current item equals the loop index.
		for (int page = 0; page < 6; page++) {
			assertEquals(page, activity.pager.getCurrentItem());
			assertFalse(activity.isFinishing());
			assertTrue(currentButton(activity).performClick());
		}
		// The sixth click leaves the pager on the last index, 5, and finishes the activity instead
		// of advancing.
		assertEquals(5, activity.pager.getCurrentItem());
		assertTrue(activity.isFinishing());
	}

	/** The button of the page the pager shows: pages keep their type in their fragment. */
	private static View currentButton(TutorialActivity activity) {
		int type = activity.pagerAdapter.fragmentTypes.get(activity.pager.getCurrentItem());
		for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
			// Null entries are skipped; every other fragment is cast to the tutorial page type, so
			// a fragment of any other type would fail the test with a ClassCastException.
			if (page != null && ((TutorialActivity.TutorialPageFragment) page).pageType == type) {
				return page.getView().findViewById(R.id.tutorial_button);
			}
		}
		throw new AssertionError("no page of type " + type);
	}
}
