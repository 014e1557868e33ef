/*
 * Shown in place of the radar while the user is invisible: it holds the profile thumbnail, a
 * visibility checkbox and, outside the pro version, a banner ad. Taps go to
 * VisibilityClickListener and OwnProfileClickListener. The receiver and broadcast manager are
 * built in onCreate, registered in onResume and unregistered in onPause, so the fragment reacts to
 * broadcasts only while resumed. If the user is already visible on resume, showFragment swaps in a
 * RadarFragment in the activity's frame container.
 */
package io.newfaces.radar;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.parse.ParseFile;
import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import io.newfaces.R;
import io.newfaces.activity.ImageTransitionActivity;
import io.newfaces.config.AppConfig;
import io.newfaces.main.NewFacesApp;
import io.newfaces.util.AdRequestFactory;
import io.newfaces.util.LocationUtils;
import io.newfaces.util.AppLog;
import io.newfaces.util.ProfileSettings;

public class SetVisibilityFragment extends Fragment {

	static final String tag = AboutFragment.class.getSimpleName();
	private AdView adView;
	private CircleImageView profileImage;
	CheckBox visibilityCheckBox;
	private ListView listView;
	/**
	 * Set in onCreateView and read by VisibilityClickListener to build its per-user preference
	 * key.
	 */
	ParseUser currentUser;


	// for listening to the current visibility of the user
	private BroadcastReceiver visibilityReceiver;
	private LocalBroadcastManager broadcastManager;



	public SetVisibilityFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver must exist before onResume registers it, so it is built here and not in
		// onCreateView.
		initReceiver();
	}

	@Override
		public View onCreateView(final LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
		View rootView = null;

		rootView = inflater.inflate(R.layout.fragment_new_faces_set_visibility,
						container, false);

		// The pro layout has no ad view, which leaves adView null and turns the ad calls here and
		// in the lifecycle methods into no-ops.
		if (NewFacesApp.isProVersion(getActivity())) {
			rootView = inflater.inflate(
					R.layout.fragment_new_faces_set_visibility_without_ad,
					container, false);
		} else {
			rootView = inflater.inflate(
					R.layout.fragment_new_faces_set_visibility, container, false);
		}
		
		currentUser = ParseUser.getCurrentUser();


		// Views must be found before listeners are attached, because setClickListeners
		// dereferences both of them.
		findViews(rootView);
		setClickListeners();
		listView = (ListView) rootView.findViewById(android.R.id.list);



		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Ad visibility is applied once the view exists and again on each resume, so a change to
		// the pro state while paused still takes effect.
		updateAdVisibility();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null){
			adView.resume();
		}
		ProfileSettings.loadProfileThumbnail(currentUser, getActivity(), profileImage);
		
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("actionTypeVisibilityChangedToOn");

		// Only the turned-on action is registered; the matching unregister call is in onPause.
		broadcastManager.registerReceiver(visibilityReceiver, mIntentFilter);
		
		updateAdVisibility();
		
		// A user who is already visible leaves this screen straight away.
		if (ProfileSettings.isVisibleNow(ParseUser.getCurrentUser(), getActivity()))
		{
			showFragment(new RadarFragment(), 1);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		NewFacesApp.getInstance().sendScreenView("RadarScreenNotVisible");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing the ad and unregistering sit in a try, so a failure there does not escape
		// onPause.
		try {
			if (adView != null)
				adView.pause();
			broadcastManager.unregisterReceiver(visibilityReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}


	public void findViews(View v) {
		profileImage = (CircleImageView) v.findViewById(R.id.ivSetVisibilityProfile);
		visibilityCheckBox = (CheckBox) v.findViewById(R.id.cbSetVisibility);
		setupAds(v);
	}

	/**
	 * The layout for pro users has no ad view, so no ad request is loaded for them.
	 */
	private void setupAds(View rootView) {
		adView = (AdView) rootView.findViewById(R.id.adView);
		if (adView == null)
			return;
		// Requests use the configured ad keywords and the last saved location.
		AdRequest adRequest = AdRequestFactory.createRequest(
				AppConfig.adKeywords, LocationUtils.getSavedLocation(getActivity()));
		adView.loadAd(adRequest);
		adView.setAdListener(new RadarAdListener(this));
	}

	
	

	public void setClickListeners() {
		visibilityCheckBox.setOnClickListener(new VisibilityClickListener(this));
		profileImage.setOnClickListener(new OwnProfileClickListener(this));
	}
	

	/**
	 * Opens the user's own profile in ImageTransitionActivity. Picture URLs are passed only for
	 * files that exist, along with the id, name, birth date and status.
	 */
	final void openProfile()
	{
		ParseUser profileUser = ParseUser.getCurrentUser();
		Intent intent = new Intent(getActivity(), ImageTransitionActivity.class);
		
		
		ParseFile thumbnail = profileUser.getParseFile("thumbPicture");
		if (thumbnail != null) {
			intent.putExtra("thumbUrl", thumbnail.getUrl());
		}
		intent.putExtra("isMale", ProfileSettings.isGenderNotSet(profileUser));
		
		ParseFile image = profileUser.getParseFile("picture");
		if (image != null) {
			intent.putExtra("url", image.getUrl());
		}
		

		intent.putExtra("userId", profileUser.getObjectId());
		intent.putExtra("userName", profileUser.getString("name"));
		intent.putExtra("userAge", profileUser.getDate("dateOfBirth"));
		intent.putExtra("userStatus", profileUser.getString("status"));


		// Both branches use the transition name "my_transition", which the started activity's
		// shared image must also carry for the animation to run.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Create the transition animation for the shared profile image
			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
					profileImage, "my_transition");
			// Apply activity transition
			getActivity().startActivity(intent, options.toBundle());
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
					profileImage, "my_transition");
			getActivity().startActivity(intent, options.toBundle());
		}
	}

	
	// ****************************************************************************
	// ****************** Methods and functions for the broadcasts
	// ****************************************************************************
	
	
	private void initReceiver() {
		// Needs an attached activity, which is available by the time onCreate runs.
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		visibilityReceiver = new VisibilityChangeReceiver(this);
	}

	

	private void updateAdVisibility() {
		if (adView != null) {
			if (NewFacesApp.isProVersion(getActivity())) {
				AppLog.log(tag, "ADMOB VISIBILITY SET TO INVISIBLE");
				adView.setVisibility(View.GONE);
			} else {
				AppLog.log(tag, "ADMOB VISIBILITY SET TO VISIBLE");
				adView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Replaces the content of R.id.frame_container. With no activity yet, it schedules a retry 100
	 * ms later. Once attempt reaches 8, nothing is committed. Any exception, such as a commit
	 * after the state has been saved, is printed and swallowed.
	 */
	final void showFragment(Fragment fragment, int attempt) {

		try {
			if (attempt < 8) {
				if (fragment != null) {
					if (getActivity() != null) {
						FragmentTransaction ft = getActivity()
								.getSupportFragmentManager().beginTransaction();
						ft.replace(R.id.frame_container, fragment);
						ft.commit();
					} else {
						new Handler().postDelayed(new FragmentRetryRunnable(this,
								attempt, fragment), 100);
					}
				} else {
					AppLog.error(tag,
							"Error in creating fragment - Fragment was null");
				}
			} else {
				AppLog.error(tag,
						"Error in creating fragment - Activity was null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
