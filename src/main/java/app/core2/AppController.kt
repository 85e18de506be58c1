/*
 * Holds one set of untyped fields that different constructors and callers fill for unrelated jobs,
 * and each method casts them to the types its job needs. Those jobs are: turning a streamed
 * config-update feed into listener callbacks and delayed template fetches, building a grouped task
 * list from repositories and tables, creating alarm PendingIntents, assembling an EventUploader
 * from providers, building an InstallationEntry, binding an app-chooser slot view, and posting a
 * zipped file as multipart form data. The config path runs readResponse, then parseConfigStream,
 * then scheduleFetch, which queues a RetryFetchTask. The listener set in listeners and the
 * notifyListeners method share the instance monitor.
 */
package app.core2

import meteor.test.and.grade.internet.connection.speed.R
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.archive.FileZipper
import app.backend.TransportBackends
import app.bundles.BundleUtils
import app.config.Task
import app.configsync.ConfigFetcher
import app.configsync.ConfigUpdateListener
import app.configsync.RetryFetchTask
import app.configupdate.ConfigClientException
import app.configupdate.ConfigErrorCode
import app.configupdate.ConfigServerException
import app.configupdate.QueuedWrite
import storage.tables.JobResultTableRow
import storage.tables.TaskTableRow
import app.db.SdkDatabase
import app.device.DeviceApi
import app.eventstore.EventLog
import app.eventstore.HealthMetricsStore
import app.files.FileStore
import app.hashing.ReportHasher
import app.inject.DependencyFactory
import app.inject.ValueHolder
import app.installations.InstallStatus
import app.installations.InstallationEntry
import app.iohelpers.IoHelpers
import app.jobs.scheduling.TaskType
import app.keys.KeyedMap
import app.keys.SettingsSource
import app.keyvalues.KeysMap
import app.keyvalues.MetadataStore
import app.lazyvalue.LazyProvider
import app.logging.SdkLogger
import app.mappers.TaskRowMapper
import app.mapping.MultiMapper
import app.pipeline.PipelineData
import app.provider.ValueProvider
import app.rollouts.RolloutsState
import app.sdkmodel.SdkConfigState
import app.sdkmodel.TaskItem
import app.sdkmodel.TaskItemComparator
import app.sdkutil.SdkHelpers
import app.selection.SelectedApp
import app.signin.SignInSettings
import app.sync.SyncGuard
import app.tables.TableDefinition
import app.tasks.TaskRepository
import app.timing.TimeSource
import app.ui.handlers.AppChooserTouchListener
import app.ui.handlers.SlotState
import app.uiutil.ChooserEvents
import app.uiutil.ResourceIds
import app.upload.EventUploader
import app.upload.JobPlanner
import app.workers.BackgroundWorker
import com.google.android.gms.internal.measurement.O1_2
import com.raltatia.sdk.data.task.TaskSdkService
import io.sentry.android.core.t_2
import io.sentry.b1_2
import io.sentry.hints.i_2
import io.sentry.instrumentation.file.SentryFileInputStream
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.URL
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.Random
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference
import javax.net.ssl.HttpsURLConnection
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * Because every field is Any?, calling a method on an instance filled for another role fails with
 * ClassCastException at the first cast, so each method only works after its matching constructor
 * or setup.
 */
class AppController : DependencyFactory {

    /**
     * In build this is the fourth InstallationEntry value; elsewhere it holds a mapper, a
     * provider, the chooser icon view or the object passed to r and L.
     */
    @JvmField
    var authToken: Any? = null

    /**
     * Checked as required by build and cast to Long there; elsewhere it holds a repository, the
     * config update listener, a KeyedMap, the chooser badge view or the FileZipper.
     */
    @JvmField
    var taskSource: Any? = null

    /**
     * Required by build and cast to Long there; other roles include the table definition, the
     * retry executor, the slot state and the error logger.
     */
    @JvmField
    var scheduler: Any? = null

    /**
     * Cast to Random by scheduleFetch for retry jitter; other constructors store an activity or an
     * AtomicMarkableReference here.
     */
    @JvmField
    var random: Any? = null

