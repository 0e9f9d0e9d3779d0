/*
 * Hosts the schedule screens. onCreate sets up a toolbar with no title or home button, then shows
 * a ScheduleChartFragment built from the siteId and siteName intent extras. Later screens replace
 * it through showFragment. Views are looked up through viewCache, and logout clears the saved
 * tokens and opens LoginActivity with a message extra.
 */
package jp.evralin.dandoliworks.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences;
import jp.evralin.dandoliworks.view.auth.LoginActivity;
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment;
import jp.evralin.dandoliworks.view.schedules.ScheduleChartFragment;

public final class ScheduleActivity extends AppCompatActivity {
   /**
    * Maps a view id to its View. It is created on first lookup and never cleared, and a null
    * result is stored but looked up again on every call.
    */
   private HashMap viewCache;

   // Applies the default value of logoutString when bit 0 of the mask is set.
   public static void logout(ScheduleActivity activity, String logoutString, int mask, Object marker) {
      // For example, mask 1 with "x" sends "" to logout, while mask 0 keeps "x"; marker is
      // ignored.
      if ((mask & 1) != 0) {
         logoutString = "";
      }

      activity.logout(logoutString);
   }

   public final void logout(String logoutString) {
      Intrinsics.checkParameterIsNotNull(logoutString, "logoutString");
      TokenPreferences.Companion preferences = TokenPreferences.Companion;
      Context context = (Context)this;
      // Passing null for both tokens clears the stored session before the login screen opens.
      preferences.saveTokens(context, (String)null, (String)null);
      Intent intent = new Intent(context, LoginActivity.class);
      // If LoginActivity is already in the task, CLEAR_TOP finishes the activities above it, this
      // one included, instead of stacking a second login screen.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("logout", logoutString);
      this.startActivity(intent);
   }

   public View findCachedViewById(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(id);
      View view = cached;
      if (cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   public final void showFragment(BaseViewFragment fragment) {
      Intrinsics.checkParameterIsNotNull(fragment, "fragment");
      FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
      transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
      transaction.replace(R.id.content_frame, (Fragment)fragment);
      // The chart is the root screen, so it stays off the back stack. Any other fragment is
      // pushed, and Back returns to the previous one using the reverse slide animations.
      if (!(fragment instanceof ScheduleChartFragment)) {
         transaction.addToBackStack((String)null);
      }

      transaction.commit();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.schedule_activity);
      Toolbar toolbar = (Toolbar)this.findCachedViewById(R.id.toolbar);
      this.setSupportActionBar(toolbar);
      androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         actionBar.setDisplayShowTitleEnabled(false);
         actionBar.setDisplayHomeAsUpEnabled(false);
         actionBar.setHomeButtonEnabled(false);
      }

      Bundle arguments = new Bundle();
      // siteId becomes -1 when the launching intent does not carry it.
      arguments.putInt("siteId", this.getIntent().getIntExtra("siteId", -1));
      arguments.putString("siteName", this.getIntent().getStringExtra("siteName"));
      ScheduleChartFragment fragment = new ScheduleChartFragment();
      fragment.setArguments(arguments);
      this.showFragment((BaseViewFragment)fragment);
   }

   @Override
   public void setTitle(CharSequence title) {
      TextView titleView = (TextView)this.findCachedViewById(R.id.main_toolbar_title);
      Intrinsics.checkExpressionValueIsNotNull(titleView, "main_toolbar_title");
      titleView.setText(title);
   }
}
