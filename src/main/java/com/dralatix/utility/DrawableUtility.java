/*
 * Resolves an image name to a drawable, preferring files in the event's artifacts folder over
 * resources bundled with the app, with an optional fallback resource when neither is found.
 */
package com.dralatix.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dralatix.quickstart.configuration.QMSnapEvent;

import java.io.File;

public class DrawableUtility {

	/**
	 * Looks the image up in the event's artifacts folder first (as given, then with ".png"
	 * added), then among the app's drawables by the name without its extension. Returns null
	 * when there is none.
	 */
	public static Drawable getDrawable(Context context, String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		String folder = QMSnapEvent.getArtifactsFolder();
		// The folder string is joined directly with the name, so it is expected to end with a
		// separator.
		File file = new File(folder + name);
		if (!file.isFile()) {
			// E.g. "logo" is tried as "logo" and then as "logo.png"; "logo.png" is tried as
			// "logo.png" and "logo.png.png".
			file = new File(folder + name + ".png");
		}
		if (file.isFile()) {
			return Drawable.createFromPath(file.getPath());
		}
		// Only the last extension is dropped, e.g. "icon.big.png" looks up the resource
		// "icon.big".
		String resourceName = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		int resId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
		// getIdentifier returns 0 for an unknown name, which becomes null here.
		return resId != 0 ? ContextCompat.getDrawable(context, resId) : null;
	}

	public static Drawable getDrawable(Context context, String name, int fallbackResId) {
		Drawable drawable = getDrawable(context, name);
		return drawable != null ? drawable : ContextCompat.getDrawable(context, fallbackResId);
	}

}