    /**
     * Holds the chooser label view after setObjectTreeReader runs, and a mapper, provider or
     * settings source in other roles.
     */
    @JvmField
    var viewCache: Any? = null

    /**
     * notifyListeners and parseConfigStream cast this to LinkedHashSet, so the listener role needs
     * that exact type here.
     */
    @JvmField
    var listeners: Any? = null

    /**
     * build treats null here as a missing required property.
     */
    @JvmField
    var registrationStatus: Any? = null

    /**
     * Only reads the first two string arguments into fields; random stays null, so scheduleFetch
     * cannot be used on an instance built this way.
     */
    constructor(appController: Set<*>?, authToken: String?, taskSource: String?) {
        val defaultOptions = SignInSettings.DEFAULT
        // A null set becomes the shared empty set, so later code never has to handle null here.
        val requiredScopes: Set<*> =
            if (appController == null) Collections.emptySet<Any?>() else Collections.unmodifiableSet(appController)
        this.listeners = requiredScopes
        val optionalSettings: Map<*, *> = Collections.emptyMap<Any?, Any?>()
        this.viewCache = optionalSettings
        this.authToken = authToken
        this.taskSource = taskSource
        this.scheduler = defaultOptions
        // Copying into a new HashSet gives registrationStatus its own snapshot of the set,
        // separate from the view wrapped in listeners.
        val allScopes = HashSet<Any?>(requiredScopes)
        // The optional settings map is always empty here
        val iterator = optionalSettings.values.iterator()
        if (iterator.hasNext()) {
            iterator.next()!!.javaClass
            throw ClassCastException()
        }
        // The unmodifiable wrapper makes any add or remove through registrationStatus throw
        // UnsupportedOperationException.
        this.registrationStatus = Collections.unmodifiableSet(allScopes)
    }

    /**
     * The two KeyedMap instances differ only in the boolean flag; triggerFetch later uses the one
     * in taskSource.
     */
    constructor(sessionId: String?, fileStore: FileStore?, worker: BackgroundWorker?) {
        authToken = KeyedMap(this, false)
        taskSource = KeyedMap(this, true)
        scheduler = RolloutsState()
        // Starts unmarked with a null reference.
        random = AtomicMarkableReference<Any?>(null, false)
        viewCache = sessionId
        listeners = MetadataStore(fileStore)
        registrationStatus = worker
    }

    /**
     * Binds one chooser slot; listeners is still null at this point, so the slot always starts in
     * the empty state.
     */
    constructor(activity: AppChooserActivity, viewId: Int) {
        random = activity
        val emptyState = SlotState.EMPTY
        val touchListener = AppChooserTouchListener(this, 0)
        scheduler = emptyState
        // This must be set before setObjectTreeReader runs, because that method looks up child
        // views inside this root.
        registrationStatus = activity.findViewById<View>(viewId)
        // Replaces the views and state stored so far and dispatches event 5 for the empty slot.
        setObjectTreeReader(listeners as SelectedApp?)
        (registrationStatus as View).setOnTouchListener(touchListener)
    }

    /**
     * Leaves all fields null; build throws until registrationStatus, taskSource and scheduler are
     * set.
     */
    constructor()

