package device

import android.content.Context

/** The application the SDK runs inside. */
class ParentApplication(val context: Context)
