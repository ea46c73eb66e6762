package app.network.rules;

import app.base.contract.CleanRuleListener;

/**
 * The listener CleanRuleClient tells each rule response to: which request, whether it succeeded,
 * and the error when it failed.
 */
public interface CleanRuleCallback extends CleanRuleListener {
}