    /**
     * Builds three groups in a fixed order: running tasks, then scheduled rows, then job results.
     * Each group is sorted on its own by a TaskItemComparator with a different argument, so the
     * whole list is grouped, not sorted as a whole. An empty query simply adds an empty group.
     */
    val tasks: ArrayList<TaskItem>
        get() {
            val tasksForDisplay = ArrayList<TaskItem>()

            // Currently running tasks
            val runningTasks = (taskSource as TaskRepository).currentTasks()
            // The object cast to i_2 turns each running Task into a TaskItem.
            val runningItems = runningTasks.map { task ->
                (registrationStatus as i_2).n(task as Task) as TaskItem
            }
            // Only running and scheduled items get a type label through withType; job-result items
            // are added without one.
            tasksForDisplay.addAll(
                runningItems.map { TaskItem.withType(it, "currently_running_tasks") }
                    .sortedWith(TaskItemComparator(10))
            )

            // Scheduled tasks
            val table = scheduler as TableDefinition
            // Both table queries use this database.
            val database = listeners as SdkDatabase
            val taskRows = SdkHelpers.queryTable(database, table)
            val scheduledItems = taskRows.map { row ->
                (viewCache as TaskRowMapper).map(row as TaskTableRow) as TaskItem
            }
            tasksForDisplay.addAll(
                scheduledItems.map { TaskItem.withType(it, "scheduled_tasks") }
                    .sortedWith(TaskItemComparator(11))
            )

            // Job results
            val jobRows = SdkHelpers.queryTable(database, random as TableDefinition)
            // Sorted with comparator argument 12, after the groups sorted with 10 and 11.
            tasksForDisplay.addAll(
                jobRows.map { row -> (authToken as MultiMapper).map(row as JobResultTableRow) as TaskItem }
                    .sortedWith(TaskItemComparator(12))
            )
            // A new list on each access, so callers may change it freely.
            return tasksForDisplay
        }

    /**
     * Reads a line-based feed in which a JSON object may span several lines. It stops on
     * featureDisabled, on an empty listener set or at the end of the stream, and always closes
     * both reader and stream when the loop ends normally.
     */
    @Throws(IOException::class)
    fun parseConfigStream(stream: InputStream) {
        val inputStreamReader = InputStreamReader(stream, "utf-8")
        val reader = BufferedReader(inputStreamReader)
        var msg = ""

        // Lines are joined with no separators, so a value split across lines is joined directly.
        while (true) {
            val line = reader.readLine() ?: break

            msg += line

            // A parse is tried only when a line holds a closing brace; text before it waits in
            // msg.
            if (line.contains("}")) {
                // Keeps the span from the first opening brace to the last closing brace. For
                // example, the buffered text x{"a":1}y becomes {"a":1}.
                val start = msg.indexOf('{')
                val end = msg.lastIndexOf('}')

                // A closing brace with no opening brace before it empties the buffer, so that text
                // is dropped.
                msg = if (start >= 0 && end >= 0 && start < end) msg.substring(start, end + 1) else ""
                if (msg.isEmpty()) {
                    continue
                }

                try {
                    val json = JSONObject(msg)
                    // A feature-disabled message reports one error to the listener in taskSource
                    // and stops reading at once.
                    if (json.has(KEY_FEATURE_DISABLED) && json.getBoolean(KEY_FEATURE_DISABLED)) {
                        val listener = taskSource as ConfigUpdateListener
                        val update = ConfigErrorCode.UNKNOWN
                        ConfigServerException("The server is temporarily unavailable. Try again in a few minutes.")
                        listener.onError()
                        break
                    }
                    // Locks the same monitor as notifyListeners, so this check does not overlap a
                    // notification pass.
                    val empty = synchronized(this@AppController) {
                        (listeners as LinkedHashSet<*>).isEmpty()
                    }
                    // With no listeners left there is nobody to inform, so reading stops.
                    if (empty) {
                        break
                    }
                    if (json.has(
                            KEY_LATEST_TEMPLATE_VERSION
                        )
                    ) {
                        // A version that was never stored reads as 0, so any positive latest
                        // version schedules a fetch.
                        val currentTemplateVersion =
                            (viewCache as ConfigFetcher).metadata.preferences.getLong("last_template_version", 0L)
                        val latestTemplateVersion =
                            json.getLong(KEY_LATEST_TEMPLATE_VERSION)
                        // For example, stored 5 and announced 7 schedules a fetch with three
                        // retries; announced 5 does nothing.
                        if (latestTemplateVersion > currentTemplateVersion) {
                            scheduleFetch(3, latestTemplateVersion)
                        }
                    }
                } catch (ex: JSONException) {
                    // A malformed object reports an error to every listener, logs the exception,
                    // and then reading goes on.
                    val cause = ex.cause
                    val update = ConfigErrorCode.UNKNOWN
                    ConfigClientException("Unable to parse config update message.", cause)
                    notifyListeners()
                    t_2.d(
                        TAG,
                        "Unable to parse latest config update message.",
                        ex
                    )
                }

                // Clears the buffer after each attempt so the next object starts fresh.
                msg = ""
            }
        }
        reader.close()
        stream.close()
    }

