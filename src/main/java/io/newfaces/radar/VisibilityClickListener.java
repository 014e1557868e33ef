/*
 * Handles taps on the visibility checkbox: the box's new checked state decides between turning
 * visibility on (1) or off (0) through ProfileSettings, and each change is logged as an analytics
 * event. Visibility is turned on directly only when a boolean preference keyed by the user's
 * object id is true. Otherwise a yes/no dialog with the first-time text is shown, and its answer
 * goes to VisibilityDialogListener.
 */
package io.newfaces.radar;

import android.view.View;
import android.widget.CheckBox;

import io.newfaces.R;
import io.newfaces.main.NewFacesApp;
import io.newfaces.util.AppLog;
import io.newfaces.util.DialogHelper;
import io.newfaces.util.PreferenceHelper;
import io.newfaces.util.ProfileSettings;

class VisibilityClickListener implements View.OnClickListener {
   final SetVisibilityFragment fragment;

   VisibilityClickListener(SetVisibilityFragment fragment) {
      this.fragment = fragment;
   }

   public void onClick(View view) {
      if (((CheckBox) view).isChecked()) {
         // A missing preference counts as false.
         if (PreferenceHelper.getBoolean(fragment.currentUser.getObjectId(), false, fragment.getActivity())) {
            NewFacesApp.getInstance().sendEvent("user", "visibility_changed", "from_radar", Long.valueOf(1L));
            ProfileSettings.changeVisibility(1, fragment.getActivity());
         } else {
            DialogHelper.showYesNoDialog(fragment.getActivity(), fragment.getActivity().getString(R.string.dialog_visibility_title), fragment.getActivity().getString(R.string.dialog_visibility_first_time), true, new VisibilityDialogListener(this));
         }
      } else {
         AppLog.log(SetVisibilityFragment.tag, "setting the user not available");
         NewFacesApp.getInstance().sendEvent("user", "visibility_changed", "from_radar", Long.valueOf(0L));
         ProfileSettings.changeVisibility(0, fragment.getActivity());
      }
   }
}
