package app.sdk

import android.content.Context

/**
 * The app's handle on the measurement SDK: the context that SDK calls (start, consent, config id)
 * are made with. The app builds it with kind 1.
 */
class RaltaTiaSdk(val context: Context, val kind: Int)
