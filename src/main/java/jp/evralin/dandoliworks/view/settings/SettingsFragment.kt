/*
 * Shows the settings screen for the profile held in the activity-scoped ProfileViewModel and saves
 * its two mail-notification switches. onViewCreated either returns to the site list when no
 * "profiles" config is cached, or registers profileObserver, which rebinds every section on each
 * non-null profile. A switch change, debounced by 1000 ms, updates a mail flag and sends
 * buildNewProfile() through editProfile. A successful response is written back into profileData,
 * which runs the observer again. The observer is detached in onPause and reattached in onResume,
 * while request and switch subscriptions are released in onDestroy and onDestroyView.
 */
package jp.evralin.dandoliworks.view.settings

import androidx.fragment.app.FragmentManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.AvatarMedia
import jp.evralin.dandoliworks.domain.models.NewProfile
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.settings2.SettingsAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.ProfileViewModel
import jp.evralin.dandoliworks.viewmodel.SitePhotoViewModel2
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import java.util.concurrent.TimeUnit

class SettingsFragment : BaseViewFragment() {

    /**
     * All three ViewModels are fetched from the activity in onCreateView, so any fragment of the
     * same activity asking for the same class gets the same instance; none may be touched before
     * onCreateView.
     */
    private lateinit var appConfigVm: AppConfigViewModel
    private lateinit var observerVm: SitePhotoViewModel2
    private lateinit var profileVm: ProfileViewModel
    /**
     * Set in onViewCreated and replaced by each profile the observer receives; every bind method
     * and buildNewProfile read it, so none of them may run before onViewCreated has passed its
     * early return.
     */
    private lateinit var profile: NewProfile

    /**
     * Null until onViewCreated creates it; onPause and onResume use it to detach and reattach the
     * same observer, and both do nothing while it is null.
     */
    private var profileObserver: Observer<NewProfile>? = null

    /**
     * These two flags are what buildNewProfile sends; bindNoticeSwitches seeds them from the
     * profile, and the switches update them afterwards.
     */
    private var evralinValuableMailEnabled: Boolean = false
    private var noticeMailEnabled: Boolean = false
    /**
     * Stays -1 only until onViewCreated reads the "currentCrewId" argument, where Bundle.getInt
     * yields 0 if the key is absent; it is passed on to SettingsAccountFragment.
     */
    private var currentCrewId: Int = -1
    private var mediaType = 1 // 0 is svg


    /**
     * Holds the edit requests from updateMailSetting and is disposed, not cleared, in onDestroy.
     */
    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Holds the two switch subscriptions; it is only ever cleared, so bindNoticeSwitches can fill
     * it again after the view is rebuilt.
     */
    private val switchDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Sends the profile built from the current flags to editProfile. The first block handles a
     * response, the second an error, the third completion; the last two re-enable the given button
     * and hide the spinner chosen by mailType (1 notice, 2 evralin).
     */
    private fun updateMailSetting(button: CompoundButton?, mailType: Int) {
        val disposable = profileVm.editProfile(profile.id, buildNewProfile()).subscribe({ editedProfileResponse ->
            if (editedProfileResponse.getResult()) {
                // The response data is turned into a JSON tree and read back with
                // ProfileTypeToken's type to get a NewProfile; asJsonObject throws if that data
                // does not serialise to a JSON object.
                val type = ProfileTypeToken().type
                val source = Gson().toJsonTree(editedProfileResponse.getData())
                val jsonElement = source.asJsonObject
                val newProfile = Gson().fromJson<NewProfile>(jsonElement, type)
                // Assigning value dispatches to active observers at once, so profileObserver
                // rebinds every section with the returned profile.
                profileVm.profileData.value = newProfile
            }
        }, { throwable ->
            printError(throwable)
            if (button != null) {
                button.isClickable = true
            }
            when (mailType) {
                1 -> view?.findViewById<ProgressBar>(R.id.settings_notice_mail_progress)?.visibility = View.INVISIBLE
                2 -> view?.findViewById<ProgressBar>(R.id.settings_evralin_mail_progress)?.visibility = View.INVISIBLE
            }
        }) {
            if (button != null) {
                button.isClickable = true
            }
            // 1 is the notice-mail spinner, 2 is the evralin-mail spinner, any other value hides
            // nothing.
            val progress: ProgressBar? = when (mailType) {
                1 -> view?.findViewById(R.id.settings_notice_mail_progress)
                2 -> view?.findViewById(R.id.settings_evralin_mail_progress)
                else -> null
            }
            if (progress != null) {
                progress.visibility = View.INVISIBLE
            }
        }
        compositeDisposable.add(disposable)
    }

