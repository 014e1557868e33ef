/*
 * Fills a list of favorite Parse users, one row each, with name, last message and its relative
 * time, distance, blocking icons and a profile thumbnail. The row's border color encodes a
 * distance band measured against the search radius from NewFacesApp. The band limits are static,
 * so every instance uses those set by the most recent constructor. The distance is blanked and the
 * border set to not visible when a location is missing, when either user is not visible now, or
 * when the current user is blocked by the other. A tap goes through FavoriteClickListener to
 * openChat, which starts ChatActivity.
 */
package io.newfaces.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import io.newfaces.R;
import io.newfaces.activity.ChatActivity;
import io.newfaces.database.LastMessageLoader;
import io.newfaces.main.NewFacesApp;
import io.newfaces.model.LastMessage;
import io.newfaces.util.ProfileSettings;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FavoritesAdapter extends ArrayAdapter
{

	private final static String TAG = FavoritesAdapter.class.getSimpleName();

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener;
	public DisplayImageOptions displayOptions;
	public ParseUser currentUser = ParseUser.getCurrentUser();

	/**
	 * Decoded once per adapter and used when a favorite has no thumbnail file.
	 */
	Bitmap defaultPlaceholder;
	Bitmap womanPlaceholder;
	private List<ParseUser> users;
	private Context context;
	private Activity activity;

	@Override
	public void add(Object object)
	{
		addUser((ParseUser) object);
	}

	public void addUser(ParseUser user)
	{
		users.add(user);
	}

	public Object getItem(int position)
	{
		return getUser(position);
	}

	public FavoritesAdapter(Activity activity, Context context, int resource, List<ParseUser> favorites)
	{
		super(context, resource, favorites);

		this.activity = activity;
		this.context = context;
		this.users = favorites;

		this.defaultPlaceholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_profile_placeholder);
		this.womanPlaceholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_profile_placeholder_woman);

		// Thumbnails are cached in memory and on disk, the generic placeholder shows while
		// loading, and EXIF orientation is respected.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.img_profile_placeholder).considerExifParams(true).build();
		imageLoadingListener = new ThumbnailFadeInListener();

		initDistanceThresholds();
	}

	/**
	 * Derives the three inner band limits from the radius with percentOf at 33, 66 and 83;
	 * setBorderForDistance tests them in rising order up to the radius.
	 */
	private void initDistanceThresholds()
	{
		maxDistance = NewFacesApp.getRadiusInKilometers(context);

		distance2_5Km = NewFacesApp.percentOf(maxDistance, 83);
		distance2Km = NewFacesApp.percentOf(maxDistance, 66);
		distance1Km = NewFacesApp.percentOf(maxDistance, 33);
	}

	public void addAll(Collection collection)
	{
		for (Iterator it = collection.iterator(); it.hasNext();)
		{
			addUser((ParseUser) it.next());
		}
	}

	public void clear()
	{
		super.clear();
		users.clear();
	}

	public int getCount()
	{
		return users.size();
	}

	public ParseUser getUser(int position)
	{
		if (users.size() > position)
			return users.get(position);

		return null;
	}

	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		if (v == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_favorites, parent, false);
		}

		v = populateView(position, v);
		return v;
	}

	private static double distance2_5Km;
	private static double distance2Km;
	private static double distance1Km;
	private static double maxDistance;

	private View populateView(int position, View v)
	{
		// Check which elements should be visible
		CircleImageView chatProfileImage = (CircleImageView) v.findViewById(R.id.ivPicture);
		ImageView ivBlockedYou = (ImageView) v.findViewById(R.id.ivBlockedYou);
		ImageView ivBlockedOtherUser = (ImageView) v.findViewById(R.id.ivBlockedOtherUser);
		TextView tvUsername = (TextView) v.findViewById(R.id.tvUsername);
		TextView tvDistance = (TextView) v.findViewById(R.id.tvDistance);
		TextView tvLastMessage = (TextView) v.findViewById(R.id.tvLastMessage);
		TextView tvTimestamp = (TextView) v.findViewById(R.id.tvTimestamp);

		View view = v.findViewById(R.id.viewBorder);

		ParseUser favoriteUser = getUser(position);

		String userId = favoriteUser.getObjectId();
		ParseUser currentUser = ParseUser.getCurrentUser();
		String currentUserId = currentUser.getObjectId();
		tvUsername.setText(favoriteUser.getString("name"));

		LastMessage lastMessage = LastMessageLoader.loadLastMessage(currentUserId, userId, getContext());
		setLastMessage(lastMessage, tvLastMessage, tvTimestamp);

		ParseGeoPoint currentUserLocation = ParseUser.getCurrentUser().getParseGeoPoint("location");
		ParseGeoPoint favoriteUserLocation = favoriteUser.getParseGeoPoint("location");

		// Stays 0 when either location is missing; the empty distance text then selects the
		// not-visible border instead of the nearest band.
		double distanceKm = 0;

		if (currentUserLocation != null && favoriteUserLocation != null)
		{
			distanceKm = currentUserLocation.distanceInKilometersTo(favoriteUserLocation);
			setDistanceText(distanceKm, tvDistance, favoriteUser);

		} else
			tvDistance.setText("");
		// Runs after the distance is set, so the current user's own invisibility wins over a
		// computed distance.
		if (!ProfileSettings.isVisibleNow(ParseUser.getCurrentUser(), context))
			tvDistance.setText("");

		// The border follows the text: empty text means not visible, otherwise the band that
		// distanceKm falls in.
		if (tvDistance.getText().toString().isEmpty())
		{
			view.setBackground(getContext().getResources().getDrawable(R.drawable.border_not_visible));
		} else
		{
			setBorderForDistance(view, distanceKm);
		}
		
		boolean otherUserHasYouBlocked = ProfileSettings.isBlocking(currentUser, favoriteUser);
		boolean youAreBlockedByOtherUser = ProfileSettings.isBlockedBy(currentUser, favoriteUser);

		// Both icons are reset first because rows are recycled. At most one is then shown, and
		// being blocked by the other user takes precedence and also clears the distance and
		// border.
		ivBlockedOtherUser.setVisibility(View.INVISIBLE);
		ivBlockedYou.setVisibility(View.INVISIBLE);

		if (youAreBlockedByOtherUser)
		{
			ivBlockedYou.setVisibility(View.VISIBLE);
			view.setBackground(getContext().getResources().getDrawable(R.drawable.border_not_visible));
			tvDistance.setText("");
		} else if (otherUserHasYouBlocked)
		{
			ivBlockedOtherUser.setVisibility(View.VISIBLE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			chatProfileImage.setTransitionName("my_transition");
		}

		final ParseFile thumbPicture = favoriteUser.getParseFile("thumbPicture");
		// The default placeholder is used when the favorite's gender is not set and the woman
		// placeholder otherwise; it shows only when there is no thumbnail file.
		Bitmap placeholderPicture = ProfileSettings.isGenderNotSet(favoriteUser) ? defaultPlaceholder : womanPlaceholder;
		if (thumbPicture != null)
			imageLoader.displayImage(thumbPicture.getUrl(), chatProfileImage, displayOptions, imageLoadingListener);
		else
			chatProfileImage.setImageBitmap(placeholderPicture);

		v.setOnClickListener(new FavoriteClickListener(this, favoriteUser, chatProfileImage));

		return v;
	}

	/**
	 * Picks the first band the distance fits, testing limits in rising order, so each lower-bound
	 * test is already implied by the branch that failed before it. Example with limits 1, 2 and
	 * 2.5 and a radius of 3 km: 2.2 km gives border_2_5_km and 3.4 km gives border_not_visible.
	 */
	private void setBorderForDistance(View view, double distanceKm)
	{
		if (distanceKm <= distance1Km)
		{
			view.setBackground(getContext().getResources().getDrawable(R.drawable.border_1km));
		} else if (distanceKm > distance1Km && distanceKm <= distance2Km)
		{
			view.setBackground(getContext().getResources().getDrawable(R.drawable.border_2km));
		} else if (distanceKm > distance2Km && distanceKm <= distance2_5Km)
		{
			view.setBackground(getContext().getResources().getDrawable(R.drawable.border_2_5_km));
		} else if (distanceKm > distance2_5Km && distanceKm <= maxDistance)
		{
			view.setBackground(getContext().getResources().getDrawable(R.drawable.border_further));
		} else
		{
			view.setBackground(getContext().getResources().getDrawable(R.drawable.border_not_visible));
		}

	}

	private void setLastMessage(LastMessage lastMessage, TextView tvLastMessage, TextView tvTimestamp)
	{
		// Both fields are cleared first so a recycled row shows nothing when there is no last
		// message or no time.
		tvLastMessage.setText("");
		tvTimestamp.setText("");

		if (lastMessage != null)
		{
			if (lastMessage.getFromMe())
			{
				tvLastMessage.setText(getContext().getString(R.string.me) + " " + lastMessage.getMessage());
			} else
				tvLastMessage.setText(lastMessage.getMessage());

			Date dateTime = lastMessage.getTime();
			if (dateTime != null)
			{
				Date now = new Date();

				CharSequence relativeDate;
				// A time in the future or under one second old shows just now. Otherwise
				// getRelativeTimeSpanString with a 1 ms minimum resolution gives text such as 5
				// minutes ago.
				if (dateTime.after(now) || (now.getTime() - dateTime.getTime()) < DateUtils.SECOND_IN_MILLIS)
				{
					relativeDate = context.getString(R.string.just_now);
				} else
				{
					relativeDate = DateUtils.getRelativeTimeSpanString(dateTime.getTime(), new Date().getTime(), 1L);
				}

				if (relativeDate != null)
					tvTimestamp.setText(relativeDate);
			}

		}
	}

	/**
	 * Formats only if the favorite is visible now. Above 1 km it shows two decimals, e.g. 1.534
	 * becomes 1.53 km. Up to and including 1 km it shows whole meters, e.g. 0.42 becomes 420 m and
	 * exactly 1 becomes 1000 m. String.format uses the default locale, so the decimal mark can be
	 * a comma.
	 */
	private void setDistanceText(double distanceKm, TextView tvDistance, ParseUser favoriteUser)
	{
		if (ProfileSettings.isVisibleNow(favoriteUser, getContext()))
		{
			String sDistance;
			if (distanceKm > 1)
				sDistance = String.format("%.2f", distanceKm) + " km";
			else
			{
				sDistance = String.format("%.0f", distanceKm * 1000) + " m";
			}
			tvDistance.setText(sDistance);
		} else
		{
			tvDistance.setText("");
		}
	}

	public void openChat(ParseUser favoriteUser, CircleImageView chatProfileImage)
	{
		Intent chat = new Intent(getContext(), ChatActivity.class);

		String partnerId = favoriteUser.getObjectId();
		chat.putExtra("partnerId", partnerId);
		chat.putExtra("cameFromRadar", true);

		// readOnly if either of the users has their visible position turned off
		if (!ProfileSettings.isVisibleNow(favoriteUser, getContext()) || !ProfileSettings.isVisibleNow(ParseUser.getCurrentUser(), getContext()))
			chat.putExtra("readOnly", true);

		final ParseFile thumbPicture = favoriteUser.getParseFile("thumbPicture");
		if (thumbPicture != null)
		{
			String thumbUrl = thumbPicture.getUrl();
			chat.putExtra("thumbUrlPicture", thumbUrl);
		}

		// On Lollipop and later, the row's profile image is shared with the chat screen under
		// my_transition, the name populateView gives it, using the stored activity; older versions
		// start without a transition.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, chatProfileImage, "my_transition");
			getContext().startActivity(chat, options.toBundle());
		} else
			getContext().startActivity(chat);
	}

}
