/*
 * Static helpers that fill, style, show or hide Android views, build a section header, load HTML
 * into a WebView, format a postal address and make a random hex token. The view setters skip a
 * null view and funnel into the one setTextStyle that takes a Typeface and the one
 * setViewVisibility that takes a single view, so the primary, secondary and header styles all end
 * there. setSectionHeaderView uses findTextView's depth-first search to reuse an existing label
 * before it adds one. formatAddress builds its lines through withoutBareSeparator and appendLine,
 * which drop the empty pieces.
 */
package com.dralatix.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;

import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * Text and view helpers. The view setters do nothing for a null view.
 */
public class TextUtility {

	/**
	 * A null text empties the view.
	 */
	public static void setText(TextView view, String text) {
		if (view != null) {
			view.setText(text);
		}
	}

	public static void setTextColor(TextView view, int color) {
		if (view != null) {
			view.setTextColor(color);
		}
	}

	public static void setTextSize(TextView view, float size) {
		if (view != null) {
			view.setTextSize(size);
		}
	}

	/**
	 * The style is a Typeface style such as Typeface.BOLD; 0 is normal.
	 */
	public static void setTextStyle(TextView view, float size, int color, int typefaceStyle) {
		// Turns the style int into the system's default typeface with that style, then passes it
		// to the Typeface overload, which holds the null check.
		setTextStyle(view, size, color, Typeface.defaultFromStyle(typefaceStyle));
	}

	public static void setTextStyle(TextView view, float size, int color, Typeface typeface) {
		if (view != null) {
			view.setTextSize(size);
			view.setTextColor(color);
			view.setTypeface(typeface);
		}
	}

