/*
 * Shows the main managers and sub-managers of the site held in an activity-scoped SiteViewModel,
 * and lets the user add or delete them. setupRecyclers sorts the view model's manager list into
 * two local lists, binds one ManagerAdapter to each, and wires the add cards and delete listeners.
 * An add opens RadioListActivity and comes back through onActivityResult to addManager. A delete
 * goes through a confirm dialog to deleteManager. Each successful change ends in clearLists then
 * fetchManagers, which calls setupRecyclers again. The loading flag blocks further adds and
 * deletes while a request is pending, and every subscription is collected in compositeDisposable.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.Manager
import jp.evralin.dandoliworks.domain.models.NewManager
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.sites.info.adapters.ManagerAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment
import jp.evralin.dandoliworks.viewmodel.SiteViewModel

class SiteManagerFragment : BaseViewFragment() {

    companion object {}

    /**
     * Returns the same "sites" key that onViewCreated looks up in the cached app config.
     */
    override fun getTitle(): String {
        return "sites"
    }

    private lateinit var siteInfoVm: SiteViewModel
    /**
     * Set to true when an add or delete starts. While it is true, both add containers and both
     * delete listeners return early, so only one change is in flight at a time.
     */
    private var loading = false

    private lateinit var managerAdapter: ManagerAdapter
    private lateinit var subManagerAdapter: ManagerAdapter

    /**
     * setupRecyclers only appends to these lists, so each reload must follow clearLists or entries
     * would be duplicated.
     */
    private var managers = mutableListOf<Manager>()
    private var subManagers = mutableListOf<Manager>()

    /**
     * Created on first use and disposed in onDestroy rather than onDestroyView, so callbacks can
     * run after the view is gone. That is why they reach widgets through view?.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }

    private fun clearLists() {
        managers.clear()
        subManagers.clear()
    }

    /**
     * Hides the progress bar, if the view still exists, and unblocks the add and delete actions.
     */
    private fun stopLoading() {
        view?.findViewById<ProgressBar>(R.id.manager_progress)?.visibility = View.INVISIBLE
        loading = false
    }

    private fun fetchManagers() {
        // The site must already be set in the view model. The id is read with !!, so a missing
        // site throws here.
        compositeDisposable.add(
            siteInfoVm.loadManagers(siteInfoVm.site.value!!.id).subscribe(
                {
                    view?.findViewById<ProgressBar>(R.id.manager_progress)?.visibility =
                        View.INVISIBLE
                    // Loading is cleared here or when the reload fails, so the add and delete
                    // actions stay blocked until a reload ends.
                    loading = false
                    // The caller has already cleared the local lists, so this rebuilds them from
                    // the current siteInfoVm.managers value.
                    setupRecyclers()
                },
                {
                    stopLoading()
                    printError(it)
                }
            )
        )
    }

    /**
     * マネージャーと副担当の分離と画面制御
     */
    private fun setupRecyclers() {
        // Splits by manager_type_id. "1" goes to the main list and "2" to the sub list. Any other
        // id is left out of both.
        siteInfoVm.managers.value?.forEach {
            if (it.manager_type_id == "1") {
                managers.add(it)
                // Any main manager makes the main recycler visible and hides the main add card.
                // The check below shows the card again only when no type "1" entry was found.
                view?.findViewById<RecyclerView>(R.id.manager_edit_recycler)?.visibility =
                    View.VISIBLE
                view?.findViewById<CardView>(R.id.manager_add_card)?.visibility =
                    View.INVISIBLE
            } else if (it.manager_type_id == "2") {
                subManagers.add(it)
            }
        }

        if (managers.isEmpty()) {
            view?.findViewById<CardView>(R.id.manager_add_card)?.visibility =
                View.VISIBLE
        }

        // New adapters are built on each call, so the delete listeners set further down always
        // belong to the adapters now shown.
        managerAdapter = ManagerAdapter()
        managerAdapter.setManagers(managers)
        view?.findViewById<RecyclerView>(R.id.manager_edit_recycler)?.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@SiteManagerFragment.context)
            adapter = managerAdapter
        }
        subManagerAdapter = ManagerAdapter()
        subManagerAdapter.setManagers(subManagers)
        view?.findViewById<RecyclerView>(R.id.sub_manager_edit_recycler)
            ?.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(this@SiteManagerFragment.context)
                adapter = subManagerAdapter
            }
        // The sub add card disappears once there are five or more sub-managers. With 4 it stays
        // visible, and with 5 it becomes GONE.
        if (subManagers.size >= 5) {
            view?.findViewById<CardView>(R.id.sub_manager_add_card)?.visibility =
                View.GONE
        } else {
            view?.findViewById<CardView>(R.id.sub_manager_add_card)?.visibility =
                View.VISIBLE
        }

        // 担当者追加
        view?.findViewById<LinearLayout>(R.id.manager_add_container)
            ?.setOnClickListener {
                // Request code 300 marks a main-manager pick, and onActivityResult maps it back to
                // manager type "1".
                if (loading) return@setOnClickListener
                val intent = Intent(activity, RadioListActivity::class.java)
                intent.putExtra("siteId", siteInfoVm.site.value!!.id)
                intent.putExtra("type", "UnManagers")
                startActivityForResult(intent, 300)
            }

        view?.findViewById<LinearLayout>(R.id.sub_manager_add_container)
            ?.setOnClickListener {
                if (loading) return@setOnClickListener
                val intent = Intent(activity, RadioListActivity::class.java)
                intent.putExtra("siteId", siteInfoVm.site.value!!.id)
                intent.putExtra("type", "UnSubManagers")
                // Request code 301 marks a sub-manager pick. onActivityResult maps any code other
                // than 300 to type "2".
                startActivityForResult(intent, 301)
            }

        managerAdapter.setDeleteListener(object : ManagerAdapter.OnManagerDeleteListener {
            override fun onManagerDelete(position: Int) {
                // Guarded in the same way as the add containers, so no confirm dialog opens while
                // a change is pending.
                if (loading) return
                AlertDialog.Builder(requireContext())
                    .setMessage(resources.getString(R.string.site_info_manager_delete))
                    .setPositiveButton(resources.getString(R.string.common_ok)) { _, _ ->
                        view?.findViewById<ProgressBar>(R.id.manager_progress)?.visibility =
                            View.VISIBLE
                        loading = true
                        // position is used as an index into managers, the same list handed to
                        // managerAdapter above.
                        siteInfoVm.deleteManager(siteInfoVm.site.value!!.id, managers[position])
                            .subscribe(
                                {
                                    // The activity != null check comes before requireContext,
                                    // which throws once the fragment is detached. On success the
                                    // reload waits until the user dismisses the message.
                                    if (it.result && activity != null) {
                                        AlertDialog.Builder(requireContext())
                                            .setMessage(it.message)
                                            .setOnDismissListener {
                                                clearLists()
                                                fetchManagers()
                                            }
                                            .show()
                                    } else {
                                        // A false result ends loading right away and shows the
                                        // server message only if the fragment is still attached.
                                        stopLoading()
                                        if (activity != null) {
                                            AlertDialog.Builder(requireContext())
                                                .setMessage(it.message)
                                                .show()
                                        }
                                    }
                                },
                                {
                                    stopLoading()
                                    printError(it)
                                }
                            )
                            .addTo(compositeDisposable)
                    }
                    .setNegativeButton(resources.getString(R.string.cancel)) { _, _ ->
                        view?.findViewById<ProgressBar>(R.id.manager_progress)?.visibility =
                            View.INVISIBLE
                        // Cancel only hides the bar and hands subManagers to its adapter again.
                        // The loading flag is left untouched, since it was never set on this path.
                        subManagerAdapter.setManagers(subManagers)
                    }
                    .show()
            }
        })

        subManagerAdapter.setDeleteListener(object : ManagerAdapter.OnManagerDeleteListener {
            override fun onManagerDelete(position: Int) {
                if (loading) return
                AlertDialog.Builder(requireContext())
                    .setMessage(resources.getString(R.string.site_info_manager_delete))
                    .setPositiveButton(resources.getString(R.string.common_ok)) { _, _ ->
                        view?.findViewById<ProgressBar>(R.id.manager_progress)?.visibility =
                            View.VISIBLE
                        loading = true
                        // Same flow as the main-manager delete, but position indexes into
                        // subManagers.
                        siteInfoVm.deleteManager(
                            siteInfoVm.site.value!!.id,
                            subManagers[position]
                        )
                            .subscribe(
                                {
                                    if (it.result && activity != null) {
                                        AlertDialog.Builder(requireContext())
                                            .setMessage(it.message)
                                            .setOnDismissListener {
                                                clearLists()
                                                fetchManagers()
                                            }
                                            .show()
                                    } else {
                                        stopLoading()
                                        if (activity != null) {
                                            AlertDialog.Builder(requireContext())
                                                .setMessage(it.message)
                                                .show()
                                        }
                                    }
                                },
                                {
                                    stopLoading()
                                    printError(it)
                                }
                            )
                            .addTo(compositeDisposable)
                    }
                    .setNegativeButton(resources.getString(R.string.cancel)) { _, _ ->
                        view?.findViewById<ProgressBar>(R.id.manager_progress)?.visibility =
                            View.INVISIBLE
                        subManagerAdapter.setManagers(subManagers)
                    }
                    .show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick or an empty result returns before loading is set, so the screen stays
        // usable.
        if (resultCode != Activity.RESULT_OK || data == null) return
        siteInfoVm.site.value ?: return

        // The picked crew id comes back as "selectedId" inside the "result" bundle of the returned
        // intent.
        val bundle = data.getBundleExtra("result")

        val managerId = bundle?.getString("selectedId")
        // For example, requestCode 300 gives "1", while 301 or any other code gives "2".
        val managerType = when (requestCode) {
            300 -> "1" // Main Manager
            else -> "2" // Sub Manager
        }

        view?.findViewById<ProgressBar>(R.id.manager_progress)?.visibility =
            View.VISIBLE
        loading = true

        // site_id is sent as a string, while the first argument passes the same id unconverted.
        siteInfoVm.addManager(
            siteInfoVm.site.value!!.id,
            NewManager(
                crew_id = managerId!!,
                manager_type_id = managerType,
                site_id = siteInfoVm.site.value!!.id.toString()
            )
        )
            .subscribe(
                {
                    // The returned list is stored in the view model first. The reload started on
                    // dismiss then rebuilds both recyclers from the view model.
                    siteInfoVm.managers.value = it
                    if (activity != null) {
                        AlertDialog.Builder(requireActivity())
                            .setMessage(resources.getString(R.string.common_save_completed))
                            .setOnDismissListener {
                                // Loading stays true here until fetchManagers finishes or fails.
                                view?.findViewById<ProgressBar>(R.id.manager_progress)?.visibility =
                                    View.INVISIBLE
                                clearLists()
                                fetchManagers()
                            }
                            .show()
                    }
                },
                {
                    stopLoading()
                    printError(it)
                }
            )
            .addTo(compositeDisposable)
    }

    /**
     * Clears the activity's shared ActionMenuView and inflates the back menu into it, rather than
     * into the menu passed in.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        activity?.run {
            findViewById<ActionMenuView>(R.id.action_menu_view)?.menu?.clear()
        }
        requireActivity().findViewById<ActionMenuView>(R.id.action_menu_view).run {
            inflater.inflate(R.menu.back_action_menu, this.menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (requireActivity()).setTitle(resources.getString(R.string.title_site_manager))
        // Scoped to the activity, so the site and manager list are shared with other fragments of
        // MainActivity. Injection happens on each view creation.
        siteInfoVm = ViewModelProviders.of(requireActivity()).get(SiteViewModel::class.java)
        App.appComponent.inject(siteInfoVm)

        // Clicks on the shared action menu are routed to this fragment's onOptionsItemSelected,
        // which handles the back button.
        requireActivity().findViewById<ActionMenuView>(R.id.action_menu_view)
            .setOnMenuItemClickListener {
                this.onOptionsItemSelected(it)
            }
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.site_info_manager_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear drops current subscriptions, and dispose makes any later add to this container be
        // disposed at once.
        compositeDisposable.apply {
            clear()
            dispose()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_back_btn -> {
                // The back action pops one entry off the activity's fragment back stack.
                requireActivity().supportFragmentManager.popBackStack()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // With no cached "sites" config, the whole back stack is popped (a null name with
        // INCLUSIVE) and the site list is shown instead.
        if ((activity as MainActivity).appConfigViewModel.getCachedConfig("sites") == null) {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment())
        } else {
            //現場名表示
            requireView().findViewById<TextView>(R.id.manager_site_name)?.apply {
                // The site is read with !!, so this branch expects the view model to already hold
                // a site.
                text = siteInfoVm.site.value!!.name
            }

            activity?.apply {
                // The drawer button is hidden and the drawer locked closed while this screen is
                // shown.
                findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.INVISIBLE
                findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                )
            }
            // First build of the recyclers. The local lists are still empty here, so no clearLists
            // is needed.
            setupRecyclers()
        }
    }
}
