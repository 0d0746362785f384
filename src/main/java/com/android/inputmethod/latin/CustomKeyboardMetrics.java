/*
 * Holds the pixel sizes for keys, key popups, the candidate strip, key previews and touch
 * corrections, and keeps a separate saved set for each screen orientation. loadSaveKeyboardMetrics
 * first fills every field from defaults, meaning the Keyboard tag of a layout XML plus dimension
 * resources. It then overrides each field with any int stored in a SharedPreferences file.
 * persistKeyboardMetrics writes the same fields back under the same keys. The overloads without a
 * file name pick the portrait or landscape file by comparing the display's height with its width
 * at the moment of the call.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.WindowManager;

import com.android.internal.R.styleable;
import com.garsazo.android.inputmethod.latin.R;

import java.io.Serializable;

/**
 * this class is a wrapper for keyboard and soft UI element metrics 
 */
public class CustomKeyboardMetrics implements Serializable
{

	private static final String LOG_TAG = "CustomKeyboardMetrics";
	public static CustomKeyboardMetrics customKeyboardMetrics;
	
	/**
	 * Key geometry in pixels, read from the Keyboard tag of a layout; values given there as
	 * fractions are resolved against the display width.
	 */
	public int keyWidth;
	public int keyHeight;
	public int keyHorizontalGap;
	public int keyVerticalGap;
	public int keyboardBottomPadding;
	
	/**
	 * Only popKeyHeight has a resource default; popKeyWidth comes only from saved preferences,
	 * otherwise it keeps its current value (0 on a fresh instance).
	 */
	public int popKeyHeight;
	public int popKeyWidth;
	
	public int candidateStripHeight;
	public int candidateStripFadingEdgeLength;
	public int spaceBarVerticalCorrection;
	public int maxHeightForFullscreen;
	
	public int keyTextSize;
	public int keyLabelTextSize;
	public int keyPreviewTextSizeLarge;
	public int keyPreviewOffset;
	public int keyPreviewHeight;
	
	public int miniKeyboardSlideAllowance;
	public int miniKeyboardVerticalCorrection;
	public int keyHysteresisDistance;
	public int keybaordVerticalCorrection;
	
	public int candidateMinimalTouchableWidth;
	
	
	
	/**
	 * One preference file per orientation, so portrait and landscape tuning are stored
	 * independently.
	 */
	public final static String PREF_NAME_PORTRAIT = "keyboard_metrics_portrait";
	public final static String PREF_NAME_LANDSCAPE = "keyboard_metrics_landscape";
	/**
	 * These key strings are shared by load and persist; renaming one makes values already saved
	 * under the old key unreachable.
	 */
	public static final String PREF_KEY_WIDTH = "keyWidth";
	public static final String PREF_KEY_HEIGHT = "keyHeight";
	public static final String PREF_KEY_HORIZONTAL_GAP = "keyHorizontalGap";
	public static final String PREF_KEY_VERTICAL_GAP = "keyVerticalGap";
	public static final String PREF_KEYBOARD_BOTTOM_PADDING = "keyboardBottomPadding";
	public static final String PREF_POP_KEY_HEIGHT = "popKeyHeight";
	public static final String PREF_POP_KEY_WIDTH = "popKeyWidth";
	public static final String PREF_CANDIDATE_STRIP_HEIGHT = "candidateStripHeight";
	public static final String PREF_CANDIDATE_STRIP_FADING_EDGE_LENGTH = "candidateStripFadingEdgeLength";
	public static final String PREF_SPACE_BAR_VERTICAL_CORRECTION = "spaceBarVerticalCorrection";
	public static final String PREF_MAX_HEIGHT_FOR_FULLSCREEN = "maxHeightForFullscreen";
	public static final String PREF_KEY_TEXT_SIZE = "keyTextSize";
	public static final String PREF_KEY_LABEL_TEXT_SIZE = "keyLabelTextSize";
	public static final String PREF_KEY_PREVIEW_TEXT_SIZE_LARGE = "keyPreviewTextSizeLarge";
	public static final String PREF_KEY_PREVIEW_OFFSET = "keyPreviewOffset";
	public static final String PREF_KEY_PREVIEW_HEIGHT = "keyPreviewHeight";

	public static final String PREF_MINI_KEYBOARD_SLIDE_ALLOWANCE = "miniKeyboardSlideAllowance";
	public static final String PREF_MINI_KEYBOARD_VERTICAL_CORRECTION = "miniKeyboardVerticalCorrection";
	public static final String PREF_KEY_HYSTERESIS_DISTANCE = "keyHysteresisDistance";
	/**
	 * The stored key string has the same spelling as the field, so changing either spelling here
	 * strands values that are already saved.
	 */
	public static final String PREF_KEYBOARD_VERTICAL_CORRECTION = "keybaordVerticalCorrection";
	public static final String PREF_CANDIDATE_MINIMAL_TOUCHABLE_WIDTH = "candidateMinimalTouchableWidth";
	
