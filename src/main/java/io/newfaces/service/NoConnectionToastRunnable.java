package io.newfaces.service;

import android.app.Service;
import android.widget.Toast;

import io.newfaces.R;

/**
 * Shows the no-connection toast of a location service on the main thread, then stops the
 * service; the last upload retry runs on its own thread, where a toast can't be made.
 */
class NoConnectionToastRunnable implements Runnable {
	final Service service;

	NoConnectionToastRunnable(Service service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			Toast.makeText(service, service.getString(R.string.dialog_message_no_connection), Toast.LENGTH_LONG).show();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		finally {
			// stopSelf is in finally, so the service stops even if the toast fails.
			service.stopSelf();
		}
	}
}
