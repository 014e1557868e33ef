/*
 * Releases the given wake lock when a Parse save finishes, whatever the outcome. The
 * ParseException is never examined, so a failed save also releases the lock.
 */
package io.newfaces.receiver;

import android.os.PowerManager;

import com.parse.ParseException;
import com.parse.SaveCallback;

class WakeLockSaveCallback implements SaveCallback {

	final PushMessageReceiver receiver;
	final PowerManager.WakeLock wakeLock;
	
	WakeLockSaveCallback(PushMessageReceiver receiver, PowerManager.WakeLock wLock) {
		this.receiver = receiver;
		this.wakeLock = wLock;
	}
	
	@Override
	public void done(ParseException arg0) {
        wakeLock.release();
	}

}
