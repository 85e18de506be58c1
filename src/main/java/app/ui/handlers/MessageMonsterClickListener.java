/*
 * Click listener for MessageMonsterActivity whose kind picks the action. Kind 0 closes the screen.
 * Any other kind sends the message through the same static sendMessage that EditorActionHandler
 * kind 0 calls on the keyboard done action.
 */
package app.ui.handlers;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public final class MessageMonsterClickListener implements View.OnClickListener {
    public final int kind;
    public final MessageMonsterActivity activity;

    public MessageMonsterClickListener(MessageMonsterActivity messageMonsterActivity, int i) {
        this.kind = i;
        this.activity = messageMonsterActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.finish();
                return;
            default:
                MessageMonsterActivity.sendMessage(this.activity);
                return;
        }
    }
}
