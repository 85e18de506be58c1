/*
 * Re-encodes a downloaded map tile as a translucent PNG. It decodes the stream, draws the tile
 * onto a transparent ARGB bitmap with a partly transparent paint, and returns the compressed
 * bytes. Any failure gives an empty array instead.
 */
package app.coverage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import app.di.modules.TileUrlHolder
import app.logging.Log
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

class TileRenderer(val tileDataDownloader: TileUrlHolder) {
	/**
	 * An alpha of 120 out of 255 draws tiles at about 47% opacity.
	 */
	val paint = Paint().apply { alpha = 120 }
	
	fun renderTile(inputStream: InputStream?): ByteArray {
		try {
			val bis = BufferedInputStream(inputStream, 1024)
			val baos = ByteArrayOutputStream()
			// a stream that can't be decoded yields an empty array
			val originalTile = BitmapFactory.decodeStream(bis) ?: return ByteArray(0)
			val filteredBitmap = Bitmap.createBitmap(originalTile.width, originalTile.height, Bitmap.Config.ARGB_8888)
			val canvas = Canvas(filteredBitmap)
			// This clears the new bitmap to fully transparent before the tile is drawn.
			canvas.drawARGB(0, 0, 0, 0)
			canvas.drawBitmap(originalTile, 0f, 0f, paint)
			// PNG is lossless, so the quality argument 0 is ignored.
			filteredBitmap.compress(Bitmap.CompressFormat.PNG, 0, baos)
			filteredBitmap.setHasAlpha(true)
			// Both bitmaps are recycled once their bytes are in the stream, so neither can be used
			// afterwards.
			originalTile.recycle()
			filteredBitmap.recycle()
			return baos.toByteArray()
		} catch (e: Exception) {
			// Errors are logged and fall through to the empty-array result.
			Log.w(e, "TileDataRepository")
		}
		return ByteArray(0)
	}
}
