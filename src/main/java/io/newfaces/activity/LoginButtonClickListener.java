/*
 * Moves the user to DispatchActivity and finishes the hosting activity, so pressing back does not
 * return to this screen.
 */
package io.newfaces.activity;

import android.content.Intent;
import android.view.View;

class LoginButtonClickListener implements View.OnClickListener {
  final NotWonFragment fragment;

  LoginButtonClickListener(NotWonFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    Intent goToDispatchIntent = new Intent(fragment.getActivity(), DispatchActivity.class);
    fragment.startActivity(goToDispatchIntent);
    fragment.getActivity().finish();
  }
}
