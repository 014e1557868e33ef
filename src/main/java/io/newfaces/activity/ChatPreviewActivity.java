/*
 * Shows a full-window preview of a chat wallpaper chosen by number, with back, cancel and save
 * buttons. onCreate reads the number from the launching intent and turns it into a drawable
 * through NewFacesApp.getWallpaperDrawable. It sets that drawable as the window background, then
 * finds the buttons and gives each a listener that receives this activity.
 */
package io.newfaces.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;

import io.newfaces.R;
import io.newfaces.main.NewFacesApp;

public class ChatPreviewActivity extends Activity {

    private ImageView backButton;
    private Button cancelButton;
    private Button saveButton;
    int chatBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_preview);

        // The extra numberChatBackground falls back to 1 when absent, but the extras bundle itself
        // must exist, because getExtras is dereferenced directly.
        chatBackground = getIntent().getExtras().getInt("numberChatBackground", 1);

        getWindow().setBackgroundDrawableResource(NewFacesApp.getWallpaperDrawable(chatBackground));

        // bindViews has to run before setupListeners, which calls setOnClickListener on the fields
        // that bindViews fills.
        bindViews();
        setupListeners();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.ivBack);
        cancelButton = (Button) findViewById(R.id.buttonCancel);
        saveButton = (Button) findViewById(R.id.buttonSave);
    }

    private void setupListeners() {
        backButton.setOnClickListener(new ChatPreviewBackListener(this));
        cancelButton.setOnClickListener(new ChatPreviewCloseListener(this));
        saveButton.setOnClickListener(new ApplyWallpaperClickListener(this));
    }
}
