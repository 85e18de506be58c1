/*
 * Updates a star rating when one of its star buttons is tapped, for either a MonsterRatingDialog
 * (mode 0) or a MessageMonsterActivity (any other mode). Each listener carries the 1-based rating
 * of its star. A tap stores that rating on the target and redraws the row; for the dialog it also
 * enables the positive button, and for the activity it logs an analytics event.
 */
package monster.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import ui.Analytics;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public final class RatingStarClickListener implements View.OnClickListener {

    public final int mode;
    public final Object target;
    public final int rating;

    /**
     * Argument order is rating, mode, target; MonsterRatingDialog passes (n, 0, this).
     */
    public RatingStarClickListener(int n, int n2, Object object) {
        this.mode = n2;
        this.target = object;
        this.rating = n;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                MonsterRatingDialog monsterRatingDialog = (MonsterRatingDialog)this.target;
                int n = this.rating;
                // Tapping the star that is already selected returns early, so nothing is redrawn,
                // enabled or logged.
                if (monsterRatingDialog.rating == n) return;
                monsterRatingDialog.rating = n;
                Context context = (Context)monsterRatingDialog.context;
                // A picked star enables the dialog's send button.
                if (monsterRatingDialog.dialog instanceof SimpleMonsterDialog) {
                    View rateButton = ((SimpleMonsterDialog)monsterRatingDialog.dialog).positiveButton;
                    if (rateButton != null) {
                        rateButton.setEnabled(true);
                    }
                }
                ImageButton[] starButtons = (ImageButton[])monsterRatingDialog.starButtons;
                for (int i = 0; i < starButtons.length; ++i) {
                    // Stars below index n are lit; with n = 3, indices 0 to 2 turn on and 3 and 4
                    // turn off.
                    starButtons[i].setImageResource(i < n ? R.drawable.monster_feedback_star_on : R.drawable.monster_feedback_star_off);
                }
                return;
            }
            default: {
                MessageMonsterActivity activity = (MessageMonsterActivity)this.target;
                int n = this.rating;
                if (activity.rating == n) return;
                activity.rating = n;
                Analytics.INSTANCE.trackEvent("message_monster_activity", "monster_message_rate_value_changed", "rate", Integer.valueOf(n));
                ImageButton[] ratingButtons = activity.ratingButtons;
                for (int i = 0; i < ratingButtons.length; ++i) {
                    ratingButtons[i].setImageResource(i < n ? R.drawable.monster_feedback_star_on : R.drawable.monster_feedback_star_off);
                }
                return;
            }
        }
    }
}
