/*
 * Pairs a target object with an int and exposes three actions through three interfaces, each
 * casting target to the type its action expects. perform passes the int to the SideSheetBehavior's
 * v method, call writes it through the c field of an e_2 target, and invoke reports it to a
 * listener. Only the method matching the target's actual type can run; the others fail with
 * ClassCastException.
 */
package app.sidesheet;

import app.permission.NoPermissionState;

import app.data.DataSourceHolder;

import app.events.EventSubject;
import app.events.EventSubjectListener;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * General-purpose task implementation that can be used with multiple feature interfaces.
 */
public final class SideSheetTask implements NoPermissionState, DataSourceHolder, io.sentry.instrumentation.file.a_2 {
    public final Object target;
    public final int state;

    public SideSheetTask(Object target, int state) {
        this.target = target;
        this.state = state;
    }

    @Override
    public boolean perform(View v) {
        ((SideSheetBehavior) target).v(state);
        return true;
    }

    @Override
    public Object call() {
        try {
            ((io.sentry.instrumentation.file.e_2) target).c.write(state);
            return 1;
        } catch (Throwable th) {
            // Any failure, checked or not, is rethrown unchanged rather than wrapped.
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public void invoke(Object state) {
        ((EventSubjectListener) state).onSubjectChanged((EventSubject) target, this.state);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call, and the erased cast does no runtime
        // check, so a checked exception passes without a throws clause.
        throw (T) thrown;
    }
}
