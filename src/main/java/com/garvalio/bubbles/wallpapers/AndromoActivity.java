package com.garvalio.bubbles.wallpapers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The base of every screen: lays it out, sets up its action bar and reports it to Analytics.
 */
public abstract class AndromoActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView();
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      if (!isToolbarEnabled()) {
        actionBar.hide();
      }
      actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
    }
    Analytics.trackEvent(getActivityTypeForAnalytics(), "View", getActivityTitleForAnalytics());
  }

  /**
   * Sets the screen's layout.
   */
  protected abstract void setContentView();

  protected void setToolbarTitle(int titleId) {
    setTitle(titleId);
  }

  protected String getActivityTitleForAnalytics() {
    return String.valueOf(getTitle());
  }

  protected String getActivityTypeForAnalytics() {
    return getClass().getSimpleName();
  }

  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * @return the class names of the screen's parent; Up returns to the first
   */
  public String[] getParentClassNamesArray() {
    return new String[0];
  }

  protected boolean isDetailActivity() {
    return false;
  }

  protected boolean isParentReachable() {
    return getParentClassNamesArray().length > 0;
  }

  protected boolean isToolbarEnabled() {
    return true;
  }

  /**
   * Called when ads may be loaded later than the screen.
   */
  public void onDelayedAdLoad() {
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home && isParentReachable()) {
      Intent up = new Intent().setClassName(this, getParentClassNamesArray()[0]);
      startActivity(up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  static class ThemeHelper {
    /**
     * @return whether the app's theme is of the style, by the theme's resource name
     */
    boolean matchesStyle(Context context, String style) {
      int theme = context.getApplicationInfo().theme;
      return theme != 0 && context.getResources().getResourceEntryName(theme).toLowerCase()
          .contains(style.toLowerCase());
    }
  }
}
