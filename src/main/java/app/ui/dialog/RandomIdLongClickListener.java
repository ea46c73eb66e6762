/*
 * Long-press handler on an AboutDialog view that either shows or replaces the random ID held by
 * RandomIdProvider and reports it in a toast built from the dialog's context.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.Toast;

import java.util.Random;

import app.channel.RandomIdProvider;

public final class RandomIdLongClickListener implements View.OnLongClickListener {
    /**
     * Mode 0 only reads the ID; mode 1 draws a new one first.
     */
    public final int mode;
    public final AboutDialog host;

    public RandomIdLongClickListener(int mode, AboutDialog host) {
        this.mode = mode;
        this.host = host;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        int i = this.mode;
        if (i != 0) {
            if (i != 1) {
                throw null;
            }
            // nextInt(100) draws a value from 0 to 99.
            RandomIdProvider.INSTANCE.setRandomId(new Random().nextInt(100));
            Toast.makeText(this.host.getContext(), "SET Random ID: " + RandomIdProvider.INSTANCE.getRandomId(), Toast.LENGTH_LONG).show();
            // Returning true marks the long press as consumed.
            return true;
        }
        Toast.makeText(this.host.getContext(), "Random ID: " + RandomIdProvider.INSTANCE.getRandomId(), Toast.LENGTH_LONG).show();
        return true;
    }
}
