/*
 * Declares an empty AppCompatActivity subclass for other screens to extend.
 */
package snap.clean.boost.fast.security.master.ui.base;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