    /**
     * The request code is the pipeline tag's hashCode, so another call with the same tag and flags
     * matches the same PendingIntent instead of adding a second one.
     */
    fun createPendingIntent(task: Task, cancelCurrent: Boolean): PendingIntent {
        val pipelineDescriptor = PipelineData(task)
        val isComplete = ((random as b1_2).s as SdkConfigState).config.scheduling.isComplete
        // Cancelling the current intent is chosen only when the caller asks for it and config
        // scheduling is not complete; in all other cases the current intent is updated in place.
        var flags =
            if (cancelCurrent && !isComplete) PendingIntent.FLAG_CANCEL_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT

        val rep = registrationStatus as DeviceApi
        // Adds one more flag bit on API 26 and above.
        if (rep.isAtLeastApi26()) {
            flags = flags or 67108864
        }

        // From API 21 the alarm goes to a broadcast receiver in this package; below that, a
        // service intent asks for task rescheduling.
        val useBroadcast = rep.isAtLeastApi21()
        val context = listeners as Context
        val tag = pipelineDescriptor.tag
        return if (useBroadcast) {
            val target = Intent("com.raltatia.sdk.data.receiver.ALARM_PIPELINE")
            // Limiting the intent to this package keeps the broadcast inside the app.
            target.setPackage(context.packageName)
            target.putExtra(
                "com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA",
                (authToken as MultiMapper).map(pipelineDescriptor) as Bundle
            )
            PendingIntent.getBroadcast(
                context, tag.hashCode(), target, flags
            )
        } else {
            val serviceFlag = TaskSdkService.c
            val data = Bundle()
            // The service path carries only the execution type, not the mapped pipeline bundle.
            BundleUtils.putEnum(data, "EXECUTION_TYPE", TaskType.RESCHEDULE_TASKS)
            val intent = SdkHelpers.createServiceIntent(context, data)
            PendingIntent.getService(
                context,
                tag.hashCode(),
                intent,
                flags
            )
        }
    }

    /**
     * Every call resolves all providers again and returns a new EventUploader; the order of the
     * provider calls is the order in which any side effects they have will happen.
     */
    override fun get(): Any {
        val applicationContext = (listeners as ValueHolder).instance as Context
        val backends = (registrationStatus as ValueProvider).get() as TransportBackends
        val eventLog = (viewCache as ValueProvider).get() as EventLog
        val jobPlanner = (authToken as LazyProvider).get() as JobPlanner
        val backgroundExecutor = (taskSource as ValueProvider).get() as Executor
        val syncGuard = (scheduler as ValueProvider).get() as SyncGuard
        // Both clocks are created fresh on each call with argument 17.
        val wallClock = MultiMapper(17)
        val uptimeClock = TimeSource(17)
        val healthMetricsStore = (random as ValueProvider).get() as HealthMetricsStore

        return EventUploader(
            applicationContext, backends, eventLog,
            jobPlanner,
            backgroundExecutor, syncGuard,
            wallClock,
            uptimeClock,
            healthMetricsStore
        )
    }

    /**
     * The second argument is the template version from parseConfigStream. When retries reach 0,
     * every listener gets one error and nothing more is scheduled.
     */
    fun scheduleFetch(retries: Int, task: Long) {
        if (retries == 0) {
            val errorCode = ConfigErrorCode.UNKNOWN
            ConfigServerException("Unable to fetch the latest version of the template.")
            notifyListeners()
            return
        }
        // nextInt(4) gives a delay of 0 to 3 whole seconds, which spreads retries out in time.
        val jitter = (random as Random).nextInt(4)

        val retryTask = RetryFetchTask(
            this@AppController,
            retries,
            task
        )
        // Runs once after the delay; whether it retries again is up to RetryFetchTask.
        val unit = TimeUnit.SECONDS
        (scheduler as ScheduledExecutorService).schedule(
            retryTask,
            jitter.toLong(),
            unit
        )
    }

