/*
 * Error handler passed to the device-id fetch; it prints each reported exception's stack trace,
 * and a null exception throws.
 */
package app.clean.context;

import kotlin.jvm.internal.Intrinsics;

import udid.contract.ErrorHandler;

public final class ExceptionLogger implements ErrorHandler {
    public void onError(Exception e) {
        if (e == null) {
            Intrinsics.checkNotNullParameter(e, "e");
            throw null;
        }
        e.printStackTrace();
    }
}