    private fun bindAccountName() {
        // Last name comes first with no separator: last "X" and first "Y" show "XY".
        requireView().findViewById<TextView>(R.id.settings_account_check_name).text = "${profile.user_last_name}${profile.user_first_name}"
        requireView().findViewById<LinearLayout>(R.id.settings_account_column).setOnClickListener {
            val mainActivity = activity as MainActivity
            val fragment = SettingsAccountFragment()
            val bundle = Bundle()
            bundle.putInt("currentCrewId", currentCrewId)
            fragment.arguments = bundle
            mainActivity.showFragment(fragment)
        }
    }

    private fun showLogoutDialog() {
        androidx.appcompat.app.AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle)
                .setMessage("ログアウトしてもよろしいですか？")
                .setPositiveButton(R.string.logout, { _, _ ->
                    val mainActivity = activity as MainActivity
                    mainActivity.logout2()
                })
                .setNegativeButton(R.string.cancel, null)
                .show().getButton(DialogInterface.BUTTON_POSITIVE).apply {
                    // getButton returns the button only once show() has created the dialog, so the
                    // colour is applied to the dialog that show() returns.
                    setTextColor(ResourcesCompat.getColor(resources, R.color.DndHighLight, null))
                }
    }

    /**
     * Runs on every profile emission: shows both switches, sets them and the two flags from the
     * profile, and subscribes each switch to a debounced stream that calls updateMailSetting.
     */
    private fun bindNoticeSwitches() {
        // Dropping the previous subscriptions first keeps one stream per switch; otherwise each
        // rebind would add another, and one toggle would send several requests.
        switchDisposable.clear()
        view?.findViewById<Switch>(R.id.settings_notice_mail_switch)?.visibility = View.VISIBLE
        view?.findViewById<Switch>(R.id.settings_notice_mail_switch)?.isChecked = profile.mail_enabled
        noticeMailEnabled = profile.mail_enabled
        requireView().findViewById<Switch>(R.id.settings_notice_mail_switch).setOnCheckedChangeListener { compoundButton, isChecked ->
            val mainActivity = activity as MainActivity
            // Here the notice flag changes only while the activity reports a connection; the
            // evralin listener below has no such check.
            if (mainActivity.isConnected) {
                noticeMailEnabled = isChecked
            }
        }

        // debounce keeps only the last event of any run closer than 1000 ms, so rapid toggling
        // sends one request.
        // checkedChanges takes over the switch's change listener, so the flag is set from its value
        // here; the value the switch has when bound is skipped, so binding again after a save sends
        // nothing.
        val noticeMailSwitchObservable = com.jakewharton.rxbinding2.widget.RxCompoundButton.checkedChanges((requireView().findViewById<Switch>(R.id.settings_notice_mail_switch))).skipInitialValue().debounce(1000L, TimeUnit.MILLISECONDS).subscribe {
            // With the as? cast, a null activity leaves the flag unchanged instead of throwing.
            if ((activity as? MainActivity)?.isConnected == true) noticeMailEnabled = it

            if (view?.findViewById<Switch>(R.id.settings_notice_mail_switch) != null) {
                // the debounced event arrives off the UI thread
                launch(UI) {
                    view?.findViewById<ProgressBar>(R.id.settings_notice_mail_progress)?.visibility = View.VISIBLE
                }
                // Both flags go out in every request, so a notice toggle also sends the current
                // evralin value.
                updateMailSetting(view?.findViewById<Switch>(R.id.settings_notice_mail_switch), 1)
            }
        }

        view?.findViewById<Switch>(R.id.settings_evralin_mail_switch)?.visibility = View.VISIBLE
        view?.findViewById<Switch>(R.id.settings_evralin_mail_switch)?.isChecked = profile.evralin_valuable_mail_enabled
        evralinValuableMailEnabled = profile.evralin_valuable_mail_enabled
        requireView().findViewById<Switch>(R.id.settings_evralin_mail_switch).setOnCheckedChangeListener { compoundButton, isChecked ->
            evralinValuableMailEnabled = isChecked
        }
        // Same 1000 ms debounce. mailType 2 hides the evralin-mail spinner when the request
        // completes.
        val evralinMailSwitchObservable = com.jakewharton.rxbinding2.widget.RxCompoundButton.checkedChanges(requireView().findViewById<Switch>(R.id.settings_evralin_mail_switch)).skipInitialValue().debounce(1000L, TimeUnit.MILLISECONDS).subscribe {
            evralinValuableMailEnabled = it
            if (view?.findViewById<Switch>(R.id.settings_evralin_mail_switch) != null) {
                launch(UI) {
                    view?.findViewById<ProgressBar>(R.id.settings_evralin_mail_progress)?.visibility = View.VISIBLE
                }
                updateMailSetting(view?.findViewById<Switch>(R.id.settings_evralin_mail_switch), 2)
            }
        }
        switchDisposable.add(noticeMailSwitchObservable)
        switchDisposable.add(evralinMailSwitchObservable)
    }

    /**
     * Both rows open SettingsSchedulesFragment and differ only in the "type" argument, "construct"
     * or "milestone".
     */
    private fun bindConstructAndMilestone() {
        requireView().findViewById<LinearLayout>(R.id.settings_construct_column).setOnClickListener {
            val mainActivity = activity as MainActivity
            val fragment = SettingsSchedulesFragment()
            val bundle = Bundle()
            bundle.putString("type", "construct")
            fragment.arguments = bundle
            mainActivity.showFragment(fragment)
        }

        requireView().findViewById<LinearLayout>(R.id.settings_milestone_column).setOnClickListener {
            val mainActivity = activity as MainActivity
            val fragment = SettingsSchedulesFragment()
            val bundle = Bundle()
            bundle.putString("type", "milestone")
            fragment.arguments = bundle
            mainActivity.showFragment(fragment)
        }
    }

    /**
     * Every field comes from profile except the two mail flags, the two empty strings and
     * mediaType. A profile with no avatar media is sent with mediaType 1 and a null avatar src.
     */
    private fun buildNewProfile(): NewProfile {
        this.mediaType = 1
        // endsWith is case-sensitive: "img/a.svg" gives 0, while "img/a.SVG" or "img/a.png" gives
        // 1.
        if (profile.media?.src?.endsWith(".svg") == true) {
            this.mediaType = 0 // svg
        }

        // Arguments are positional, so their order must match NewProfile's constructor;
        // profile.media is passed both as its src wrapped in AvatarMedia and unchanged.
        return NewProfile(
                evralinValuableMailEnabled,
                noticeMailEnabled,
                profile.day_before_mail,
                profile.three_days_before_mail,
                profile.one_week_before_mail,
                profile.notice_time,
                profile.milestone_day_before_mail,
                profile.milestone_three_days_before_mail,
                profile.milestone_one_week_before_mail,
                profile.milestone_notice_time,
                profile.id,
                profile.user_id,
                profile.username,
                profile.e_id,
                profile.user_email,
                profile.user_first_name,
                profile.user_last_name,
                profile.user_tel1,
                profile.user_tel2,
                profile.user_tel3,
                "",
                "",
                this.mediaType,
                AvatarMedia(profile.media?.src),
                profile.media
        )
    }

    /**
     * Runs on every profile emission, each time building a new SettingsAdapter from
     * settings_recycler_items and attaching its click listener.
     */
    private fun bindSettingsList() {

        requireView().findViewById<RecyclerView>(R.id.settings_recycler).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }

        val items = resources.getStringArray(R.array.settings_recycler_items).asList()
        val settingsAdapter = SettingsAdapter(items, requireContext())

        requireView().findViewById<RecyclerView>(R.id.settings_recycler).adapter = settingsAdapter

        settingsAdapter.setListener(object : SettingsAdapter.SettingsClickListener {
            override fun onItemClick(position: Int) {
                val webpage: Uri
                var intent: Intent

                // Positions follow settings_recycler_items: 0 to 2 open web pages in another app,
                // 3 composes an email, 4 opens the licence text in the app, and any other position
                // does nothing. Only 0 to 3 can reach startActivity below.
                when (position) {
                    0 -> {
                        webpage = Uri.parse("https://www.company.example/privacy/")
                        intent = Intent(Intent.ACTION_VIEW, webpage)
                        // When no app can handle the link, the tap is ignored, so startActivity
                        // never gets an intent that nothing resolves.
                        if (intent.resolveActivity(requireActivity().packageManager) == null) return
                    }
                    1 -> {
                        webpage = Uri.parse("https://www.company.example/terms/")
                        intent = Intent(Intent.ACTION_VIEW, webpage)
                        if (intent.resolveActivity(requireActivity().packageManager) == null) return
                    }
                    2 -> {
                        webpage = Uri.parse("https://service.example/")
                        intent = Intent(Intent.ACTION_VIEW, webpage)
                        if (intent.resolveActivity(requireActivity().packageManager) == null) return
                    }
                    3 -> {
                        intent = Intent(Intent.ACTION_SENDTO)
                        intent.type = "text/plain"
                        intent.data = android.net.Uri.parse("mailto:")
                        // With a mail app, the address, item 3's label as subject and
                        // buildFeedbackInfo() as body are attached; without one, a dialog offers
                        // to copy the address and the method returns.
                        if (intent.resolveActivity(requireActivity().packageManager) != null) {
                            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@company.example"))
                            intent.putExtra(Intent.EXTRA_SUBJECT, resources.getStringArray(R.array.settings_recycler_items)[3])
                            intent.putExtra(Intent.EXTRA_TEXT, buildFeedbackInfo())
                        } else {
                            AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle)
                                    .setTitle(resources.getString(R.string.settings_email_dialog_title))
                                    .setMessage(String.format(resources.getString(R.string.settings_email_dialog_content), "${resources.getString(R.string.email_info)}\n"))
                                    .setPositiveButton(resources.getString(R.string.copy)) { _, _ ->
                                        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                        val clip = ClipData.newPlainText("", "info@company.example")
                                        clipboard.setPrimaryClip(clip)
                                    }.setNegativeButton(resources.getString(R.string.cancel), null)
                                    .create()
                                    .show()
                            // Returns before startActivity, because no app was found for this
                            // intent.
                            return
                        }
                    }
                    4 -> {
                        // The licence page opens inside the app through ProfileFragment, using the
                        // "url" and "title" arguments.
                        val mainActivity = requireActivity() as MainActivity
                        val fragment = ProfileFragment()
                        val bundle = Bundle()
                        val url = RepositoryProvider.baseUrl(requireContext()) + "licenses.txt"
                        bundle.putString("url", url)
                        bundle.putString("title", items[4])
                        fragment.arguments = bundle
                        mainActivity.showFragment(fragment)
                        return
                    }
                    else -> {
                        return
                    }
                }
                startActivity(intent)
            }
        })
    }

    /**
     * Fills content_of_email in this order: SDK level with a version-code name, device model, app
     * version name, username, user email and user id.
     */
    private fun buildFeedbackInfo(): String {
        // The name in parentheses is whichever field reflection lists last on Build.VERSION_CODES;
        // SDK_INT 30 and a last field named X give "30 (X)".
        val osVersion = "${Build.VERSION.SDK_INT} (${Build.VERSION_CODES::class.java.declaredFields.last().name})"
        val smartphoneModel = Build.MODEL
        val packageInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
        val versionName = packageInfo.versionName
        return String.format(resources.getString(R.string.content_of_email), osVersion, smartphoneModel, versionName, profile.username, profile.user_email, profile.user_id)
    }

    /**
     * Undoes onResume's changes to the activity: it shows the drawer button and unlocks the
     * drawer, and it also hides the toolbar edit button.
     */
    private fun restoreDrawerState() {
        activity?.let {
            it.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.VISIBLE
            it.findViewById<TextView>(R.id.toolbar_edit_btn)?.visibility = View.INVISIBLE
            it.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        }
    }

    /**
     * Same key that onViewCreated looks up with getCachedConfig.
     */
    override fun getTitle(): String = "profiles"

    /**
     * Items go into the activity's ActionMenuView, not the menu passed in; clearing it first drops
     * whatever the previous screen inflated there.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        requireActivity().findViewById<ActionMenuView>(R.id.action_menu_view).menu.clear()
        inflater.inflate(R.menu.back_action_menu, requireActivity().findViewById<ActionMenuView>(R.id.action_menu_view).menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.setTitle(resources.getString(R.string.title_settings))
        appConfigVm = ViewModelProviders.of(requireActivity()).get(AppConfigViewModel::class.java)
        observerVm = ViewModelProviders.of(requireActivity()).get(SitePhotoViewModel2::class.java)
        profileVm = ViewModelProviders.of(requireActivity()).get(ProfileViewModel::class.java)
        // Runs on every onCreateView, before onViewCreated uses profileVm.
        App.appComponent.inject(profileVm)
        setHasOptionsMenu(true)
        // The ActionMenuView belongs to the activity, so its clicks are routed by hand to this
        // fragment's onOptionsItemSelected.
        requireActivity().findViewById<ActionMenuView>(R.id.action_menu_view).setOnMenuItemClickListener { onOptionsItemSelected(it) }
        return inflater.inflate(R.layout.settings_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any edit request still pending, so its blocks no longer run after the
        // fragment is destroyed.
        compositeDisposable.dispose()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The switch streams are bound to views that are going away; clear, unlike dispose, leaves
        // the container usable for the next view.
        switchDisposable.clear()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_back_btn -> {
                // The back item is consumed here only while observerVm.refreshing holds true;
                // otherwise the call falls through to the base class.
                if (observerVm.refreshing.value == true) {
                    requireActivity().onBackPressed()
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onPause() {
        super.onPause()
        restoreDrawerState()
        if (profileObserver != null) {
            // Detached so that profile emissions while paused do not rebind this screen; onResume
            // attaches the same observer again.
            profileVm.profileData.removeObserver(profileObserver!!)
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.INVISIBLE
        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // Nothing is attached if onViewCreated returned early and left profileObserver null.
        profileObserver?.let { profileVm.profileData.observe(activity as MainActivity, it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no cached "profiles" config, the whole back stack is popped and the site list is
        // shown instead; the return leaves profile and profileObserver unset.
        if (appConfigVm.getCachedConfig("profiles") == null) {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment3())
            return
        }
        val bundle = requireArguments()
        currentCrewId = bundle.getInt("currentCrewId")

        // The !! throws if the ViewModel holds no profile yet.
        profile = profileVm.profile!!

        // Each non-null emission replaces profile and rebinds all four sections; a null one is
        // ignored.
        profileObserver = Observer<NewProfile> {
            if (it == null) return@Observer
            this.profile = it
            bindAccountName()
            bindNoticeSwitches()
            bindConstructAndMilestone()
            bindSettingsList()
        }
        // The activity is the lifecycle owner, so destroying this view does not remove the
        // observer; only onPause detaches it.
        profileVm.profileData.observe(activity as MainActivity, profileObserver!!)

        requireView().findViewById<Button>(R.id.logout_button).setOnClickListener {
            showLogoutDialog()
        }
    }
}
