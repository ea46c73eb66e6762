/*
 * Receives the outcome of an InstallReferrerClient connection. On success it reads the install
 * referrer string and hands it to AttributionInfo.handleReferrer, tagged as coming from the
 * referrer API. Every other outcome is only logged under the Channel tag.
 */
package app.channel;

import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/**
 * InstallReferrer client listener
 */
public final class InstallReferrerListener implements InstallReferrerStateListener {

    /**
     * Receives the raw referrer string; this listener does no parsing of its own.
     */
    public final AttributionInfo attributionInfo;
    public final InstallReferrerClient client;

    public InstallReferrerListener(AttributionInfo attributionInfo, InstallReferrerClient client) {
        this.attributionInfo = attributionInfo;
        this.client = client;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connected
                try {
                    Log.d("Channel", "InstallReferrer conneceted");
                    // Reading the details can throw, for example a RemoteException from the
                    // service. Any Throwable here is printed and swallowed.
                    ReferrerDetails response = this.client.getInstallReferrer();

                    String referrer = response.getInstallReferrer();
                    this.attributionInfo.handleReferrer(referrer, AttributionInfo.ReferrerSource.GP_REFERRER_API);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // End the connection, also after a failed read:
                    this.client.endConnection();
                }
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available on the current Play Store app
                Log.d("Channel", "InstallReferrer not supported");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection couldn't be established
                Log.d("Channel", "Unable to connect to the service");
                break;
            // Any other code, such as DEVELOPER_ERROR, only logs a warning, and no referrer is
            // delivered.
            default:
                Log.w("Channel", "responseCode not found.");
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        // Only logs; no reconnect is attempted here.
        Log.d("Channel", "onInstallReferrerServiceDisconnected()");
    }
}
