/*
 * Static helpers behind the profile settings screen: they save user preferences and visibility to
 * Parse, load profile pictures and answer questions about a user's state. Each save shows a
 * progress dialog kept in the shared progressDialog field and checks connectivity; offline it
 * reverts the UI and shows a no-connection dialog, otherwise it starts a background save whose
 * callback class dismisses that dialog and handles the result. putBack, called from those
 * callbacks, sets puttingBack so the setters return early while a failed switch is reverted.
 * Visibility goes through a cloud function instead of a direct user save.
 */
package io.newfaces.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;
import android.widget.Switch;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseCloud;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import io.newfaces.R;
import io.newfaces.config.AppConfig;
import io.newfaces.model.Person;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ProfileSettings {
	static final String TAG = ProfileSettings.class.getSimpleName();
	/**
	 * Only the most recently shown dialog is kept; starting a new operation overwrites the
	 * reference, and callbacks dismiss whichever dialog it holds then.
	 */
	static ProgressDialog progressDialog;
	/**
	 * True while a failed save puts its switch back, so that the switch's listener saves nothing.
	 */
	static boolean puttingBack;

	/**
	 * setChecked calls the switch's change listener synchronously, so the flag covers only that
	 * call; clearing it right after lets the user's next toggle save again.
	 */
	static void putBack(Switch settingSwitch, boolean checked) {
		puttingBack = true;
		settingSwitch.setChecked(checked);
		puttingBack = false;
	}

	
	/**
	 * Asks the changeVisibility cloud function to set the status, 1 or 0 as
	 * VisibilityChangeCallback reads them, together with AppConfig.visibleMinutes; the callback
	 * reads visibleUntil back from the reply.
	 */
	public static void changeVisibility(int status, Context context){
		
		// The dialog is indeterminate and not cancelable, so it stays until this method or the
		// callback dismisses it.
		progressDialog = ProgressDialog.show(context, "", context.getString(R.string.connecting), true, false);

		AppLog.log(TAG, "setting the status to: " + status);
		
		if(new NetworkChecker().isConnected(context) != true){
			DialogHelper.showInfoDialog(context, context.getString(R.string.dialog_title_info), context.getString(R.string.dialog_message_no_connection), false);
	    	if(progressDialog != null)
				progressDialog.dismiss();
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("currentStatus", status);
			params.put("visibleMinutes", AppConfig.visibleMinutes );

			// The local user is not changed here; VisibilityChangeCallback updates currentStatus
			// only after the server reports resultCode 1.
			ParseCloud.callFunctionInBackground("changeVisibility", params, new VisibilityChangeCallback(context, status));
	
		}	
	}
	
	/**
	 * Saves whether the visibility notification is on; the callback starts or stops notifications
	 * only while the user is visible.
	 */
	public static void setVisibilityNotificationEnabled(final ParseUser user, final Context context, boolean enabled, final Switch settingSwitch) {
		if (puttingBack) return;
		progressDialog = ProgressDialog.show(context, "", context.getString(R.string.connecting), true, false);

		if(new NetworkChecker().isConnected(context) != true){
			settingSwitch.setChecked(!enabled);
			DialogHelper.showInfoDialog(context, context.getString(R.string.dialog_title_info), context.getString(R.string.dialog_message_no_connection), false);
	    	if(progressDialog != null)
				progressDialog.dismiss();
		} else {
			user.put("isVisibilityNotificationEnabled", enabled);
			user.saveInBackground(new VisibilityNotificationCallback(enabled, user, context, settingSwitch));

		}
	}
	
	/**
	 * If the user has no thumbPicture the file is null and getUrl throws, so the catch shows the
	 * given placeholder; any other exception there does the same.
	 */
	public static void loadThumbnail(final ParseUser parseUser, final CircleImageView imageView, final Bitmap placeHolder) {
		ParseFile fileObject = null;
		try {
			fileObject = parseUser.getParseFile("thumbPicture");
			ImageLoader.getInstance().displayImage(fileObject.getUrl(), imageView);
		} catch (Exception e) {
			imageView.setImageBitmap(placeHolder);
		}	
	}
	
	/**
	 * Like loadThumbnail, but the placeholder follows the gender: gender 0 or a null user gives
	 * img_profile_placeholder, any other value the woman placeholder.
	 */
	public static void loadProfileThumbnail(final ParseUser parseUser, final Context context, final CircleImageView imageView) {
		ParseFile fileObject = null;
		try {
			fileObject = parseUser.getParseFile("thumbPicture");
			ImageLoader.getInstance().displayImage(fileObject.getUrl(), imageView);
		} catch (Exception e) {

			if(isGenderNotSet(parseUser)) {
				imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.img_profile_placeholder));
			} else {
				imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.img_profile_placeholder_woman));	
			}
		}	
	}
	
	/**
	 * A null or empty url shows the placeholder without calling the image loader; the same
	 * placeholder is used if loading throws.
	 */
	public static void loadPictureUrl(String url, boolean isMale, final Context context, final CircleImageView imageView) {
		try {
			if(url == null || url.isEmpty()){
				if(isMale)
					imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.img_profile_placeholder));
				else
					imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.drawable.img_profile_placeholder_woman));
			} else
	  				ImageLoader.getInstance().displayImage(url, imageView);
		} catch (Exception e) {
			if(isMale)
				imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.img_profile_placeholder));
			else
				imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.img_profile_placeholder_woman));
		}	
	}	

	/**
	 * Only when firstStart is true is "alreadySetProfile" set, and the same flag tells
	 * the callback to open MainActivity.
	 */
	public static void markProfileSet(final ParseUser user, final Activity me,
			final boolean firstStart) {
		progressDialog = ProgressDialog.show(me, "", me.getString(R.string.connecting), true, false);

		if(new NetworkChecker().isConnected(me) != true){
			DialogHelper.showInfoDialog(me, me.getString(R.string.dialog_title_info), me.getString(R.string.dialog_message_no_connection), false);
	    	if(progressDialog != null)
				progressDialog.dismiss();
		} else {
			// Only a first start marks the profile as set, but the user is saved in both cases, so
			// fields the caller put on it earlier are saved either way.
			if(firstStart) 
				user.put("alreadySetProfile", true);
			
			final String userId = user.getObjectId();
			user.saveInBackground(new NameChangeCallback(userId, firstStart, me));
		}
	}

	
	/**
	 * True only when a Facebook session exists and is open; an existing but closed session logs an
	 * error line and gives false.
	 */
	public static boolean isFacebookUser() {
		boolean isFBUser = false;
		if (ParseFacebookUtils.getSession() != null) {
	        if (ParseFacebookUtils.getSession().isOpened()) {
	           AppLog.log(TAG, "IS FACEBOOK USER");
	           isFBUser = true;
	        } else 	AppLog.log(TAG, "ERROR NO FB");			
		} 
		return isFBUser;
	}

	/**
	 * Same flow as setVisibilityNotificationEnabled for hideBlockedUsers; HideBlockedCallback
	 * reverts the switch to !hide on failure.
	 */
	public static void setHideBlockedUsers(final ParseUser user, final Context context, boolean hide, final Switch settingSwitch) {
		if (puttingBack) return;
		progressDialog = ProgressDialog.show(context, "", context.getString(R.string.connecting), true, false);

		if(new NetworkChecker().isConnected(context) != true){
			settingSwitch.setChecked(!hide);
			DialogHelper.showInfoDialog(context, context.getString(R.string.dialog_title_info), context.getString(R.string.dialog_message_no_connection), false);
	    	if(progressDialog != null)
				progressDialog.dismiss();
		} else {
			user.put("hideBlockedUsers", hide);
			user.saveInBackground(new HideBlockedCallback(settingSwitch, hide, context));

		}
	}

	/**
	 * Same flow for deviceNotificationsEnabled; on success its callback only logs.
	 */
	public static void setDeviceNotificationsEnabled(final ParseUser user, final Context context, boolean enabled, final Switch settingSwitch) {
		if (puttingBack) return;
		progressDialog = ProgressDialog.show(context, "", context.getString(R.string.connecting), true, false);

		if(new NetworkChecker().isConnected(context) != true){
			settingSwitch.setChecked(!enabled);
			
			DialogHelper.showInfoDialog(context, context.getString(R.string.dialog_title_info), context.getString(R.string.dialog_message_no_connection), false);
			
	    	if(progressDialog != null)
				progressDialog.dismiss();
		} else {
			user.put("deviceNotificationsEnabled", enabled);
			user.saveInBackground(new DeviceNotificationCallback(settingSwitch, enabled, context));

		}
	}
	
	/**
	 * Same flow for favoritePushNotificationsEnabled; on success the callback starts the network
	 * location service, or stops it when new-faces pushes are off or set to 0.
	 */
	public static void setFavoritePushNotificationsEnabled(final ParseUser user, final Context context, boolean enabled, final Switch settingSwitch) {
		if (puttingBack) return;
		progressDialog = ProgressDialog.show(context, "", context.getString(R.string.connecting), true, false);

		if(new NetworkChecker().isConnected(context) != true){
			settingSwitch.setChecked(!enabled);
			
			DialogHelper.showInfoDialog(context, context.getString(R.string.dialog_title_info), context.getString(R.string.dialog_message_no_connection), false);
			
	    	if(progressDialog != null)
				progressDialog.dismiss();
		} else {
			user.put("favoritePushNotificationsEnabled", enabled);
			user.saveInBackground(new FavoriteNotificationCallback(enabled, context, user, settingSwitch));

		}
	}

	/**
	 * Saves the new-faces switch and count in one save. previousProgress is the seek bar value
	 * before the change and is restored with the switch when offline; it and
	 * favoriteNotificationsEnabled are handed on to the callback.
	 */
	public static void setNewFacesNotifications(final ParseUser user, final Context context, boolean enabled, final Switch settingSwitch, final int numberNewFacesNotifications, 
			final int previousProgress, final SeekBar discreteSeekBar, final boolean favoriteNotificationsEnabled) {
		if (puttingBack) return;
		progressDialog = ProgressDialog.show(context, "", context.getString(R.string.connecting), true, false);

		if(new NetworkChecker().isConnected(context) != true){
			settingSwitch.setChecked(!enabled);
			
			// Puts the bar back to the unsaved value's predecessor, e.g. a previousProgress of 2
			// shows 2 again.
			discreteSeekBar.setProgress(previousProgress);
			
			DialogHelper.showInfoDialog(context, context.getString(R.string.dialog_title_info), context.getString(R.string.dialog_message_no_connection), false);
	    	if(progressDialog != null)
				progressDialog.dismiss();
		} else {
			user.put("newFacesPushNotificationsEnabled", enabled);
			user.put("numberNewFacesNotifications", numberNewFacesNotifications);
			user.saveInBackground(new NotificationSettingsCallback(enabled, numberNewFacesNotifications, context, favoriteNotificationsEnabled, settingSwitch, discreteSeekBar, previousProgress));

		}
	}
	
	// Enables new-faces notifications with a count of 1 if no count is stored yet
	public static void initNewFacesNotifications(final Context context) {
		// Runs only while no count is stored, so a count the user already chose, including 0, is
		// never overwritten; the save has no callback or dialog.
		final ParseUser user = ParseUser.getCurrentUser();
		if(user.getNumber("numberNewFacesNotifications") == null){
			user.put("newFacesPushNotificationsEnabled", true);
			user.put("numberNewFacesNotifications", 1);
			user.saveInBackground();
			LocationUtils.startNetworkLocationService(context);
		}
	}


	/**
	 * Gender 0 maps to img_profile_placeholder and any other value, negatives included, to the
	 * woman placeholder.
	 */
	public static  Bitmap getPlaceholderBitmap(int gender, Context context) {
		if(gender == 0)
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.img_profile_placeholder);
		else 
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.img_profile_placeholder_woman);
	}
	
	/**
	 * A null user and a gender of 0 both count as not set; getInt gives 0 for a missing field, so
	 * an absent gender counts as not set too.
	 */
	public static boolean isGenderNotSet(ParseUser currentUser) {
		if(currentUser == null)
			return true;
		if(currentUser.getInt("gender") == 0)
			return true;
		return false;
	}
	
	public static boolean isProfileGenderNotSet(Person currentUser) {
		if(currentUser == null)
			return true;
		// A gender of 0 on Person counts as not set, just as gender 0 does for ParseUser.
		if(currentUser.getGender() == 0)
			return true;
		return false;
	}
	
	/**
	 * Defaults to true when there is no user; with a user, a missing field reads as false through
	 * getBoolean.
	 */
	public static boolean isVisibilityNotificationEnabled(ParseUser currentUser) {
		if(currentUser != null)
			return currentUser.getBoolean("isVisibilityNotificationEnabled");
		else 
			return true;	
	}
	
	/**
	 * Visible means currentStatus 1 and visibleUntil later than server time, which is local time
	 * plus the stored offset in ms (default 0): with an offset of 60000, local 12:00:00 counts as
	 * 12:01:00, so visibleUntil 12:00:30 is already past. A missing visibleUntil counts as not
	 * visible.
	 */
	public static boolean isVisibleNow(ParseUser currentUser, Context context) {
		if(currentUser != null){
			final int status = currentUser.getInt("currentStatus");
			final Date visibleUntil = currentUser.getDate("visibleUntil");
			
	 	    final long now = new Date().getTime() + PreferenceHelper.getLong("keyPrefTimeDifferenceBetweenClientAndServerMs", 0L, context);
	 	    final Date nowServerTime = new Date(now);

			
			if(visibleUntil != null){
				if(status == 1 && visibleUntil.after(nowServerTime)) {
					return true;
				} else {
					return false;
				} 
			} else {
				return false;
			} 
		} else 
			return false;
	}
	
	/**
	 * True when the current user's favoritedUsers list holds the other user's object id; a missing
	 * list gives false.
	 */
	public static boolean isFavorite(ParseUser currentUser, ParseUser profileUser){	
		ArrayList<String> favoritedUsers = (ArrayList<String>)currentUser.get("favoritedUsers");
		if (favoritedUsers != null && favoritedUsers.contains(profileUser.getObjectId())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks the other user's blockedUsers list for the current user's id, the reverse of
	 * isBlocking; a missing list gives false.
	 */
	public static boolean isBlockedBy(ParseUser currentUser, ParseUser profileUser){
		ArrayList<String> blockedUsersProfileUser = (ArrayList<String>)profileUser.get("blockedUsers");
		if (blockedUsersProfileUser != null && blockedUsersProfileUser.contains(currentUser.getObjectId())) 
			return true;
		else 
			return false;
	}
	
	public static boolean isBlocking(ParseUser currentUser, ParseUser profileUser){
		ArrayList<String> blockedUsersCurrentUser = (ArrayList<String>)currentUser.get("blockedUsers");
		if (blockedUsersCurrentUser != null && blockedUsersCurrentUser.contains(profileUser.getObjectId())) 
			return true;
		else 
			return false;
	}

	/**
	 * Sets the status to 0 in the local user before saving, with no connectivity check;
	 * SettingsLogoutCallback finishes the work.
	 */
	public static void goOffline(final FragmentActivity me) {
			final ParseUser currentUser = ParseUser.getCurrentUser();
			
			progressDialog = ProgressDialog.show(me, "", me.getString(R.string.connecting), true, false);			

			currentUser.put("currentStatus", 0);
			// Unlike changeVisibility, this writes currentStatus directly instead of calling the
			// cloud function, so visibleUntil is left as stored.
			currentUser.saveInBackground(new SettingsLogoutCallback(me));
		}

	/**
	 * Marks the device installation as logged out and saves it; LogoutRedirectCallback handles the
	 * result, and the dialog is kept in progressDialog like the other saves.
	 */
	static void markInstallationLoggedOut(final FragmentActivity me) {
		progressDialog = ProgressDialog.show(me, "", me.getString(R.string.connecting), true, false);

		// mark this installation as logged out
		ParseInstallation.getCurrentInstallation().put("isLoggedIn", false);
		ParseInstallation.getCurrentInstallation().saveInBackground(new LogoutRedirectCallback(me));
	}

	/**
	 * Clears every notification this app has posted, through the system NotificationManager.
	 */
	static void cancelNotifications(final FragmentActivity me) {
			NotificationManager notificationManager = (NotificationManager) me.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
	}
}
