/*
 * Feeds a ListView with radar rows, one CandidateList per row, and keeps its own list of rows next
 * to the base adapter's. The first row shows the current user's picture and up to six candidate
 * slots, the last row is returned as inflated, and each row in between shows three slots with an
 * alternating stripe. Every slot goes through bindElement, which draws a share bubble, an operator
 * bubble or a person with distance and badges, and attaches a click listener built with this
 * adapter. Those listeners call back into openProfile, openOperatorChat, openChat and
 * showShareDialog, which start activities with a shared-element transition or open the share
 * chooser.
 */
package io.newfaces.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import io.newfaces.R;
import io.newfaces.activity.ChatActivity;
import io.newfaces.activity.ImageTransitionActivity;
import io.newfaces.activity.OperatorChatActivity;
import io.newfaces.main.NewFacesApp;
import io.newfaces.model.Candidate;
import io.newfaces.model.CandidateList;
import io.newfaces.model.Person;
import io.newfaces.model.ShareOption;
import io.newfaces.radar.RadarFragment;
import io.newfaces.util.LocationUtils;
import io.newfaces.util.AppLog;
import io.newfaces.util.ProfileSettings;
import io.newfaces.util.ShareUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Adapter used to show CandidateList objects (list of 3 items per list to be shown in each row).
 */
public class RadarAdapter extends ArrayAdapter {

	/**
	 * Log tag for the AppLog messages written while inflating and drawing rows.
	 */
	private static final String TAG = RadarAdapter.class.getSimpleName();

	/**
	 * Rows read by getCount, getItemAt and every draw method; the constructor stores the caller's
	 * list reference, so changes the caller makes to that list show up here too.
	 */
	private ArrayList<CandidateList> items;

	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in the constructor and passed to every displayImage call so that thumbnails share the
	 * same caching and loading placeholder.
	 */
	public DisplayImageOptions displayOptions;
	/**
	 * Captured once at construction; bindUserBadges and bindOperatorBubble read block, favorite
	 * and unread data from this object, while drawProfileRow, drawRow and openProfile ask
	 * ParseUser for the current user again.
	 */
	public ParseUser currentUser = ParseUser.getCurrentUser();
	public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageListener;
	Context context;
	/**
	 * Placeholder and bubble bitmaps are decoded once in the constructor and reused for every
	 * slot, so drawing a row never decodes resources.
	 */
	Bitmap maleDefaultBitmap;
	Bitmap femaleDefaultBitmap;
	Bitmap operatorBitmap;
	Bitmap shareBitmap;
	String shareText;
	RadarFragment fragment;
	/**
	 * Holds the dialog most recently created by showShareChooser; each call replaces it.
	 */
	Dialog shareDialog;

	/**
	 * Routes into addItem, so a non-CandidateList argument fails with a ClassCastException and
	 * nothing is added.
	 */
	@Override
	public void add(Object object) {
		addItem((CandidateList) object);
	}

