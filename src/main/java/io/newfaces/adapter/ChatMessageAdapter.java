/*
 * Binds rows of a chat message cursor to list rows. It picks a layout from the contentType column
 * (1 text, 2 image, 3 system) and, for text and images, from whether senderId equals the logged-in
 * Parse user's id. Text and image rows get a date and time header that is hidden when it repeats
 * the previous row's. Image rows without stored bytes start a two-step Parse download through
 * MessageImageCallback and MessageImageDataCallback, which write the bytes back through the
 * content provider. The static imageLoading flag lets only one such download run at a time.
 */
package io.newfaces.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import io.newfaces.R;
import io.newfaces.model.Message;
import io.newfaces.util.DateUtils;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;

public class ChatMessageAdapter extends CursorAdapter
{
	/**
	 * Static, so all instances share the last activity passed in; FullScreenImageClickListener
	 * uses it for its transition.
	 */
	static Activity activity;
	/**
	 * True while an image download runs; either callback clears it on success or failure.
	 */
	static boolean imageLoading = false;
	private static int viewTypeCache = -1;
	/**
	 * Pixel values computed on first use and then shared by all instances; 0 or less means not yet
	 * computed.
	 */
	private static int maxBubbleWidth = -1;
	private static int sideMargin = -1;

	public ChatMessageAdapter(Activity a, Context context, Cursor cursor)
	{
		super(context, cursor);
		activity = a;
	}

	protected void onContentChanged()
	{
		super.onContentChanged();
		notifyDataSetChanged();
	}

	/**
	 * View types are 1 and 2 for text from me or from the partner, 3 and 4 for images in the same
	 * way, 5 for system messages and 0 otherwise. This must choose the same case as newView, or a
	 * recycled row with the wrong layout would reach bindView.
	 */
	private int resolveViewType(Cursor cursor)
	{
		int contentType = cursor.getInt(cursor.getColumnIndex("contentType"));
		String senderId = cursor.getString(cursor.getColumnIndex("senderId"));

		boolean userIsSender = senderId.equals(getCurrentUserId());

		int viewType = 0;
		switch (contentType)
		{
		case 1:
			viewType = userIsSender ? 1 : 2;
			break;
		case 2:
			viewType = userIsSender ? 3 : 4;
			break;
		case 3:
			viewType = 5;
			break;
		}
		return viewType;
	}

	@Override
	public int getItemViewType(int position)
	{
		Cursor cursor = (Cursor) getItem(position);
		return resolveViewType(cursor);
	}

	@Override
	public int getViewTypeCount()
	{
		return 6;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// Inflate the layout matching the content type and the sender
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = null;
		int contentType = cursor.getInt(cursor.getColumnIndex("contentType"));
		String senderId = cursor.getString(cursor.getColumnIndex("senderId"));

		boolean userIsSender = senderId.equals(getCurrentUserId());

		switch (contentType)
		{
		case 1: // text
			if (userIsSender)
				view = inflater.inflate(R.layout.row_chat_text_message_myself, parent, false);
			else
				view = inflater.inflate(R.layout.row_chat_text_message, parent, false);
			break;
		case 2: // image
			if (userIsSender)
				view = inflater.inflate(R.layout.row_chat_image_message_myself, parent, false);
			else
				view = inflater.inflate(R.layout.row_chat_image_message, parent, false);
			break;
		// Only types 1, 2 and 3 get a layout; any other type leaves view null.
		case 3: // system
			view = inflater.inflate(R.layout.row_chat_system_message, parent, false);
			break;
		}

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		int contentType = cursor.getInt(cursor.getColumnIndex("contentType"));
		String senderId = cursor.getString(cursor.getColumnIndex("senderId"));

		boolean userIsSender = senderId.equals(getCurrentUserId());

		switch (contentType)
		{
		case 1:
			bindTextMessage(cursor, view, context, userIsSender);
			break;
		case 2:
			bindImageMessage(cursor, view, context, userIsSender);
			break;
		case 3:
			bindSystemMessage(cursor, view);
			break;
		}
	}

	private void bindSystemMessage(Cursor cursor, View view)
	{
		TextView txtChatMessageTimestamp = (TextView) view.findViewById(R.id.txtChatMessageTimestampSystem);
		TextView txtMessage = (TextView) view.findViewById(R.id.txtChatMessageSystem);

		// The time column is read as epoch milliseconds and shown with Timestamp.toLocaleString,
		// which uses the device's default locale rather than the fixed US locale the other rows
		// use.
		long timestamp = cursor.getLong(cursor.getColumnIndex("time"));
		Timestamp ts = new Timestamp(timestamp);
		txtChatMessageTimestamp.setText(ts.toLocaleString());
		txtMessage.setText(cursor.getString(cursor.getColumnIndex("message")));
	}

