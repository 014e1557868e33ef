package io.newfaces.adapter;

import android.view.View;

import de.hdodenhof.circleimageview.CircleImageView;

import io.newfaces.model.Candidate;

/**
 * Picks the click action from the candidate's score. A score of 2 opens the share dialog and 3
 * opens the operator chat. Any other score opens a chat with that person.
 */
class CandidateClickListener implements View.OnClickListener {
    final RadarAdapter fragment;
    final Candidate user;
    final CircleImageView avatar;

    CandidateClickListener(RadarAdapter fragment, Candidate user, CircleImageView avatar) {
        this.fragment = fragment;
        this.user = user;
        this.avatar = avatar;
    }

    @Override
    public void onClick(View v) {

        if (user.getScore() == 2) {
            fragment.showShareDialog();
        } else if (user.getScore() == 3) {
            fragment.openOperatorChat(avatar);
        } else {
            fragment.openChat(user.getPerson(), avatar);
        }

    }
}
