/*
 * Edits the reminder-mail settings of one profile: three "days before" toggles and a choice of one
 * of four notice times, applied either to the construct fields or to the milestone fields, as the
 * "type" argument picks. The profile comes from the activity-scoped ProfileViewModel's
 * profileData. profileObserver copies it into profile and redraws the rows, unless a tap is still
 * waiting to be saved. Each tap updates the edit fields and icons and pushes into changeSubject.
 * After one quiet second, saveProfile merges the edits into a NewProfile, sends it, and posts the
 * reply back to profileData, which reaches the observer again. The observer is attached in
 * onViewCreated, removed on pause and on back, and re-attached in onResume.
 */
package jp.evralin.dandoliworks.view.settings

import androidx.fragment.app.FragmentManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.AvatarMedia
import jp.evralin.dandoliworks.domain.models.NewProfile
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.ProfileViewModel
import jp.evralin.dandoliworks.viewmodel.EmptyViewModel as ServerViewModel
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3

/**
 * The edit state lives in the fields below, apart from profile, so buildNewProfile can merge it
 * with the untouched values of the other type.
 */
class SettingsSchedulesFragment : BaseViewFragment() {
  /**
   * Assigned only by profileObserver. Every row listener is attached after it is set, so a save
   * never runs before the first profile arrives.
   */
  private lateinit var profile: NewProfile
  private lateinit var profileVm: ProfileViewModel
  /**
   * Left uninitialized when onViewCreated leaves early, which is why detachProfileObserver and
   * onResume check isInitialized first.
   */
  private lateinit var profileObserver: Observer<NewProfile>

  private lateinit var appConfigVm: AppConfigViewModel

  private lateinit var serverVm: ServerViewModel

  /**
   * Editable copy of the three reminder flags for whichever type is shown, loaded from profile by
   * bindDayCheckboxes.
   */
  private var dayBeforeMail         = false
  private var threeDaysBeforeMail   = false
  private var oneWeekBeforeMail     = false
  /**
   * At most one of these is true after applyNoticeTime or a row tap. buildNewProfile turns the
   * first true one into 1 to 4, and all false into 0.
   */
  private var scheduleSelected1      = false
  private var scheduleSelected2      = false
  private var scheduleSelected3      = false
  private var scheduleSelected4      = false

  /**
   * Read from the fragment arguments in onViewCreated. Only "construct" and "milestone" bind rows,
   * so any other value or null leaves no listener that could emit a change.
   */
  private var type: String? = ""

  /**
   * Every onNext in this class passes true. Only subscribers present at that moment receive it,
   * and both are added in onCreateView.
   */
  private val changeSubject = PublishSubject.create<Boolean>()
  /** Set by each change until its debounced save is sent; the rows are not redrawn meanwhile. */
  @Volatile private var changePending = false
  private var mediaType = 1
  /**
   * Disposed in onDestroy, which ends the debounce subscriptions and any editProfile request still
   * in flight.
   */
  private val compositeDisposable by lazy { CompositeDisposable() }

  override fun getTitle(): String {
    return "profiles"
  }

