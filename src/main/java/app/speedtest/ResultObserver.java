/*
 * Receives SpeedTestSession updates for the fragment, always keeps the latest one, and refreshes
 * the on-screen result text unless the upload has finished or the fragment is detached.
 */
package app.speedtest;

import android.content.Context;

import androidx.lifecycle.Observer;

import java.util.Objects;

import app.network.SpeedTestSession;
import engine.TestPhase;

public final class ResultObserver implements Observer {
    public final SpeedtestFragment fragment;

    public ResultObserver(SpeedtestFragment speedtestFragment) {
        this.fragment = speedtestFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // Any value that is not a SpeedTestSession fails this cast.
        SpeedTestSession speedTestSession = (SpeedTestSession) obj;
        Objects.toString(speedTestSession);
        SpeedtestFragment speedtestFragment = this.fragment;
        // The session is stored before the checks below, so the fragment keeps the newest data
        // even when the text is not redrawn.
        speedtestFragment.lastResult = speedTestSession;
        Context context = speedtestFragment.getContext();
        if (speedtestFragment.testState == TestPhase.UPLOAD_FINISHED || context == null) {
            return;
        }
        SpeedtestFragment.updateResultText(speedtestFragment, context, false, speedTestSession);
    }
}
