package jp.evralin.dandoliworks.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import io.reactivex.functions.Consumer
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.User
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.adapter.DrawerMenuAdapter
import jp.evralin.dandoliworks.view.file_managers.FileManagerFragment
import jp.evralin.dandoliworks.view.notification.NotificationFragment
import jp.evralin.dandoliworks.view.placelog.PlaceLogFragment
import jp.evralin.dandoliworks.view.placemessage.PlaceMessageFragment
import jp.evralin.dandoliworks.view.sites.list.SiteListEnterpriseFragment
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment2
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3

class MainActivity : AppCompatActivity() {

    object ErrorPrintConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    object ErrorStackConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    object ErrorLogConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    object LogoutErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.d("logout", "エラー")
        }
    }

    object StackTraceConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    object ThrowableConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    class DrawerNavigationListener(private val tag: String,
                                   private val activity: MainActivity,
                                   private val label: String,
                                   private val isEnterprise: Boolean?) : DrawerMenuAdapter.MenuItemListener {
        override fun onItemClick(type: String) {
            val userCode = activity.getUserViewModel().getCode()

            if (userCode != null && userCode == -1) {
                return
            }

            if (activity.isSiteListLoaded) {
                return
            }

            val target: BaseViewFragment = when (type) {
                "home" -> {
                    val fragments = activity.supportFragmentManager.fragments
                    if (fragments.last() is SiteListFragment3) {
                        activity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                        return
                    }
                    activity.isSiteListLoaded = true
                    activity.apply {
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    }
                     SiteListFragment3()
                }
                "sites" -> {
                    val fragments = activity.supportFragmentManager.fragments
                    if (fragments.last() is SiteListFragment2) {
                        activity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                        return
                    }

                    val crew = activity.getUserViewModel().getCrew() ?: return

                    val type = if (crew.isContractPlace()) {
                        SiteListEnterpriseFragment()
                    } else {
                        SiteListFragment2().apply {
                            arguments = Bundle().apply {
                                putBoolean("isDashboard", false)
                            }
                        }
                    }

                    activity.isSiteListLoaded = true
                    activity.apply {
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    }
                    activity.showFragment(type)
                    return
                }
                "notifications" -> {
                    activity.isSiteListLoaded = true
                    activity.apply {
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    }
                     NotificationFragment()
                }
                "placeLogs" -> {
                    activity.isSiteListLoaded = true
                    activity.apply {
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    }
                     PlaceLogFragment()
                }
                "schedule" -> {
                    activity.apply {
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    }
                    val webpage = Uri.parse("https://www.sitework.example/myprofile/schedules")
                    val intent = Intent(Intent.ACTION_VIEW, webpage)
                    activity.startActivity(intent)
                    return
                }
                "placeMessages" -> {
                    activity.isSiteListLoaded = true
                    activity.apply {
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    }
                     PlaceMessageFragment()
                }
                "fileManagers" -> {
                    activity.isSiteListLoaded = true
                    activity.apply {
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    }
                     FileManagerFragment()
                }
                "evralinStore" -> {
                    activity.apply {
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    }
                    val webpage = Uri.parse("https://store.sitework.example/")
                    val intent = Intent(Intent.ACTION_VIEW, webpage)
                    activity.startActivity(intent)
                    return
                }
                else -> {
                    return
                }
            }
            activity.showFragment(target)
        }
    }

    object UserReceivedConsumer : Consumer<User> {
        override fun accept(user: User) {
        }
    }

    object CompositeDisposableFactory : () -> io.reactivex.disposables.CompositeDisposable {
        override fun invoke(): io.reactivex.disposables.CompositeDisposable = io.reactivex.disposables.CompositeDisposable()
    }
}
