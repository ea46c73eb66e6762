/*
 * Plain holder for one permission request's inputs, filled field by field and read by
 * PermissionHelper.requestPermission.
 */
package app.permission;

public class PermissionRequest {
    public String permission;
    public String tag;
    public int requestType;
    public boolean cancelable;
    public PermissionCallback callback;
}
