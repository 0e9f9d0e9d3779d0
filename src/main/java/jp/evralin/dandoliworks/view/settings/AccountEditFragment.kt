/*
 * Edits the signed-in user's profile, read from the activity-scoped ProfileViewModel, which must
 * hold a profile when the screen opens. The fields are filled from it on creation. The toolbar
 * button, taken over on each resume, saves a copy with the typed values. On success the returned
 * profile replaces the stored one and the screen pops; on failure the server's per-field messages
 * appear under the matching inputs.
 */
package jp.evralin.dandoliworks.view.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.binding.AccountEditBinding
import jp.evralin.dandoliworks.domain.models.NewProfile
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.viewmodel.ProfileViewModel

/**
 * The account edit screen (opened from SettingsAccountFragment): layout settings_account_edit_fragment
 * through AccountEditBinding, saved with ProfileViewModel.editProfile by the toolbar button.
 */
class AccountEditFragment : BaseViewFragment() {
    private lateinit var binding: AccountEditBinding
    private lateinit var profileVm: ProfileViewModel
    /**
     * Lazy, so it is created on first use, at the latest in onDestroy.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }

    override fun getTitle(): String = "profiles"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to the activity, so the profile saved here is seen by the screen beneath.
        profileVm = ViewModelProviders.of(requireActivity()).get(ProfileViewModel::class.java)
        App.appComponent.inject(profileVm)
        binding = DataBindingUtil.inflate(inflater, R.layout.settings_account_edit_fragment, container, false)
        val profile = profileVm.profileData.value!!
        binding.lastName.setText(profile.user_last_name)
        binding.firstName.setText(profile.user_first_name)
        binding.userName.setText(profile.username)
        binding.tel1.setText(profile.user_tel1)
        binding.tel2.setText(profile.user_tel2)
        binding.tel3.setText(profile.user_tel3)
        // The password fields are not prefilled and start empty.
        binding.mail.setText(profile.user_email)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The toolbar button belongs to the activity; it is set again on each resume so its label
        // and action are this screen's.
        activity?.findViewById<TextView>(R.id.toolbar_edit_btn)?.apply {
            visibility = View.VISIBLE
            text = resources.getString(R.string.settings_account_save)
            setOnClickListener { save() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    private fun save() {
        val profile = profileVm.profileData.value!!
        // copy keeps every other field, such as id, from the loaded profile.
        val edited = profile.copy(
            user_last_name = binding.lastName.text.toString(),
            user_first_name = binding.firstName.text.toString(),
            username = binding.userName.text.toString(),
            user_tel1 = binding.tel1.text.toString(),
            user_tel2 = binding.tel2.text.toString(),
            user_tel3 = binding.tel3.text.toString(),
            user_email = binding.mail.text.toString(),
            password = binding.password.text.toString(),
            re_password = binding.passwordRe.text.toString()
        )
        // Keys are server error field names. All three phone fields share one view, so the last
        // phone message handled is the one left shown.
        val errorViews = mapOf("user_last_name" to binding.errorLastName, "user_first_name" to binding.errorFirstName,
            "username" to binding.errorUserName, "user_email" to binding.errorMail, "password" to binding.errorPassword,
            "re-password" to binding.errorPasswordRe, "user_tel1" to binding.errorTel, "user_tel2" to binding.errorTel,
            "user_tel3" to binding.errorTel)
        // Clears the messages of any earlier attempt before sending.
        errorViews.values.forEach { it.visibility = View.GONE }
        binding.progress.visibility = View.VISIBLE
        compositeDisposable.add(profileVm.editProfile(profile.id, edited).subscribe({ response ->
            binding.progress.visibility = View.GONE
            if (response.result) {
                // The response data is turned back into a JSON tree and read as NewProfile.
                val saved = Gson().fromJson<NewProfile>(Gson().toJsonTree(response.data), ProfileTypeToken().type)
                profileVm.setProfile(saved)
                profileVm.profileData.value = saved
                requireActivity().supportFragmentManager.popBackStack()
            } else {
                // Errors for names not in the map are skipped; a null error map shows nothing.
                response.errors?.forEach { (field, message) ->
                    errorViews[field]?.apply {
                        text = message
                        visibility = View.VISIBLE
                    }
                }
            }
        }, {
            // On a failed request the progress is hidden and no field message is set.
            binding.progress.visibility = View.GONE
            printError(it)
        }))
    }
}
