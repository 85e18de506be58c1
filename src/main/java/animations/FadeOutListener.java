package animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import monster.dialog.MonsterRatingDialog;
import monster.dialog.SimpleMonsterDialog;

/**
 * Ends a fade-out in the rating dialog. Kind 9: the stars are gone and the rating message fades
 * in. Kind 10: the dialog title takes its new text and fades back in.
 */
public final class FadeOutListener extends AnimatorListenerAdapter {

    public final Object target;
    public final int kind;

    public FadeOutListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Any kind other than 9 is handled as 10, so the target must then be a SimpleMonsterDialog or
     * the cast throws.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 9) {
            MonsterRatingDialog dialog = (MonsterRatingDialog) target;
            ((View) dialog.starContainer).setVisibility(View.GONE);
            View message = (View) dialog.messageView;
            // Alpha is zeroed before the message becomes visible, so it does not flash at full
            // opacity.
            message.setAlpha(0.0f);
            message.setVisibility(View.VISIBLE);
            // setListener(null) clears a listener left on the view's reused animator, so this fade
            // does not fire it again.
            message.animate().setListener(null).alpha(1.0f).setDuration(200L).start();
        } else {
            SimpleMonsterDialog dialog = (SimpleMonsterDialog) target;
            dialog.titleView.setText(dialog.title);
            dialog.titleView.animate().setListener(null).alpha(1.0f).setDuration(200L).start();
        }
    }
}
