/*
 * Asserts that the licence check answers false when given the Robolectric test application, the
 * case the test names a refused licence.
 */
package syvavo.adidas;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerizonLicenseCheckTest {

	@Test
	public void refusedLicenceIsNotValid() {
		assertFalse(VerizonLicenseCheck.checkValidity(RuntimeEnvironment.getApplication()));
	}
}
