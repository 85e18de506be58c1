/*
 * Renders a rounded-rectangle badge bitmap holding a label in the rating's colour, with the text
 * colour picked for contrast, and wraps it as a map marker icon.
 */
package maps

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import androidx.core.graphics.ColorUtils
import app.performance.SpeedRating
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import ui.PerformanceColors

/** Marker icons for results: the result's name on a badge in the colour of its rating. */
class MarkerIconFactory {
    fun createIcon(label: String?, rating: SpeedRating?): BitmapDescriptor {
        // A null label draws an empty badge at the minimum width.
        val text = label ?: ""
        val badgeColor = PerformanceColors.INSTANCE.getColorForPerformance(rating)
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Dark text on the light rating colours, white on the others.
            color = if (ColorUtils.calculateLuminance(badgeColor) > 0.35) Color.BLACK else Color.WHITE
            textSize = 28f
        }
        // Adds 12 px of padding on each side. For example, text measuring 100 px gives 124 px, and
        // empty text gives 24, which is raised to 32.
        val width = (textPaint.measureText(text) + 24f).toInt().coerceAtLeast(32)
        val height = 44
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val badge = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = badgeColor
        }
        // Corner radius of 12 px on both axes.
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), 12f, 12f, badge)
        // Ascent is negative, so subtracting half of ascent plus descent from the midline places
        // the text's vertical centre at the badge's middle, 22 px down.
        canvas.drawText(text, 12f, height / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}
