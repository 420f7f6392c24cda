/*
 * Checks that LegalActivity loads an HTML document into its WebView, reading the last loadData
 * call through Robolectric's shadow for its MIME type and a heading in the markup.
 */
package syvavo.adidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LegalActivityTest {

	@Test
	public void webViewShowsLegalHtml() {
		LegalActivity activity = Robolectric.buildActivity(LegalActivity.class).setup().get();

		ShadowWebView.LoadData loaded = shadowOf((WebView) activity.findViewById(R.id.legal_webview)).getLastLoadData();
		assertEquals("text/html", loaded.mimeType);
		// contains checks for one heading, not the whole page.
		assertTrue(loaded.data.contains("<h1>Legal notice</h1>"));
	}
}
