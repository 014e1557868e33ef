/*
 * Pager adapter for the intro screens. Each position gets a newly built IntroPageFragment, and the
 * page count is read from StartActivity's static freeProSlots field on every call.
 */
package io.newfaces.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import io.newfaces.radar.IntroPageFragment;

class IntroPagerAdapter extends FragmentStatePagerAdapter {
	
	public IntroPagerAdapter(StartActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}
	
	final StartActivity activity;

	@Override
	public Fragment getItem(int position) {
		return IntroPageFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return StartActivity.freeProSlots;
	}
}
