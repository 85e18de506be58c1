package tasks;

import app.consent.ConsentManager;

import binding.CardBinding;

/**
 * Kind 0: stores the data collection choice through the consent manager off the main thread, so
 * the SDK is told about it as well.
 */
public final class ConsentSaveTask implements Runnable {
    public final CardBinding binding;
    public final boolean agreed;
    public final int kind;

    public ConsentSaveTask(CardBinding binding, boolean agreed, int kind) {
        this.binding = binding;
        this.agreed = agreed;
        this.kind = kind;
    }

    @Override
    public void run() {
        // binding.analytics must be a ConsentManager, or this throws ClassCastException. kind is
        // not read here.
        ConsentManager consentManager = (ConsentManager) binding.analytics;
        if (agreed) {
            consentManager.optIn();
        } else {
            consentManager.optOut();
        }
    }
}
