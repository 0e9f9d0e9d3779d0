/*
 * Entry points that cast Glide's request manager for a context, activity or view to
 * AppRequestManager; the cast throws ClassCastException unless Glide is set up to create that
 * type.
 */
package jp.evralin.dandoliworks.view.common.helpers;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;

public final class GlideApp {
	public static AppRequestManager with(Context context) {
		return (AppRequestManager) Glide.with(context);
	}

	public static AppRequestManager with(androidx.fragment.app.FragmentActivity fragment) {
		return (AppRequestManager) Glide.with(fragment);
	}

	public static AppRequestManager with(View view) {
		return (AppRequestManager) Glide.with(view);
	}
}
