/*
 * Builds the navigation drawer's rows from position alone. Position 0 is the signed-in user's
 * profile, 1 is a row with radar, favorites and settings entries, and 2 to 5 are icon rows for
 * share, feedback, rate app and about. getItemViewType maps each position to a type, getView
 * inflates that type's layout when no recycled row is given, and a bind method fills the row. The
 * items list decides only how many rows there are; getView never reads its contents. The menu
 * row's click listeners reach MainActivity through the activity field.
 */
package io.newfaces.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import io.newfaces.R;
import io.newfaces.activity.MainActivity;
import io.newfaces.util.ProfileSettings;

import java.util.Collection;
import java.util.List;

public class DrawerAdapter extends ArrayAdapter<Object> {

    private static final String TAG = DrawerAdapter.class.getSimpleName();
    /**
     * Package-visible so the drawer click listeners can pass it to
     * MainActivity.selectNavigationItem.
     */
    MainActivity activity;
    private List<Object> items;
    private ParseUser currentUser;

    /**
     * Holds the avatar view of the profile row bound most recently; it is replaced each time that
     * row is drawn.
     */
    private CircleImageView profileImage;


    public DrawerAdapter(MainActivity context, int textViewResourceId, List<Object> objects) {
        super(context, textViewResourceId, objects);

        this.activity = context;
        this.items = objects;
        currentUser = ParseUser.getCurrentUser();
    }


    @Override
    public int getViewTypeCount() {

        // Six types, numbered 0 to 5 by getItemViewType, so the list recycles a row only into a
        // position of the same type.
        return 6;
    }


    @Override
    public int getItemViewType(int position) {
        // Any position past 5 keeps this default and is drawn as a profile row; for example,
        // position 6 gets type 0.
        int viewType = 0;

        if (position == 0) {
            viewType = 0;
        } else if (position == 1) {
            viewType = 1;
        } else if (position == 5) {
            viewType = 5;
        } else if (position == 2) {
            viewType = 2;
        } else if (position == 3) {
            viewType = 3;
        } else if (position == 4) {
            viewType = 4;
        }

        return viewType;
    }


    @Override
    public void add(Object object) {
        // Appends to items without calling the superclass or notifyDataSetChanged, so callers must
        // notify before the drawer redraws.
        items.add(object);

    }

    @Override
    public void addAll(Collection<? extends Object> collection) {

        for (Object item : collection) {
            add(item);
        }

    }

    @Override
    public void clear() {
        super.clear();
        items.clear();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int index) {
        // Guards only against an index at or past the end, returning null there; a negative index
        // still reaches List.get.
        return items.size() > index ? this.items.get(index) : null;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // Only a null row is inflated. A recycled row is reused as it is, because a matching view
        // type means it already has this position's layout.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (getItemViewType(position) == 0) {
                row = inflater.inflate(R.layout.row_drawer_profile, parent, false);
            } else if (getItemViewType(position) == 1) {
                row = inflater.inflate(R.layout.row_drawer_radar_fav_settings, parent, false);
            } else if (getItemViewType(position) == 5) {
                row = inflater.inflate(R.layout.row_drawer_icon_text, parent, false);
            } else if (getItemViewType(position) == 2) {
                row = inflater.inflate(R.layout.row_drawer_icon_text, parent, false);
            } else if (getItemViewType(position) == 3) {
                row = inflater.inflate(R.layout.row_drawer_icon_text, parent, false);
            } else if (getItemViewType(position) == 4) {
                row = inflater.inflate(R.layout.row_drawer_icon_text, parent, false);
            }
        }


        if (getItemViewType(position) == 0) {
            row = bindProfileRow(row);
        } else if (getItemViewType(position) == 1) {
            row = bindMenuRow(row);
        } else if (getItemViewType(position) == 5) {
            row = bindIconRow(getContext().getString(R.string.drawer_about), R.drawable.ic_sidemenu_about, row);
        } else if (getItemViewType(position) == 2) {
            row = bindIconRow(getContext().getString(R.string.drawer_share), R.drawable.ic_sidemenu_share, row);
        } else if (getItemViewType(position) == 3) {
            row = bindIconRow(getContext().getString(R.string.drawer_feedback), R.drawable.ic_sidemenu_feedback, row);
        } else if (getItemViewType(position) == 4) {
            row = bindIconRow(getContext().getString(R.string.drawer_rate_app), R.drawable.ic_sidemenu_rate, row);
        }

        return row;
    }

    private View bindProfileRow(View convertView) {
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null) {
            // Starts a background refresh without waiting for it, so the name and picture below
            // come from the user data already held locally.
            user.fetchInBackground();
            profileImage = (CircleImageView) convertView.findViewById(R.id.ivPicture);
            TextView profileText = (TextView) convertView.findViewById(R.id.tvProfileText);
            ProfileSettings.loadProfileThumbnail(user, getContext(), profileImage);
            // The label keeps its layout text when the user has no name.
            if (user.getString("name") != null) {
                profileText.setText(user.getString("name"));
            }
        }
        return convertView;
    }

    private View bindMenuRow(View convertView) {

        LinearLayout layoutRadar = (LinearLayout) convertView.findViewById(R.id.layoutRadar);
        LinearLayout layoutFav = (LinearLayout) convertView.findViewById(R.id.layoutFavorites);
        LinearLayout layoutSett = (LinearLayout) convertView.findViewById(R.id.layoutSettings);

        // Each bind attaches fresh listener objects, replacing those from an earlier bind of this
        // row.
        layoutRadar.setOnClickListener(new DrawerRadarClickListener(this));
        layoutFav.setOnClickListener(new DrawerFavoritesClickListener(this));
        layoutSett.setOnClickListener(new DrawerSettingsClickListener(this));

        return convertView;
    }

    private View bindIconRow(String text, int resource, View convertView) {
        TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
        title.setText(text);

        ImageView icon = (ImageView) convertView.findViewById(R.id.ivIcon);
        icon.setImageResource(resource);

        return convertView;
    }
}
