package syvavo.adidas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the component named by -Dstart.component in Robolectric as Android would, clicks the views named
 * by -Dstart.clicks (id names, comma separated), prints the texts it shows and writes a PNG of its window
 * under target/. Run by ./start, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Class<?> component = Class.forName(System.getProperty("start.component"));
		if (component == WallpaperService.class) {
			startWallpaper();
			return;
		}
		String clicks = System.getProperty("start.clicks", "");
		Activity activity = Robolectric.buildActivity(component.asSubclass(Activity.class)).setup().get();
		idle();
		for (String id : clicks.split(",")) {
			if (id.isEmpty()) {
				continue;
			}
			View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
			System.out.println("click: " + id + (view != null && view.performClick() ? "" : " (not clickable)"));
			idle();
		}
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
			System.out.println("started: " + next);
		}
		System.out.println("finishing: " + activity.isFinishing());
		System.out.println("png: " + writePng(root, component.getSimpleName()));
	}

	/**
	 * The live wallpaper: its service created, its engine on a 480x800 surface and visible, one second of
	 * frames; prints what it shows. GL draws nothing here, so there is no PNG.
	 */
	private static void startWallpaper() throws Exception {
		IsolatedRenderer renderer = WallpaperServiceTest.startEngine(Robolectric.setupService(WallpaperService.class)).renderer;
		WallpaperServiceTest.run(1000);
		System.out.println("surface: " + renderer.surfaceWidth() + "x" + renderer.surfaceHeight());
		for (String name : new String[] { "prefTeam", "currentFieldTexture", "nextFieldTexture", "prefLines" }) {
			System.out.println(name + ": " + WallpaperServiceTest.field(IsolatedRenderer.class, name).get(renderer));
		}
		for (int i = 0; i < renderer._thingManager.count(); i++) {
			System.out.println("ball " + i + ": " + renderer._thingManager.get(i).origin);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static File writePng(View root, String name) throws Exception {
		int width = 480;
		int height = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
