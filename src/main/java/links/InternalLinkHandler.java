package links;

import android.app.Activity;

/**
 * Handles the links in the agreement texts (see ui.AgreementLinkSpan) for its host screen.
 */
public final class InternalLinkHandler {
    /**
     * Keeps the activity for as long as the handler lives.
     */
    public final Activity host;

    public InternalLinkHandler(Activity host) {
        this.host = host;
    }
}
