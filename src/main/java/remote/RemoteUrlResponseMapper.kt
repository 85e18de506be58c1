package remote

import app.live.check.LiveStreamProbe
import org.json.JSONObject

/** Reads the media URL from the remote resolver's answer; as a Twitch probe it allows every URL. */
class RemoteUrlResponseMapper(val kind: Int) : LiveStreamProbe {
    /**
     * A missing url key yields an empty string, which is read as no URL.
     */
    fun map(response: String): String = JSONObject(response).optString("url")

    override fun isUrlAllowed(url: String): Boolean = true
}
