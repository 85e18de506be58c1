package share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import meteor.test.and.grade.internet.connection.speed.R
import results.ResultDetails
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * A card with one result's speeds and rating, laid out inside [cardContainer] so that [share] can
 * draw it to an image and hand that image to the system share sheet.
 */
class ShareCardView(
    private val context: Context,
    @JvmField val cardContainer: ViewGroup,
    private val resultDetails: ResultDetails
) {
    @JvmField
    val card: View = LayoutInflater.from(context).inflate(R.layout.share_card_view, cardContainer, false)

    init {
        val result = resultDetails.result
        card.findViewById<TextView>(R.id.share_title).text = result.name ?: resultDetails.subtitle
        card.findViewById<TextView>(R.id.share_download).text =
            String.format(Locale.US, "%.2f Mbps", result.downloadSpeed / 1000f)
        card.findViewById<TextView>(R.id.share_upload).text =
            String.format(Locale.US, "%.2f Mbps", result.uploadSpeed / 1000f)
        card.findViewById<TextView>(R.id.share_ping).text = String.format(Locale.US, "%d ms", result.latency)
        card.findViewById<TextView>(R.id.share_rating).text = resultDetails.rating.name
        cardContainer.addView(card)
    }

    /** Runs once the card is laid out: the card is drawn, saved in the cache and shared, then removed. */
    fun share() {
        // Before layout the size is 0, and createBitmap rejects 0, so such a card becomes a 1x1
        // image.
        val width = card.width.takeIf { it > 0 } ?: 1
        val height = card.height.takeIf { it > 0 } ?: 1
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        card.draw(Canvas(bitmap))
        cardContainer.removeView(card)
        val dir = File(context.cacheDir, "shared").apply { mkdirs() }
        // Each share overwrites the same file.
        val file = File(dir, "speedtest.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        bitmap.recycle()
        // The authority packageName + ".fileprovider" has to match the app's declared
        // FileProvider, or this throws.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val send = Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // NEW_TASK is needed when the context is not an Activity.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
