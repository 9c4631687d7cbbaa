/*
 * Launches MainActivity under Robolectric with real graphics and waits for the account screen to
 * finish loading and show its avatar. It then dumps the visible texts to standard output and
 * renders the whole window to a PNG file.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.petrol.station.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as its host would: Robolectric launches MainActivity against the forum stand-in,
 * then, once the avatar has come, the account screen's texts are printed and its picture saved to
 * target/screen.png.
 * Run by the README's start command (mvn test -Dtest=AppHost), not by the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class AppHost extends ForumTestCase {

	@Test
	public void start() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits on both the hidden progress view and a loaded header image, since either can
		// finish first.
		waitUntil(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE
				&& ((SimpleDraweeView) activity.findViewById(R.id.card_header_ico)).getHierarchy().hasImage());

		View screen = activity.getWindow().getDecorView();
		print(screen);
		// Sized from the decor view after layout, so the picture covers the whole window including
		// the action bar.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The avatar fades in from its first draw: draw once, let the fade run, then draw again.
		screen.draw(new android.graphics.Canvas(picture));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screen.draw(new android.graphics.Canvas(picture));
		// The path is relative to the working directory, which under Maven is the project root.
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view) {
		// A hidden view hides its whole subtree, so the walk stops there; texts print depth-first
		// in child order.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
