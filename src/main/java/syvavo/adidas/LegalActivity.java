/*
 * Shows the legal text from the raw resource legal_html in a web view, held in sensor-driven
 * portrait on API level 9 and up. The stream is read fully into a string and closed before the
 * page loads. Any exception while loading is caught, and the view is left without the page.
 */
package syvavo.adidas;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import valrarix._engine30.AppContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LegalActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppContext.setContext(this);
		
		// Window features have to be requested before setContentView, so this comes ahead of the
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= 9) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legal_layout);
		try {
			final WebView wv = (WebView)findViewById(R.id.legal_webview);
			final InputStream stream = AppContext.openResourceRaw("legal_html"); 
			final String html;
			try {
				html = stringFromStream(stream);
			} finally {
				if (stream != null) {
					stream.close();
				}
			}
			
			wv.loadData(html, "text/html", null);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Reads the stream to the end as text. Each line keeps its line break.
	 */
	public String stringFromStream(InputStream in) throws IOException
	{
	    // Line breaks come out as \n whatever the source used, a final \n is added even if the
	    // text had none, and bytes are decoded with the platform default charset.
	    BufferedReader reader= new BufferedReader(new InputStreamReader(in));

	    StringBuilder out = new StringBuilder();
	    String line = null;
	    while ((line = reader.readLine()) != null) {
	        out.append(line).append('\n');
	    }

	    return out.toString();
	}
}