  /**
   * Checks the row for time 1 to 4; any other value, such as 0, checks none, but the four row
   * listeners are still attached. All four rows are cleared first, so only one stays checked.
   */
  private fun applyNoticeTime(time: Int) {
    // Clearing all four flags and icons first keeps the selection exclusive when the profile is
    // redrawn.
    scheduleSelected1 = false
    scheduleSelected2 = false
    scheduleSelected3 = false
    scheduleSelected4 = false
    (view as View).findViewById<ImageView>(R.id.schedule_select_time)
      .setBackgroundResource(R.drawable.ic_checked_false_22)
    (view as View).findViewById<ImageView>(R.id.schedule_select_time2)
      .setBackgroundResource(R.drawable.ic_checked_false_22)
    (view as View).findViewById<ImageView>(R.id.schedule_select_time3)
      .setBackgroundResource(R.drawable.ic_checked_false_22)
    (view as View).findViewById<ImageView>(R.id.schedule_select_time4)
      .setBackgroundResource(R.drawable.ic_checked_false_22)
    // Example: time 3 leaves the flags as false, false, true, false and checks only the third
    // icon, so buildNewProfile sends 3 back unchanged.
    when (time) {
      1 -> {
        scheduleSelected1 = true
        (view as View).findViewById<ImageView>(R.id.schedule_select_time)
          .setBackgroundResource(R.drawable.ic_checked_true_22)
      }
      2 -> {
        scheduleSelected2 = true
        (view as View).findViewById<ImageView>(R.id.schedule_select_time2)
          .setBackgroundResource(R.drawable.ic_checked_true_22)
      }
      3 -> {
        scheduleSelected3 = true
        (view as View).findViewById<ImageView>(R.id.schedule_select_time3)
          .setBackgroundResource(R.drawable.ic_checked_true_22)
      }
      4 -> {
        scheduleSelected4 = true
        (view as View).findViewById<ImageView>(R.id.schedule_select_time4)
          .setBackgroundResource(R.drawable.ic_checked_true_22)
      }
    }

    (view as View).findViewById<LinearLayout>(R.id.schedule_select_time_container)
      .setOnClickListener(object: View.OnClickListener {
        // A tap on row 1 selects it exclusively; the three row listeners below do the same for
        // rows 2 to 4.
        override fun onClick(v: View?) {
          scheduleSelected1 = true
          scheduleSelected2 = false
          scheduleSelected3 = false
          scheduleSelected4 = false

          (view as View).findViewById<ImageView>(R.id.schedule_select_time)
            .setBackgroundResource(R.drawable.ic_checked_true_22)
          (view as View).findViewById<ImageView>(R.id.schedule_select_time2)
            .setBackgroundResource(R.drawable.ic_checked_false_22)
          (view as View).findViewById<ImageView>(R.id.schedule_select_time3)
            .setBackgroundResource(R.drawable.ic_checked_false_22)
          (view as View).findViewById<ImageView>(R.id.schedule_select_time4)
            .setBackgroundResource(R.drawable.ic_checked_false_22)

          // Sets changePending and restarts the one-second wait, so several quick taps lead to a
          // single save.
          changeSubject.onNext(true)
        }
      })
    (view as View).findViewById<LinearLayout>(R.id.schedule_select_time_container2)
      .setOnClickListener(object: View.OnClickListener {
        override fun onClick(v: View?) {
          scheduleSelected1 = false
          scheduleSelected2 = true
          scheduleSelected3 = false
          scheduleSelected4 = false

          (view as View).findViewById<ImageView>(R.id.schedule_select_time2)
            .setBackgroundResource(R.drawable.ic_checked_true_22)
          (view as View).findViewById<ImageView>(R.id.schedule_select_time)
            .setBackgroundResource(R.drawable.ic_checked_false_22)
          (view as View).findViewById<ImageView>(R.id.schedule_select_time3)
            .setBackgroundResource(R.drawable.ic_checked_false_22)
          (view as View).findViewById<ImageView>(R.id.schedule_select_time4)
            .setBackgroundResource(R.drawable.ic_checked_false_22)

          changeSubject.onNext(true)
        }
      })
    (view as View).findViewById<LinearLayout>(R.id.schedule_select_time_container3)
      .setOnClickListener(object: View.OnClickListener {
        override fun onClick(v: View?) {
          scheduleSelected1 = false
          scheduleSelected2 = false
          scheduleSelected3 = true
          scheduleSelected4 = false

          (view as View).findViewById<ImageView>(R.id.schedule_select_time3)
            .setBackgroundResource(R.drawable.ic_checked_true_22)
          (view as View).findViewById<ImageView>(R.id.schedule_select_time)
            .setBackgroundResource(R.drawable.ic_checked_false_22)
          (view as View).findViewById<ImageView>(R.id.schedule_select_time2)
            .setBackgroundResource(R.drawable.ic_checked_false_22)
          (view as View).findViewById<ImageView>(R.id.schedule_select_time4)
            .setBackgroundResource(R.drawable.ic_checked_false_22)

          changeSubject.onNext(true)
        }
      })
    (view as View).findViewById<LinearLayout>(R.id.schedule_select_time_container4)
      .setOnClickListener(object: View.OnClickListener {
        override fun onClick(v: View?) {
          scheduleSelected1 = false
          scheduleSelected2 = false
          scheduleSelected3 = false
          scheduleSelected4 = true

          (view as View).findViewById<ImageView>(R.id.schedule_select_time4)
            .setBackgroundResource(R.drawable.ic_checked_true_22)
          (view as View).findViewById<ImageView>(R.id.schedule_select_time)
            .setBackgroundResource(R.drawable.ic_checked_false_22)
          (view as View).findViewById<ImageView>(R.id.schedule_select_time2)
            .setBackgroundResource(R.drawable.ic_checked_false_22)
          (view as View).findViewById<ImageView>(R.id.schedule_select_time3)
            .setBackgroundResource(R.drawable.ic_checked_false_22)

          changeSubject.onNext(true)
        }
      })
  }

