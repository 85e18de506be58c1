package app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import service.TaskSdkService

/** Intents for the SDK's task service. */
object ActionBarHelper {

    /** An explicit intent for the SDK's task service carrying the request's extras. */
    @JvmStatic
    fun createServiceIntent(context: Context, extras: Bundle): Intent =
        Intent(context, TaskSdkService::class.java).putExtras(extras)
}
