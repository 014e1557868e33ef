/*
 * Fragment whose layout holds a login button. A click hands off to LoginButtonClickListener, which
 * opens DispatchActivity.
 */
package io.newfaces.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.newfaces.R;
import io.newfaces.layout.MyButton;

public class NotWonFragment extends Fragment {
  private MyButton loginButton;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself.
    View rootView = inflater.inflate(R.layout.fragment_not_won_free, container, false);
    loginButton = (MyButton) rootView.findViewById(R.id.buttonLogin);
    // The listener is attached right after the lookup, so the button works as soon as the view is
    // returned.
    setupLoginButton();
    return rootView;
  }

  private void setupLoginButton() {
    loginButton.setOnClickListener(new LoginButtonClickListener(this));
  }
}
