/*
 * Screen shown to a user who won a free pro slot. onCreateView inflates the layout, fills the
 * title and description from static values on WonFreeProActivity and wires the share and login
 * buttons. The share button builds an AlertDialog holding a ListView of three share options with
 * icons. The dialog is kept in shareDialog so ShareOptionClickListener can dismiss it after a
 * pick, and the login button hands over to DispatchActivity.
 */
package io.newfaces.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import io.newfaces.R;
import io.newfaces.adapter.EntryAdapter;
import io.newfaces.layout.MyButton;
import io.newfaces.layout.MyTextView;
import io.newfaces.model.ShareOption;

import java.util.ArrayList;

public class WonFreeProFragment extends Fragment {
    private MyButton loginButton;
    private MyButton shareButton;
    private MyTextView titleView;
    private MyTextView descriptionView;
    /**
     * Package-visible so ShareOptionClickListener can dismiss it; replaced each time the dialog is
     * opened.
     */
    Dialog shareDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_won_free, container, false);

        titleView = (MyTextView) view.findViewById(R.id.tvTitle);
        descriptionView = (MyTextView) view.findViewById(R.id.tvDescription);
        shareButton = (MyButton) view.findViewById(R.id.buttonShare);
        loginButton = (MyButton) view.findViewById(R.id.buttonLogin);

        // The views are looked up first because updateTexts and setupButtons dereference these
        // fields.
        updateTexts();
        setupButtons();

        return view;
    }

    private void updateTexts() {
        // Slot number and slots left are read from WonFreeProActivity statics at view creation;
        // later changes do not update the text.
        titleView.setText(getString(R.string.won_free_pro_title, WonFreeProActivity.freeProSlotNumber));
        descriptionView.setText(getString(R.string.won_free_pro_desc, WonFreeProActivity.freeProSlotsLeft));
    }

    private void setupButtons() {
        shareButton.setOnClickListener(new ShareButtonClickListener(this));

        loginButton.setOnClickListener(new DispatchButtonClickListener(this));
    }

    /**
     * Each call builds a new dialog and a new listener; the previous dialog reference in
     * shareDialog is overwritten.
     */
    final void openShareDialog() {
        showShareDialog(getActivity(), new ShareOptionClickListener(this));
    }

    private void showShareDialog(Activity activity, AdapterView.OnItemClickListener listener) {

        String title = activity.getString(R.string.share_title);

        // options and icons are parallel arrays, and index i of each forms one ShareOption, so
        // both must keep the same length and order.
        String[] options = new String[]{activity.getString(R.string.button_facebook), activity.getString(R.string.button_whatsapp), activity.getString(R.string.button_other)};
        int[] icons = {R.drawable.fb_icon, R.drawable.whatsapp_icon, R.drawable.ic_action_share};

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        ArrayList<ShareOption> items = new ArrayList<>();

        for (int i = 0; i < options.length; i++) {
            items.add(new ShareOption(options[i], icons[i]));
        }

        ListView listView = new ListView(activity);
        EntryAdapter adapter = new EntryAdapter(activity, R.layout.list_item_entry, items);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        alertDialogBuilder.setView(listView);
        shareDialog = alertDialogBuilder.create();
        shareDialog.setTitle(title);
        // Keep the dialog unfocusable while showing so it inherits the activity's system UI visibility
        shareDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        shareDialog.show();
        // The decor view exists only after show, so the activity's system UI flags, such as a
        // hidden navigation bar, are copied onto it at this point.
        shareDialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        // Clearing the flag after the copy makes the dialog focusable again, so the list can take
        // touches and key input.
        shareDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

}
