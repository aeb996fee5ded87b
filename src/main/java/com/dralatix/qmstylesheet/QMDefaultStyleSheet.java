/*
 * Static style lookups for the UI. Fixed colors and sizes are returned directly, while themed
 * colors are parsed from strings in QMSnapEvent.STYLE or QMSnapApp.STYLE_COLOR on every call, with
 * nothing cached. The one cached value is the light sans-serif typeface. Color.parseColor throws
 * IllegalArgumentException for a string it cannot read, and none of these getters catch it, so a
 * bad theme string fails at the caller.
 */
package com.dralatix.qmstylesheet;

import android.graphics.Color;
import android.graphics.Typeface;

import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapEvent;

public class QMDefaultStyleSheet {

    /**
     * Holds the typeface built by getSansSerifLightTypeface; null until that method first runs.
     */
    private static Typeface sansSerifLightTypeface;

    public static final int getListingViewBackgroundColor() {
        return Color.TRANSPARENT;
    }

    public static final int getDetailsViewBackgroundColor() {
        // Parses the same primary string as getPrimaryColor; a value such as "#FF0000" would give
        // opaque red, 0xFFFF0000.
        return Color.parseColor(QMSnapEvent.STYLE.PRIMARY_RGB_COLOR);
    }

    public static final int getHeaderTitleColor() {
        return Color.WHITE;
    }

    /**
     * Sizes here are plain numbers; no unit conversion happens in this class.
     */
    public static final float getHeaderTitleSize() {
        return 17;
    }

    public static final int getRowHeaderTextColor() {
        return Color.WHITE;
    }

    public static final int getRowHeaderBackgroundColor() {
        return Color.parseColor(QMSnapEvent.STYLE.SECONDARY_RGB_COLOR);
    }

    public static final int getButtonTextColor() {
        return Color.WHITE;
    }

    public static final int getPrimaryColor() {
        return Color.parseColor(QMSnapEvent.STYLE.PRIMARY_RGB_COLOR);
    }

    /**
     * Passing true always gives Color.WHITE, whatever the theme; false gives the parsed primary
     * color, the same result as getPrimaryColor.
     */
    public static final int getActivityFeedPrimaryColor(boolean usesTransparentView) {
        int toReturn;
        if(usesTransparentView) {
            toReturn = Color.WHITE;
        } else {
            toReturn = Color.parseColor(QMSnapEvent.STYLE.PRIMARY_RGB_COLOR);
        }
        return toReturn;
    }

    public static final int getSecondaryColor() {
        return Color.parseColor(QMSnapEvent.STYLE.SECONDARY_RGB_COLOR);
    }

    /**
     * Same choice as getActivityFeedPrimaryColor, but the non-transparent case uses the secondary
     * theme string.
     */
    public static final int getActivityFeedSecondaryColor(boolean usesTransparentView) {
        int toReturn;
        if(usesTransparentView) {
            toReturn = Color.WHITE;
        } else {
            toReturn = Color.parseColor(QMSnapEvent.STYLE.SECONDARY_RGB_COLOR);
        }
        return toReturn;
    }

    public static final int getTertiaryColor() {
        return Color.parseColor(QMSnapEvent.STYLE.TERTIARY_RGB_COLOR);
    }

    public static final int getQuaternaryColor() {
        return Color.parseColor(QMSnapEvent.STYLE.QUATERNARY_RGB_COLOR);
    }

    public static final int getQuinaryColor() {
        return Color.parseColor(QMSnapEvent.STYLE.QUINARY_RGB_COLOR);
    }

    public static final int getBarTintColor() {
        // This getter, the next three, and getSnapAppBarTintColor upper-case their string before
        // parsing; a null string therefore fails with NullPointerException at toUpperCase rather
        // than inside parseColor.
        return Color.parseColor(QMSnapEvent.STYLE.BAR_TINT_RGB_COLOR.toUpperCase());
    }

    public static final int getBackgroundColor() {
        return Color.parseColor(QMSnapEvent.STYLE.BACKGROUND_DEFAULT_COLOR.toUpperCase());
    }

    public static final int getNavigationBackgroundColor() {
        return Color.parseColor(QMSnapEvent.STYLE.NAVIGATION_BACKGROUND_RGB_COLOR.toUpperCase());
    }

    public static final int getNavigationTextColor(){
        return Color.parseColor(QMSnapEvent.STYLE.NAVIGATION_TEXT_RGB_COLOR.toUpperCase());
    }

    public static final int getSnapAppPrimaryColor(){
        // The SnapApp getters mirror the event getters above but read their strings from
        // QMSnapApp.STYLE_COLOR.
        return Color.parseColor(QMSnapApp.STYLE_COLOR.PRIMARY_RGB_COLOR);
    }

    public static final int getSnapAppSecondaryColor(){
        return Color.parseColor(QMSnapApp.STYLE_COLOR.SECONDARY_RGB_COLOR);
    }

    public static final int getSnapAppTertiaryColor() {
        return Color.parseColor(QMSnapApp.STYLE_COLOR.TERTIARY_RGB_COLOR);
    }

    public static final int getSnapAppQuaternaryColor() {
        return Color.parseColor(QMSnapApp.STYLE_COLOR.QUATERNARY_RGB_COLOR);
    }

    public static final int getSnapAppQuinaryColor() {
        return Color.parseColor(QMSnapApp.STYLE_COLOR.QUINARY_RGB_COLOR);
    }

    public static final int getSnapAppBarTintColor() {
        return Color.parseColor(QMSnapApp.STYLE_COLOR.BAR_TINT_RGB_COLOR.toUpperCase());
    }

    public static final float getDefaultTextSize() {
        return 15;
    }

    public static final float getCardTimeTextSize() {
        return 14f;
    }

    public static final float getCardTitleTextSize() {
        return 24f;
    }

    public static final float getCardSecondaryTextSize() {
        return 18f;
    }

    public static final float getCardThirdTextSize() {
        return 16f;
    }

    public static final float getDefaultNavigationTextSize() {
        return 18f;
    }

    public static final int getSeparatorColor() {
        // A fixed gray, not themed; getListViewDividerColor delegates here, so changing this value
        // changes both.
        return Color.parseColor("#C3C3C3");
    }

    public static final int getListViewDividerColor() {
        return getSeparatorColor();
    }

    public static final int getPhotoGalleryCaptionColor() {
        return Color.WHITE;
    }

    public static final int getPhotoGalleryUnavailablePhotoTextColor() {
        return Color.WHITE;
    }

    /**
     * All three tweet row colors are themed: left and right use the primary string, bottom the
     * secondary.
     */
    public static final int getTwitterRowLeftColor() {
        return Color.parseColor(QMSnapEvent.STYLE.PRIMARY_RGB_COLOR);
    }

    public static final int getTwitterRowRightColor() {
        return Color.parseColor(QMSnapEvent.STYLE.PRIMARY_RGB_COLOR);
    }

    public static final int getTwitterRowBottomColor() {
        return Color.parseColor(QMSnapEvent.STYLE.SECONDARY_RGB_COLOR);
    }

    public static final int getTwitterCharactersLeftColor() {
        return Color.BLACK;
    }

    public static final int getTweetAboutPrefixLabelColor() {
        return Color.BLACK;
    }

    public static final int getCurrentTwitterHashTagColor() {
        return Color.BLACK;
    }

    public static Typeface getSansSerifLightTypeface() {
        // Built on the first call and reused by every later call, so all callers share one
        // instance.
        if(sansSerifLightTypeface == null) {
            sansSerifLightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
        return sansSerifLightTypeface;
    }
}