    /**
     * Does nothing if no connection is stored.
     */
    fun readResponse() {
        val urlConnection = registrationStatus as HttpURLConnection?
            ?: return

        // An IOException while reading is dropped without notifying listeners.
        try {
            val inputStream = urlConnection.inputStream
            parseConfigStream(inputStream)
            inputStream.close()
        } catch (ignored: IOException) {
        } finally {
            // Runs on success and on failure, so the connection is always released.
            urlConnection.disconnect()
        }
    }

    /**
     * Holds the instance lock for the whole pass, so listeners are called one at a time in
     * insertion order.
     */
    @Synchronized
    fun notifyListeners() {
        // Every listener gets onError with no details, whatever the cause.
        for (listener in listeners as LinkedHashSet<*>) {
            (listener as ConfigUpdateListener).onError()
        }
    }

    /**
     * Queues at most one pending write at a time; a request that changes no keys returns before
     * anything is queued.
     */
    fun triggerFetch(fetchType: String?) {
        val keys = taskSource as KeyedMap
        synchronized(keys) {
            // update returns false when nothing changed, so no write is needed.
            if (!((keys.entries as AtomicMarkableReference<*>).reference as KeysMap).update(fetchType)) {
                return
            }
            @Suppress("UNCHECKED_CAST")
            val entries = keys.entries as AtomicMarkableReference<Any?>
            // Keeps the same KeysMap but sets the mark to true while still holding the lock on
            // keys.
            entries.set(entries.reference as KeysMap, true)
        }
        val held = QueuedWrite(keys, 4)
        @Suppress("UNCHECKED_CAST")
        val pendingWrite = keys.pendingWrite as AtomicReference<Any?>
        do {
            // Only the caller that swaps null for its write submits it; if another write is
            // already pending, the loop exits and that write covers this change.
            if (pendingWrite.compareAndSet(null, held)) {
                ((keys.owner as AppController).registrationStatus as BackgroundWorker).submit(held)
                break
            }
        } while (pendingWrite.get() == null)
    }

    /**
     * Only three fields are checked; the other four may be null and are passed on as they are.
     */
    fun build(): InstallationEntry {
        var missingProperties = ""
        if (registrationStatus == null) {
            missingProperties += " registrationStatus"
        }
        if (taskSource == null) {
            missingProperties += " expiresInSecs"
        }
        if (scheduler == null) {
            missingProperties += " tokenCreationEpochInSecs"
        }
        // For example, with taskSource and scheduler unset the message reads "Missing required
        // properties: expiresInSecs tokenCreationEpochInSecs".
        if (!missingProperties.isEmpty()) {
            throw IllegalStateException("Missing required properties:$missingProperties")
        }
        // The argument order is fixed: listeners, registrationStatus, viewCache, authToken,
        // taskSource, scheduler, random, and each field must hold the type it is cast to.
        return InstallationEntry(
            listeners as String?,
            registrationStatus as InstallStatus?,
            viewCache as String?,
            authToken as String?,
            taskSource as Long?,
            scheduler as Long?,
            random as String?
        )
    }

    /**
     * Rejecting null here means build reports registrationStatus as missing only when this setter
     * was never called.
     */
    fun setRegistrationStatus(registrationStatus: InstallStatus?) {
        if (registrationStatus == null) {
            throw NullPointerException("Null registrationStatus")
        }
        this.registrationStatus = registrationStatus
    }

