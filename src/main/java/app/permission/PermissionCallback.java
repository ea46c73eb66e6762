/*
 * Declares no methods; PermissionRequest holds one in its callback field.
 */
package app.permission;

public interface PermissionCallback {
}
