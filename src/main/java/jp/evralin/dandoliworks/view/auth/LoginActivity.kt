/*
 * Lets a user sign in with an ID and password, or hand sign-in over to another installed app that
 * handles a custom URI. onCreate and onResume both send the user straight to MainActivity when
 * TokenPreferences already holds an access token. They also show either the bypass button or a
 * store link, depending on whether any activity can handle that URI. handleLogin locks the buttons
 * and calls the auth repository; on success it saves the returned tokens and re-runs the signed-in
 * check, which leaves this screen, and on failure it shows a toast or a retry dialog. The latest
 * subscription is kept in disposable and disposed in onDestroy.
 */
package jp.evralin.dandoliworks.view.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import io.reactivex.disposables.Disposable

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.response.LoginResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.dialog.NetworkErrorDialog as NetworkRetry

class LoginActivity : AppCompatActivity() {
    /**
     * Holds the latest login subscription. Each handleLogin call overwrites it, and onDestroy
     * disposes only the one held.
     */
    private var disposable: Disposable? = null
    /**
     * Used only to probe whether some installed activity handles this URI. handleBypassLogin
     * builds its own intent with the same data and flags.
     */
    private val loginIntent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse("dandoliwork2://native-login")
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }

    /**
     * Both watchers re-evaluate the login button after every edit, so the button follows the
     * contents of the two fields.
     */
    private fun bindInputListeners() {
        findViewById<EditText>(ViewIds.user_name_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { updateLoginButtonState() }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(ViewIds.user_password_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { updateLoginButtonState() }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Enabled only while both fields hold at least one character. For example, name "a" with an
     * empty password leaves it disabled.
     */
    private fun updateLoginButtonState() {
        findViewById<Button>(ViewIds.login_button).isEnabled =
            findViewById<EditText>(ViewIds.user_name_input).length() > 0
                    && findViewById<EditText>(ViewIds.user_password_input).length() > 0
    }

    private fun hideKeyboard() {
        val focused = currentFocus
        findViewById<EditText>(ViewIds.user_name_input).clearFocus()
        findViewById<EditText>(ViewIds.user_password_input).clearFocus()
        // The keyboard is hidden through whichever view held focus before it was cleared. If none
        // did, nothing is hidden.
        focused?.let {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    private fun redirectIfSignedIn() {
        // Only the presence of a non-null token is checked. finish removes this screen, so going
        // back from MainActivity does not return here.
        TokenPreferences.getAccessToken(this)?.let {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    private fun updateBypassVisibility() {
        // INVISIBLE rather than GONE keeps each hidden view's space in the layout, so the visible
        // one does not shift position.
        val hasHandler = loginIntent.resolveActivity(packageManager) != null
        findViewById<Button>(ViewIds.bypass_login_button).visibility =
            if (hasHandler) View.VISIBLE else View.INVISIBLE
        findViewById<LinearLayout>(ViewIds.app_store_link_wrapper).visibility =
            if (hasHandler) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Buttons are made unclickable rather than disabled, so the login button's enabled state from
     * updateLoginButtonState is left intact.
     */
    private fun lockControls() {
        findViewById<ProgressBar>(ViewIds.login_progress).visibility = View.VISIBLE
        findViewById<Button>(ViewIds.login_button).isClickable = false
        findViewById<Button>(ViewIds.bypass_login_button).isClickable = false
        findViewById<Button>(ViewIds.login_redirect_app_store_btn).isClickable = false
    }

    private fun unlockControls() {
        findViewById<Button>(ViewIds.bypass_login_button).isClickable = true
        findViewById<Button>(ViewIds.login_button).isClickable = true
        findViewById<Button>(ViewIds.login_redirect_app_store_btn).isClickable = true
        findViewById<ProgressBar>(ViewIds.login_progress).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // Raised so the progress bar draws above sibling views when lockControls shows it.
        findViewById<ProgressBar>(ViewIds.login_progress).bringToFront()

        updateBypassVisibility()
        // If this finishes the activity, the rest of onCreate still runs on the finishing
        // instance.
        redirectIfSignedIn()
        bindInputListeners()

        // The dialog is shown only when the launching intent carries the extra "logout" with
        // exactly the value "failedGetUserInfo". Any other value, or a missing extra, skips it.
        if (intent?.extras != null && intent.getStringExtra("logout") != null &&
            intent.getStringExtra("logout") == "failedGetUserInfo"
        ) {
            LoginFailedDialogFragment().show(supportFragmentManager, "")
        }

        unlockControls()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    }

    override fun onResume() {
        super.onResume()
        // Repeated on resume because apps may have been installed or removed, or a token saved,
        // while this screen was in the background.
        updateBypassVisibility()
        redirectIfSignedIn()
        unlockControls()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back navigation is disabled on the login screen.
    }

    fun openAppStore(view: View) {
        lockControls()
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dandoliworks.dandoliwork2")))
        unlockControls()
    }

    fun handleBypassLogin(view: View) {
        lockControls()
        hideKeyboard()
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("dandoliwork2://native-login")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // When nothing resolves, a toast is shown instead of calling startActivity, which would
        // otherwise throw ActivityNotFoundException.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            Toast.makeText(this, "No Activity Found", Toast.LENGTH_LONG).show()
        }
        unlockControls()
    }

    fun handleLogin(view: View) {
        lockControls()
        hideKeyboard()

        val userIdInput = findViewById<EditText>(ViewIds.user_name_input).text
        val passwordInput = findViewById<EditText>(ViewIds.user_password_input).text

        // Also reached from the retry dialog, where the fields may have been cleared since the
        // first attempt. Controls are unlocked before returning.
        if (userIdInput.isNullOrEmpty() || passwordInput.isNullOrEmpty()) {
            unlockControls()
            return
        }

        val authRepository = RepositoryProvider(this).authRepository()
        disposable = authRepository
            .login(userIdInput.toString(), passwordInput.toString())
            .subscribe(
                { response ->
                    if (response.result) {
                        // response.data is round-tripped through a Gson JSON tree and parsed into
                        // LoginResponse. asJsonObject throws if data does not serialize to a JSON
                        // object.
                        val responseType = object : TypeToken<LoginResponse>() {}.type
                        val loginResponse = Gson().fromJson<LoginResponse>(
                            Gson().toJsonTree(response.data).asJsonObject,
                            responseType
                        )
                        TokenPreferences.saveTokens(
                            this,
                            loginResponse.token.id_token,
                            loginResponse.token.refresh_token
                        )
                        // Device token registration is started after the tokens are saved.
                        // redirectIfSignedIn then opens MainActivity only if TokenPreferences now
                        // yields an access token.
                        authRepository.addDeviceToken()
                        redirectIfSignedIn()
                    } else {
                        // The server's message is shown centred, offset 50 pixels upward.
                        Toast.makeText(this, response.message, Toast.LENGTH_SHORT).apply {
                            setGravity(Gravity.CENTER, 0, -50)
                            show()
                        }
                    }
                    unlockControls()
                },
                { error ->
                    if (error.message == "Network is not connected") {
                        NetworkRetry.setRetryListener(object : NetworkRetry.RetryListener {
                            override fun onRetry() { handleLogin(view) }
                        })
                        NetworkRetry.show(this)
                    } else {
                        Toast.makeText(this, R.string.login_failed_msg, Toast.LENGTH_SHORT).apply {
                            setGravity(Gravity.CENTER, 0, -50)
                            show()
                        }
                    }
                    // Controls are unlocked on every outcome of the request, success or failure.
                    unlockControls()
                }
            )
    }
}