	/**
	 * Default size, bold, in the primary colour.
	 */
	public static void setTextStylePrimary(TextView view) {
		setTextStyle(view, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
	}

	/**
	 * Default size, normal, in the secondary colour.
	 */
	public static void setTextStyleSecondary(TextView view) {
		setTextStyle(view, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}

	public static void setViewVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * Each view goes through the single-view setter, so null entries in the list are skipped.
	 */
	public static void setViewVisibility(int visibility, View... views) {
		for (View view : views) {
			setViewVisibility(view, visibility);
		}
	}

	public static void setTextVisibility(View view, int visibility) {
		setViewVisibility(view, visibility);
	}

	/**
	 * The view's current text is the fallback when the key has no value.
	 */
	public static void setLocalizedText(TextView view, L key) {
		if (view != null) {
			// getText() is read before the new text is set, so the text already shown, such as one
			// from the layout, becomes the fallback for a key with no value.
			view.setText(L.getString(key, view.getText().toString()));
		}
	}

	public static void setLocalizedSectionHeaderView(View header, L key, String defaultText, int color, float textSize) {
		// Passing 0 for both the background colour and the style keeps the header's own background
		// and uses normal text.
		setSectionHeaderView(header, L.getString(key, defaultText), color, textSize, 0, 0);
	}

	/**
	 * Shows the title in the header, or in the first text view inside it, which is added to an
	 * empty header. A background colour of 0 keeps the header's own background; the style is a
	 * Typeface style.
	 */
	public static void setSectionHeaderView(View header, String title, int color, float textSize, int backgroundColor, int typefaceStyle) {
		// For a null header findTextView gives null, and every later step then does nothing, since
		// setTextStyle and setText skip a null view.
		TextView titleView = findTextView(header);
		if (titleView == null && header instanceof ViewGroup) {
			// Only a ViewGroup can take a new label; a header that is neither a TextView nor a
			// group holding one shows no title.
			titleView = new TextView(header.getContext());
			((ViewGroup) header).addView(titleView);
		}
		setTextStyle(titleView, textSize, color, typefaceStyle);
		setText(titleView, title);
		// Because 0 means keep, fully transparent black cannot be chosen as a background here.
		if (header != null && backgroundColor != 0) {
			header.setBackgroundColor(backgroundColor);
		}
	}

	/**
	 * Searches depth-first in child order: a TextView, including subclasses such as Button, is
	 * returned as is, a group's children are searched until one gives a match, and any other view
	 * gives null.
	 */
	private static TextView findTextView(View view) {
		TextView result = null;
		if (view instanceof TextView) {
			result = (TextView) view;
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// The result == null test stops the loop at the first child subtree that holds a
			// label.
			for (int i = 0; result == null && i < group.getChildCount(); i++) {
				result = findTextView(group.getChildAt(i));
			}
		}
		return result;
	}

	/**
	 * Loads the HTML with "app:html" as its history entry. Unless it is a whole document, the
	 * HTML is placed in a body with the given text colour, e.g. "#000000".
	 */
	public static void setTextInWebView(WebView webView, String html, String textColorHex, boolean isHtmlDocument) {
		String page = html;
		if (!isHtmlDocument) {
			// The viewport meta makes the page fit the device width; textColorHex goes straight
			// into the CSS, so it has to be a valid CSS colour.
			page = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head><body style=\"color:" + textColorHex + ";\">" + html + "</body></html>";
		}
		// With a null base url, WebView uses about:blank as the base for relative links; the last
		// argument is the history url.
		webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", "app:html");
	}

	public static void linkifyTextView(TextView view, String regex, String scheme, Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter) {
		if (view != null) {
			// The pattern is compiled on every call, and an invalid regex throws
			// PatternSyntaxException.
			Linkify.addLinks(view, Pattern.compile(regex), scheme, matchFilter, transformFilter);
		}
	}

	/**
	 * Throws Resources.NotFoundException for a missing resource.
	 */
	public static String getTextFromResource(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	public static boolean isEmpty(String text) {
		// True for null as well as for an empty string.
		return TextUtils.isEmpty(text);
	}

	public static void showToast(Context context, String message) {
		ActivityUtility.showShortToastMessage(context, message);
	}

	public static void showKeyboardFrom(Window window, View view) {
		// Focus first, so the view is the one that takes the typing; the input mode then asks the
		// window to show the keyboard.
		view.requestFocus();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Joins the non-empty parts; state and zip come with their own separators. For example
	 * "1 Main St", "Toronto", ", ON", ", M5V", "Canada" gives "1 Main St\nToronto, ON, M5V\nCanada".
	 * A separator alone, as for an empty state, is left out.
	 */
	public static String formatAddress(String address, String city, String state, String zip, String country) {
		StringBuilder builder = new StringBuilder();
		appendLine(builder, address);
		// The separators travel with state and zip, so the parts join by plain concatenation:
		// "Toronto" + ", ON" + ", M5V" gives "Toronto, ON, M5V".
		String cityLine = (city == null ? "" : city) + withoutBareSeparator(state) + withoutBareSeparator(zip);
		// With no city the line would begin with a separator: a null city, ", ON" and ", M5V" give
		// ", ON, M5V", trimmed here to "ON, M5V".
		appendLine(builder, cityLine.startsWith(", ") ? cityLine.substring(2) : cityLine);
		appendLine(builder, country);
		return builder.toString();
	}

	private static String withoutBareSeparator(String part) {
		// Also drops ", null", the text a separator followed by a null value gives when the two
		// are concatenated.
		return part == null || part.equals(", ") || part.equals(", null") ? "" : part;
	}

	private static void appendLine(StringBuilder builder, String line) {
		if (!TextUtils.isEmpty(line)) {
			// The newline goes only between lines, so the result has no leading or trailing break,
			// and all-empty input gives an empty string.
			if (builder.length() > 0) {
				builder.append("\n");
			}
			builder.append(line);
		}
	}

	/**
	 * 32 random hexadecimal digits from a secure source.
	 */
	public static String generateRandomString() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			// String.format treats a negative Byte as unsigned, so -1 becomes "ff" and every byte
			// gives exactly two digits.
			builder.append(String.format("%02x", b));
		}
		return builder.toString();
	}

}
