/*
 * Drawer toggle that keeps ActionBarDrawerToggle's own open and close handling and adds to it. The
 * drawer list is refreshed each time the drawer opens, and closing is only logged.
 */
package io.newfaces.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import io.newfaces.util.AppLog;

class MainDrawerToggle extends ActionBarDrawerToggle {
  final MainActivity activity;

  MainDrawerToggle(MainActivity activity, Activity hostActivity, DrawerLayout drawerLayout, Toolbar toolbar,
                   int openDrawerContentDescRes, int closeDrawerContentDescRes) {
    // The host activity passed to super can be a different object from the MainActivity kept for
    // refreshDrawerList.
    super(hostActivity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    this.activity = activity;
  }

  @Override
  public void onDrawerClosed(View view) {
    super.onDrawerClosed(view);
    AppLog.log(MainActivity.TAG, "Drawer closed");
  }

  @Override
  public void onDrawerOpened(View drawerView) {
    // super runs first so the toggle's own open handling finishes before the list is refreshed.
    super.onDrawerOpened(drawerView);
    activity.refreshDrawerList();
  }
}