  /**
   * Sets the title and note texts for the type, loads the day toggles, then checks the notice-time
   * row stored for that type. Runs on every profile delivery unless a change is pending.
   */
  private fun bindNoticeTime() {
    var noticeTime = 0
    when (type) {
      "construct" -> {
        (view as View).findViewById<TextView>(R.id.titleText).text =
          resources.getString(R.string.settings_schedules_title)

        (view as View).findViewById<TextView>(R.id.noteText).text =
          resources.getString(R.string.settings_schedules_note)

        bindDayCheckboxes()
        noticeTime = profile.notice_time
      }
      "milestone" -> {
        (view as View).findViewById<TextView>(R.id.titleText).text =
          resources.getString(R.string.settings_milestone_title)

        (view as View).findViewById<TextView>(R.id.noteText).text =
          resources.getString(R.string.settings_milestone_note)

        bindDayCheckboxes()
        noticeTime = profile.milestone_notice_time
      }
      else -> {
        // Unknown type: no texts are set, no listeners are attached and no row is checked.
        return
      }
    }
    // Example: milestone_notice_time 2 checks only row 2.
    applyNoticeTime(noticeTime)
  }

  /**
   * Hides the drawer button and keeps the drawer closed. Nothing in this class unlocks the drawer;
   * detachProfileObserver only shows the button again.
   */
  private fun lockDrawer() {
    activity?.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.INVISIBLE
    activity?.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
  }

  /**
   * Loads the three flags from the profile fields of the current type and attaches toggle
   * listeners to the three day rows.
   */
  private fun bindDayCheckboxes() {
    when (type) {
      "construct" -> {
        dayBeforeMail         = profile.day_before_mail
        threeDaysBeforeMail   = profile.three_days_before_mail
        oneWeekBeforeMail     = profile.one_week_before_mail
      }
      "milestone" -> {
        dayBeforeMail         = profile.milestone_day_before_mail
        threeDaysBeforeMail   = profile.milestone_three_days_before_mail
        oneWeekBeforeMail     = profile.milestone_one_week_before_mail
      }
    }

    // Only a true flag changes an icon here; a false flag leaves its icon as it is.
    if (dayBeforeMail) {
      (view as View).findViewById<ImageView>(R.id.schedule_select_day)
        .setBackgroundResource(R.drawable.ic_checked_true_22)
    }

    if (threeDaysBeforeMail) {
      (view as View).findViewById<ImageView>(R.id.schedule_select_day2)
        .setBackgroundResource(R.drawable.ic_checked_true_22)
    }

    if (oneWeekBeforeMail) {
      (view as View).findViewById<ImageView>(R.id.schedule_select_day3)
        .setBackgroundResource(R.drawable.ic_checked_true_22)
    }

    (view as View).findViewById<LinearLayout>(R.id.schedule_select_day_container)
      .setOnClickListener(object: View.OnClickListener {
        // The icon is chosen from the value before it is flipped below, so icon and flag stay in
        // step.
        override fun onClick(v: View?) {
          if (dayBeforeMail) {
            (view as View)
              .findViewById<ImageView>(R.id.schedule_select_day)
              .setBackgroundResource(R.drawable.ic_checked_false_22)
          } else {
            (view as View)
              .findViewById<ImageView>(R.id.schedule_select_day)
              .setBackgroundResource(R.drawable.ic_checked_true_22)
          }

          dayBeforeMail = !dayBeforeMail
          changeSubject.onNext(true)
        }
      })
    (view as View).findViewById<LinearLayout>(R.id.schedule_select_day_container2)
      .setOnClickListener(object: View.OnClickListener {
        override fun onClick(v: View?) {
          if (threeDaysBeforeMail) {
            (view as View)
              .findViewById<ImageView>(R.id.schedule_select_day2)
              .setBackgroundResource(R.drawable.ic_checked_false_22)
          } else {
            (view as View)
              .findViewById<ImageView>(R.id.schedule_select_day2)
              .setBackgroundResource(R.drawable.ic_checked_true_22)
          }

          threeDaysBeforeMail = !threeDaysBeforeMail
          changeSubject.onNext(true)
        }
      })
    (view as View).findViewById<LinearLayout>(R.id.schedule_select_day_container3)
      .setOnClickListener(object: View.OnClickListener {
        override fun onClick(v: View?) {
          if (oneWeekBeforeMail) {
            (view as View)
              .findViewById<ImageView>(R.id.schedule_select_day3)
              .setBackgroundResource(R.drawable.ic_checked_false_22)
          } else {
            (view as View)
              .findViewById<ImageView>(R.id.schedule_select_day3)
              .setBackgroundResource(R.drawable.ic_checked_true_22)
          }

          oneWeekBeforeMail = !oneWeekBeforeMail
          changeSubject.onNext(true)
        }
      })
  }

