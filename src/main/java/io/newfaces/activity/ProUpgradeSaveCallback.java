/*
 * Reports the result of saving the pro upgrade with a toast: a short sync message on success, or a
 * long error message on failure. Each toast sits in a try block, so an exception from getString or
 * a null activity, as when the fragment is detached by the time the save ends, is only printed.
 */
package io.newfaces.activity;

import android.widget.Toast;

import com.parse.ParseException;
import com.parse.SaveCallback;

import io.newfaces.R;

class ProUpgradeSaveCallback implements SaveCallback {
    final UpgradeToProFragment fragment;

    ProUpgradeSaveCallback(UpgradeToProFragment fragment) {
        this.fragment = fragment;
    }

    public void done(ParseException exception) {
        if (exception == null) {
            try {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.pro_upgrade_synchronized), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            exception.printStackTrace();
            try {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.pro_status_error), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
