package app.base.contract;

import app.clean.context.RequestType;

/**
 * Told by CleanRuleClient when a rule request has been answered: which request, whether it
 * succeeded, and the error when it failed.
 */
public interface CleanRuleListener {
    /**
     * CleanRuleReporter reads error only when success is false.
     */
    void onResponse(RequestType type, boolean success, Exception error);
}