  /**
   * Builds the full profile to send. The shown type takes the edited flags and the selected time,
   * and the other type keeps its values from profile. Example: type "milestone", dayBeforeMail
   * true and scheduleSelected3 give milestone_day_before_mail true and milestoneNoticeTime 3,
   * while notice_time is copied from profile.
   */
  private fun buildNewProfile(): NewProfile {
    val dayBeforeMail: Boolean
    val threeDaysBeforeMail: Boolean
    val oneWeekBeforeMail: Boolean
    val milestoneDayBeforeMail: Boolean
    val milestoneThreeDaysBeforeMail: Boolean
    val milestoneOneWeekBeforeMail: Boolean
    var constructioNoticeTime = 0
    var milestoneNoticeTime = 0

    if (type == "construct") {
        dayBeforeMail               = this.dayBeforeMail
        threeDaysBeforeMail         = this.threeDaysBeforeMail
        oneWeekBeforeMail           = this.oneWeekBeforeMail
        milestoneDayBeforeMail      = profile.milestone_day_before_mail
        milestoneThreeDaysBeforeMail = profile.milestone_three_days_before_mail
        milestoneOneWeekBeforeMail  = profile.milestone_one_week_before_mail

      // If no row is selected, constructioNoticeTime stays 0.
      if (scheduleSelected1) {
        constructioNoticeTime = 1
      } else if (scheduleSelected2) {
        constructioNoticeTime = 2
      } else if (scheduleSelected3) {
        constructioNoticeTime = 3
      } else if (scheduleSelected4) {
        constructioNoticeTime = 4
      }
      milestoneNoticeTime         = profile.milestone_notice_time
    } else if (type == "milestone") {
      dayBeforeMail               = profile.day_before_mail
        threeDaysBeforeMail         = profile.three_days_before_mail
        oneWeekBeforeMail           = profile.one_week_before_mail
        milestoneDayBeforeMail      = this.dayBeforeMail
        milestoneThreeDaysBeforeMail = this.threeDaysBeforeMail
        milestoneOneWeekBeforeMail  = this.oneWeekBeforeMail

      if (scheduleSelected1) {
        milestoneNoticeTime = 1
      } else if (scheduleSelected2) {
        milestoneNoticeTime = 2
      } else if (scheduleSelected3) {
        milestoneNoticeTime = 3
      } else if (scheduleSelected4) {
        milestoneNoticeTime = 4
      }
      constructioNoticeTime       = profile.notice_time
    } else {
      dayBeforeMail               = false
      threeDaysBeforeMail         = false
      oneWeekBeforeMail           = false
      milestoneDayBeforeMail      = false
      milestoneThreeDaysBeforeMail = false
      milestoneOneWeekBeforeMail  = false
      constructioNoticeTime       = 0
      milestoneNoticeTime         = 0
    }

    // SVG avatars are sent with media type 0. A profile with no avatar media sends type 1.
    mediaType = 1
    if (profile.media?.src?.endsWith(".svg") == true) {
      mediaType = 0
    }

    // The arguments are positional, so their order must follow NewProfile's constructor. Only the
    // mail and notice values come from the merge above; the rest are copied from profile.
    return NewProfile(
      profile.evralin_valuable_mail_enabled,
      profile.mail_enabled,

      dayBeforeMail,
      threeDaysBeforeMail,
      oneWeekBeforeMail,
      constructioNoticeTime,

      milestoneDayBeforeMail,
      milestoneThreeDaysBeforeMail,
      milestoneOneWeekBeforeMail,
      milestoneNoticeTime,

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
      mediaType,
      AvatarMedia(profile.media?.src),
      profile.media
    )
  }

  /**
   * Sends the merged profile for profile.id. On success it turns the reply's data into a
   * NewProfile, posts it to profileData and hides the progress bar. Errors go only to printError
   * and leave the progress bar unchanged.
   */
  private fun saveProfile() {
    val disposable = profileVm.editProfile(profile.id, buildNewProfile())
      .subscribe({
        // Serializing it.data to a JSON tree and reading it back maps its fields by name onto
        // NewProfile. asJsonObject throws if the data does not serialize to a JSON object.
        val listType = object : TypeToken<NewProfile>() {}.type
        val json = Gson().toJsonTree(it.data)
          .asJsonObject
        val newProfile = Gson().fromJson<NewProfile>(json, listType)
        // postValue hands the value to the main thread, so it works whichever thread the reply
        // arrives on. The observer then redraws from the server's copy.
        profileVm.profileData.postValue(newProfile)

        view!!.findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
      }, {
        printError(it)
      })

    // Tied to compositeDisposable, so onDestroy cancels a request that is still running.
    disposable.addTo(compositeDisposable)
  }

