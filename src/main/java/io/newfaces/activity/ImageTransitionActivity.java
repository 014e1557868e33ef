/*
 * Shows one user's profile card built entirely from intent extras: avatar, name with age, gender
 * and status text. onCreate first finds the views and makes a tap on the avatar run
 * ImageTransitionBackListener. It then reads the extras and fills the views. Last, it reports a
 * profile_view event through NewFacesApp with the viewed user's id.
 */
package io.newfaces.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.newfaces.R;
import io.newfaces.main.NewFacesApp;
import io.newfaces.util.DateUtils;
import io.newfaces.util.ProfileSettings;

import java.util.Date;

public class ImageTransitionActivity extends ActionBarActivity {

    private CircleImageView avatar;
    private TextView nameAndAgeText;
    private TextView genderText;
    private TextView statusText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_transition);
        bindViews();
        // Both calls must come before the setText calls below, which use the fields that bindViews
        // fills.
        setupListeners();
        Intent intent = getIntent();

        String thumbUrl = intent.getStringExtra("thumbUrl");
        String userId = intent.getStringExtra("userId");
        // A missing isMale extra defaults to false. Such a profile shows the female text and is
        // passed to loadPictureUrl as not male.
        boolean isMale = intent.getBooleanExtra("isMale", false);
        String name= intent.getStringExtra("userName");
        String status = intent.getStringExtra("userStatus");
        // May be null when the extra is missing. How getAge handles null decides what the age
        // text shows.
        Date birth = (Date) intent.getSerializableExtra("userAge");

        // Loads the picture at thumbUrl into the circle avatar view, passing the isMale flag along
        // with the url.
        ProfileSettings.loadPictureUrl(thumbUrl, isMale, this, avatar);

        statusText.setText(status);
        if(isMale) {
            genderText.setText(getString(R.string.male));
        } else {
            genderText.setText(getString(R.string.female));
        }

        // Java string joining turns a null name into the text null. A missing name extra therefore
        // shows as null, then a comma, a space and getAge's result.
        nameAndAgeText.setText(name + ", " + DateUtils.getAge(birth));

        // track profile view
        NewFacesApp.getInstance().sendEvent("user", "profile_view", userId, null);

    }

    private void bindViews() {
        avatar = (CircleImageView) findViewById(R.id.imageview);
        nameAndAgeText = (TextView) findViewById(R.id.tvNameAndAge);
        genderText = (TextView) findViewById(R.id.tvGender);
        statusText = (TextView) findViewById(R.id.tvStatus);
    }

    private void setupListeners() {
        avatar.setOnClickListener(new ImageTransitionBackListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_transition, menu);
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
}
