/*
 * Shows the data-collection settings screen: a toolbar with an up arrow and a GDPR switch preset
 * from the EXTRAS_GDPR_STATE intent extra, whose changes go to a CheckedChangeListener. The
 * navigation click and the text label each get a MonsterDialogCallback; the label's handler is
 * built on the switch, not on the activity.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import listeners.MonsterDialogCallback

import prefs.PreferencesManager

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar

import app.ui.handlers.AppBaseActivity
import app.ui.handlers.CheckedChangeListener

import logging.Logger
import org.koin.java.KoinJavaComponent

import meteor.test.and.grade.internet.connection.speed.R

class SettingsDataCollectionActivity : AppBaseActivity() {

    //region Variables
    var fromGdprAgreement: Boolean = false
    /**
     * Resolved from Koin when the activity object is constructed, before onCreate, so the
     * PreferencesManager definition must already be registered.
     */
    val consentManager = KoinJavaComponent.get(PreferencesManager::class.java) as PreferencesManager

    //endregion
    //region AppCompatActivity overridings
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_data_collection)


        // Both extras default to false when the launching intent leaves them out.
        this.fromGdprAgreement = intent.getBooleanExtra("EXTRAS_FROM_GDPR_AGREEMENT", false)
        val gdprState = intent.getBooleanExtra("EXTRAS_GDPR_STATE", false)
        findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(getString(R.string.settings_data_collection_title))
            setSupportActionBar(this)
        }
        try {
            // setSupportActionBar just above is what makes supportActionBar non-null here and for
            // show() below.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        } catch (e1: NullPointerException) {
            Logger.logException(e1, "SettingsDataCollectionA")
        }
        supportActionBar!!.show()

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(MonsterDialogCallback(this, 9))

        findViewById<SwitchCompat>(R.id.switch_gdpr).apply {
            isChecked = gdprState
            setOnCheckedChangeListener(CheckedChangeListener(this@SettingsDataCollectionActivity, 2))
        }

        findViewById<TextView>(R.id.txtGdpr).apply {
            isClickable = true
            setOnClickListener(MonsterDialogCallback(this@SettingsDataCollectionActivity.findViewById<SwitchCompat>(R.id.switch_gdpr), 10))
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
