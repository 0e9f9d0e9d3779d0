/*
 * Shows the casts linked to the current site and lets the user add one through a selection
 * activity or remove one after a confirmation dialog. The site comes from a view model scoped to
 * the activity, so it must already be set when this fragment appears. onViewCreated either sends
 * the user back to the site list or loads casts, and the list is then built by setupCastList.
 * Adding and deleting follow the same path: show progress, call the view model, then show an
 * outcome dialog. A successful outcome reloads the site's casts, and a failed one only resets the
 * screen. The pendingCastSelection flag blocks new list taps until that flow ends, and
 * compositeDisposable holds every subscription until onDestroy.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.sites.info.adapters.CastListAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.SiteViewModel as SiteInfoViewModel

class SiteInfoFragment2 : BaseViewFragment() {
    /**
     * Obtained per activity, so the site set by other screens is visible here; site.value is read
     * with !! throughout.
     */
    private lateinit var siteInfoVm: SiteInfoViewModel
    /**
     * Disposed in onDestroy rather than onDestroyView, so callbacks may run without a view; their
     * view?. lookups then do nothing.
     */
    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    /**
     * Replaced with a fresh instance each time setupCastList runs.
     */
    private lateinit var castAdapter: CastListAdapter

    // Set while a cast request or dialog is in progress, so further taps are ignored
    private var pendingCastSelection: Boolean = false

    override fun getTitle(): String = "sites"

    companion object {}

    /**
     * Only request 700 with RESULT_OK and data posts a selection. A RESULT_CANCELED for any
     * request code releases the guard and hides progress.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 700: result of the cast selection screen started from the cast list
        if (requestCode == 700 && resultCode == RESULT_OK && data != null) {

            // The id arrives as a string and is parsed with toInt on the post call below, so a
            // non-numeric value throws there.
            val selectedId = data.getBundleExtra("result")?.getString("selectedId")
            // If the result bundle itself is absent, the method returns before showing progress or
            // posting.
            val castId = data.getBundleExtra("result")?.getInt("castId") ?: return
            // Keeps list taps ignored until the outcome dialog is dismissed. The flag is then
            // cleared by the failure dialog or by the reload after the success dialog.
            pendingCastSelection = true

            view?.findViewById<ProgressBar>(R.id.cast_progress)?.visibility = VISIBLE
            siteInfoVm.postSiteCast(siteInfoVm.site.value!!.id, selectedId!!.toInt(), castId)
                .subscribe(
                    {
                        // A false result still carries a server message. Null messages fall back
                        // to the common success or failure strings.
                        if (it.result) {
                            showSuccessDialog(it.message)
                        } else {
                            showFailureDialog(it.message)
                        }
                    },
                    {
                        // A stream error gets the generic failure text, and the throwable is
                        // logged.
                        showFailureDialog(null)
                        printError(it)
                    }
                ).addTo(compositeDisposable)
        } else if (resultCode == RESULT_CANCELED) {
            pendingCastSelection = false
            view?.findViewById<ProgressBar>(R.id.cast_progress)?.visibility = INVISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The activity's shared ActionMenuView is cleared first so items left by a previous screen
        // don't remain next to the back action.
        activity?.findViewById<ActionMenuView>(R.id.action_menu_view)?.menu?.clear()
        // Inflates into the activity's ActionMenuView, not the menu passed in, which is why that
        // view needs its own click listener.
        inflater.inflate(R.menu.back_action_menu, activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity!!.title = resources.getString(R.string.title_site_cast)

        siteInfoVm = ViewModelProviders.of(activity!!).get(SiteInfoViewModel::class.java)
        App.appComponent.inject(siteInfoVm)

        // Routes taps on the activity's action menu view to this fragment's handler.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).setOnMenuItemClickListener { item ->
            return@setOnMenuItemClickListener onOptionsItemSelected(item)
        }

        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.site_info_cast_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            // The back action pops one entry from the activity's back stack.
            item.itemId == R.id.action_back_btn -> {
                activity!!.supportFragmentManager.popBackStack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a cached "sites" config, popping with a null name and INCLUSIVE empties the
        // whole back stack before the site list is shown.
        if ((activity as MainActivity).appConfigViewModel.getCachedConfig("sites") == null) {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

            (activity as MainActivity).showFragment(SiteListFragment3())
        } else {
            // The drawer button is hidden and the drawer locked closed, and nothing in this
            // fragment restores them.
            view.findViewById<TextView>(R.id.cast_site_name)?.text = siteInfoVm.site.value!!.name
            (activity as MainActivity).findViewById<ImageButton>(R.id.drawer_btn)?.visibility = INVISIBLE

            (activity as MainActivity).findViewById<DrawerLayout>(R.id.drawer_layout)
                ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

            // setupCastList also reads siteCasts.value!!, so that value must already be loaded
            // before this call succeeds.
            loadCasts()
        }
    }

    /**
     * Dismissing reloads the site's casts. That reload hides the progress bar and clears
     * pendingCastSelection whether or not it succeeds.
     */
    private fun showSuccessDialog(msg: String?) {
        AlertDialog.Builder(context!!)
            .setMessage(msg ?: resources.getString(R.string.common_success))
            .setPositiveButton(resources.getString(R.string.common_ok), null)
            .setOnDismissListener { loadSiteCasts() }
            .show()
    }

    /**
     * Dismissing does not reload, so the list keeps showing its previous contents.
     */
    private fun showFailureDialog(msg: String?) {
        AlertDialog.Builder(context!!)
            .setMessage(msg ?: resources.getString(R.string.common_failed))
            .setPositiveButton(resources.getString(R.string.common_ok), null)
            .setOnDismissListener {
                pendingCastSelection = false
                view?.findViewById<ProgressBar>(R.id.cast_progress)?.visibility = INVISIBLE
            }
            .show()
    }

    /**
     * On success both loaders hide progress, release the tap guard and rebuild the list. On
     * error loadSiteCasts also hides progress and releases the guard, while loadCasts only logs.
     */
    private fun loadSiteCasts() {
        siteInfoVm.loadSiteCasts(siteInfoVm.site.value!!.id)
            .subscribe({
                view?.findViewById<ProgressBar>(R.id.cast_progress)?.visibility = INVISIBLE
                pendingCastSelection = false
                setupCastList()
            }, {
                view?.findViewById<ProgressBar>(R.id.cast_progress)?.visibility = INVISIBLE
                pendingCastSelection = false
                printError(it)
            }).addTo(compositeDisposable)
    }

    private fun loadCasts() {
        // On error this only logs, leaving progress visibility and the tap guard as they were.
        siteInfoVm.loadCasts()
            .subscribe({
                view?.findViewById<ProgressBar>(R.id.cast_progress)?.visibility = INVISIBLE
                pendingCastSelection = false
                setupCastList()
            }, { printError(it) }).addTo(compositeDisposable)
    }

    private fun setupCastList() {
        view?.findViewById<RecyclerView>(R.id.cast_recycler)?.visibility = VISIBLE

        // Both listeners are attached again below because each call creates a new adapter.
        castAdapter = CastListAdapter()
        // Needs non-null casts and siteCasts. Either being null throws here.
        castAdapter.updateCasts(siteInfoVm.casts.value!!, siteInfoVm.siteCasts.value!!)
        view?.findViewById<RecyclerView>(R.id.cast_recycler)?.apply {
            this.setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = castAdapter
        }

        // Choosing a cast sets the guard and opens the selection activity. The guard is released
        // by the result handling in onActivityResult or by the outcome dialogs.
        castAdapter.setCastSelectedListener(object : CastListAdapter.OnCastSelectedListener {
            override fun onCastSelected(castId: Int, castName: String) {
                if (pendingCastSelection) return
                pendingCastSelection = true

                val intent = Intent(activity, RadioListActivity::class.java)
                intent.putExtra("siteId", siteInfoVm.site.value!!.id)
                intent.putExtra("type", "UnCasts")
                intent.putExtra("castName", castName)
                intent.putExtra("castId", castId)
                // Request code 700 is the code onActivityResult checks for.
                startActivityForResult(intent, 700)
            }
        })

        // Tapping a linked cast asks for confirmation before deleting it. The guard is set now so
        // repeated taps cannot open more dialogs.
        castAdapter.setCastClickListener(object : CastListAdapter.OnCastClickListener {
            override fun onCastClick(siteCastId: Int) {
                if (pendingCastSelection) return

                pendingCastSelection = true

                AlertDialog.Builder(context!!)
                    .setMessage(resources.getString(R.string.site_info_manager_delete))
                    .setPositiveButton(resources.getString(R.string.common_ok),
                        DialogInterface.OnClickListener { _, _ ->
                            view?.findViewById<ProgressBar>(R.id.cast_progress)?.visibility = VISIBLE
                            // After this, the flow matches adding: a success dialog triggers a
                            // reload and a failure dialog resets progress.
                            siteInfoVm.deleteSiteCast(siteInfoVm.site.value!!.id, siteCastId)
                                .subscribe(
                                    {
                                        if (it.result) {
                                            showSuccessDialog(it.message)
                                        } else {
                                            showFailureDialog(it.message)
                                        }
                                    },
                                    {
                                        showFailureDialog(null)
                                        printError(it)
                                    }
                                ).addTo(compositeDisposable)
                        })
                    .setNegativeButton(resources.getString(R.string.cancel),
                        DialogInterface.OnClickListener { _, _ ->
                            pendingCastSelection = false
                            // The negative button and a cancel by back press or outside tap both
                            // release the guard, so the user can tap the list again.
                            view?.findViewById<ProgressBar>(R.id.cast_progress)?.visibility = INVISIBLE
                        })
                    .setOnCancelListener {
                        pendingCastSelection = false
                        view?.findViewById<ProgressBar>(R.id.cast_progress)?.visibility = INVISIBLE
                    }
                    .show()
            }
        })
    }
}
