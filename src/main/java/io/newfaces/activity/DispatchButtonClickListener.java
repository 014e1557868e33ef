/*
 * Login button handler on the free-pro screen. It starts DispatchActivity and then finishes the
 * host activity, so back navigation does not return to this screen.
 */
package io.newfaces.activity;

import android.content.Intent;
import android.view.View;

class DispatchButtonClickListener implements View.OnClickListener {
    final WonFreeProFragment fragment;

    DispatchButtonClickListener(WonFreeProFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), DispatchActivity.class);
        fragment.startActivity(intent);
        fragment.getActivity().finish();
    }
}
