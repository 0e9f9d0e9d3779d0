/*
 * Shows a login-failure dialog on a transparent window with two controls. A close icon dismisses
 * it. A launch button opens another installed app by package name, and the dialog closes only if
 * that app has a launch intent. Views are found through findViewCache, which onDestroyView empties
 * so a recreated view never reuses old references.
 */
package jp.evralin.dandoliworks.view.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import jp.evralin.dandoliworks.R;

public final class LoginFailedDialogFragment extends DialogFragment {
   private HashMap findViewCache;

   /**
    * Returns null without caching when the fragment has no view yet or its view is gone. A null
    * findViewById result is cached, but it is looked up again on the next call.
    */
   public View findCachedViewById(int id) {
      if (this.findViewCache == null) {
         this.findViewCache = new HashMap();
      }

      View view = (View)this.findViewCache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.findViewCache.put(id, view);
      }

      return view;
   }

   public void clearFindViewByIdCache() {
      if (this.findViewCache != null) {
         this.findViewCache.clear();
      }

   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Context context = this.getContext();
      if (context == null) {
         // throwNpe throws a NullPointerException, so a fragment with no context fails here
         // instead of building a Dialog.
         Intrinsics.throwNpe();
      }

      Dialog dialog = new Dialog(context);
      Window window = dialog.getWindow();
      if (window != null) {
         // Color 0 is fully transparent, so no default window background shows behind the inflated
         // layout.
         window.setBackgroundDrawable((Drawable)(new ColorDrawable(0)));
      }

      return dialog;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      return inflater.inflate(R.layout.login_failed_dialog_fragment, container, false);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearFindViewByIdCache();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      ((ImageView)this.findCachedViewById(R.id.login_failed_close)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View clicked) {
            LoginFailedDialogFragment.this.dismiss();
         }
      }));
      ((FrameLayout)this.findCachedViewById(R.id.login_failed_launch)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View clicked) {
            FragmentActivity activity = LoginFailedDialogFragment.this.getActivity();
            if (activity == null) {
               Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.dandoliworks.dandoliwork2");
            // If the package is not installed, no launch intent exists, so the click does nothing
            // and the dialog stays open.
            if (launchIntent != null) {
               LoginFailedDialogFragment.this.startActivity(launchIntent);
               LoginFailedDialogFragment.this.dismiss();
            }

         }
      }));
      super.onViewCreated(view, savedInstanceState);
   }
}
