/*
 * Tells a rule listener whether a response answered a clean-rule request or an uninstall-rule
 * request.
 */
package app.clean.context;

public enum RequestType {
    CLEAN_RESPONSE,
    UNINSTALL_RESPONSE;
}