	private void bindDateHeader(Cursor cursor, TextView txtChatMessageTimestamp, TextView txtChatMessageDate, Context context)
	{

		// Labels are tested narrowest first because yesterday also falls within seven days. The
		// order is today, then yesterday, then the weekday if later than seven days ago, then day
		// and month if later than a year ago, else day, month and year. Example: a message from
		// five days ago shows its weekday.
		Date now = new Date();
		Date date = new Date(cursor.getLong(cursor.getColumnIndex("time")));
		boolean isToday = DateUtils.isSameDay(now, date);
		boolean isYesterday = DateUtils.isSameDay(date, DateUtils.addDays(now, -1));
		boolean isThisWeek = date.after(DateUtils.addDays(now, -7));
		boolean isThisYear = date.after(DateUtils.addYears(now, -1));

		String formattedTime = DateUtils.formatTime(date, false, Locale.US);
		txtChatMessageTimestamp.setText(formattedTime);

		if (isToday)
		{
			txtChatMessageDate.setText(context.getString(R.string.today));
		} else if (isYesterday)
		{
			txtChatMessageDate.setText(context.getString(R.string.yesterday));
		} else if (isThisWeek)
		{
			txtChatMessageDate.setText(DateUtils.formatWeekday(date, Locale.US));
		} else if (isThisYear)
		{
			txtChatMessageDate.setText(DateUtils.formatDayMonth(date, Locale.US));
		} else
		{
			txtChatMessageDate.setText(DateUtils.formatDayMonthYear(date, Locale.US));
		}

		// The first row always shows both labels; later rows compare with the row above, so a run
		// of messages on one day shows the date only once.
		if (cursor.isFirst())
		{
			txtChatMessageDate.setVisibility(View.VISIBLE);
			txtChatMessageTimestamp.setVisibility(View.VISIBLE);
		} else
		{
			boolean hasPreviousMsg = cursor.moveToPrevious();
			if (hasPreviousMsg)
			{
				Date previousDate = new Date(cursor.getLong(cursor.getColumnIndex("time")));
				if (DateUtils.isSameDay(date, previousDate))
				{
					txtChatMessageDate.setVisibility(View.GONE);
					String previousFormattedTime = DateUtils.formatTime(previousDate, false, Locale.US);
					// The time is hidden only when both rows' formatted time strings are equal.
					if (formattedTime.equals(previousFormattedTime))
						txtChatMessageTimestamp.setVisibility(View.GONE);
					else
						txtChatMessageTimestamp.setVisibility(View.VISIBLE);

				} else
				{
					txtChatMessageDate.setVisibility(View.VISIBLE);
					txtChatMessageTimestamp.setVisibility(View.VISIBLE);
				}

				// Returns to the row being bound, because the callers read status, image and
				// messageId afterwards and would otherwise get the previous row's values.
				cursor.moveToNext();
			}
		}
	}

	private void bindTextMessage(Cursor cursor, View view, Context context, boolean userIsSender)
	{
		TextView txtMessage = (TextView) view.findViewById(R.id.txtChatMessage);

		txtMessage.setText(cursor.getString(cursor.getColumnIndex("message")));

		TextView txtChatMessageTimestamp = (TextView) view.findViewById(R.id.txtChatMessageTimestamp);
		TextView txtChatMessageDate = (TextView) view.findViewById(R.id.txtChatMessageDate);
		bindDateHeader(cursor, txtChatMessageTimestamp, txtChatMessageDate, context);

		if (userIsSender)
		{
			/**
			 * Show the checkbox for delivered/received // only if the message has been received by someone
			 */
			ImageView imageMessageReceived = (ImageView) view.findViewById(R.id.imageMessageReceived);
			// The null check lets this run on a layout without the icon. Status 2 shows the icon,
			// and any other value hides it while keeping its space.
			if (imageMessageReceived != null)
			{
				int deliveredStatus = cursor.getInt(cursor.getColumnIndex("status"));
				if (deliveredStatus == 2)
				{
					imageMessageReceived.setVisibility(View.VISIBLE);
				} else
					imageMessageReceived.setVisibility(View.INVISIBLE);
			}

		}
	}

