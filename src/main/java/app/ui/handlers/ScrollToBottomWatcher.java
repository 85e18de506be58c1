/*
 * Keeps a ScrollView at its bottom while the text in MessageMonsterActivity changes. All three
 * TextWatcher callbacks make the same scrollTo call, so the position is reset before, during and
 * after every edit.
 */
package app.ui.handlers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ScrollView;

import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public final class ScrollToBottomWatcher implements TextWatcher {
    public final MessageMonsterActivity activity;
    public final ScrollView scrollView;

    public ScrollToBottomWatcher(MessageMonsterActivity messageMonsterActivity, ScrollView scrollView) {
        this.activity = messageMonsterActivity;
        this.scrollView = scrollView;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        int i = MessageMonsterActivity.DEFAULT_VALUE;
        this.activity.getClass();
        // getBottom is the view's bottom edge relative to its parent, and here it serves as the
        // target y offset.
        this.scrollView.scrollTo(0, this.scrollView.getBottom());
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i3, int i4) {
        int i5 = MessageMonsterActivity.DEFAULT_VALUE;
        this.activity.getClass();
        this.scrollView.scrollTo(0, this.scrollView.getBottom());
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i3, int i4) {
        int i5 = MessageMonsterActivity.DEFAULT_VALUE;
        this.activity.getClass();
        this.scrollView.scrollTo(0, this.scrollView.getBottom());
    }
}