	/**
	 * Goes through getItemAt, so a position past the end yields null instead of throwing.
	 */
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	/**
	 * The same list is handed to the base adapter and kept in items, and the fragment is kept for
	 * its activity, which the transition and share methods need.
	 */
	public RadarAdapter(Context context, int textViewResourceId, ArrayList<CandidateList> objects, RadarFragment fragment) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
		this.fragment = fragment;
		// Caches in memory and on disk, shows the profile placeholder while a download runs, and
		// honours EXIF orientation.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.img_profile_placeholder).considerExifParams(true).build();
		imageListener = new ThumbnailFadeInListener();
		maleDefaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_profile_placeholder);
		femaleDefaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_profile_placeholder_woman);
		operatorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_lois);
		// The share bubble bitmap is picked once from ShareUtils.isProUser at construction, so a
		// later change in that status does not affect an existing adapter.
		if (ShareUtils.isProUser(currentUser)) {
			shareBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_pokaal_radar);
			shareText = context.getString(R.string.drawer_share);
		} else {
			shareBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_share_radar);
			shareText = context.getString(R.string.drawer_share);
		}
	}

	/**
	 * Only appends; no change notification is sent, so callers must call notifyDataSetChanged
	 * before the list redraws.
	 */
	public void addItem(CandidateList item) {
		items.add(item);

	}

	@Override
	public void addAll(Collection collection) {
		for (Object item : collection) {
			addItem((CandidateList) item);
		}
	}

	@Override
	public void clear() {
		super.clear();
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns null for an index at or past the end; the draw methods dereference the result, so
	 * they depend on position being below getCount.
	 */
	public CandidateList getItemAt(int index) {
		return items.size() > index ? items.get(index) : null;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : position == items.size() - 1 ? 2 : 1;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Matters only when a new profile row is inflated; a recycled profile row keeps whichever
		// layout, with or without an ad, it was inflated with.
		boolean isProUser = NewFacesApp.isProVersion(context);

		// Inflation picks the layout by the same position rules as getItemViewType, so a
		// convertView the ListView hands back always has the layout this position needs.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (position == 0) {
				if (isProUser) {
					AppLog.log(TAG, "Inflating profile without ad");
					v = vi.inflate(R.layout.row_newfaces_profile_radar_without_ad, parent, false);
				} else {
					AppLog.log(TAG, "Inflating profile with ad");
					v = vi.inflate(R.layout.row_newfaces_profile_radar, parent, false);
				}
			} else if (position == items.size() - 1) {
				AppLog.log(TAG, "Inflating bubbles row");
				v = vi.inflate(R.layout.bubbles_row, parent, false);
			} else {
				AppLog.log(TAG, "Inflating row_radar");
				v = vi.inflate(R.layout.row_radar, parent, false);
			}
		}

		// With five rows: position 0 is the profile row, 4 is the bubbles row, odd positions 1 and
		// 3 are drawn striped and 2 is drawn plain.
		View rowView = position == 0 ? drawProfileRow(v, position) : items.size() - 1 == position ? placeholderRow(v, position)
				: (position % 2 == 0 ? drawRow(v, position, false) : drawRow(v, position, true));

		return rowView;
	}

	/**
	 * Returns the bubbles row exactly as inflated; no candidate from the last CandidateList is
	 * bound to it.
	 */
	private View placeholderRow(View v, final int position) {
		return v;
	}

	/**
	 * Binds the header row: the current user's picture plus six slots filled from candidates 0 to
	 * 5 of this row's list; slots without a candidate are hidden.
	 */
	private View drawProfileRow(View v, final int position) {
		AppLog.log(TAG, "Draw profile row");
		final ParseUser user = ParseUser.getCurrentUser();
		// Both frames reuse the same child ids, so every lookup below is scoped to firstRow or
		// secondRow to tell the upper three slots from the lower three.
		FrameLayout firstRow = (FrameLayout) v.findViewById(R.id.firstRow);
		FrameLayout secondRow = (FrameLayout) v.findViewById(R.id.secondRow);
		LinearLayout layoutElement11 = (LinearLayout) firstRow.findViewById(R.id.layoutElement1);
		LinearLayout layoutElement12 = (LinearLayout) firstRow.findViewById(R.id.layoutElement2);
		LinearLayout layoutElement13 = (LinearLayout) firstRow.findViewById(R.id.layoutElement3);
		LinearLayout layoutElement21 = (LinearLayout) secondRow.findViewById(R.id.layoutElement1);
		LinearLayout layoutElement22 =(LinearLayout) secondRow.findViewById(R.id.layoutElement2);
		LinearLayout layoutElement23 = (LinearLayout) secondRow.findViewById(R.id.layoutElement3);

		final Candidate candidate11;
		final Candidate candidate12;
		final Candidate candidate13;
		final Candidate candidate21;
		final Candidate candidate22;
		final Candidate candidate23;

		final CircleImageView circleImageViewProfile = (CircleImageView) v.findViewById(R.id.ivPictureProfil);
		final CircleImageView circleImageView11 = (CircleImageView) firstRow.findViewById(R.id.ivPictureElement1);
		final CircleImageView circleImageView12 = (CircleImageView) firstRow.findViewById(R.id.ivPictureElement2);
		final CircleImageView circleImageView13 = (CircleImageView) firstRow.findViewById(R.id.ivPictureElement3);
		final CircleImageView circleImageView21 = (CircleImageView) secondRow.findViewById(R.id.ivPictureElement1);
		final CircleImageView circleImageView22 = (CircleImageView) secondRow.findViewById(R.id.ivPictureElement2);
		final CircleImageView circleImageView23 = (CircleImageView) secondRow.findViewById(R.id.ivPictureElement3);

		final TextView distance11 = (TextView) firstRow.findViewById(R.id.tvDistanceElement1);
		final TextView distance12 = (TextView) firstRow.findViewById(R.id.tvDistanceElement2);
		final TextView distance13 = (TextView) firstRow.findViewById(R.id.tvDistanceElement3);
		final TextView distance21 = (TextView) secondRow.findViewById(R.id.tvDistanceElement1);
		final TextView distance22 = (TextView) secondRow.findViewById(R.id.tvDistanceElement2);
		final TextView distance23 = (TextView) secondRow.findViewById(R.id.tvDistanceElement3);

		final TextView messages11 = (TextView) firstRow.findViewById(R.id.tvMessagesElement1);
		final TextView messages12 = (TextView) firstRow.findViewById(R.id.tvMessagesElement2);
		final TextView messages13 = (TextView) firstRow.findViewById(R.id.tvMessagesElement3);
		final TextView messages21 = (TextView) secondRow.findViewById(R.id.tvMessagesElement1);
		final TextView messages22 = (TextView) secondRow.findViewById(R.id.tvMessagesElement2);
		final TextView messages23 = (TextView) secondRow.findViewById(R.id.tvMessagesElement3);

		final ImageView blocked11 = (ImageView) firstRow.findViewById(R.id.ivBlockedElement1);
		final ImageView blocked12 = (ImageView) firstRow.findViewById(R.id.ivBlockedElement2);
		final ImageView blocked13 = (ImageView) firstRow.findViewById(R.id.ivBlockedElement3);
		final ImageView blocked21 = (ImageView) secondRow.findViewById(R.id.ivBlockedElement1);
		final ImageView blocked22 = (ImageView) secondRow.findViewById(R.id.ivBlockedElement2);
		final ImageView blocked23 = (ImageView) secondRow.findViewById(R.id.ivBlockedElement3);

		final ImageView blockedYou11 = (ImageView) firstRow.findViewById(R.id.ivBlockedYouElement1);
		final ImageView blockedYou12 = (ImageView) firstRow.findViewById(R.id.ivBlockedYouElement2);
		final ImageView blockedYou13 = (ImageView) firstRow.findViewById(R.id.ivBlockedYouElement3);
		final ImageView blockedYou21 = (ImageView) secondRow.findViewById(R.id.ivBlockedYouElement1);
		final ImageView blockedYou22 = (ImageView) secondRow.findViewById(R.id.ivBlockedYouElement2);
		final ImageView blockedYou23 = (ImageView) secondRow.findViewById(R.id.ivBlockedYouElement3);

		final ImageView share11 = (ImageView) firstRow.findViewById(R.id.ivShareBubble1);
		final ImageView share12 = (ImageView) firstRow.findViewById(R.id.ivShareBubble2);
		final ImageView share13 = (ImageView) firstRow.findViewById(R.id.ivShareBubble3);
		final ImageView share21 = (ImageView) secondRow.findViewById(R.id.ivShareBubble1);
		final ImageView share22 = (ImageView) secondRow.findViewById(R.id.ivShareBubble2);
		final ImageView share23 = (ImageView) secondRow.findViewById(R.id.ivShareBubble3);

		final ImageView operator11 = (ImageView) firstRow.findViewById(R.id.ivOperatorBubble1);
		final ImageView operator12 = (ImageView) firstRow.findViewById(R.id.ivOperatorBubble2);
		final ImageView operator13 = (ImageView) firstRow.findViewById(R.id.ivOperatorBubble3);
		final ImageView operator21 = (ImageView) secondRow.findViewById(R.id.ivOperatorBubble1);
		final ImageView operator22 = (ImageView) secondRow.findViewById(R.id.ivOperatorBubble2);
		final ImageView operator23 = (ImageView) secondRow.findViewById(R.id.ivOperatorBubble3);

		final ImageView favorited11 = (ImageView) firstRow.findViewById(R.id.ivFavorited1);
		final ImageView favorited12 = (ImageView) firstRow.findViewById(R.id.ivFavorited2);
		final ImageView favorited13 = (ImageView) firstRow.findViewById(R.id.ivFavorited3);
		final ImageView favorited21 = (ImageView) secondRow.findViewById(R.id.ivFavorited1);
		final ImageView favorited22 = (ImageView) secondRow.findViewById(R.id.ivFavorited2);
		final ImageView favorited23 = (ImageView) secondRow.findViewById(R.id.ivFavorited3);


		// getItemAt(position) has to be non-null here and in every check below, which holds while
		// position is below getCount.
		AppLog.log(TAG, "Profile row item size: " + getItemAt(position).getCandidates().size());

		// Slots fill in order; with four candidates the four slots of 11, 12, 13 and 21 are
		// visible, while 22 and 23 stay INVISIBLE, keeping their space, and are bound to
		// candidate11.
		if (getItemAt(position).getCandidates().size() > 0) {
			candidate11 = getItemAt(position).getCandidates().get(0);
			layoutElement11.setVisibility(View.VISIBLE);
		} else {
			layoutElement11.setVisibility(View.INVISIBLE);
			// A type-1 candidate with an empty Person is a filler so that every hidden slot still
			// has a non-null candidate to pass to bindElement.
			candidate11 = new Candidate(1, new Person());
		}

		if (getItemAt(position).getCandidates().size() > 1) {
			candidate12 = getItemAt(position).getCandidates().get(1);
			layoutElement12.setVisibility(View.VISIBLE);
		} else {
			layoutElement12.setVisibility(View.INVISIBLE);
			candidate12 = candidate11;
		}

		if (getItemAt(position).getCandidates().size() > 2) {
			candidate13 = getItemAt(position).getCandidates().get(2);
			layoutElement13.setVisibility(View.VISIBLE);
		} else {
			layoutElement13.setVisibility(View.INVISIBLE);
			candidate13 = candidate11;
		}

		if (getItemAt(position).getCandidates().size() > 3) {
			candidate21 = getItemAt(position).getCandidates().get(3);
			layoutElement21.setVisibility(View.VISIBLE);
		} else {
			layoutElement21.setVisibility(View.INVISIBLE);
			candidate21 = candidate11;
		}

		if (getItemAt(position).getCandidates().size() > 4) {
			candidate22 = getItemAt(position).getCandidates().get(4);
			layoutElement22.setVisibility(View.VISIBLE);
		} else {
			layoutElement22.setVisibility(View.INVISIBLE);
			candidate22 = candidate11;
		}

		if (getItemAt(position).getCandidates().size() > 5) {
			candidate23 = getItemAt(position).getCandidates().get(5);
			layoutElement23.setVisibility(View.VISIBLE);
		} else {
			layoutElement23.setVisibility(View.INVISIBLE);
			candidate23 = candidate11;
		}

		// Profile
		ParseFile profileImageParseFile = user.getParseFile("thumbPicture");

		// Uses the thumbnail URL when the user has a thumbPicture file; otherwise a placeholder is
		// chosen, the male one when ProfileSettings.isGenderNotSet is true.
		if (profileImageParseFile != null) {
			String profileUrl = profileImageParseFile.getUrl();
			imageLoader.displayImage(profileUrl, circleImageViewProfile, displayOptions, imageListener);
		} else {
			if (ProfileSettings.isGenderNotSet(user)) {
				circleImageViewProfile.setImageBitmap(maleDefaultBitmap);
			} else {
				circleImageViewProfile.setImageBitmap(femaleDefaultBitmap);
			}
		}

		// Each person slot measures its distance from this point in kilometres, so the current
		// user needs a location for those slots to bind.
		ParseGeoPoint userLocation = ParseUser.getCurrentUser().getParseGeoPoint("location");

		// Element 1 1
		bindElement(userLocation, candidate11, circleImageView11, distance11, messages11, blocked11, blockedYou11, favorited11, share11, operator11);

		// Element 1 2
		bindElement(userLocation, candidate12, circleImageView12, distance12, messages12, blocked12, blockedYou12, favorited12, share12, operator12);

		// Element 1 3
		bindElement(userLocation, candidate13, circleImageView13, distance13, messages13, blocked13, blockedYou13, favorited13, share13, operator13);

		// Element 2 1
		bindElement(userLocation, candidate21, circleImageView21, distance21, messages21, blocked21, blockedYou21, favorited21, share21, operator21);

		// Element 2 2
		bindElement(userLocation, candidate22, circleImageView22, distance22, messages22, blocked22, blockedYou22, favorited22, share22, operator22);

		// Element 2 3
		bindElement(userLocation, candidate23, circleImageView23, distance23, messages23, blocked23, blockedYou23, favorited23, share23, operator23);

		// All avatars get the same transition name because the open methods start their scene
		// transition under that name; setTransitionName exists only from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			circleImageViewProfile.setTransitionName("my_transition");
			circleImageView11.setTransitionName("my_transition");
			circleImageView12.setTransitionName("my_transition");
			circleImageView13.setTransitionName("my_transition");
			circleImageView21.setTransitionName("my_transition");
			circleImageView22.setTransitionName("my_transition");
			circleImageView23.setTransitionName("my_transition");
		}

		// The profile avatar gets its own listener, built with this adapter and the image view,
		// separate from the candidate listeners attached in bindElement.
		circleImageViewProfile.setOnClickListener(new AvatarClickListener(this, circleImageViewProfile));

		return v;
	}

	/**
	 * Sets every badge visibility, the caption and the image for the slot on every call, which
	 * matters because recycled rows may have shown a different kind of bubble in the same slot.
	 */
	private void bindElement(final ParseGeoPoint userLocation, final Candidate candidate, final CircleImageView circleImageView, final TextView distanceText, final TextView messages, final ImageView blocked, final ImageView blockedYou,
			final ImageView favorited, final ImageView share, final ImageView operator) {
		// Type 2 marks the share bubble and type 3 the operator bubble. Both show fixed text and
		// a fixed bitmap and skip the distance calculation. Every other type is treated as a real
		// person.
		if (candidate.getType() == 2) {
			distanceText.setText(shareText);
			bindShareBubble(messages, blocked, blockedYou, favorited, share, operator);
			circleImageView.setImageBitmap(shareBitmap);
		} else if (candidate.getType() == 3) {
			distanceText.setText(context.getString(R.string.operator_name));
			bindOperatorBubble(messages, blocked, blockedYou, favorited, share, operator);
			circleImageView.setImageBitmap(operatorBitmap);
		} else {
			// The distance text comes from the current user's location and the person's location,
			// then goes through LocationUtils.formatDistance in setDistance.
			double distance = userLocation.distanceInKilometersTo(candidate.getPerson().getLocation());
			setDistance(distance, distanceText);

			// An empty or null thumbnail URL falls back to a gender placeholder bitmap.
			String url = candidate.getPerson().getThumbUrl();
			// Badges are bound before the image is requested, so they are correct even while the
			// thumbnail is still loading.
			bindUserBadges(candidate.getPerson(), messages, blocked, blockedYou, favorited, share, operator);
			if (url != null && url.length() > 0) {
				imageLoader.displayImage(url, circleImageView, displayOptions, imageListener);
			} else {
				if (ProfileSettings.isProfileGenderNotSet(candidate.getPerson())) {
					circleImageView.setImageBitmap(maleDefaultBitmap);
				} else {
					circleImageView.setImageBitmap(femaleDefaultBitmap);
				}
			}
		}
		// A listener is attached for every type, filler slots included, and it is given the
		// candidate and the image view.
		circleImageView.setOnClickListener(new CandidateClickListener(this, candidate, circleImageView));
	}

	/**
	 * Opens the current user's picture screen, passing the thumbnail and full picture URLs when
	 * those files exist, along with the id, name, birth date and status.
	 */
	void openProfile(CircleImageView imageViewUser) {

		ParseUser user = ParseUser.getCurrentUser();
		Intent imageIntent = new Intent(getContext(), ImageTransitionActivity.class);
		ParseFile imageParseFileThumb = user.getParseFile("thumbPicture");

		if (imageParseFileThumb != null) {
			imageIntent.putExtra("thumbUrl", imageParseFileThumb.getUrl());
		}

		// Uses the same isGenderNotSet test that picks the male placeholder in drawProfileRow.
		imageIntent.putExtra("isMale", ProfileSettings.isGenderNotSet(user));

		ParseFile imageParseFile = user.getParseFile("picture");

		if (imageParseFile != null) {
			imageIntent.putExtra("url", imageParseFile.getUrl());
		}

		imageIntent.putExtra("userId", user.getObjectId());
		imageIntent.putExtra("userName", user.getString("name"));
		// The birth date goes in as a Serializable Date, or as null when the field is missing.
		imageIntent.putExtra("userAge", user.getDate("dateOfBirth"));
		imageIntent.putExtra("userStatus", user.getString("status"));

		// On Lollipop and later the tapped avatar is the shared element under the "my_transition"
		// name every avatar carries; older versions start the activity plainly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity(), imageViewUser, "my_transition");
			getContext().startActivity(imageIntent, options.toBundle());
		} else {
			getContext().startActivity(imageIntent);
		}
	}

	/**
	 * Starts the operator chat, flagged as opened from the radar, with the tapped bubble as the
	 * shared element when transitions are available.
	 */
	final void openOperatorChat(CircleImageView imageViewOperator) {
		Intent i = new Intent(getContext(), OperatorChatActivity.class);
		i.putExtra("cameFromRadar", true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity(), imageViewOperator, "my_transition");
			getContext().startActivity(i, options.toBundle());
		} else {
			getContext().startActivity(i);
		}
	}

	/**
	 * Starts a chat keyed by the person's object id; the thumbnail extra is added only for a
	 * non-empty URL, so the chat screen must cope without it.
	 */
	public void openChat(Person person, CircleImageView circleImageViewPartner) {
		Intent chatIntent = new Intent(getContext(), ChatActivity.class);
		chatIntent.putExtra("partnerId", person.getObjectId());
		chatIntent.putExtra("cameFromRadar", true);
		String url = person.getThumbUrl();
		if (url != null && url.length() > 0) {
			chatIntent.putExtra("thumbUrlPicture",url);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity(), circleImageViewPartner, "my_transition");
			getContext().startActivity(chatIntent, options.toBundle());
		} else {
			getContext().startActivity(chatIntent);
		}
	}

	/**
	 * Binds one middle row with three slots filled from candidates 0 to 2 of its list; getView
	 * passes true for isStripedRow on odd positions.
	 */
	private View drawRow(View v, final int position, boolean isStripedRow) {

		LinearLayout layoutElement1 = (LinearLayout) v.findViewById(R.id.layoutElement1);
		LinearLayout layoutElement2 = (LinearLayout) v.findViewById(R.id.layoutElement2);
		LinearLayout layoutElement3 = (LinearLayout) v.findViewById(R.id.layoutElement3);

		final Candidate candidate1;
		final Candidate candidate2;
		final Candidate candidate3;

		final CircleImageView circleImageView1 = (CircleImageView) v.findViewById(R.id.ivPictureElement1);
		final CircleImageView circleImageView2 = (CircleImageView) v.findViewById(R.id.ivPictureElement2);
		final CircleImageView circleImageView3 = (CircleImageView) v.findViewById(R.id.ivPictureElement3);

		final TextView distance1 = (TextView) v.findViewById(R.id.tvDistanceElement1);
		final TextView distance2 = (TextView) v.findViewById(R.id.tvDistanceElement2);
		final TextView distance3 = (TextView) v.findViewById(R.id.tvDistanceElement3);

		final TextView messages1 = (TextView) v.findViewById(R.id.tvMessagesElement1);
		final TextView messages2 = (TextView) v.findViewById(R.id.tvMessagesElement2);
		final TextView messages3 = (TextView) v.findViewById(R.id.tvMessagesElement3);

		final ImageView blocked1 = (ImageView) v.findViewById(R.id.ivBlockedElement1);
		final ImageView blocked2 = (ImageView) v.findViewById(R.id.ivBlockedElement2);
		final ImageView blocked3 = (ImageView) v.findViewById(R.id.ivBlockedElement3);

		final ImageView blockedYou1 = (ImageView) v.findViewById(R.id.ivBlockedYouElement1);
		final ImageView blockedYou2 = (ImageView) v.findViewById(R.id.ivBlockedYouElement2);
		final ImageView blockedYou3 = (ImageView) v.findViewById(R.id.ivBlockedYouElement3);

		final ImageView share1 = (ImageView) v.findViewById(R.id.ivShareBubble1);
		final ImageView share2 = (ImageView) v.findViewById(R.id.ivShareBubble2);
		final ImageView share3 = (ImageView) v.findViewById(R.id.ivShareBubble3);

		final ImageView operator1 = (ImageView) v.findViewById(R.id.ivOperatorBubble1);
		final ImageView operator2 = (ImageView) v.findViewById(R.id.ivOperatorBubble2);
		final ImageView operator3 = (ImageView) v.findViewById(R.id.ivOperatorBubble3);

		final ImageView favorited1 = (ImageView) v.findViewById(R.id.ivFavorited1);
		final ImageView favorited2 = (ImageView) v.findViewById(R.id.ivFavorited2);
		final ImageView favorited3 = (ImageView) v.findViewById(R.id.ivFavorited3);
		// The stripe is GONE instead of INVISIBLE on plain rows, so it takes no space there.
		View stripe = v.findViewById(R.id.stripe);
		if (isStripedRow) {
			stripe.setVisibility(View.VISIBLE);
		} else {
			stripe.setVisibility(View.GONE);
		}

		// Same fill rule as the profile row: with two candidates, slots 1 and 2 are visible and
		// slot 3 is hidden and bound to candidate1.
		if (getItemAt(position).getCandidates().size() > 0) {
			layoutElement1.setVisibility(View.VISIBLE);
			candidate1 = getItemAt(position).getCandidates().get(0);
		} else {
			layoutElement1.setVisibility(View.INVISIBLE);
			candidate1 = new Candidate(1, new Person());
		}

		if (getItemAt(position).getCandidates().size() > 1) {
			layoutElement2.setVisibility(View.VISIBLE);
			candidate2 = getItemAt(position).getCandidates().get(1);
		} else {
			layoutElement2.setVisibility(View.INVISIBLE);
			candidate2 = candidate1;
		}

		if (getItemAt(position).getCandidates().size() > 2) {
			layoutElement3.setVisibility(View.VISIBLE);
			candidate3 = getItemAt(position).getCandidates().get(2);
		} else {
			layoutElement3.setVisibility(View.INVISIBLE);
			candidate3 = candidate1;
		}

		ParseGeoPoint userLocation = ParseUser.getCurrentUser().getParseGeoPoint("location");

		// Element 1
		bindElement(userLocation, candidate1, circleImageView1, distance1, messages1, blocked1, blockedYou1, favorited1, share1, operator1);

		// Element 2
		bindElement(userLocation, candidate2, circleImageView2, distance2, messages2, blocked2, blockedYou2, favorited2, share2, operator2);

		// Element 3
		bindElement(userLocation, candidate3, circleImageView3, distance3, messages3, blocked3, blockedYou3, favorited3, share3, operator3);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			circleImageView1.setTransitionName("my_transition");
			circleImageView2.setTransitionName("my_transition");
			circleImageView3.setTransitionName("my_transition");
		}
		return v;
	}

	/**
	 * Opens the share chooser and then reports an analytics event whose label depends on the app
	 * version and the subscription.
	 */
	final void showShareDialog() {
		showShareChooser(fragment.getActivity(), new ShareItemClickListener(this));

		// Pro version with a free subscription sends "free_subscription", any other pro case sends
		// "pro_subscription", both with value 1; the basic version sends "basic" with no value.
		if (NewFacesApp.isProVersion(fragment.getActivity())) {
			if (NewFacesApp.isFreeUser()) {
				NewFacesApp.getInstance().sendEvent("viral", "radar_share_click", "free_subscription", 1L);
			} else {
				NewFacesApp.getInstance().sendEvent("viral", "radar_share_click", "pro_subscription", 1L);
			}

		} else {
			NewFacesApp.getInstance().sendEvent("viral", "radar_share_click", "basic", null);
		}
	}

	/**
	 * Sets the blocked, blocked-you, favorite and unread badges for one person from the id lists
	 * stored on currentUser and on the person.
	 */
	public void bindUserBadges(Person person, TextView messages, ImageView blocked, ImageView blockedYou, ImageView favorited, ImageView share, ImageView operator) {
		// Holds object ids; a null list means no one is treated as blocked.
		ArrayList<String> list = (ArrayList<String>) currentUser.get("blockedUsers");
		ArrayList<String> blockedByPerson = person.getBlockedUsers();
		boolean blockedParty = false;

		if (list != null && list.contains(person.getObjectId())) {
			blocked.setVisibility(View.VISIBLE);
			blockedParty = true;
		} else {
			blocked.setVisibility(View.INVISIBLE);
		}

		// The two block badges never show together: when the current user blocked the person, only
		// the blocked badge shows, even if the person also blocked the current user.
		if (blockedParty == true) {
			blockedYou.setVisibility(View.INVISIBLE);
		} else {
			// If the person's blocked users contain the current user's object id, the "blocked you"
			// badge is shown.
			if (blockedByPerson != null && blockedByPerson.contains(currentUser.getObjectId())) {
				blockedYou.setVisibility(View.VISIBLE);
			} else {
				blockedYou.setVisibility(View.INVISIBLE);
			}
		}

		// Unread messages are counted per pair of current user id and person id; a count of 3
		// shows "3", and zero hides and empties the text.
		int unreadCount = NewFacesApp.getUnreadMessages(context, currentUser.getObjectId(), person.getObjectId());

		if (unreadCount > 0) {
			messages.setVisibility(View.VISIBLE);
			messages.setText("" + unreadCount);
		} else {
			messages.setVisibility(View.INVISIBLE);
			messages.setText("");
		}

		list = (ArrayList<String>) currentUser.get("favoritedUsers");

		if (list != null && list.contains(person.getObjectId())) {
			favorited.setVisibility(View.VISIBLE);
		} else {
			favorited.setVisibility(View.INVISIBLE);
		}

		// Hides the share and operator markers, which a recycled slot may still show.
		share.setVisibility(View.INVISIBLE);
		operator.setVisibility(View.INVISIBLE);

	}

	/**
	 * Leaves only the share marker visible; the caption and image are set by bindElement.
	 */
	private void bindShareBubble(TextView messages, ImageView blocked, ImageView blockedYou, ImageView favorited, ImageView share, ImageView operator) {
		messages.setVisibility(View.INVISIBLE);
		blocked.setVisibility(View.INVISIBLE);
		blockedYou.setVisibility(View.INVISIBLE);
		favorited.setVisibility(View.INVISIBLE);
		operator.setVisibility(View.INVISIBLE);
		share.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves only the operator marker visible and shows that chat's unread count the same way
	 * person slots do.
	 */
	private void bindOperatorBubble(TextView messages, ImageView blocked, ImageView blockedYou, ImageView favorited, ImageView share, ImageView operator) {
		blocked.setVisibility(View.INVISIBLE);
		blockedYou.setVisibility(View.INVISIBLE);
		favorited.setVisibility(View.INVISIBLE);
		share.setVisibility(View.INVISIBLE);
		operator.setVisibility(View.VISIBLE);

		// The partner id is the prefix joined to the user's id, so a user with id "abc" has unread
		// messages counted under "partnerIdOperatorabc".
		int unreadCount = NewFacesApp.getUnreadMessages(context, currentUser.getObjectId(), "partnerIdOperator" + currentUser.getObjectId());

		if (unreadCount > 0) {
			messages.setVisibility(View.VISIBLE);
			messages.setText("" + unreadCount);
		} else {
			messages.setVisibility(View.INVISIBLE);
			messages.setText("");
		}
	}

	/**
	 * Expects kilometres, as bindElement passes them from distanceInKilometersTo.
	 */
	public void setDistance(double distance, TextView distanceText) {
		distanceText.setText(LocationUtils.formatDistance(distance));
	}


	/**
	 * Builds a dialog holding a list of share targets; a tap on an entry reaches the given
	 * listener, with the position following the order of the arrays below.
	 */
	private void showShareChooser(Activity ownerActivity, AdapterView.OnItemClickListener listener) {

		// Names and icons are parallel arrays read by the same index, so an entry added to one
		// must be added to the other at the same position.
		String[] listNames = new String[] { ownerActivity.getString(R.string.button_facebook), ownerActivity.getString(R.string.button_whatsapp), ownerActivity.getString(R.string.button_other), };

		int[] listIcons = new int[] { R.drawable.fb_icon, R.drawable.whatsapp_icon, R.drawable.ic_action_share };

		AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity);
		ArrayList<ShareOption> list = new ArrayList<ShareOption>();

		for (int it = 0; it < listNames.length; it++) {
			ShareOption item = new ShareOption(listNames[it], listIcons[it]);
			list.add(item);
		}

		ListView listView = new ListView(ownerActivity);
		listView.setAdapter(new EntryAdapter(ownerActivity, R.layout.list_item_entry, list));
		listView.setOnItemClickListener(listener);
		builder.setView(listView);

		// Stored in the field so that code outside this method can reach the open dialog.
		shareDialog = builder.create();
		shareDialog.setTitle(ownerActivity.getString(R.string.share_title));

		// The window is kept unfocusable while it is shown so the dialog does not take focus from
		// the activity, then it copies the activity's system UI flags and becomes focusable again
		// so its list can take input.
		shareDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		shareDialog.show();
		shareDialog.getWindow().getDecorView().setSystemUiVisibility(ownerActivity.getWindow().getDecorView().getSystemUiVisibility());
		shareDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

	}
}
