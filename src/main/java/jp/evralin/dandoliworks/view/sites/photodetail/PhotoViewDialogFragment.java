/*
 * Shows one photo full screen in a black dialog built on PhotoView, loaded through GlideApp either
 * from a local file or from a URL. onCreateView reads the imageUri and isTemporary arguments, and
 * onViewCreated uses them to pick the source, start the load and wire the close gestures. onAttach
 * gets the activity-scoped AppConfigViewModel and dismisses the dialog when no sites config is
 * cached. Views are cached by id after their first lookup, and onDestroyView clears that cache
 * because the next view is a new hierarchy.
 */
package jp.evralin.dandoliworks.view.sites.photodetail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import kotlin.jvm.internal.Intrinsics;

import com.github.chrisbanes.photoview.OnSingleFlingListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.HashMap;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.common.helpers.AppRequestBuilder;
import jp.evralin.dandoliworks.view.common.helpers.AppRequestManager;
import jp.evralin.dandoliworks.view.common.helpers.GlideApp;
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel;

public final class PhotoViewDialogFragment extends DialogFragment {
    
    private HashMap viewCache;
    
    /**
     * Replaced by the imageUri argument in onCreateView, and it becomes null if the arguments lack
     * that key.
     */
    private String imageUri = "";

    
    private AppConfigViewModel appConfigVm;

    /**
     * True when imageUri is a local file path rather than a URL; it reads false when the
     * isTemporary argument is absent.
     */
    private boolean temporary;

    // Looks up a view by id once and caches it for later calls
    public View findCachedView(int id) {
        if(viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            // Before onCreateView returns, or after the view is destroyed, there is no hierarchy
            // to search, so null is returned and the cache is left untouched.
            android.view.View view1 = this.getView();
            if(view1 == null) return null;
            view = view1.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Called from onDestroyView so that no view from the old hierarchy is returned after the
     * fragment's view is recreated.
     */
    public void clearViewCache() {
        if(viewCache != null) viewCache.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog, so the dialog window already exists; both dimensions are set
        // to MATCH_PARENT, and the changed attributes take effect when they are written back
        // through setAttributes.
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            android.view.WindowManager.LayoutParams layoutParams = window != null ? window.getAttributes() : null;

            if (layoutParams != null) {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            if (layoutParams != null) {
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
            Window window1 = dialog.getWindow();
            if (window1 != null) {
                window1.setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        // Scoped to the activity, so this is the same AppConfigViewModel instance that the
        // activity and its other fragments receive.
        ViewModel viewModel = ViewModelProviders.of(activity).get(AppConfigViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(ac…figViewModel::class.java)");
        appConfigVm = (AppConfigViewModel) viewModel;
        // Without a cached sites config the dialog is dismissed at once, before any view is built.
        if (appConfigVm.getCachedConfig("sites", null) == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }
        // The window gets a black background, the fullscreen flag that hides the status bar, and a
        // slide animation style before the dialog is shown.
        Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        Window window1 = dialog.getWindow();
        if (window1 != null) {
            window1.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        Window window2 = dialog.getWindow();
        if (window2 != null) {
            window2.setWindowAnimations(R.style.SlideToBottom_Window);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        Bundle args = getArguments();
        // Arguments are required; a fragment created without them throws NullPointerException
        // here.
        if (args == null) {
            Intrinsics.throwNpe();
        }
        imageUri = args.getString("imageUri");
        Bundle args2 = this.getArguments();
        if (args2 == null) Intrinsics.throwNpe();
        temporary = args2.getBoolean("isTemporary");

        return inflater.inflate(R.layout.photo_view_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        AppRequestBuilder<Drawable> appRequestBuilder;
        // Temporary images are read from the local file at imageUri, and all others are loaded as
        // a URL.
        if(temporary) {
            FragmentActivity activity = this.getActivity();
            if (activity == null) Intrinsics.throwNpe();
            AppRequestManager with = GlideApp.with(activity);
            String file = imageUri;
            // A null imageUri throws here instead of being passed to File.
            if(file == null) Intrinsics.throwNpe();

            appRequestBuilder = with.loadFile(new File(file));
        }else{
            FragmentActivity activity = this.getActivity();
            if (activity == null) Intrinsics.throwNpe();
            appRequestBuilder = GlideApp.with(activity).loadUrl(imageUri);
        }

        // onlyRetrieveFromCache(false) lets the image be fetched when it is not in Glide's cache.
        // The placeholder shows until it loads.
        appRequestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).
                    onlyRetrieveFromCache(false).
                    placeholderRes(R.drawable.ic_splash).
                    into((PhotoView) findCachedView(R.id.photo_view));

        // A long vertical fling downwards closes the dialog
        ((PhotoView)findCachedView(R.id.photo_view)).setOnSingleFlingListener(new OnSingleFlingListener() {
            @Override
            public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
                Intrinsics.checkExpressionValueIsNotNull(motionEvent, "e1");
                Intrinsics.checkExpressionValueIsNotNull(motionEvent2, "e2");
                // Dismisses only when the vertical travel is at least 400 and the fling ends lower
                // than it began. Example: start y 100 and end y 600 give travel 500 with 100 <
                // 600, so the dialog closes, while start 600 and end 100 is upward and does
                // nothing. Returning true consumes every fling either way.
                if (Math.abs(motionEvent.getY() - motionEvent2.getY()) >= ((double) 400) && Math.abs(motionEvent.getY()) < Math.abs(motionEvent2.getY())) {
                    dismiss();
                }
                return true;
            }
        });
        ((ImageView)findCachedView(R.id.close_photo_view_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
            }
        });

    }
}
