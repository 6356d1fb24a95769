/*
 * Compresses a bitmap to PNG bytes and encodes them as text with Base64Encoder.
 */
package com.valtatec.duterte.network2;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	public static String encodeBitmap(Bitmap bitmap) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();

		return Base64Encoder.encode(b);

	}

}
