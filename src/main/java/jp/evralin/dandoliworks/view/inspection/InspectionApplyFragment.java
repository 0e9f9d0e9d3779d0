/*
 * Shows the crew approval list for one site inspection, opened with site and inspection ids passed
 * as fragment arguments. onCreateView reads those arguments, gets the activity-scoped
 * InspectionViewModel and inflates the layout. onViewCreated then builds the adapter from the view
 * model's current inspection and subscribes to getApprovalCrews, passing each result into the
 * adapter. The subscription is kept in a field and disposed in onDestroy. The back item in the
 * activity's shared ActionMenuView pops the back stack. View lookups go through an id-keyed cache
 * that is emptied in onDestroyView.
 */
package jp.evralin.dandoliworks.view.inspection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;

import jp.evralin.dandoliworks.App;
import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.ApprovalCrew;
import jp.evralin.dandoliworks.domain.models.Inspection;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment;
import jp.evralin.dandoliworks.view.inspection.adapters.InspectionApprovalAdapter;
import jp.evralin.dandoliworks.viewmodel.InspectionViewModel;

public final class InspectionApplyFragment extends BaseViewFragment {

    /**
     * These defaults stay until onCreateView reads the arguments, and -1 is also kept when no
     * argument bundle is present.
     */
    private int siteId = -1;
    private String siteName = "";
    private String siteInspectionName = "";
    private int siteInspectionId = -1;

    private InspectionViewModel inspectionViewModel;
    private InspectionApprovalAdapter adapter;
    private Disposable disposable;
    /**
     * Holds views of the current root only, so it must be emptied whenever that root is destroyed
     * or stale views would be returned.
     */
    private HashMap<Integer, View> findViewCache;

    @Override
    public String getTitle() {
        return "sites";
    }

    // Looks up a view in the fragment's root view and caches it by id
    @Override
    public View findViewById2(int i) {
        if (findViewCache == null) {
            findViewCache = new HashMap<>();
        }
        View view = findViewCache.get(i);
        // A missing id is stored as null, and get returns null either way, so it is searched again
        // on the next call.
        if (view == null) {
            View rootView = getView();
            // Before the view exists or after it is destroyed there is nothing to search, and
            // nothing is cached.
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(i);
            findViewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void clearViews() {
        if (findViewCache != null) {
            findViewCache.clear();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ActionMenuView actionMenuView = (ActionMenuView) getActivity().findViewById(R.id.action_menu_view);
        // The action menu view belongs to the activity and outlives this fragment, so it is
        // cleared first to drop the previous screen's items before the back menu is added.
        actionMenuView.getMenu().clear();
        ActionMenuView actionMenuView1 = (ActionMenuView) getActivity().findViewById(R.id.action_menu_view);
        inflater.inflate(R.menu.back_action_menu, actionMenuView1.getMenu());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setTitle(getResources().getString(R.string.title_inspections));
        }

        // get arguments
        Bundle arguments = getArguments();
        // Bundle.getInt returns 0 when the key is absent, so -1 only appears when there is no
        // bundle at all.
        siteId = arguments != null ? arguments.getInt("siteId") : -1;
        Bundle arguments1 = getArguments();
        String name;
        // The name falls back to an empty string both when the bundle is absent and when the key
        // is missing.
        if (arguments1 == null || (name = arguments1.getString("siteName")) == null) {
            name = "";
        }
        siteName = name;
        Bundle arguments2 = getArguments();
        siteInspectionId = arguments2 != null ? arguments2.getInt("siteInspectionId") : -1;
        Bundle arguments3 = getArguments();
        // Unlike siteName there is no empty-string fallback here, so a missing bundle or key
        // leaves null.
        siteInspectionName = arguments3 != null ? arguments3.getString("siteInspectionName") : null;

        // initialize view model
        inspectionViewModel = ViewModelProviders.of(getActivity()).get(InspectionViewModel.class);
        App.Companion.getAppComponent().inject(inspectionViewModel);

        // Needed so the framework calls onCreateOptionsMenu, which fills the activity's action
        // menu view.
        setHasOptionsMenu(true);

        ((ActionMenuView) getActivity().findViewById(R.id.action_menu_view))
                .setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return onOptionsItemSelected(item);
                    }
                });

        return layoutInflater.inflate(R.layout.inspection_apply_status, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposable.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the back item is handled here, and every other id goes to the default handling.
        if (item.getItemId() != R.id.action_back_btn) {
            return super.onOptionsItemSelected(item);
        }
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assumes the shared view model already holds an inspection; a null value would fail on
        // the next line.
        Inspection inspection = (Inspection) inspectionViewModel.getInspection().getValue();
        int approvalStatus = inspection.getApproval_status();

        adapter = new InspectionApprovalAdapter(approvalStatus);

        RecyclerView recyclerView = (RecyclerView) findViewById2(R.id.inspection_apply_recycler);
        recyclerView.setAdapter(adapter);
        RecyclerView recyclerView1 = (RecyclerView) findViewById2(R.id.inspection_apply_recycler);
        Context context = getContext();
        recyclerView1.setLayoutManager(new LinearLayoutManager(context));

        // Update crew list
        disposable = inspectionViewModel.getApprovalCrews(siteId, siteInspectionId).subscribe(
                new Consumer<ResponseData<? extends List<ApprovalCrew>>>() {
                    @Override
                    public void accept(ResponseData<? extends List<ApprovalCrew>> data) {
                        adapter.setItem(data.getData());
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On error the adapter keeps whatever items it already had.
                        printError(throwable);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view hierarchy is torn down, so that later lookups never return views
        // from the old root.
        clearViews();
    }
}
