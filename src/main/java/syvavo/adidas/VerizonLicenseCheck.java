/*
 * Asks the licensing library whether this package holds a valid licence and returns true only for
 * status 0 or 1. Emulator builds take the test-licence path; any other status or any exception
 * returns false.
 */
package syvavo.adidas;

import android.content.Context;
import android.os.Build;

import com.verizon.vcast.apps.LicenseAuthenticator;

public class VerizonLicenseCheck {
	public static boolean checkValidity(Context context) {
		boolean isValid = false;
		
		try {
			LicenseAuthenticator licenseLib = new LicenseAuthenticator(context);
			
			int licenseStatus = 0;
			// These PRODUCT values identify emulator builds, which use the test check with
			// argument 0 in place of the real licence query.
			if (android.os.Build.PRODUCT.equals("google_sdk") || android.os.Build.PRODUCT.equals("sdk")) {
				licenseStatus = licenseLib.checkTestLicense(VersionDefinition.PACKAGE_NAME, 0);
			} else {
				licenseStatus = licenseLib.checkLicense(VersionDefinition.PACKAGE_NAME);
			}
			
			switch (licenseStatus) {
			case 0:
				// Full license
				isValid = true;
				break;
			case 1:
				// Trial license
				isValid = true;
				break;
			default:
				detailedLicenseStatus(context, licenseStatus);
				break;
			}
        } catch (Throwable t) {
            t.printStackTrace();
        }
		
		return isValid;
	}
	
	private static void detailedLicenseStatus(Context context, int licenseStatus)
    {
	}
}
