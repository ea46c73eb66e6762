package app.channel;

import android.util.Log;

import g.c.a.a.a;
import g.c.a.a.b;
import g.c.a.a.c;
import g.c.a.a.d;

/**
 * InstallReferrer client listener
 */
public final class InstallReferrerListener implements c {

    public final AttributionInfo attributionInfo;
    public final a client;

    public InstallReferrerListener(AttributionInfo attributionInfo, a client) {
        this.attributionInfo = attributionInfo;
        this.client = client;
    }

    @Override
    public void a(int responseCode) {
        switch (responseCode) {
            case 0:
                // Connected
                try {
                    Log.d("Channel", "InstallReferrer conneceted");
                    a referrerClient = this.client;
                    d response = referrerClient.a();

                    final AttributionInfo info = this.attributionInfo;
                    // The referrer string is passed on, tagged as coming from the Play referrer
                    // API.
                    String referrer = response.a.getString("install_referrer");
                    info.handleReferrer2(referrer, AttributionInfo.ReferrerSource.GP_REFERRER_API);

                    // End the connection:
                    b clientImpl = (b) this.client;
                    clientImpl.a_4 = 3;
                    // unbindService runs only while d is non-null, and d is cleared afterwards, so
                    // repeated passes never unbind twice.
                    if (clientImpl.d != null) {
                        i.z.v.b("InstallReferrerClient", "Unbinding from service.");
                        clientImpl.b.unbindService(clientImpl.d);
                        clientImpl.d = null;
                    }
                    clientImpl.c = null;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // API not available on the current Play Store app
                Log.d("Channel", "InstallReferrer not supported");
                break;
            case 1:
                // Connection couldn't be established
                Log.d("Channel", "Unable to connect to the service");
                break;
            default:
                Log.w("Channel", "responseCode not found.");
        }
    }

    @Override
    public void a() {
        Log.d("Channel", "onInstallReferrerServiceDisconnected()");
    }
}
