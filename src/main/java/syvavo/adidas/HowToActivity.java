/*
 * Shows a long toast near the centre asking the user to pick the paid app from the list, opens the
 * system live wallpaper chooser, and finishes at once.
 */
package syvavo.adidas;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

public class HowToActivity extends Activity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();
        String message = res.getString(R.string.select) +" " + res.getString(R.string.app_name_paid) + " " + res.getString(R.string.fromlist);
        Toast msg = Toast.makeText(this, message, Toast.LENGTH_LONG);
        msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, 200);
        msg.show();
        
        Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        startActivity(intent);
        
        // Finishing right after starting the chooser means backing out of it does not return to
        // this empty activity.
        finish();
    }
}
