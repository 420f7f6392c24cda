/*
 * Reads the client id, source id and newsletter type id from the app's manifest meta-data through
 * the PackageManager. Each absent value is turned into its own checked exception. Every getter
 * repeats the lookup, and the Context is the only stored state.
 */
package com.lorvidex.qr.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lorvidex.common.exception.ClientIdNotFound;
import com.lorvidex.common.exception.NewsletterTypeIdNotFound;
import com.lorvidex.common.exception.SourceIdNotFound;

public class MetaDataUtils {

	private static final String CLIENT_ID = "clientId";
	private static final String SOURCE_ID = "sourceId";
	private static final String NEWSLETTER_TYPE_ID = "newsletterTypeId";

	private Context mContext;

	public MetaDataUtils(Context theContext) {
		mContext = theContext;
	}

	public String getClientId() throws ClientIdNotFound {
		try {
			// ApplicationInfo.metaData is null when the manifest declares no meta-data. The
			// resulting NullPointerException is caught below and reported as ClientIdNotFound,
			// like a missing package.
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getString returns null for a missing key, and that null is converted into
			// ClientIdNotFound.
			String clientId = ai.metaData.getString(CLIENT_ID);
			if (clientId == null) {
				throw new ClientIdNotFound();
			}
			return clientId;
        } catch (PackageManager.NameNotFoundException e) {
            throw new ClientIdNotFound();
		} catch (NullPointerException e) {
            throw new ClientIdNotFound();
        }
	}

	public int getSourceId() throws SourceIdNotFound {
		try {
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 for a missing key or a non-integer value, so 0 is treated as
			// absent and an id of 0 cannot be configured.
			int sourceId = ai.metaData.getInt(SOURCE_ID);
			if(sourceId == 0) {
			    throw new SourceIdNotFound();
			}
			return sourceId;
		} catch (PackageManager.NameNotFoundException e) {
		    throw new SourceIdNotFound();
		} catch (NullPointerException e) {
            throw new SourceIdNotFound();
        }
	}

	public int getNewsletterTypeId() throws NewsletterTypeIdNotFound {
		try {
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			// Same rule as the source id: a missing or non-integer entry reads as 0 and raises
			// NewsletterTypeIdNotFound.
			int newsletterTypeId = ai.metaData.getInt(NEWSLETTER_TYPE_ID);
			if (newsletterTypeId == 0) {
				throw new NewsletterTypeIdNotFound();
			}
			return newsletterTypeId;
		} catch (PackageManager.NameNotFoundException e) {
		    throw new NewsletterTypeIdNotFound();
		} catch (NullPointerException e) {
            throw new NewsletterTypeIdNotFound();
        }
	}

}
