package app.clean.context;

import l.t.c.h_2;

import udid.contract.ErrorCallback;

/**
 * Error callback passed to the device id lookup. Prints stack traces and rejects null.
 */
public final class ExceptionLogger implements ErrorCallback {
    public void onError(Exception e) {
        if (e == null) {
            h_2.a("e");
            throw null;
        }
        e.printStackTrace();
    }
}