    /**
     * Overwrites viewCache, authToken and taskSource with the slot's label, icon and badge views,
     * so after this call those fields hold views only.
     */
    fun setObjectTreeReader(selectedApp: SelectedApp?) {
        // Every lookup runs inside the slot root view stored in registrationStatus.
        viewCache = (registrationStatus as View).findViewById<TextView>(R.id.choice_name)
        authToken = (registrationStatus as View).findViewById<ImageView>(R.id.choice_icon)
        taskSource = (registrationStatus as View).findViewById<ImageView>(R.id.choice_badge)
        val activity = random as AppChooserActivity
        // With no selection the slot resets to EMPTY, the label is hidden and the
        // icon is cleared.
        if (selectedApp == null) {
            // Event 5 is dispatched only in this empty branch.
            scheduler = SlotState.EMPTY
            (viewCache as TextView).visibility = View.GONE
            (authToken as ImageView).setImageResource(0)
            (taskSource as ImageView).setImageResource(R.drawable.choice_badge_empty)
            ChooserEvents.dispatch(activity, 5)
        } else {
            val label = viewCache as TextView
            label.visibility = View.VISIBLE
            val info = selectedApp.info
            // The selected branch does not change scheduler, so it keeps its previous slot state.
            label.text = info.name
            (authToken as ImageView).setImageResource(
                ResourceIds.lookup("icon_" + info.iconFile.replace(".png", ""), Drawable::class.java, activity)
            )
            (taskSource as ImageView).setImageResource(R.drawable.choice_badge_chosen)
        }
        // Sets the label text a second time for an unconfirmed selection, to the same name already
        // shown.
        if (selectedApp != null && !selectedApp.confirmed) {
            (viewCache as TextView).text = selectedApp.info.name
        }
    }

    /**
     * Zips the file, hashes it, posts it with four form fields, and deletes the zip only when the
     * response is 200. Any exception is logged, not thrown.
     */
    fun uploadMlvisFile(mlvisFile: File) {

        val zipper = taskSource as FileZipper
        val rateLimits = authToken as O1_2
        var inputStream: SentryFileInputStream? = null

        try {

            // The same thread object is passed to L in the finally block, so that call runs even
            // when the upload fails.
            val id = Thread.currentThread()
            rateLimits.r(id)
            val settings = (viewCache as SettingsSource).current()
            val appId = settings.appId

            // The zipped file, not the original, is what gets hashed, sent and deleted.
            val sourceFile = zipper.zip(mlvisFile)
            val hexUtil = random as ReportHasher
            val appSecret = settings.appSecret
            // The hash comes from the app secret, the app id and the zip file.
            val reportHex = hexUtil.hash(appSecret, appId, sourceFile)
            val mCrstlitsConfig = ((registrationStatus as b1_2).s as SdkConfigState).config.mlvisUpload
            val url = URL(
                mCrstlitsConfig.url
            )
            val connection = url.openConnection() as HttpsURLConnection
            // Request properties must be set before the output stream is opened, because the
            // connection is made at that point.
            configureMultipartConnection(connection)

            val outputStream =
                DataOutputStream(connection.outputStream)
            inputStream = IoHelpers.wrapFileInput(
                FileInputStream(sourceFile),
                sourceFile
            )

            // Parts go in this order: file, resettableid, packagename, report, hash, then the
            // closing boundary.
            writeFilePart(
                outputStream,
                inputStream,
                sourceFile.absolutePath,
                sourceFile
            )
            writeFormField(
                dataOutputStream = outputStream,
                fieldName = "resettableid",
                fieldValue = appId
            )

            writeFormField(
                dataOutputStream = outputStream,
                fieldName = "packagename",
                fieldValue = (listeners as Context).packageName
            )

            writeFormField(
                dataOutputStream = outputStream,
                fieldName = "report",
                fieldValue = mCrstlitsConfig.report
            )

            writeFormField(
                dataOutputStream = outputStream,
                fieldName = "hash",
                fieldValue = reportHex
            )

            // The closing boundary uses the same ***** marker as the Content-Type header, with two
            // trailing dashes.
            outputStream.writeBytes("--*****--\r\n")

            // Reading the response code sends the request and waits for the reply.
            if (connection.responseCode == HttpsURLConnection.HTTP_OK) {
                sourceFile.delete()
            }

            val responseCode = connection.responseCode

        } catch (ex: Exception) {
            (scheduler as SdkLogger).logError(ex, "Failed to upload mlvis zip file")
        } finally {
            IoHelpers.closeQuietly(inputStream)
            // Runs on every path, so the call made with this thread before the upload is always
            // matched.
            rateLimits.L(Thread.currentThread())
        }
    }

