/*
 * Shows a grid of chat wallpaper thumbnails for picking a background. onCreate inflates the
 * layout, finds the grid and back button, and wires the back button to
 * ChooseBackgroundCloseListener. onResume then builds the thumbnail list and sets a fresh
 * ChatBackgroundAdapter on the grid. Because Android calls onCreate before onResume, gridView is
 * already found when loadBackgrounds runs.
 */
package io.newfaces.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ImageView;

import io.newfaces.R;
import io.newfaces.adapter.ChatBackgroundAdapter;
import io.newfaces.model.ChatBackground;

import java.util.ArrayList;

public class ChooseChatBackgroundActivity extends ActionBarActivity {

    /**
     * Each resume replaces it.
     */
    private ChatBackgroundAdapter gridAdapter;
    /**
     * Filled in bindViews and read in loadBackgrounds; it stays null until onCreate has run.
     */
    private GridView gridView;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_chat_background);

        bindViews();
        setupListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate. Returning from another
        // screen therefore rebuilds the list and adapter from scratch instead of reusing the old
        // ones.
        loadBackgrounds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose_chat_background, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action, since returning true stops further
            // handling; any other item goes to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void bindViews() {
        gridView = (GridView) findViewById(R.id.gridView);
        backButton = (ImageView) findViewById(R.id.ivBack);
    }

    private void setupListeners() {
        // Only the back button gets a listener in this class; no click or item handler is set on
        // the grid here.
        backButton.setOnClickListener(new ChooseBackgroundCloseListener(this));
    }

    /**
     * Builds a new list of thirty ChatBackground entries, one per thumbnail drawable, and sets a
     * new adapter over it.
     */
    private void loadBackgrounds() {

        ArrayList<ChatBackground> backgroundList = new ArrayList<ChatBackground>();

        // Order here is the grid order: thumbnail 01 sits at position 0 and thumbnail 30 at
        // position 29. Inserting or moving a line shifts every later position.
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_01));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_02));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_03));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_04));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_05));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_06));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_07));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_08));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_09));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_10));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_11));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_12));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_13));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_14));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_15));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_16));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_17));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_18));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_19));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_20));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_21));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_22));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_23));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_24));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_25));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_26));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_27));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_28));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_29));
        backgroundList.add(new ChatBackground(R.drawable.wallpaper_thumb_30));

        // The adapter draws each cell with R.layout.grid_layout, and setting it replaces whatever
        // adapter the grid kept from an earlier resume.
        gridAdapter = new ChatBackgroundAdapter(this, R.layout.grid_layout, backgroundList);
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
    }
}
