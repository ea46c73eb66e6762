/*
 * Declares an app-manager screen that adds nothing of its own and takes all behaviour from
 * CleanActivity.
 */
package snap.clean.boost.fast.security.master.ui;

import snap.clean.boost.fast.security.master.CleanActivity;

public final class AppManagerActivity extends CleanActivity {
}