	/**
	 * Returns false only when context is null; otherwise it always returns true. It first parses
	 * kdb_id for key width, height and gaps, then converts each dimension resource to whole
	 * pixels. getDimension already applies display density, and Math.round turns, for example, 7.5
	 * px into 8.
	 */
	@SuppressWarnings("deprecation")
	public boolean loadDefaultKeyboardMetrics(Context context, int kdb_id)
	{
		boolean result = false;
		if (context == null)
		{
			result = false;
		}
		else
		{
			Resources rs = context.getResources();
			
			// getXml throws Resources.NotFoundException if kdb_id is not an XML resource, so the
			// id must name a keyboard layout.
			XmlResourceParser xrp = rs.getXml(kdb_id);
			
			loadKeyboardMetricsFromXML(context, xrp);
			// Parse failures are caught inside loadKeyboardMetricsFromXML, so this close still
			// runs after a malformed layout.
			xrp.close();
			
			keyboardBottomPadding = Math.round(rs.getDimension(R.dimen.keyboard_bottom_padding));
			popKeyHeight = Math.round(rs.getDimension(R.dimen.popup_key_height));
			candidateStripHeight = Math.round(rs.getDimension(R.dimen.candidate_strip_height));
			candidateStripFadingEdgeLength = Math.round(rs.getDimension(R.dimen.candidate_strip_fading_edge_length));
			spaceBarVerticalCorrection = Math.round(rs.getDimension(R.dimen.spacebar_vertical_correction));
			maxHeightForFullscreen = Math.round(rs.getDimension(R.dimen.max_height_for_fullscreen));
			keyTextSize = Math.round(rs.getDimension(R.dimen.key_text_size));
			keyLabelTextSize = Math.round(rs.getDimension(R.dimen.key_label_text_size));
			keyPreviewTextSizeLarge = Math.round(rs.getDimension(R.dimen.key_preview_text_size_large));
			keyPreviewOffset = Math.round(rs.getDimension(R.dimen.key_preview_offset));
			keyPreviewHeight = Math.round(rs.getDimension(R.dimen.key_preview_height)); 
			miniKeyboardSlideAllowance = Math.round(rs.getDimension(R.dimen.mini_keyboard_slide_allowance));
			miniKeyboardVerticalCorrection = Math.round(rs.getDimension(R.dimen.mini_keyboard_vertical_correction));
			keyHysteresisDistance = Math.round(rs.getDimension(R.dimen.key_hysteresis_distance));
			keybaordVerticalCorrection = Math.round(rs.getDimension(R.dimen.keyboard_vertical_correction));
			candidateMinimalTouchableWidth = Math.round(rs.getDimension(R.dimen.candidate_min_touchable_width));
			result = true;
		}
		return result;
	}

	
	/**
	 * The order matters: defaults are loaded first, and each getInt then uses the current field
	 * value as its fallback. A key missing from the file therefore keeps the resource value, and a
	 * file that was never written yields pure defaults.
	 */
	public boolean loadSaveKeyboardMetrics(Context context, String prefFileName)
	{
		boolean result = false;
		if (context == null)
		{
			result = false;
		}
		else
		{
			SharedPreferences prefs = context.getSharedPreferences(
				prefFileName, Context.MODE_PRIVATE);
			
			// Defaults always come from this one layout, whichever file name is passed in.
			loadDefaultKeyboardMetrics(context, R.xml.kbd_qwerty_black);
			
			
			// SharedPreferences.getInt throws ClassCastException if a value under this key was
			// stored with a different type.
			keyHeight = prefs.getInt(PREF_KEY_HEIGHT, keyHeight);
			keyVerticalGap = prefs.getInt(PREF_KEY_VERTICAL_GAP, keyVerticalGap);
		
			keyWidth = prefs.getInt(PREF_KEY_WIDTH, keyWidth);
			keyHorizontalGap = prefs.getInt(PREF_KEY_HORIZONTAL_GAP, keyHorizontalGap);
			
			keyboardBottomPadding = prefs.getInt(PREF_KEYBOARD_BOTTOM_PADDING, keyboardBottomPadding);
			
			popKeyHeight = prefs.getInt(PREF_POP_KEY_HEIGHT, popKeyHeight);
			popKeyWidth =  prefs.getInt(PREF_POP_KEY_WIDTH, popKeyWidth);
		
			candidateStripHeight = prefs.getInt(PREF_CANDIDATE_STRIP_HEIGHT, candidateStripHeight);
			candidateStripFadingEdgeLength = prefs.getInt(PREF_CANDIDATE_STRIP_FADING_EDGE_LENGTH, 
						candidateStripFadingEdgeLength);
			
			spaceBarVerticalCorrection = prefs.getInt(PREF_SPACE_BAR_VERTICAL_CORRECTION, spaceBarVerticalCorrection);
			maxHeightForFullscreen = prefs.getInt(PREF_MAX_HEIGHT_FOR_FULLSCREEN, maxHeightForFullscreen);
			
			keyTextSize = prefs.getInt(PREF_KEY_TEXT_SIZE, keyTextSize);
			keyLabelTextSize = prefs.getInt(PREF_KEY_LABEL_TEXT_SIZE, keyLabelTextSize);
			keyPreviewTextSizeLarge = prefs.getInt(PREF_KEY_PREVIEW_TEXT_SIZE_LARGE, keyPreviewTextSizeLarge);
			keyPreviewOffset = prefs.getInt(PREF_KEY_PREVIEW_OFFSET, keyPreviewOffset);
			keyPreviewHeight = prefs.getInt(PREF_KEY_PREVIEW_HEIGHT, keyPreviewHeight);
			
			miniKeyboardSlideAllowance = prefs.getInt(PREF_MINI_KEYBOARD_SLIDE_ALLOWANCE, miniKeyboardSlideAllowance);
			miniKeyboardVerticalCorrection = prefs.getInt(PREF_MINI_KEYBOARD_VERTICAL_CORRECTION, miniKeyboardVerticalCorrection);
			keyHysteresisDistance = prefs.getInt(PREF_KEY_HYSTERESIS_DISTANCE, keyHysteresisDistance);
			keybaordVerticalCorrection = prefs.getInt(PREF_KEYBOARD_VERTICAL_CORRECTION, keybaordVerticalCorrection);
			candidateMinimalTouchableWidth = prefs.getInt(PREF_CANDIDATE_MINIMAL_TOUCHABLE_WIDTH, candidateMinimalTouchableWidth);
			
			result = true;
		}
		return result;
	}
	
	
	/**
	 * Orientation is sampled at each call, so loading after a rotation reads the other file.
	 */
	public boolean loadSavedKeyboardMetrics(Context context)
	{
		return loadSaveKeyboardMetrics(context, isPortrait(context)
						? PREF_NAME_PORTRAIT 
						: PREF_NAME_LANDSCAPE);
	}
	
	
	/**
	 * Writes every field as an int in one editor batch. commit writes synchronously. The return
	 * value is true whenever context is non-null, independent of what commit reports.
	 */
	public boolean persistKeyboardMetrics(Context context, String prefFileName)
	{
		boolean result = false;
		if (context == null) 
		{
			result = false;
		}
		else
		{
			SharedPreferences prefs = context.getSharedPreferences(
				prefFileName, Context.MODE_PRIVATE);
			
			SharedPreferences.Editor prefEdittor = prefs.edit();
			
			prefEdittor.putInt(PREF_KEY_WIDTH, keyWidth);
			prefEdittor.putInt(PREF_KEY_HEIGHT, keyHeight);
			prefEdittor.putInt(PREF_KEY_HORIZONTAL_GAP, keyHorizontalGap);
			prefEdittor.putInt(PREF_KEY_VERTICAL_GAP, keyVerticalGap);
			prefEdittor.putInt(PREF_KEYBOARD_BOTTOM_PADDING, keyboardBottomPadding);
			
			prefEdittor.putInt(PREF_POP_KEY_HEIGHT, popKeyHeight);
			prefEdittor.putInt(PREF_CANDIDATE_STRIP_HEIGHT, candidateStripHeight);
			prefEdittor.putInt(PREF_CANDIDATE_STRIP_FADING_EDGE_LENGTH, candidateStripFadingEdgeLength);
			prefEdittor.putInt(PREF_SPACE_BAR_VERTICAL_CORRECTION, spaceBarVerticalCorrection);
			
			prefEdittor.putInt(PREF_MAX_HEIGHT_FOR_FULLSCREEN, maxHeightForFullscreen);
			
			prefEdittor.putInt(PREF_KEY_TEXT_SIZE, keyTextSize);
			prefEdittor.putInt(PREF_KEY_LABEL_TEXT_SIZE, keyLabelTextSize);
			prefEdittor.putInt(PREF_KEY_PREVIEW_TEXT_SIZE_LARGE, keyPreviewTextSizeLarge);
			prefEdittor.putInt(PREF_KEY_PREVIEW_OFFSET, keyPreviewOffset);
			prefEdittor.putInt(PREF_KEY_PREVIEW_HEIGHT, keyPreviewHeight);
			
			prefEdittor.putInt(PREF_MINI_KEYBOARD_SLIDE_ALLOWANCE, miniKeyboardSlideAllowance);
			prefEdittor.putInt(PREF_MINI_KEYBOARD_VERTICAL_CORRECTION, miniKeyboardVerticalCorrection);
			prefEdittor.putInt(PREF_KEY_HYSTERESIS_DISTANCE, keyHysteresisDistance);
			prefEdittor.putInt(PREF_KEYBOARD_VERTICAL_CORRECTION, keybaordVerticalCorrection);
			
			prefEdittor.putInt(PREF_CANDIDATE_MINIMAL_TOUCHABLE_WIDTH, candidateMinimalTouchableWidth);
			
			
			// popKeyWidth is written here as well, so a value set in memory survives even though
			// resources never supply one.
			prefEdittor.putInt(PREF_POP_KEY_WIDTH, popKeyWidth);
			
			prefEdittor.commit();
			result = true;
		}
		return result;	
	}


