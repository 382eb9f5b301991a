/*
 * Produces battery-level images in two ways. getBitmap builds a digit image: it pastes per-digit
 * drawables, picked through getBitmapForNumber, onto a blank drawable at a fixed 48x48 working
 * size, then scales the result back to the blank's own size. getIcon instead takes any bitmap,
 * copies it into a mutable ARGB_8888 bitmap and cuts the level out of it as transparent bold text.
 * The two methods share no state and can be called independently.
 */
package alei.switchpro.battery;

import alei.switchpro.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

public class BatteryIndicatorBitmap {

	public static Bitmap getBitmap(Resources resources, int level) {

		Bitmap bitmap;
		// Levels outside 0..100 skip the digit work and return the plain blank image; within the
		// range, only 100 gets the full icon.
		if ((level >= 0) && (level <=100)) {
			if (level >= 100) {
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_battery_full);
			}
			else {

				Bitmap blank = BitmapFactory.decodeResource(resources, R.drawable.batterynumber_blank);
				// Working at a fixed 48x48 keeps the hard-coded digit offsets below inside the
				// bitmap whatever the blank drawable's real size is. The mutable copy is needed
				// because setPixels writes into it.
				Bitmap scaledBlank = Bitmap.createScaledBitmap(blank, 48, 48, false).copy(Bitmap.Config.ARGB_8888, true);

				if (level < 10) {
					Bitmap digit = getBitmapForNumber(resources, level);
					Bitmap scaledDigit = Bitmap.createScaledBitmap(digit, 11, 17, false);
					int[] pixels = new int[scaledDigit.getWidth() * scaledDigit.getHeight()];
					scaledDigit.getPixels(pixels, 0, scaledDigit.getWidth(), 0, 0, scaledDigit.getWidth(), scaledDigit.getHeight());
					scaledBlank.setPixels(pixels, 0, scaledDigit.getWidth(), 18, 18, scaledDigit.getWidth(), scaledDigit.getHeight());
				}
				else {
					// Two digits sit side by side: for level 47, the 4 lands at x=13..23 and the 7
					// at x=24..34, both at y=18..34, while a lone digit at x=18 spans 18..28.
					int firstnumber = level / 10;
					int secondnumber = level % 10;

					Bitmap digit = getBitmapForNumber(resources, firstnumber);
					Bitmap scaledDigit = Bitmap.createScaledBitmap(digit, 11, 17, false);
					int[] pixels = new int[scaledDigit.getWidth() * scaledDigit.getHeight()];
					scaledDigit.getPixels(pixels, 0, scaledDigit.getWidth(), 0, 0, scaledDigit.getWidth(), scaledDigit.getHeight());
					scaledBlank.setPixels(pixels, 0, scaledDigit.getWidth(), 13, 18, scaledDigit.getWidth(), scaledDigit.getHeight());

					digit = getBitmapForNumber(resources, secondnumber);
					scaledDigit = Bitmap.createScaledBitmap(digit, 11, 17, false);
					int[] secondPixels = new int[scaledDigit.getWidth() * scaledDigit.getHeight()];
					scaledDigit.getPixels(secondPixels, 0, scaledDigit.getWidth(), 0, 0, scaledDigit.getWidth(), scaledDigit.getHeight());
					scaledBlank.setPixels(secondPixels, 0, scaledDigit.getWidth(), 24, 18, scaledDigit.getWidth(), scaledDigit.getHeight());
				}

				// scale back to the size of the original blank image
				bitmap = Bitmap.createScaledBitmap(scaledBlank, blank.getWidth(), blank.getHeight(), false);
			}
		}
		else {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.batterynumber_blank);
		}

		return bitmap;
	}

	/**
	 * Returns null for any number outside 0..9; getBitmap only ever passes a single decimal digit,
	 * so that case does not come from it.
	 */
	private static Bitmap getBitmapForNumber(Resources resources, int number) {
		Bitmap bitmap = null;
		switch (number) {
			case 0:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.batterynumber_0);
				break;
			case 1:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.batterynumber_1);
				break;
			case 2:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.batterynumber_2);
				break;
			case 3:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.batterynumber_3);
				break;
			case 4:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.batterynumber_4);
				break;
			case 5:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.batterynumber_5);
				break;
			case 6:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.batterynumber_6);
				break;
			case 7:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.batterynumber_7);
				break;
			case 8:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.batterynumber_8);
				break;
			case 9:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.batterynumber_9);
				break;
		}

		return bitmap;
	}


	public static Bitmap getIcon(Context context, Bitmap bitmap, int level) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// Copying the pixels into a newly created bitmap gives the Canvas a mutable target even
		// when the input bitmap is immutable.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		newBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		// CLEAR mode makes every pixel the glyphs cover fully transparent, so the text is punched
		// out of the image rather than painted on it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(13 * metrics.density);

		Canvas canvas = new Canvas(newBitmap);
		// Sizes and positions scale with display density: at density 2 the text is 26 px, centred
		// at x=32 with its baseline at y=44. A level of 100 shows as F instead of three digits.
		canvas.drawText(level == 100 ? "F" : "" + level, 16 * metrics.density, 22 * metrics.density, paint);

		return newBitmap;
	}
}
