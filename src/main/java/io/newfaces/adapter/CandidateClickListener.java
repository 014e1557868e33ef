package io.newfaces.adapter;

import android.view.View;

import de.hdodenhof.circleimageview.CircleImageView;

import io.newfaces.model.Candidate;

/**
 * Picks the click action from the candidate's type. A type of 2 opens the share dialog and 3
 * opens the operator chat. Any other type opens a chat with that person.
 */
class CandidateClickListener implements View.OnClickListener {
    final RadarAdapter adapter;
    final Candidate candidate;
    final CircleImageView avatar;

    CandidateClickListener(RadarAdapter adapter, Candidate candidate, CircleImageView avatar) {
        this.adapter = adapter;
        this.candidate = candidate;
        this.avatar = avatar;
    }

    @Override
    public void onClick(View v) {

        // The avatar view goes to both chat openers; the share dialog does not use it, and only
        // the last branch uses the person.
        if (candidate.getType() == 2) {
            adapter.showShareDialog();
        } else if (candidate.getType() == 3) {
            adapter.openOperatorChat(avatar);
        } else {
            adapter.openChat(candidate.getPerson(), avatar);
        }

    }
}