  /**
   * Runs on pause and on back. A back press therefore detaches twice, and LiveData ignores
   * removing an observer that is no longer registered.
   */
  private fun detachProfileObserver() {
    if (::profileObserver.isInitialized) {
      profileVm.profileData.removeObserver(profileObserver)
    }
    activity?.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.VISIBLE
  }

  /**
   * The three view models are scoped to the activity, so profileData is shared with other screens
   * that use the same activity.
   */
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    activity?.apply {
      this.title = resources.getString(R.string.title_settings)
    }

    profileVm = ViewModelProviders.of(activity!!).get(ProfileViewModel::class.java)
    appConfigVm = ViewModelProviders.of(activity!!).get(AppConfigViewModel::class.java)
    serverVm = ViewModelProviders.of(activity!!).get(ServerViewModel::class.java)
    App.appComponent.inject(profileVm)

    setHasOptionsMenu(true)

    // The action menu belongs to the activity, so its clicks are routed here for as long as this
    // fragment set the listener.
    activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).setOnMenuItemClickListener {
      this@SettingsSchedulesFragment.onOptionsItemSelected(it)
    }

    // Save one second after the last change
    changeSubject.subscribe { changePending = true }.addTo(compositeDisposable)
    // debounce emits only after 1000 ms without a new item. Example: taps at 0, 400 and 900 ms
    // lead to one save at about 1900 ms.
    val changeDisposable = changeSubject.debounce(1000L, TimeUnit.MILLISECONDS)
      .subscribe({
        // debounce delivers on RxJava's computation scheduler by default, so this write happens
        // off the main thread. That is why changePending is volatile, since the observer reads it
        // on the main thread.
        changePending = false
        // Always true here, because every emitter passes true.
        if (it) {
          saveProfile()
        }
      })
    changeDisposable.addTo(compositeDisposable)

    return inflater.inflate(R.layout.settings_schedules_fragment, container, false)
  }

  /**
   * Clears the activity's shared action menu and inflates the back menu into it; the menu passed
   * in is only handed on to super.
   */
  override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
    val action_menu_view = activity!!.findViewById<ActionMenuView>(R.id.action_menu_view)

    action_menu_view.menu.clear()
    menuInflater.inflate(
      R.menu.back_action_menu,
      activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu
    )

    super.onCreateOptionsMenu(menu, menuInflater)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // The observer is detached before popping, so no profile update reaches this screen while it
      // leaves.
      R.id.action_back_btn -> {
        detachProfileObserver()
        activity!!.supportFragmentManager
          .popBackStack()
        return true
      }
    }

    return super.onOptionsItemSelected(item)
  }

  /**
   * The drawer button is hidden again, since detachProfileObserver showed it on pause.
   */
  override fun onResume() {
    super.onResume()
    activity?.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.INVISIBLE
    // Observed again, since detachProfileObserver removes the observer on pause.
    if (::profileObserver.isInitialized) profileVm.profileData.observe(activity as MainActivity, profileObserver)
  }

  /**
   * Removing the observer matters here because it is bound to the activity's lifecycle, not the
   * fragment's, and would otherwise keep receiving updates while this screen is paused.
   */
  override fun onPause() {
    super.onPause()
    detachProfileObserver()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onDestroy() {
    super.onDestroy()
    compositeDisposable.dispose()
  }

  /**
   * Without a cached "profiles" config, the whole back stack is cleared and SiteListFragment3 is
   * shown. It returns before type or profileObserver are set.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    if (appConfigVm.getCachedConfig("profiles") == null) {
      (activity as MainActivity).supportFragmentManager
        .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
      (activity as MainActivity).showFragment(SiteListFragment3())

      return
    }

    // Must be set before observe below, because LiveData can call the observer during observe when
    // profileData already holds a value.
    type = arguments?.getString("type")

    profileObserver = object : Observer<NewProfile> {
      override fun onChanged(p: NewProfile?) {
        // Throws if null is posted to profileData.
        profile = p!!
        // While taps wait for their save, a delivered profile is stored but not drawn, so unsaved
        // choices on screen are kept. changePending is cleared when the save is sent, so the reply
        // does redraw the rows.
        if (!changePending) bindNoticeTime()
      }
    }
    profileVm.profileData.observe((activity as MainActivity), profileObserver)

    lockDrawer()
  }
}
