/*
 * Feeds a grid of chat background thumbnails, one cell per ChatBackground in the list. Grid
 * positions are 0-based and background numbers are 1-based, so each cell tags its image with
 * position+1 and compares that with the selected number from NewFacesApp to show the check mark.
 * Pro-only backgrounds are dimmed for users who are not pro, and each thumbnail gets a
 * ChatBackgroundClickListener.
 */
package io.newfaces.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import io.newfaces.R;
import io.newfaces.main.NewFacesApp;
import io.newfaces.model.ChatBackground;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ChatBackgroundAdapter extends ArrayAdapter
{
	private final static String TAG = ChatBackgroundAdapter.class.getSimpleName();
	
	@Override
	public void add(Object object)
	{
		// The cast means anything added here must be a ChatBackground, or it throws ClassCastException.
		addBackground((ChatBackground) object);
	}

	private ArrayList<ChatBackground> chatBackgrounds;
	Context context;
	/**
	 * Package-visible, like context, because ChatBackgroundClickListener reads both when a
	 * thumbnail is tapped.
	 */
	boolean isPro;

	/**
	 * Unlike ArrayAdapter's own add, this does not notify observers, so callers must call
	 * notifyDataSetChanged for the grid to show new items.
	 */
	public void addBackground(ChatBackground background)
	{
		chatBackgrounds.add(background);
	}

	public Object getItem(int position)
	{
		return getBackground(position);
	}

	public ChatBackgroundAdapter(Context context, int resource, ArrayList<ChatBackground> chatBackgrounds)
	{
		super(context, resource, chatBackgrounds);
		
		this.context = context;
		this.chatBackgrounds = chatBackgrounds;
		
		// Pro status is read at construction and again on each getView; the dimming and the click
		// listener use this field.
		isPro = NewFacesApp.isProVersion(context);
	}

	public void addAll(Collection collection)
	{
		for (Iterator it = collection.iterator(); it.hasNext();)
		{
			addBackground((ChatBackground) it.next());
		}
	}

	public void clear()
	{
		super.clear();
		chatBackgrounds.clear();
	}

	public int getCount()
	{
		return chatBackgrounds.size();
	}

	/**
	 * Returns null for a position at or past the end instead of throwing.
	 */
	public ChatBackground getBackground(int position)
	{
		if (chatBackgrounds.size() > position)
			return chatBackgrounds.get(position);

		return null;
	}

	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		isPro = NewFacesApp.isProVersion(this.context);

		if (v == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.grid_layout, parent, false);
		}

		v = populateView(v, position);
		return v;
	}

	private View populateView(View v, int position)
	{
		ImageView im = (ImageView) v.findViewById(R.id.imagePreview);
		im.setImageResource(getBackground(position).getThumbnailResource());
		
		// Reset before the pro check because a recycled cell may still carry the 0.3 alpha of a
		// locked background.
		im.setAlpha(1f);
		
		// Example: position 4 is background 5, which is dimmed only when
		// NewFacesApp.isProWallpaper(5) is true and the user is not pro.
		if (NewFacesApp.isProWallpaper(position+1) && !isPro)
		{
			im.setAlpha(.3f);
		}
		
		im.setTag(position+1);
		im.setOnClickListener(new ChatBackgroundClickListener(this, position));

		ImageView ivSelected = (ImageView) v.findViewById(R.id.ivSelected);
		int selected = NewFacesApp.getChatBackgroundNumber(context);
		if (selected == (position + 1))
			ivSelected.setVisibility(View.VISIBLE);
		else
			ivSelected.setVisibility(View.GONE);

		return v;
	}



}
