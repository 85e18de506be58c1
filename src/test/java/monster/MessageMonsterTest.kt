/*
 * Drives the message screen through Robolectric: each test opens MessageMonsterActivity from an
 * intent, fills in or leaves the text field, taps Send and reads what the shadow activity
 * recorded. The send helper takes the mail intent out of the chooser the screen started and checks
 * its fixed shape, so the tests only compare subject and body. The Before step registers a chooser
 * activity with the shadow package manager. The After step stops Koin and drops the database
 * singleton, so the next test's application starts them afresh.
 */
package monster

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import java.time.Duration
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import prefs.PreferencesManager

/**
 * The feedback screen: the typed message goes to the e-mail chooser with the subject of its type
 * (or of the rating), a snackbar thanks on return, and an empty message is refused.
 */
@RunWith(RobolectricTestRunner::class)
class MessageMonsterTest {
    @Before fun systemChooser() {
        // The device's chooser activity, which answers Intent.createChooser.
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // A component under the platform's "android" package, so an intent built by
        // Intent.createChooser has an activity to resolve to in the shadow package manager.
        val chooser = ComponentName("android", "com.android.internal.app.ChooserActivity")
        pm.addActivityIfNotPresent(chooser)
        // Implicit starts resolve only to filters that carry CATEGORY_DEFAULT, so the filter needs
        // it as well as ACTION_CHOOSER.
        pm.addIntentFilterForActivity(chooser, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    @After fun stopDi() {
        // Koin's global context has to be stopped, or the next test's application could not start
        // it again.
        stopKoin()
        SpeedTestDatabase.INSTANCE?.close()
        // The static INSTANCE would otherwise keep the closed database from this test's
        // application.
        SpeedTestDatabase.INSTANCE = null
    }

    /**
     * Runs main-looper work due within 300 ms of emulated time; work posted with a longer delay
     * stays queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views exist before the test reads them.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(MessageMonsterActivity::class.java, intent).setup().get()

    /** Types [text], taps Send and returns the e-mail intent inside the chooser it started. */
    private fun send(screen: MessageMonsterActivity, text: String): Intent {
        screen.findViewById<EditText>(R.id.emailText).setText(text)
        screen.findViewById<View>(R.id.sendButton).performClick()
        idle()
        val started = shadowOf(screen).nextStartedActivityForResult
        // The screen must start the chooser for a result, with request code 100.
        assertEquals(100, started.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        // The mail intent travels as the chooser's EXTRA_INTENT; !! fails the test if it is
        // missing.
        val mail = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // A bare "mailto:" URI leaves the recipient out of the data, so only subject and text are
        // left to check.
        assertEquals("mailto:", mail.dataString)
        return mail
    }

    /**
     * Gathers the text of every TextView under the view, depth first; buttons and edit fields
     * count too, as they extend TextView.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun sendFiresTheChooserWithTheTypesSubjectAndTheTypedText() {
        val app = RuntimeEnvironment.getApplication()
        // Each pair is a radio button id and the subject it must produce; each round opens a new
        // screen, so no choice carries over.
        for ((type, subject) in listOf(R.id.message_bug to "Meteor - bug", R.id.message_improvement to "Meteor - improvement")) {
            val screen = open(Intent(app, MessageMonsterActivity::class.java))
            screen.findViewById<RadioButton>(type).isChecked = true
            val mail = send(screen, "The map is empty")
            assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT))
            assertEquals("The map is empty", mail.getStringExtra(Intent.EXTRA_TEXT))
        }
        // The app chooser's "request more apps" opens the screen on the feature idea type.
        val idea = open(Intent(app, MessageMonsterActivity::class.java).putExtra("INTENT_ACTION_REQUEST_MORE_APPS", "INTENT_ACTION_REQUEST_MORE_APPS"))
        val mail = send(idea, "Test my game too")
        assertEquals("Meteor - idea for feature", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // Back from the chooser: the snackbar thanks.
        shadowOf(idea).receiveResult(Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK, null)
        idle()
        // The snackbar's text is found by searching the whole decor view rather than through a
        // known view id.
        assertTrue(texts(idea.window.decorView).contains(idea.getString(R.string.message_monster_sent)))
    }

    @Test
    fun ratingModeSendsTheRatingAndStoresRated() {
        // A RATING_VALUE extra switches the screen to rating mode, which shows the star row.
        val screen = open(Intent(RuntimeEnvironment.getApplication(), MessageMonsterActivity::class.java).putExtra("RATING_VALUE", 3))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rating_layout).visibility)
        // A tap on the fourth star changes the rating.
        screen.findViewById<View>(R.id.star4).performClick()
        val mail = send(screen, "Faster please")
        assertEquals("Meteor - rating", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The body starts with "Rating value: " and the current star count (4 after the tap, not
        // the 3 it was opened with), then a newline, then the typed text.
        assertEquals("Rating value: 4\nFaster please", mail.getStringExtra(Intent.EXTRA_TEXT))
        // Sending in rating mode also sets pref_monster_dialog_rated in the shared preferences.
        assertTrue(PreferencesManager.getPreferences().getBoolean("pref_monster_dialog_rated", false))
    }

    @Test
    fun anEmptyMessageIsRefused() {
        val screen = open(Intent(RuntimeEnvironment.getApplication(), MessageMonsterActivity::class.java))
        // Nothing is typed, so Send finds the field empty.
        screen.findViewById<View>(R.id.sendButton).performClick()
        idle()
        assertEquals(screen.getString(R.string.message_monster_empty), screen.findViewById<EditText>(R.id.emailText).error.toString())
        // With the empty message refused, no activity was started.
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
