package unnamed;

import android.view.View;
import android.widget.Toast;

import java.util.Random;

import app.ui.dialog.AboutDialog;
import app.channel.RandomIdProvider;

public final class RandomIdLongClickListener implements View.OnLongClickListener {
    public final int mode;
    public final Object host;

    public RandomIdLongClickListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        int i = this.mode;
        if (i != 0) {
            if (i != 1) {
                // Only modes 0 (show) and 1 (set) are valid; others throw.
                throw null;
            }
            // nextInt(100) yields 0 to 99 inclusive, replacing the shared id.
            RandomIdProvider.INSTANCE.setRandomId(new Random().nextInt(100));
            AboutDialog dialog = (AboutDialog) this.host;
            // Duration 1 equals Toast.LENGTH_LONG.
            Toast.makeText(dialog.getContext(), "SET Random ID: " + RandomIdProvider.INSTANCE.getRandomId(), 1).show();
            // Returning true consumes the long press so no regular click follows.
            return true;
        }
        AboutDialog dialog = (AboutDialog) this.host;
        Toast.makeText(dialog.getContext(), "Random ID: " + RandomIdProvider.INSTANCE.getRandomId(), 1).show();
        return true;
    }
}
