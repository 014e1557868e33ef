/*
 * Picks the path on launch: a current Parse user goes to DispatchActivity before any layout is
 * set. Anyone else gets the intro pager, whose page changes are rebroadcast locally to this
 * activity's own receiver. From the start button it can ask for one GPS fix, with a timeout
 * runnable queued each time. The first fix goes to the checkFreePro cloud function, whose callback
 * receives the point and a retry count.
 */
package io.newfaces.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.parse.ParseCloud;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import java.util.HashMap;

import io.newfaces.R;
import io.newfaces.util.PreferenceHelper;

/**
 * The launcher. A logged-in user goes straight on; anyone else sees the intro pages and may take
 * part in the free pro lottery, which needs a GPS fix in Berlin.
 */
public class StartActivity extends ActionBarActivity implements LocationListener, ViewPager.OnPageChangeListener {

    static final String TAG = StartActivity.class.getSimpleName();
    /**
     * Milliseconds, 30 seconds, before the timeout runnable queued by requestLocation runs.
     */
    static final long GPS_TIMEOUT_MS = 30000;
    /**
     * The intro pages; the last one is the lottery page.
     */
    static int freeProSlots = 4;
    /**
     * Loaded from preferences in each onCreate that shows the intro; being static, other classes
     * in the package read the same value.
     */
    static boolean freeProChecked;

    ViewPager viewPager;
    Button startSignupButton;
    ProgressBar progressBar;
    LocationManager locationManager;
    /**
     * Set by the first fix so updates delivered before removal are ignored; each requestLocation
     * resets it.
     */
    boolean locationFound;
    private IntroPageReceiver pageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ParseUser.getCurrentUser() != null) {
            startActivity(new Intent(this, DispatchActivity.class));
            finish();
            // Returning here leaves pageReceiver and locationManager null, which onDestroy relies
            // on.
            return;
        }

        setContentView(R.layout.activity_start);
        freeProChecked = PreferenceHelper.getBoolean("keyPrefAlreadyCheckedFreeProVersion", false, this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        startSignupButton = (Button) findViewById(R.id.startSignupButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        viewPager.setAdapter(new IntroPagerAdapter(this, getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        startSignupButton.setOnClickListener(new StartButtonClickListener(this));

        pageReceiver = new IntroPageReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(pageReceiver,
                new IntentFilter("actionTypeIntroScreenScrolledPage"));
    }

    @Override
    protected void onDestroy() {
        // pageReceiver is non-null only when onCreate got past the early return, so this also
        // keeps removeUpdates off a null locationManager.
        if (pageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pageReceiver);
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    final void requestLocation() {
        // With GPS off no updates are requested; the dialog offers the location settings or
        // skipping the lottery.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_info)
                    .setMessage(R.string.gps_is_off)
                    .setPositiveButton(R.string.location_settings, new LocationSettingsClickListener(this))
                    .setNeutralButton(R.string.skip_free_pro, new DispatchClickListener(this))
                    .show();
            return;
        }
        locationFound = false;
        // The button stays unclickable while waiting; promptUserOutsideBerlin makes it clickable
        // again.
        startSignupButton.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
        // A minimum time and distance of 0 ask for every update.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        new Handler().postDelayed(new GpsTimeoutRunnable(this), GPS_TIMEOUT_MS);
    }

    final void checkFreePro(ParseGeoPoint location, int retryCount) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("location", location);
        ParseCloud.callFunctionInBackground("checkFreePro", params,
                new FreeProResultCallback(this, location, retryCount));
    }

    final void promptUserOutsideBerlin(ParseGeoPoint location) {
        // Gives back the click taken away in requestLocation, then offers a retry with the same
        // point or skipping.
        startSignupButton.setClickable(true);
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_info)
                .setMessage(R.string.dialog_message_outside_berlin)
                .setPositiveButton(R.string.retry, new RetryLocationDialogListener(this, location))
                .setNeutralButton(R.string.skip_free_pro, new DispatchDialogListener(this))
                .show();
    }

    final void updateButtonText(int page) {
        // Posted to the UI thread, so callers on any thread may use it.
        runOnUiThread(new ButtonTextUpdater(this, page));
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!locationFound) {
            locationFound = true;
            // Updates stop after the first fix, and the free-pro check starts with retry count 0.
            locationManager.removeUpdates(this);
            checkFreePro(new ParseGeoPoint(location.getLatitude(), location.getLongitude()), 0);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onPageSelected(int position) {
        // The action must match the filter registered in onCreate, or the receiver never hears of
        // the page change.
        Intent intent = new Intent("actionTypeIntroScreenScrolledPage");
        intent.putExtra("position", position);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