    companion object {

        private val TAG = "FirebaseRemoteConfig"
        private val ENCTYPE = "ENCTYPE"
        private val KEY_MULTIPART = "multipart/form-data"
        /**
         * The boundary here must match the ***** marker written by both part writers.
         */
        private val KEY_MULTIPART_DATA = "multipart/form-data;boundary=*****"
        /**
         * Read by parseConfigStream to decide whether a newer template should be fetched.
         */
        private val KEY_LATEST_TEMPLATE_VERSION = "latestTemplateVersionNumber"
        private val KEY_FEATURE_DISABLED = "featureDisabled"

        /**
         * Writes one file part, sending the file's absolute path as the filename.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun writeFilePart(
            dataOutputStream: DataOutputStream,
            fileInputStream: SentryFileInputStream,
            path: String?,
            payloadFile: File
        ) {

            dataOutputStream.writeBytes("--*****\r\n")
            dataOutputStream.writeBytes(
                java.lang.String.format(
                    java.util.Locale.ENGLISH,
                    "Content-Disposition: form-data; name=\"%s\";filename=\"%s\"%s",
                    *arrayOf<Any?>("uploadedfilelocation", path, "\r\n")
                )
            )
            dataOutputStream.writeBytes("\r\n")
            // After the first read, each later read asks for at most 1 MiB.
            val bufferSize = 1048576
            // The first buffer is sized to the whole file, capped at Int.MAX_VALUE, so memory use
            // grows with file size.
            val bytesToRead =
                if (payloadFile.length() > Integer.MAX_VALUE) Integer.MAX_VALUE else payloadFile.length().toInt()
            val buffer = ByteArray(bytesToRead)
            // An empty file gives a zero-byte buffer and a read result of 0, so only the part
            // headers are written.
            var i = fileInputStream.read(buffer, 0, bytesToRead)
            // The loop ends when a read returns 0 or -1.
            while (i > 0) {
                dataOutputStream.write(buffer, 0, i)
                val available = fileInputStream.available()
                i = fileInputStream.read(buffer, 0, Math.min(available, bufferSize))
            }
            // This line break closes the part before the next boundary.
            dataOutputStream.writeBytes("\r\n")
        }

        /**
         * Writes one text field part with no Content-Type header.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun writeFormField(
            dataOutputStream: DataOutputStream,
            fieldName: String?,
            fieldValue: String?
        ) {

            dataOutputStream.writeBytes("--*****\r\n")
            dataOutputStream.writeBytes(
                java.lang.String.format(
                    java.util.Locale.ENGLISH,
                    "Content-Disposition: form-data; name=\"%s\"%s",
                    *arrayOf<Any?>(fieldName, "\r\n")
                )
            )
            dataOutputStream.writeBytes("\r\n")
            // writeBytes keeps only the low byte of each char, so non-ASCII characters change, and
            // a null value throws.
            dataOutputStream.writeBytes(fieldValue)
            dataOutputStream.writeBytes("\r\n")
        }

        /**
         * Must run before the output stream is requested; the ProtocolException comes from setting
         * the request method.
         */
        @JvmStatic
        @Throws(ProtocolException::class)
        fun configureMultipartConnection(connection: HttpsURLConnection) {
            // Turning caches off and enabling both input and output lets the POST body be written
            // and the reply be read.
            connection.apply {
                doInput = true
                doOutput = true
                useCaches = false
                requestMethod = "POST"

                setRequestProperty(
                    "Connection",
                    "Keep-Alive"
                )
                setRequestProperty(
                    "Authorization",
                    "AUTH_TOKEN_PLACEHOLDER"
                )
                setRequestProperty(
                    ENCTYPE,
                    KEY_MULTIPART
                )
                setRequestProperty(
                    "Content-Type",
                    KEY_MULTIPART_DATA
                )
            }
        }
    }

}
