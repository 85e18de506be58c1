/*
 * Collects a feedback or rating message from the user and hands it to an email app through a
 * chooser. onCreate picks one of two modes from the launching intent. Rating mode is entered when
 * the intent carries RATING_VALUE; it shows five stars and hides the message-type radio group.
 * Feedback mode instead lets the checked radio button choose the subject. sendMessage reads the
 * fields onCreate assigned, blocks repeat sends with sendInProgress, builds a mailto intent and
 * starts it with request code 100. onActivityResult answers that code with a confirmation, and
 * onPostResume clears the flag and hides the progress bar so another send can start.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import prefs.PreferencesManager;

import monster.dialog.RatingStarClickListener;

import com.google.android.material.snackbar.Snackbar;

import ui.Analytics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.ui.handlers.AppBaseActivity;
import app.ui.handlers.EditorActionHandler;
import app.ui.handlers.FocusClickListener;
import app.ui.handlers.MessageMonsterClickListener;
import app.ui.handlers.ScrollToBottomWatcher;

import androidx.appcompat.app.ActionBar;

import java.util.concurrent.atomic.AtomicBoolean;

import meteor.test.and.grade.internet.connection.speed.R;

public class MessageMonsterActivity extends AppBaseActivity {

    public static final int DEFAULT_VALUE = 0;
    public RadioGroup typeGroup;
    public EditText messageInput;
    public ProgressBar progressBar;
    /**
     * Set by the first send attempt and cleared only in onPostResume; while it is true, further
     * sendMessage calls with non-empty text do nothing.
     */
    public final AtomicBoolean sendInProgress = new AtomicBoolean(false);
    /**
     * Assigned only in rating mode; it stays null in feedback mode.
     */
    public ImageButton[] ratingButtons;
    /**
     * Chooses in sendMessage between the rating subject with the rating prefix and a subject taken
     * from typeGroup.
     */
    public boolean isRatingMode = false;
    /**
     * Star count taken from the RATING_VALUE extra; it stays 0 in feedback mode.
     */
    public int rating = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_monster);

        /**
         * Set up action bar
         */
        Toolbar toolbar = (Toolbar) findViewById(R.id.message_monster_toolbar);
        toolbar.setTitle(R.string.message_monster_title);
        setSupportActionBar(toolbar);
        ActionBar actionBarHelper = getSupportActionBar();
        if (actionBarHelper != null) {
            actionBarHelper.setDisplayHomeAsUpEnabled(true);
            actionBarHelper.show();
        }
        // The toolbar and the send button share one listener class and are told apart by the
        // second argument, 0 here and 1 for the send button.
        toolbar.setNavigationOnClickListener(new MessageMonsterClickListener(this, 0));

        TextView actionBarTitleText = (TextView) findViewById(R.id.testResultHeader);
        TextView typeText = (TextView) findViewById(R.id.typeText);
        LinearLayout ratingLayout = (LinearLayout) findViewById(R.id.rating_layout);
        ImageButton sendButton = (ImageButton) findViewById(R.id.sendButton);
        messageInput = (EditText) findViewById(R.id.emailText);
        progressBar = (ProgressBar) findViewById(R.id.sendMessagesProgressbar);

        typeGroup = (RadioGroup) findViewById(R.id.message_type);

        ScrollView mainScroll = (ScrollView) findViewById(R.id.mainScroll);

        messageInput.addTextChangedListener(new ScrollToBottomWatcher(this, mainScroll));
        messageInput.setOnEditorActionListener(new EditorActionHandler(this, 0));

        sendButton.setOnClickListener(new MessageMonsterClickListener(this, 1));
        sendButton.setOnFocusChangeListener(new FocusClickListener());

        Intent getSubject = getIntent();

        if (getSubject.hasExtra("RATING_VALUE")) {
            isRatingMode = true;

            ratingLayout.setVisibility(View.VISIBLE);
            actionBarTitleText.setText(getResources().getString(R.string.message_monster_header_rating));
            // getIntExtra returns the default 0 when the key is missing or holds no int, which
            // leaves every star off.
            rating = getSubject.getIntExtra("RATING_VALUE", 0);
            // INVISIBLE keeps the radio group's space in the layout, while GONE on typeText
            // removes the label and its space.
            typeGroup.setVisibility(View.INVISIBLE);
            typeText.setVisibility(View.GONE);
            messageInput.setHint(getResources().getString(R.string.message_monster_hint_rating));

            ratingButtons = new ImageButton[5];
            ratingButtons[0] = (ImageButton) findViewById(R.id.star1);
            ratingButtons[1] = (ImageButton) findViewById(R.id.star2);
            ratingButtons[2] = (ImageButton) findViewById(R.id.star3);
            ratingButtons[3] = (ImageButton) findViewById(R.id.star4);
            ratingButtons[4] = (ImageButton) findViewById(R.id.star5);

            for (int i = 0; i < ratingButtons.length; i++) {
                // A star is lit when its zero-based index is below the rating, so rating 3 lights
                // ratingButtons[0] to [2] and leaves [3] and [4] off.
                ratingButtons[i].setImageResource(i < rating ? R.drawable.monster_feedback_star_on : R.drawable.monster_feedback_star_off);
                // star values are 1-based
                ratingButtons[i].setOnClickListener(new RatingStarClickListener(i + 1, 1, this));
            }
        } else {
            ratingLayout.setVisibility(View.GONE);
            typeText.setVisibility(View.VISIBLE);
            actionBarTitleText.setText(getResources().getString(R.string.message_monster_header_feedback));

            // Preselecting this button makes sendMessage use the "idea for feature" subject unless
            // the user picks another type.
            if (getSubject.hasExtra("INTENT_ACTION_REQUEST_MORE_APPS")) {
                ((RadioButton) findViewById(R.id.message_auto_apps)).setChecked(true);
            }
        }
    }

    /**
     * Being static, it works only through the activity's public fields, so onCreate must have
     * assigned messageInput, progressBar and typeGroup first.
     */
    public static void sendMessage(MessageMonsterActivity activity) {
        String message = activity.messageInput.getText().toString();
        // Empty text puts an inline error on the input and leaves sendInProgress untouched, so the
        // user can retry at once.
        if (message.isEmpty()) {
            activity.messageInput.requestFocus();
            activity.messageInput.setError(activity.getResources().getString(R.string.message_monster_empty));
        } else {
            // getAndSet checks and claims in one atomic step: the first caller sees false and goes
            // on, and later callers see true and skip until onPostResume resets the flag.
            if (!activity.sendInProgress.getAndSet(true)) {
                activity.progressBar.setVisibility(View.VISIBLE);

                String subject;
                if (activity.isRatingMode) {
                    Analytics.INSTANCE.trackEvent(
                            "message_monster_activity",
                            "monster_dialog_rate",
                            "user_has_rated",
                            activity.rating);
                    // The rated flag is stored as soon as a rating send starts, before an email
                    // app is chosen or any mail goes out.
                    PreferencesManager.getInstance().getPreferences().edit().putBoolean("pref_monster_dialog_rated", true).apply();
                    subject = "Meteor - rating";
                    // For rating 4 and the text "Great app", the body becomes "Rating value:
                    // 4\nGreat app".
                    message = "Rating value: " + activity.rating + "\n" + message;
                } else {
                    // With no radio button checked, getCheckedRadioButtonId returns -1, which
                    // falls through to the default feedback subject.
                    switch (activity.typeGroup.getCheckedRadioButtonId()) {
                        case R.id.message_bug: {
                            subject = "Meteor - bug";
                            break;
                        }
                        case R.id.message_improvement: {
                            subject = "Meteor - improvement";
                            break;
                        }
                        case R.id.message_auto_apps: {
                            subject = "Meteor - idea for feature";
                            break;
                        }
                        default: {
                            subject = "Meteor - feedback";
                            break;
                        }
                    }
                }

                if (message != null && !message.isEmpty()) {
                    Intent emailIntent = new Intent();
                    // ACTION_SENDTO with a bare mailto: URI matches only activities that handle
                    // mailto links; the recipient travels in EXTRA_EMAIL.
                    emailIntent.setAction(Intent.ACTION_SENDTO);
                    String uriText = "mailto:";
                    Uri data = Uri.parse(uriText);
                    emailIntent.setData(data);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, message);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});

                    Intent chooser = Intent.createChooser(emailIntent, activity.getString(R.string.message_monster_chooser));
                    // resolveActivity returns null when no activity can take the intent, and
                    // starting such an intent throws ActivityNotFoundException, so a toast is
                    // shown instead.
                    if (chooser.resolveActivity(activity.getPackageManager()) != null) {
                        // Request code 100 is the value that onActivityResult checks.
                        activity.startActivityForResult(chooser, 100);
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.message_monster_no_email_app), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The confirmation appears for any resultCode, because only the request code is compared.
        if (requestCode == 100) {
            String successText = getString(R.string.message_monster_sent);
            RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
            if (container != null) {
                // Duration 0 is Snackbar.LENGTH_LONG; the Toast branch covers a layout that lacks
                // the container view.
                Snackbar.make(container, successText, 0).show();
            } else {
                Toast.makeText(this, successText, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        // Runs on return from the chooser or email app and also on first start, so the progress
        // bar starts hidden and the send guard is re-armed.
        sendInProgress.set(false);
        progressBar.setVisibility(View.GONE);
    }
}
