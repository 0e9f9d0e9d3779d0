/*
 * Shows a full-screen dialog listing the NameAndCompany entries passed in the fragment arguments
 * under "nameAndCompany", one row per entry showing the name and the company in parentheses.
 * onAttach first gets the activity-scoped AppConfigViewModel and closes the dialog when no "sites"
 * config is cached. onCreateDialog builds the bare window with its background, fullscreen flag and
 * animation. onCreateView inflates the content, onViewCreated connects the RecyclerView to a new
 * adapter and gives it the list, and onActivityCreated stretches the window. Views are looked up
 * through findCachedView, whose cache is emptied in onDestroyView.
 */
package jp.evralin.dandoliworks.view.sites.info;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.NameAndCompany;
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CommentToAllDialog extends DialogFragment {
    /**
     * Set in onAttach from ViewModelProviders.of(activity), so it is the instance shared by the
     * activity and its other fragments.
     */
    private AppConfigViewModel appConfigVm;
    /**
     * Created again in every onViewCreated, so a recreated view gets a new adapter.
     */
    private CommentToAllAdapter commentToAllAdapter;
    private HashMap viewCache;

    public static final class CommentToAllAdapter extends RecyclerView.Adapter<CommentToAllAdapter.CommentToAllViewHolder> {
        /**
         * Starts empty, so getItemCount returns 0 until setItems is called.
         */
        private List<NameAndCompany> items = CollectionsKt.emptyList();

        public static final class CommentToAllViewHolder extends RecyclerView.ViewHolder {
            private final View rootView;

            public CommentToAllViewHolder(View view) {
                super(view);
                Intrinsics.checkParameterIsNotNull(view, "view");
                this.rootView = view;
            }

            public final View getRootView() {
                return this.rootView;
            }
        }

        public CommentToAllViewHolder createHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            // The parent is given for layout params but attachToRoot is false, because
            // RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.site_comment_to_item, parent, false);
            Intrinsics.checkExpressionValueIsNotNull((Object) view, "LayoutInflater.from(pare…t_to_item, parent, false)");
            return new CommentToAllViewHolder(view);
        }

        public final void setItems(List<NameAndCompany> list) {
            Intrinsics.checkParameterIsNotNull(list, "list");
            // Stores the given list reference; getItemCount and bindHolder read from it.
            this.items = list;
        }

        /**
         * Builds the company text in three steps: set to "(", then the company name appended
         * (empty when null), then ")". An entry with company "A" shows "(A)" and one with no
         * company shows "()". Each lookup is checked for null, so a row without one of these ids
         * is left as it is.
         */
        public void bindHolder(CommentToAllViewHolder holder, int position) {
            Intrinsics.checkParameterIsNotNull(holder, "holder");
            View rootView = holder.getRootView();
            TextView textView = (TextView) rootView.findViewById(R.id.comment_name);
            if (textView != null) {
                textView.setText(((NameAndCompany) this.items.get(position)).getName());
            }
            TextView textView2 = (TextView) rootView.findViewById(R.id.comment_company);
            if (textView2 != null) {
                textView2.setText("(");
            }
            TextView textView3 = (TextView) rootView.findViewById(R.id.comment_company);
            if (textView3 != null) {
                String companyName = ((NameAndCompany) this.items.get(position)).getCompanyName();
                textView3.append(companyName != null ? companyName : "");
            }
            TextView textView4 = (TextView) rootView.findViewById(R.id.comment_company);
            if (textView4 != null) {
                textView4.append(")");
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(CommentToAllViewHolder commentToAllViewHolder, int i) {
            bindHolder(commentToAllViewHolder, i);
        }

        @Override
        public CommentToAllViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }
    }

    /**
     * Returns the view for an id from viewCache, filling the cache on the first request with
     * findViewById on the fragment's root view. It returns null without caching when the fragment
     * has no view yet. An id that is not found is stored as null, which reads back as a miss, so
     * the search runs again on the next call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            View findViewById = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }

    public void clearViews() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        WindowManager.LayoutParams layoutParams;
        // Runs after the dialog exists, so getDialog returns it here; setting width and height to
        // -1 (MATCH_PARENT) makes the window cover the screen.
        if (dialog != null) {
            Window window;
            Intrinsics.checkExpressionValueIsNotNull((Object) dialog, "dialog");
            Window window2 = dialog.getWindow();
            if (window2 != null) {
                layoutParams = window2.getAttributes();
            } else {
                layoutParams = null;
            }
            if (layoutParams != null) {
                layoutParams.width = -1;
            }
            if (layoutParams != null) {
                layoutParams.height = -1;
            }
            Window window3 = dialog.getWindow();
            if (window3 != null) {
                window = window3;
            } else {
                window = null;
            }
            if (window != null) {
                // The changed attributes object is written back with setAttributes so the window
                // applies the new size.
                window.setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        // After super.onAttach, getActivity returns the host; a null activity throws
        // NullPointerException.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        ViewModel viewModel = ViewModelProviders.of(activity).get(AppConfigViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(ac…figViewModel::class.java)");
        this.appConfigVm = (AppConfigViewModel) viewModel;
        AppConfigViewModel appConfigViewModel = this.appConfigVm;
        if (appConfigViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appConfigVm");
        }
        // Second argument left at its default value
        if (appConfigViewModel.getCachedConfig("sites", null) == null) {
            // Without a cached "sites" config the dialog closes right away, before any view is
            // built.
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }
        // A plain Dialog with no title or buttons; DialogFragment places the view from
        // onCreateView inside it.
        Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(-16777216));
        }
        window = dialog.getWindow();
        if (window != null) {
            // Passing FLAG_FULLSCREEN as both value and mask turns on only that flag, which hides
            // the status bar while the dialog shows.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.SlideToBottom_Window);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false because DialogFragment adds the view to the dialog itself.
        return inflater.inflate(R.layout.site_comment_to_all, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Bundle arguments = getArguments();
        // Arguments are required, and a missing bundle throws NullPointerException.
        if (arguments == null) {
            Intrinsics.throwNpe();
        }
        // The list is read before any views are set up, but it is checked for null only after the
        // RecyclerView is configured.
        ArrayList nameAndCompanies = arguments.getParcelableArrayList("nameAndCompany");
        this.commentToAllAdapter = new CommentToAllAdapter();
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.site_comment_to_all_recycler);
        if (recyclerView != null) {
            // Tells RecyclerView that changes to the content do not change its own size, so it can
            // skip some relayouts.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            CommentToAllAdapter commentToAllAdapter = this.commentToAllAdapter;
            if (commentToAllAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("commentToAllAdapter");
            }
            recyclerView.setAdapter(commentToAllAdapter);
        }
        CommentToAllAdapter commentToAllAdapter2 = this.commentToAllAdapter;
        if (commentToAllAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("commentToAllAdapter");
        }
        if (nameAndCompanies == null) {
            Intrinsics.throwNpe();
        }
        // Items reach the adapter only here, after it is attached to the RecyclerView.
        commentToAllAdapter2.setItems(CollectionsKt.toList(nameAndCompanies));
    }
}
