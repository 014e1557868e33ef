/*
 * Screen that shows the current user's profile picture together with share buttons. onCreateView
 * inflates the layout, reads the current Parse user, then binds the views and attaches listeners.
 * This order matters: bindViews uses currentUser to load the thumbnail, and setClickListeners
 * needs the bound views. Tapping the picture opens the main activity, and each share button gets
 * its own listener.
 */
package io.newfaces.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import io.newfaces.R;
import io.newfaces.util.ProfileSettings;

public class ShareYourFaceFragment extends Fragment {

	CircleImageView shareFriendPicture;
	Button facebookButton;
	Button twitterButton;
	Button instagramButton;
	private ParseUser currentUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_share_your_face, container, false);

		currentUser = ParseUser.getCurrentUser();

		bindViews(v);
		setClickListeners();

		return v;
	}

	public void bindViews(View v) {
		shareFriendPicture = (CircleImageView) v.findViewById(R.id.ivShareYourFriendPicture);
		facebookButton = (Button) v.findViewById(R.id.buttonShareYourFaceFacebook);
		twitterButton = (Button) v.findViewById(R.id.buttonShareYourFaceTwitter);
		instagramButton = (Button) v.findViewById(R.id.buttonShareYourFaceInstagram);

		// The thumbnail is loaded for the user read in onCreateView into the circular picture
		// view.
		ProfileSettings.loadProfileThumbnail(currentUser, getActivity(), shareFriendPicture);
	}

	public void setClickListeners() {
		shareFriendPicture.setOnClickListener(new OpenMainClickListener(this));
		facebookButton.setOnClickListener(new ShareFacebookClickListener(this));
		twitterButton.setOnClickListener(new ShareTwitterClickListener(this));
		instagramButton.setOnClickListener(new ShareInstagramClickListener(this));
	}
}