	/**
	 * Uses the same orientation test as loadSavedKeyboardMetrics, so a save and a later load in
	 * the same orientation use one file.
	 */
	public boolean persistKeyboardMetrics(Context context)
	{
		return persistKeyboardMetrics(context, isPortrait(context)
						? PREF_NAME_PORTRAIT 
						: PREF_NAME_LANDSCAPE);
	}

	
	/*
	 * Reads key size and gap attributes from the Keyboard tag of the given layout.
	 */
	private void loadKeyboardMetricsFromXML(Context context, XmlResourceParser parser)
	{
		Resources res = context.getResources();
		
		DisplayMetrics dm = res.getDisplayMetrics();
		
		// Fractions are resolved against the width. For example, keyWidth of 10%p on a 1080 px
		// display gives 108 px, and the fallback displayWidth / 10 gives the same 108.
		int displayWidth = dm.widthPixels;

		try {
			int event;
			// Every Keyboard start tag in the document is read, so if several appear the last one
			// wins; other tags are skipped.
			while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
				if (event == XmlResourceParser.START_TAG) {
					String tag = parser.getName();
					if ("Keyboard".equals(tag)) {
						TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
								styleable.Keyboard);
						// Fallbacks apply when an attribute is absent: one tenth of the display
						// width for key width, a raw 50 px for height, and 0 for both gaps.
						keyWidth = getDimensionOrFraction(a, styleable.Keyboard_keyWidth,
								displayWidth, displayWidth / 10);
						keyHeight = getDimensionOrFraction(a, styleable.Keyboard_keyHeight,
								displayWidth, 50);
						keyHorizontalGap = getDimensionOrFraction(a, styleable.Keyboard_horizontalGap,
								displayWidth, 0);
						keyVerticalGap = getDimensionOrFraction(a, styleable.Keyboard_verticalGap,
								displayWidth, 0);
						// Recycling returns the TypedArray to the framework pool; it must not be
						// read after this.
						a.recycle();
						
					}
				}
			}
		} catch (Exception e) {
			// Any failure during parsing only logs. Fields assigned before the error keep their
			// new values, and the rest keep their old ones.
			Log.e(LOG_TAG, "Parse error:" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Reads an attribute that may be written either as a dimension or as a fraction of base. An
	 * absent attribute, or any other value type such as a plain integer, yields defValue.
	 */
	private static int getDimensionOrFraction(TypedArray a, int index, int base,
			int defValue) {
		TypedValue value = a.peekValue(index);
		if (value == null)
			return defValue;
		// getDimensionPixelOffset truncates toward zero. The fraction branch instead rounds, so
		// 0.25 of a 480 px base gives 120.
		if (value.type == TypedValue.TYPE_DIMENSION) {
			return a.getDimensionPixelOffset(index, defValue);
		} else if (value.type == TypedValue.TYPE_FRACTION) {
			// Round it to avoid values like 47.9999 from getting truncated
			return Math.round(a.getFraction(index, base, base, defValue));
		}
		return defValue;
	}
	
	
	/**
	 * Whether the device is in portrait mode
	 * 
	 * @param c
	 *            Context
	 * @return true If the device is in portrait mode
	 */
	private static boolean isPortrait(Context c) {
		WindowManager wM = (WindowManager) c
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wM.getDefaultDisplay().getWidth();
		int screenHeight = wM.getDefaultDisplay().getHeight();
		// A square display counts as portrait because the test uses >=.
		return screenHeight >= screenWidth;
	}
}
