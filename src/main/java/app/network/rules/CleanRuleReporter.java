package app.network.rules;

import app.clean.context.RequestType;
import app.stats.EventTracker;

/**
 * The app's listener on CleanRuleClient (set at the app's start): reports each rule answer to
 * analytics, a failed request with its error.
 */
public final class CleanRuleReporter implements CleanRuleCallback {
    @Override
    public void onResponse(RequestType type, boolean success, Exception error) {
        if (success) {
            // The request type's name is the event's only value.
            EventTracker.logEvent("junk_rule_update", type.name());
        } else {
            // A failure becomes an exception event, with the type name in its message.
            EventTracker.logException("junk_rule_update " + type.name(), error);
        }
    }
}