	private void fetchImageMessage(String messageId, Context context, ImageView view, ProgressBar progressBar)
	{
		// Looks up the Parse Message whose objectId equals the stored messageId; the callback
		// receives this row's views and updates them when the download ends.
		ParseQuery<Message> messageQuery = ParseQuery.getQuery(Message.class);
		messageQuery.whereEqualTo("objectId", messageId);

		messageQuery.getFirstInBackground(new MessageImageCallback(this, messageId, context, view, progressBar));
	}

	private void bindImageMessage(Cursor cursor, View view, final Context context, boolean userIsSender)
	{
		final TextView txtChatMessageTimestamp = (TextView) view.findViewById(R.id.txtChatMessageTimestamp);

		final TextView txtChatMessageDate = (TextView) view.findViewById(R.id.txtChatMessageDate);

		final ImageView ivImage = (ImageView) view.findViewById(R.id.imageChatMessage);

		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBarImageLoading);

		final LinearLayout wrapper = (LinearLayout) view.findViewById(R.id.wrapper);

		// Hidden first so a recycled row does not show an earlier picture while this row's image
		// is missing or still downloading.
		ivImage.setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			ivImage.setTransitionName("my_second_transition");
		}

		bindDateHeader(cursor, txtChatMessageTimestamp, txtChatMessageDate, context);

		final byte[] imageBytes = cursor.getBlob(cursor.getColumnIndex("image"));

		// Clears the full-screen listener a recycled row may carry; it is set again only when
		// image bytes are available.
		ivImage.setOnClickListener(null);

		// No bytes (a received picture's row has none), or three bytes or fewer, counts as no
		// image yet and starts a server fetch.
		if (imageBytes != null && imageBytes.length > 3)
		{
			progressBar.setVisibility(View.GONE);
			Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			ivImage.setImageBitmap(bm);
			ivImage.setVisibility(View.VISIBLE);

			setImageClickListener(context, ivImage, imageBytes);
		} else
		{
			// While another download runs, this row shows no progress bar and starts nothing until
			// a later bind.
			if (!imageLoading)
			{
				imageLoading = true;
				progressBar.setVisibility(View.VISIBLE);

				final String messageId = cursor.getString(cursor.getColumnIndex("messageId"));
				fetchImageMessage(messageId, context, ivImage, progressBar);
			}
		}

		if (userIsSender)
		{
			/**
			 * Show the checkbox for delivered/received // only if the message has been received by someone
			 */
			ImageView ivReceived = (ImageView) view.findViewById(R.id.imageMessageReceived);
			int deliveredStatus = cursor.getInt(cursor.getColumnIndex("status"));
			if (deliveredStatus == 2)
			{
				ivReceived.setVisibility(View.VISIBLE);
			} else
				ivReceived.setVisibility(View.INVISIBLE);

			// Own images get the wide margin on the left and 20dp on the right, which pushes the
			// bubble right; partner images are mirrored.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wrapper.getLayoutParams();
			params.setMargins(getBubbleMaxWidth(context), 0, getSideMarginPx(context), 0);
			wrapper.setLayoutParams(params);
		} else
		{
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wrapper.getLayoutParams();
			params.setMargins(getSideMarginPx(context), 0, getBubbleMaxWidth(context), 0);
			wrapper.setLayoutParams(params);
		}
	}

	/**
	 * Computes the display width divided by 2.5, truncated, once and then reuses it. Example: a
	 * display 1080 px wide gives 432 px.
	 */
	private int getBubbleMaxWidth(Context context)
	{
		if (maxBubbleWidth <= 0)
		{
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			maxBubbleWidth = (int) (display.getWidth() / 2.5);
		}

		return maxBubbleWidth;
	}

	/**
	 * Converts 20dp to pixels once with the display density, truncating. Example: at density 2.0
	 * this gives 40 px.
	 */
	private int getSideMarginPx(Context context)
	{
		// dip value
		float dip = 20f;
		if (sideMargin <= 0)
		{

			Resources r = context.getResources();
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());

			sideMargin = (int) px;
		}

		return sideMargin;
	}

	final void setImageClickListener(Context context, ImageView imageView, byte[] imageBytes)
	{
		imageView.setOnClickListener(new FullScreenImageClickListener(this, context, imageBytes));
	}

	/**
	 * Requires a logged-in Parse user, because every bind compares a row's senderId with this id.
	 */
	private String getCurrentUserId()
	{
		return ParseUser.getCurrentUser().getObjectId();
	}
}
