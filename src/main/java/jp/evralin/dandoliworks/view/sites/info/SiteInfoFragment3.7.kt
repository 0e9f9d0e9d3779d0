package jp.evralin.dandoliworks.view.sites.info

import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.sites.info.adapters.MemberAdapter
import jp.evralin.dandoliworks.view.sites.info.adapters.SiteInfoMemberAdapter
import jp.evralin.dandoliworks.viewmodel.MediaUploadViewModel
import jp.evralin.dandoliworks.viewmodel.SiteViewModel

class SiteInfoFragment3 : BaseViewFragment() {
    private lateinit var siteInfoVm: SiteViewModel
    private var repository: MediaUploadViewModel? = null

    private var managersLoaded = false
    private var workersLoaded = false

    private var configLoaded = false
    private var primePlace: String? = null

    private val compositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Stays -1 until a site is assigned; loads before then query with -1.
     */
    private var siteId = -1

    private fun loadManagers() {
        view?.findViewById<ProgressBar>(R.id.manager_data_progress)?.visibility =
            ProgressBar.VISIBLE

        // The result callback may run after the view is gone; every lookup goes through view?, so
        // a late result updates nothing instead of throwing.
        val d = siteInfoVm.loadManagers(siteId)
            .subscribe({
                view?.findViewById<ProgressBar>(R.id.manager_data_progress)?.visibility =
                    ProgressBar.INVISIBLE

                if (it.isNotEmpty()) {
                    managerAdapter = SiteInfoMemberAdapter(view?.context)
                    managerAdapter.setMembers(it)
                    view?.findViewById<RecyclerView>(R.id.manager_recycler)?.run {
                        setHasFixedSize(true)
                        layoutManager = LinearLayoutManager(this@SiteInfoFragment3.context).also {
                            it.orientation = LinearLayoutManager.HORIZONTAL
                        }
                        adapter = managerAdapter
                        isFocusable = false
                    }
                } else {
                    view?.findViewById<ProgressBar>(R.id.manager_data_progress)?.visibility =
                        ProgressBar.INVISIBLE
                    view?.findViewById<TextView>(R.id.manager_data_none)?.visibility =
                        TextView.VISIBLE
                }
                // Set only on success; an error leaves the flag false.
                managersLoaded = true
            }, { printError(it) })

        // Holding the subscription here allows it to be disposed with the others.
        compositeDisposable.add(d)
    }

    private fun loadWorkers() {
        view?.findViewById<ProgressBar>(R.id.worker_data_progress)?.visibility =
            ProgressBar.VISIBLE

        siteInfoVm.setWorkerPage(0)
        siteInfoVm.setWorkerQuery(null)
        // Paging and query are reset first, so every call reloads from page 0 with no filter,
        // whatever an earlier list screen left set.
        val d = siteInfoVm.loadWorkers(siteId).subscribe({
            view?.findViewById<ProgressBar>(R.id.worker_data_progress)?.visibility =
                ProgressBar.INVISIBLE
            if (it.data.isNotEmpty()) {
                // A reload can follow an empty result, so the "none" text is hidden again here.
                view?.findViewById<TextView>(R.id.worker_data_none)?.visibility =
                    TextView.INVISIBLE

                // The view model keeps the full page, not the ten-item cut shown below.
                siteInfoVm.workers.set(it.data)

                val newAdapter = MemberAdapter(context)
                // Only the first LIMIT_TEN workers are shown; the total is passed separately
                newAdapter.setWorkers(if (it.data.size >= LIMIT_TEN) it.data.subList(0, LIMIT_TEN) else it.data)
                // With 25 workers loaded and a total of 40, ten items are shown and the adapter is
                // given 40.
                newAdapter.setWorkerCount(it.config.total)

                view?.findViewById<RecyclerView>(R.id.worker_recycler)?.run {
                    setHasFixedSize(true)
                    layoutManager = LinearLayoutManager(this@SiteInfoFragment3.context).also { llm ->
                        llm.orientation = LinearLayoutManager.HORIZONTAL
                    }
                    adapter = newAdapter
                    isFocusable = false
                }
                newAdapter.setListener(object : MemberAdapter.OnLastItemClickListener {
                    override fun onClick() {
                        (activity as MainActivity).showFragment(SiteWorkerListFragment().apply {
                            arguments = Bundle().apply {
                                putInt("siteId", siteId)
                                putString("siteName", siteInfo.name)
                            }
                        })
                    }
                })
            } else {
                view?.findViewById<ProgressBar>(R.id.worker_data_progress)?.visibility =
                    ProgressBar.INVISIBLE
                view?.findViewById<TextView>(R.id.worker_data_none)?.visibility =
                    TextView.VISIBLE
            }
            workersLoaded = true
        }, { printError(it) })

        compositeDisposable.add(d)
    }


    companion object {
        private const val LIMIT_TEN = 10
    }
}
