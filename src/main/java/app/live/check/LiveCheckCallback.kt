/*
 * Reports one download's outcome to a waiting checker by writing a verdict into the shared boolean
 * and releasing its latch.
 */
package app.live.check

import download.BytesResult
import download.DownloadError
import download.DownloadResult
import kotlin.jvm.internal.Ref
import kotlin.text.Charsets
import java.util.concurrent.CountDownLatch

class LiveCheckCallback(
    val owner: LiveVideoChecker,
    val resultFlag: Ref.BooleanRef,
    val latch: CountDownLatch
) {

    /**
     * Every path counts down exactly once. The flag becomes false only for a byte body containing
     * the marker string or for a download error; otherwise it keeps its prior value.
     */
    fun onResult(result: DownloadResult) {
        if (result is BytesResult) {
            val bundle = result as BytesResult
            
            val charset = Charsets.UTF_8
            val data = bundle.data
            val responseString = String(data, charset)
            if (responseString.contains("FBWasLive")) {
                resultFlag.element = false
                latch.countDown()
                return
            }
        }
        if (result is DownloadError) {
            resultFlag.element = false
        }
        latch.countDown()
    }
}
