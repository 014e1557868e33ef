/*
 * Drawer list click handler: the activity handles the tapped position, then every drawer is closed
 * through MainActivity's static drawerLayout.
 */
package io.newfaces.activity;

import android.view.View;
import android.widget.AdapterView;

class MainDrawerItemClickListener implements AdapterView.OnItemClickListener {
  final MainActivity activity;

  MainDrawerItemClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    activity.selectDrawerItem(position);
    MainActivity.drawerLayout.closeDrawers();
  }

}
