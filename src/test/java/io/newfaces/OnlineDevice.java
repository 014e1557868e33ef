package io.newfaces;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.newfaces.main.NewFacesApp;

import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part (robolectric.properties names it): the app starts on a device that is online
 * and that granted the permissions the manifest asks for on install.
 */
public class OnlineDevice extends NewFacesApp {
    @Override
    public void onCreate() {
        try {
            // Grants every permission the manifest requests before the app's own onCreate runs.
            shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this exception is not expected and is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // A connected Wi-Fi network, so the app starts online.
        shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Runs last so the permissions and network are in place first.
        super.onCreate();
    }
}
