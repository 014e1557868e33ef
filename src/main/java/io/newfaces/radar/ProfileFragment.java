/*
 * Drives the profile screen, where the signed-in user edits name, birthday, status, gender and
 * picture, toggles visibility, signs out or requests a password reset. onCreateView fills the
 * views from the current ParseUser, and small listener classes holding this fragment call back
 * into its package-private fields and methods. The static firstStart flag, copied from the
 * arguments in onCreate, decides whether every field is editable and written or only changed ones,
 * and whether the Facebook profile is loaded; that load's finished broadcast triggers
 * refreshProfile. Picture changes run from takePhoto or pickFromGallery through onActivityResult
 * to uploadPicture and two save callbacks, which share the static progressDialog.
 */
package io.newfaces.radar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseFile;
import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import io.newfaces.R;
import io.newfaces.main.NewFacesApp;
import io.newfaces.provider.InternalStorageContentProvider;
import io.newfaces.util.AppLog;
import io.newfaces.util.DateUtils;
import io.newfaces.util.DialogHelper;
import io.newfaces.util.FileUtils;
import io.newfaces.util.ImageUtils;
import io.newfaces.util.PreferenceHelper;
import io.newfaces.util.ProfileSettings;
import io.newfaces.util.ServiceUtils;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class ProfileFragment extends Fragment {

	/**
	 * Static, so the upload callbacks and refreshProfile can dismiss whichever dialog was last
	 * shown; it stays null until uploadPicture or a first-start Facebook load shows one.
	 */
	public static ProgressDialog progressDialog = null;

	/**
	 * Holds the camera's output: on external storage when it is mounted, else in the app's files
	 * directory. It is chosen anew in each onCreateView and deleted before each capture or pick.
	 */
	private static File tempPhotoFile;

	static final String TAG = ProfileFragment.class.getSimpleName();

	/**
	 * Static, so it is shared by every instance and read by the listeners through isFirstStart;
	 * the value from the latest onCreate wins.
	 */
	public static boolean firstStart;

	static Dialog choiceDialog;

	/**
	 * Tracks whether the user is currently set visible, as changed by toggleVisibility and
	 * ProfileVisibilityDialogListener. It starts false in each process and is not read from the
	 * server here.
	 */
	static boolean userVisible = false;

	/**
	 * Holds the birthday chosen so far. It is filled from the user's dateOfBirth, the picker or
	 * the Facebook string, and saveProfile requires it.
	 */
	Date birthday = null;

	MenuItem visibilityItem;
	MenuItem signOutItem;

	CircleImageView profilePicture;

	private EditText nameEdit;

	EditText birthdayEdit;

	private EditText statusEdit;

	CheckBox maleCheckBox;

	CheckBox femaleCheckBox;

	private TextView maleLabel;

	private TextView femaleLabel;

	private Button resetPasswordButton;

	private Button updateNameButton;

	ParseUser currentUser;

	private BroadcastReceiver receiver;

	private LocalBroadcastManager localBroadcastManager;

	private ListView listView;

	private ContentResolver contentResolver;

	/**
	 * These are loaded in onCreateView outside first start, and saveProfile compares against them
	 * so that only changed fields are put.
	 */
	private String originalName = "";
	private String originalStatus = "";
	int originalGender = 0;

	/**
	 * Last name and gender change times. Date(0) is the value for "never changed", so the 30-day
	 * limit has long passed.
	 */
	private Date nameChangedAt = new Date(0);
	private Date genderChangedAt = new Date(0);

	/**
	 * Puts the first-start flag in the fragment's arguments, which are kept when the fragment is
	 * recreated; onCreate copies it to the static field.
	 */
	public static ProfileFragment newInstance(boolean firstStart) {

		ProfileFragment fragment = new ProfileFragment();
		// pass the first-start flag as an argument
		Bundle args = new Bundle();
		args.putBoolean("firstStart", firstStart);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			setFirstStart(args.getBoolean("firstStart", false));
		}

		setHasOptionsMenu(true);
		// The receiver is built once here but registered only between onResume and onPause.
		setupReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_profile, container,
				false);

		// The code expects a signed-in user, because the getters below and bindViews dereference
		// it without a check.
		currentUser = ParseUser.getCurrentUser();

		// Outside first start, the server values are kept for change detection, and missing change
		// dates fall back to Date(0).
		if (!ProfileFragment.isFirstStart()) {
			originalName = currentUser.getString("name");
			originalStatus = currentUser.getString("status");
			originalGender = currentUser.getInt("gender");
			nameChangedAt = currentUser.getDate("changedNameAt");
			if (nameChangedAt == null)
				nameChangedAt = new Date(0);
			genderChangedAt = currentUser.getDate("changedGenderAt");
			if (genderChangedAt == null)
				genderChangedAt = new Date(0);
		} else {
			// connect to facebookreceiver
			if (ProfileSettings.isFacebookUser()) {
				// The dialog stays up until the Facebook load ends; ProfileReceiver then calls
				// refreshProfile, which dismisses it.
				progressDialog = ProgressDialog.show(getActivity(), "",
						getString(R.string.connecting), true, false);
				ServiceUtils.loadFacebookProfile(getActivity());

			}
		}

		// bind all views to vars
		bindViews(view);

		// setting clicklisteners for all views
		setClickListeners();

		listView = (ListView) view.findViewById(android.R.id.list);

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			tempPhotoFile = new File(
					Environment.getExternalStorageDirectory(),
					"temp_photo.jpg");
		} else {
			tempPhotoFile = new File(getActivity().getFilesDir(),
					"temp_photo.jpg");
		}

		contentResolver = getActivity().getContentResolver();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request codes match those given to startActivityForResult: 3 comes from takePhoto and 2
		// from pickFromGallery. Other codes and non-OK results are ignored.
		switch (requestCode) {
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				AppLog.log(TAG, "OnActivityResult Camera OK");
				Bitmap original = ImageUtils.loadBitmap(tempPhotoFile.getPath(),
						contentResolver);
				if (original != null) {
					Bitmap rotated = null;
					try {
						// The camera records rotation in EXIF. For ROTATE_90, 180 or 270 the
						// bitmap is turned by that many degrees, and any other value keeps it as
						// is.
						ExifInterface exif = new ExifInterface(
								tempPhotoFile.getPath());
						int orientation = exif.getAttributeInt(
								ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_NORMAL);
						AppLog.log(TAG, "Orientation " + orientation);

						switch (orientation) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							rotated = ImageUtils.rotateBitmap(original, 90);
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							rotated = ImageUtils.rotateBitmap(original, 180);
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							rotated = ImageUtils.rotateBitmap(original, 270);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (rotated != null) {
							uploadPicture(rotated);
						} else {
							uploadPicture(original);
						}
					}
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.image_error), Toast.LENGTH_LONG)
							.show();
				}
			}
			break;

		case 2:
			if (resultCode == Activity.RESULT_OK) {
				AppLog.log(TAG, "OnActivityResult Gallery OK");

				// Image from data
				Uri dataUri = intent.getData();

				Bitmap original = ImageUtils
						.loadBitmap(dataUri, contentResolver);

				if (original != null) {
					Bitmap rotated = null;
					try {
						// Here the helper's value is compared with plain degrees (90, 180, 270),
						// not EXIF constants; other values upload the original.
						int orientation = ImageUtils.getOrientation(
								getActivity(), dataUri);
						AppLog.log(TAG, "Orientation " + orientation);

						switch (orientation) {
						case 90:
							rotated = ImageUtils.rotateBitmap(original, 90);
							break;
						case 180:
							rotated = ImageUtils.rotateBitmap(original, 180);
							break;
						case 270:
							rotated = ImageUtils.rotateBitmap(original, 270);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (rotated != null) {
							uploadPicture(rotated);
						} else {
							uploadPicture(original);
						}
					}
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.image_error), Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.menu_profile, menu);

		// get menuitems to change icon later in the code
		visibilityItem = menu.findItem(R.id.visibility_action);
		signOutItem = menu.findItem(R.id.signout_action);

		// hide icons on first start
		if (isFirstStart()) {
			visibilityItem.setVisible(false);
			signOutItem.setVisible(false);
		} else {
			visibilityItem.setVisible(true);
			signOutItem.setVisible(true);
		}
		// update the menu icons after a short delay
		scheduleVisibilityIconUpdate();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Sign-out takes the user offline and logs an analytics event; the super call below still
		// runs for every item.
		if (id == R.id.signout_action) {
			ProfileSettings.goOffline(getActivity());
			NewFacesApp.getInstance().sendEvent("user",
					"logout", "from_profile", null);
		}

		if (id == R.id.visibility_action) {
			toggleVisibility();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("actionTypeFacebookRequestFinished");

		// ProfileReceiver gets only the Facebook-finished action, and only while the fragment is
		// resumed.
		localBroadcastManager.registerReceiver(receiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any exception from unregistering is logged instead of escaping onPause.
		try {
			localBroadcastManager.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupReceiver() {
		localBroadcastManager = LocalBroadcastManager
				.getInstance(getActivity());

		receiver = new ProfileReceiver(this);

	}

	/**
	 * Called by ProfileReceiver after the Facebook load. It closes the progress dialog and reloads
	 * the user, thumbnail, gender and birthday. All steps share one try, so an exception at any
	 * step skips the rest and is only logged.
	 */
	final void refreshProfile() {
		try {
			progressDialog.dismiss();

			currentUser = ParseUser.getCurrentUser();

			ProfileSettings.loadThumbnail(currentUser, profilePicture,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.img_profile_placeholder_plus));

			Number gender_num = currentUser.getNumber("gender");

			if (gender_num != null) {
				int gender = gender_num.intValue();
				// Gender 0 is male and 1 is female, as saveProfile writes it; any other value
				// leaves the boxes as they were.
				if (gender == 0) {
					maleCheckBox.setChecked(true);
					femaleCheckBox.setChecked(false);
				} else if (gender == 1) {
					maleCheckBox.setChecked(false);
					femaleCheckBox.setChecked(true);
				}
			}

			// This reads the Facebook birthday string from preferences; the empty default makes
			// parseBirthday do nothing.
			String birthdayString = PreferenceHelper
					.getString(
							"keyPrefBirthdayStringFromFacebook",
							"", getActivity());
			
			parseBirthday(birthdayString);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses a 10-character month-first string such as "07/15/1990": month 07, day 15 and year
	 * 1990, skipping the characters at positions 2 and 5. Month becomes 6 and year 90, the same
	 * 0-based month and 1900 offset that DatePickedListener passes. Other lengths are ignored, and
	 * non-digits throw, which is caught and leaves birthday unchanged.
	 */
	private void parseBirthday(String birthdayString) {
		try {
			if (birthdayString != null && !birthdayString.isEmpty()
					&& birthdayString.length() == 10) {

				int day = Integer.valueOf(birthdayString.substring(3, 5));
				int month = Integer.valueOf(birthdayString.substring(0, 2));

				int year = Integer.valueOf(birthdayString.substring(6, 10));

				if (day != -1 && month != -1 && year != -1) {
					AppLog.log(TAG, "Day: " + day + " Month: " + month
							+ " Year: " + year);

					month = month - 1;
					year = year - 1900;

					birthday = DateUtils.createDate(day, month, year);
					birthdayEdit.setText(DateUtils.formatDayMonthYear(birthday,
							Locale.US));

				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Bind all views to values
	 * 
	 * @param view
	 *            this fragments view
	 */
	public void bindViews(View view) {
		profilePicture = (CircleImageView) view
				.findViewById(R.id.ivProfileFragmentPicture);
		nameEdit = (EditText) view.findViewById(R.id.etProfileName);
		birthdayEdit = (EditText) view.findViewById(R.id.etBirthday);
		statusEdit = (EditText) view.findViewById(R.id.etStatus);
		maleCheckBox = (CheckBox) view.findViewById(R.id.cbMale);
		femaleCheckBox = (CheckBox) view.findViewById(R.id.cbFemale);
		maleLabel = (TextView) view.findViewById(R.id.tvMale);
		femaleLabel = (TextView) view.findViewById(R.id.tvFemale);
		resetPasswordButton = (Button) view
				.findViewById(R.id.buttonResetPassword);
		updateNameButton = (Button) view
				.findViewById(R.id.buttonProfileUpdateName);

		// The name field stays empty when the user has none; otherwise the cursor goes to the end
		// of the loaded text.
		if (currentUser.getString("name") != null) {
			nameEdit.setText(currentUser.getString("name"));
            nameEdit.setSelection(nameEdit.getText().length());
		}

		// Once the name is locked, taps open LockedNameClickListener instead of the keyboard.
		if (canChangeName()) {
			nameEdit.setFocusable(true);
		} else {
			nameEdit.setFocusable(false);
			nameEdit.setOnClickListener(new LockedNameClickListener(this));
		}

		if (currentUser.getString("status") != null) {
			statusEdit.setText(currentUser.getString("status"));
		} else {
			// Without a stored status the field shows a default text, which saveProfile then reads
			// like any typed status.
			statusEdit.setText(getString(R.string.profile_status_default));
		}
		
		statusEdit.setSelection(statusEdit.getText().length());
		
		// This overwrites any birthday set earlier; refreshProfile may later replace it with the
		// Facebook value.
		birthday = currentUser.getDate("dateOfBirth");

		if (birthday != null) {
			birthdayEdit.setText(DateUtils.formatDayMonthYear(birthday, Locale.US));
		} else {
			birthdayEdit.setText("");
		}

		// Outside first start exactly one box is checked: male when isGenderNotSet returns true,
		// female otherwise.
		if (!firstStart) {
			if (ProfileSettings.isGenderNotSet(currentUser)) {
				maleCheckBox.setChecked(true);
				femaleCheckBox.setChecked(false);
			} else {
				maleCheckBox.setChecked(false);
				femaleCheckBox.setChecked(true);
			}
		}

		ProfileSettings.loadThumbnail(currentUser, profilePicture,
				BitmapFactory.decodeResource(getResources(),
						R.drawable.img_profile_placeholder_plus));
	}

	/**
	 * Schedule a delayed update after the menu has been created.
	 */
	private void scheduleVisibilityIconUpdate() {

		// new Handler() posts to the calling thread's looper, and the updater runs 100 ms later,
		// after the menu items above have been assigned.
		new Handler().postDelayed(new VisibilityIconUpdater(this), 100);
	}

	/**
	 * Set clicklisteners to views
	 */
	public void setClickListeners() {
		// Each listener holds this fragment and calls back into it; none of them keeps state of
		// its own.
		profilePicture.setOnClickListener(new ProfilePictureClickListener(this));
		updateNameButton.setOnClickListener(new SaveProfileClickListener(this));
		resetPasswordButton.setOnClickListener(new PasswordPromptClickListener(this));
		maleCheckBox.setOnClickListener(new MaleCheckBoxClickListener(this));

		femaleCheckBox
				.setOnClickListener(new FemaleCheckBoxClickListener(this));

		maleLabel.setOnClickListener(new MaleClickListener(this));
		
		femaleLabel.setOnClickListener(new FemaleClickListener(this));
		birthdayEdit.setOnClickListener(new BirthdayClickListener(this));
	}

	/**
	 * Sync checkboxes manually
	 * 
	 * @param active
	 *            clicked?
	 */
	final void updateMaleCheck(boolean active) {
		// Keeps the boxes exclusive: checking male unchecks female, and unchecking male re-checks
		// it, so one box always stays set.
		if (active) {
			femaleCheckBox.setChecked(false);
		} else {
			maleCheckBox.setChecked(true);
		}
	}

	/**
	 * Does the same for the female box: checking it unchecks male, and unchecking it re-checks
	 * female.
	 */
	final void updateFemaleCheck(boolean active) {
		if (active) {
			maleCheckBox.setChecked(false);
		} else {
			femaleCheckBox.setChecked(true);
		}
	}

	/**
	 * Invoke visibility toggle for a user
	 */
	private void toggleVisibility() {
		// Making the user visible needs stored consent, a boolean preference keyed by the user's
		// object id. Without it a yes/no dialog asks, and ProfileVisibilityDialogListener
		// completes the change.
		if (!userVisible) {
			// check, if the user already clicked yes in the dialog
			if (PreferenceHelper.getBoolean(
					currentUser.getObjectId(), false,
					getActivity())) {
				// show new icon
				visibilityItem.setIcon(getResources().getDrawable(
						R.drawable.ic_nav_visibility_off));
				userVisible = true;
				// 1 makes the user visible and 0 hides them again, matching the event value that
				// is logged.
				ProfileSettings.changeVisibility(1,
						getActivity());
				NewFacesApp.getInstance().sendEvent("usage",
						"visibility_changed", "from_profile", 1L);
			} else {
				DialogHelper
						.showYesNoDialog(
								getActivity(),
								getActivity().getString(
										R.string.dialog_visibility_title),
								getActivity()
										.getString(
												R.string.dialog_visibility_first_time),
								true, new ProfileVisibilityDialogListener(this));
			}
		} else {
			// Hiding needs no confirmation; the icon, flag, server call and event value 0 all
			// change at once.
			AppLog.log(TAG, "setting the user not available");
			// new icon
			visibilityItem.setIcon(getResources().getDrawable(
					R.drawable.ic_nav_visibility_on));
			userVisible = false;
			ProfileSettings.changeVisibility(0, getActivity());
			NewFacesApp.getInstance().sendEvent("usage",
					"visibility_changed", "from_profile", 0L);
		}
	}

	/**
	 * Request a password reset for the current user's email
	 */
	public void requestPasswordReset() {
		try {
			// The reset mail goes to the user's email, and PasswordResetCallback reports the
			// outcome. Exceptions thrown while starting the request are only logged.
			ParseUser.requestPasswordResetInBackground(currentUser.getEmail(),
					new PasswordResetCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Validate profile before saving or show error message
	 */
	public void saveProfile() {
		// This stays true on first start, where every field is written; otherwise only a detected
		// change sets it.
		boolean hasChanged = true;

		// collect data in vars
		String name = nameEdit.getText().toString();
		String status = statusEdit.getText().toString();

		// Matches any character other than an ASCII letter, digit or whitespace, so "Anna-Lena"
		// fails and "Anna Lena" passes. Newlines count as whitespace, hence the separate check
		// below.
		Pattern p = Pattern.compile("[^a-zA-Z0-9\\s]");
		// do some client validation

		if ((name.length() < 3) || (name.length() > 50)) {
			Toast.makeText(
					getActivity(),
					getString(R.string.profile_name_error, 3,
							50), Toast.LENGTH_SHORT)
					.show();
		} else if (p.matcher(name).find() || name.contains("\n")) {
			Toast.makeText(
					getActivity(),
					getString(R.string.profile_name_error_special_characters),
					Toast.LENGTH_SHORT).show();
		} else if (birthday == null) {
			Toast.makeText(getActivity(),
					getString(R.string.profile_no_date_of_birth),
					Toast.LENGTH_SHORT).show();
		} else if (DateUtils.getAge(birthday) < 18) {
			Toast.makeText(getActivity(),
					getString(R.string.profile_to_young), Toast.LENGTH_SHORT)
					.show();
		} else if (!maleCheckBox.isChecked() && !femaleCheckBox.isChecked()) {
			Toast.makeText(getActivity(),
					getString(R.string.profile_gender_error),
					Toast.LENGTH_SHORT).show();
		} else if ((status.length() < 0) || (status.length() > 100)) {
			Toast.makeText(
					getActivity(),
					getString(R.string.profile_status_error,
							0, 100), Toast.LENGTH_SHORT)
					.show();
		} else {

			// Male is tested first, so if both boxes are checked, male (0) is written.
			int gender = 0;

			if (maleCheckBox.isChecked()) {
				gender = 0;
			} else {
				gender = 1;
			}

			ParseUser user = ParseUser.getCurrentUser();

			// First start writes all four fields, including dateOfBirth. Later saves never write
			// dateOfBirth and send name, gender or status only when it differs from the loaded
			// value.
			if (isFirstStart()) {
				user.put("name", name);
				user.put("dateOfBirth", birthday);
				user.put("status", status);
				user.put("gender", gender);
			} else {

				hasChanged = false;
				
				if(!name.equals(originalName)) {
					user.put("name", name);
					hasChanged = true;
				}
				
				if(gender != originalGender) {
					user.put("gender", gender);
					hasChanged = true;
				}
				
				if(!status.equals(originalStatus)) {
					user.put("status", status);
					hasChanged = true;
				}
			}
			
			// The edited user is passed to ProfileSettings.markProfileSet; this method itself only
			// puts fields and makes no save call.
			if(hasChanged)
				ProfileSettings.markProfileSet(user, getActivity(), isFirstStart());
			else
				Toast.makeText(getActivity(), getString(R.string.profile_didnt_change), Toast.LENGTH_SHORT).show();
		}

	}

	public void takePhoto() {
		// Deleting the previous temp file keeps an earlier photo from being picked up in
		// onActivityResult.
		FileUtils.deleteFile(tempPhotoFile.getPath());
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			// The camera target follows the same mounted check as tempPhotoFile: a file Uri when
			// external storage is mounted, else the internal content provider's Uri.
			takePictureIntent
					.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Environment.MEDIA_MOUNTED.equals(Environment
									.getExternalStorageState()) ? Uri
									.fromFile(tempPhotoFile)
									: InternalStorageContentProvider.CONTENT_URI);
			takePictureIntent.putExtra("return-data", true);
			// The result arrives in onActivityResult under code 3; if no camera app handles the
			// intent, the exception is only logged.
			startActivityForResult(takePictureIntent, 3);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void pickFromGallery() {
		FileUtils.deleteFile(tempPhotoFile.getPath());

		Intent pickPhotoIntent = new Intent(
				Intent.ACTION_PICK);
		pickPhotoIntent.setType("image/*");
		// The result arrives in onActivityResult under code 2, with the picked image's Uri.
		startActivityForResult(pickPhotoIntent, 2);
	}

	/**
	 * Lists the picture options from NewFacesApp.getUserPictureArray, and ChoiceItemClickListener
	 * handles the tap. The dialog is kept in the static choiceDialog.
	 */
	public void showChoiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		ListView modeList = new ListView(getActivity());
		String[] stringArray = NewFacesApp.getUserPictureArray(false,
				getActivity());

		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_list_item_1,
				android.R.id.text1, stringArray);

		modeList.setAdapter(modeAdapter);

		modeList.setOnItemClickListener(new ChoiceItemClickListener(this));
		builder.setView(modeList);

		choiceDialog = builder.create();
		choiceDialog.show();
	}

	public void showDatePicker(Date date) {

		// The picked date comes back through DatePickedListener, which sets birthday and the field
		// text.
		DatePickerFragment.newInstance(date,
				new DatePickedListener(this)).show(getFragmentManager(), "datePicker");

	}

	/**
	 * Save picture to server
	 * 
	 * @param bitmap
	 *            picture to upload
	 */
	private void uploadPicture(Bitmap bitmap) {
		// Reads the current user again instead of the field. The file is saved first, and
		// PhotoSaveCallback then attaches it to this user.
		ParseUser currentUser = ParseUser.getCurrentUser();

		byte[] data = ImageUtils.bitmapToBytes(bitmap);

		AppLog.log(TAG, "Start picture upload");

		// PhotoSaveCallback closes this dialog on failure, and UserSaveCallback closes it after
		// the user save.
		progressDialog = ProgressDialog.show(getActivity(), "",
				getString(R.string.connecting), true, false);

		final ParseFile imageFile = new ParseFile("image.jpeg", data);
		imageFile.saveInBackground(new PhotoSaveCallback(this, currentUser, imageFile));
	}

	public static boolean isFirstStart() {
		return firstStart;
	}

	public static void setFirstStart(boolean firstStart) {
		ProfileFragment.firstStart = firstStart;
	}

	/**
	 * A change at time T allows the next one only strictly after T plus 30 days. The Date(0)
	 * default is long past, so a gender never changed can always be changed.
	 */
	final boolean canChangeGender() {
		Date now = new Date();
		Date next = DateUtils.addDays(genderChangedAt, 30);
		return next.before(now);
	}
	
	/**
	 * Uses the same 30-day rule as canChangeGender, applied to nameChangedAt; bindViews uses it to
	 * lock the name field.
	 */
	private boolean canChangeName() {
		Date now = new Date();
		Date next = DateUtils.addDays(nameChangedAt, 30);
		return next.before(now);
	}
	
	/**
	 * The toast shows when a change becomes possible again, that is, the last change plus 30 days,
	 * formatted with the US locale.
	 */
	final void showNameChangeError() {
		Date next = DateUtils.addDays(nameChangedAt, 30);
		Toast.makeText(getActivity(),
				getString(R.string.profile_cant_change_name,
						DateUtils.formatDayMonthYear(next, Locale.US)),
				Toast.LENGTH_SHORT).show();
	}
	
	final void showGenderChangeError() {
		Date next = DateUtils.addDays(genderChangedAt, 30);
		Toast.makeText(getActivity(),
				getString(R.string.profile_cant_change_gender,
						DateUtils.formatDayMonthYear(next, Locale.US)),
				Toast.LENGTH_SHORT).show();
	}
}
