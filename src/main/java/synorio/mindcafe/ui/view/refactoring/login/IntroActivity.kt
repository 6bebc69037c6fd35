/*
 * Start screen that plays a looping background video and offers three ways in: device-only
 * registration, Facebook login and email login. The device path queues a LoginRequest of type
 * "device", and DeviceRegisterListener opens the main screen, asks for a nickname or shows the
 * error. For Facebook, a tap on facebook_layout clears any session and clicks the LoginButton. The
 * SDK result comes back through onActivityResult and callbackManager to loginWithFacebookToken,
 * which fetches the Firebase instance ID token before sending FacebookAuthRequest to
 * LoginResponseListener. Child screens started with request code 1 close this screen when they
 * return result code 1. The loading bar is shown before each request and hidden by its listeners.
 */
package synorio.mindcafe.ui.view.refactoring.login

import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import synorio.mindcafe.LoginResultSaver
import synorio.mindcafe.R
import synorio.mindcafe.crypto.AesStringCipher
import synorio.mindcafe.ui.view.introduction.IntroductionActivity
import synorio.mindcafe.ui.view.refactoring.main.MainActivity
import synorio.mindcafe.util2.AppConfig
import synorio.mindcafe.util2.UserProperties
import synorio.mindcafe.volley.ApiErrorListener
import synorio.mindcafe.volley.AbstractCustomSuccessListener
import synorio.mindcafe.volley.queue.RequestQueueHolder
import synorio.mindcafe.volley.request.FacebookAuthRequest
import synorio.mindcafe.volley.request.LoginRequest
import synorio.mindcafe.volley.response.AuthenticatedUserResponse
import synorio.mindcafe.volley.response.FacebookLoginResponse
import synorio.mindcafe.volley.policy.CustomRetryPolicy

import com.android.volley.VolleyError
import com.facebook.AccessToken
import com.facebook.AccessTokenTracker
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

class IntroActivity : AppCompatActivity() {

    /**
     * Receives Facebook SDK activity results; onActivityResult must forward to it or the
     * LoginButton callback below never fires.
     */
    private val callbackManager = CallbackManager.Factory.create()
    /**
     * Playback position in milliseconds, saved in onPause and sought back to in onResume; it
     * starts at 0, so the first resume plays from the beginning.
     */
    private var videoPosition: Int = 0
    /**
     * Kept so onDestroy can stop the tracker that onCreate starts.
     */
    private var accessTokenTracker: AccessTokenTracker? = null
    private val activityContext = this
    /**
     * Lazy, so the shared queue is fetched only when the first request is sent.
     */
    private val requestQueue by lazy { RequestQueueHolder.getInstance(activityContext).getRequestQueue() }
    /**
     * These view properties call findViewById on every access, so they only work after
     * setContentView in onCreate.
     */
    private val policy_text_view: TextView get() = findViewById(R.id.policy_text_view)
    private val background_video_view: VideoView get() = findViewById(R.id.background_video_view)
    private val instant_layout: RelativeLayout get() = findViewById(R.id.instant_layout)
    private val facebook_login_button: LoginButton get() = findViewById(R.id.facebook_login_button)
    private val facebook_layout: RelativeLayout get() = findViewById(R.id.facebook_layout)
    private val email_layout: RelativeLayout get() = findViewById(R.id.email_layout)
    private val loading_bar: ProgressBar get() = findViewById(R.id.loading_bar)

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_intro)

        // API 24 and later take a mode flag; older releases use the deprecated one-argument
        // fromHtml with the same markup.
        if (Build.VERSION.SDK_INT >= 24) {
            policy_text_view.text = Html.fromHtml("<font>시작하기를 탭함으로써 하루쉼터의 </font><font><a href='http://app.example/static/etc/service.html'><u>이용약관</u></a></font><font> 및 </font><font><a href='http://app.example/static/etc/personalinfo.html'><u>개인정보 취급 방침</u></a></font><font>에 동의합니다.</font>", Html.FROM_HTML_MODE_LEGACY)
        }
        else {
            @Suppress("DEPRECATION")
            policy_text_view.text = Html.fromHtml("<font>시작하기를 탭함으로써 하루쉼터의 </font><font><a href='http://app.example/static/etc/service.html'><u>이용약관</u></a></font><font> 및 </font><font><a href='http://app.example/static/etc/personalinfo.html'><u>개인정보 취급 방침</u></a></font><font>에 동의합니다.</font>")
        }
        // Without LinkMovementMethod the anchor spans render, but tapping them opens nothing.
        policy_text_view.movementMethod = LinkMovementMethod.getInstance()

        // The tutorial is started on top of this screen, which stays beneath it in the back stack.
        if (AppConfig.isStartTutorialEnabled(activityContext))
            startActivity(Intent(this, IntroductionActivity::class.java))

        // Clears the count badge on the launcher icon.
        me.leolin.shortcutbadger.ShortcutBadger.removeCount(activityContext)

        // Builds an android.resource URI for the raw intro_video resource in this package.
        background_video_view.setVideoURI(Uri.parse("android.resource://" + packageName + "/raw/intro_video"))
        // Looping is set in the prepared callback because the MediaPlayer is only handed over once
        // preparation completes.
        background_video_view.setOnPreparedListener(LoopingPlayerListener())
        background_video_view.start()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the video asks for no audio focus, so it does not take focus
            // from other audio.
            background_video_view.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
        }

        // The instant start registers this device without any credentials.
        instant_layout.setOnClickListener {
            requestDeviceRegistration()
        }

        // 페이스북 로그인 시작
        facebook_login_button.setPermissions("email", "public_profile")
        // This layout acts as the visible Facebook button. It logs out any earlier session so a
        // fresh login starts, then triggers the LoginButton.
        facebook_layout.setOnClickListener {
            // 사용하던 계정 로그아웃
            if (AccessToken.getCurrentAccessToken() != null) {
               LoginManager.getInstance().logOut()
            }
            facebook_login_button.performClick()
        }

        // The watcher ignores changes; tracking starts here and stops in onDestroy.
        accessTokenTracker = AccessTokenChangeWatcher()
        accessTokenTracker!!.startTracking()
        facebook_login_button.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                // Only the raw token string is passed on to the server login.
                val accessToken = result.accessToken.token
                loginWithFacebookToken(accessToken)
            }

            // The loading bar appears only after success, so cancel and error have no screen state
            // to reset.
            override fun onCancel() {}

            override fun onError(error: FacebookException) {}
        })
        // 페이스북 로그인 끝

        email_layout.setOnClickListener {
            startActivity(Intent(activityContext, EmailLoginActivity::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (accessTokenTracker != null) {
            accessTokenTracker!!.stopTracking()
        }
    }

    override fun onPause() {
        super.onPause()
        videoPosition = background_video_view.currentPosition
        background_video_view.pause()
    }

    override fun onResume() {
        super.onResume()

        background_video_view.seekTo(videoPosition)
        background_video_view.start()
    }

    override fun finish() {
        super.finish()
        // Applied after super.finish so this exit animation replaces the default close transition.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwarding lets the Facebook SDK deliver the login result to the callback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data)

        // Request code 1 is used for both FacebookLoginActivity and NicknameActivity. For example,
        // the nickname screen returning result 1 also closes this screen.
        if (requestCode == 1 && resultCode == 1)
            finish()
    }

    /**
     * On a failed Facebook auth request, runs the base handling, drops the Facebook session so the
     * next attempt starts clean, and hides the loading bar.
     */
    private inner class FacebookErrorListener : ApiErrorListener() {
        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)

            LoginManager.getInstance().logOut()
            loading_bar.visibility = View.GONE
        }
    }

    private inner class LoginResponseListener : AbstractCustomSuccessListener<FacebookLoginResponse>() {
        override fun handleResponse(response: FacebookLoginResponse?) {
            if (response != null) {
                // Shows the first server error, discards the Facebook session and stops before any
                // credentials are stored, hiding the bar itself since the return skips the hide at
                // the end.
                if (response.errors != null && !response.errors.isEmpty()) {
                    Toast.makeText(activityContext, response.errors.get(0).message, Toast.LENGTH_SHORT).show()
                    LoginManager.getInstance().logOut()
                    loading_bar.visibility = View.GONE
                    return
                }

                if (response.isLoggedIn) { // 로그인 되어있음 바로 메인 화면으로 이동
                    try {
                        // Stores the user, then re-encrypts the credentials. The password arrives
                        // encrypted, is decrypted and is stored again through encryptLegacy, while
                        // the login id is stored through encrypt under userId.
                        LoginResultSaver.saveLoginResult(activityContext, response.user)
                        val aesStringCipher = AesStringCipher()
                        val plainPassword = aesStringCipher.decrypt(response.user.encryptedPassword)
                        UserProperties.setEmail(activityContext, response.user.userId, aesStringCipher.encrypt(response.user.loginId))
                        UserProperties.setPassword(activityContext, aesStringCipher.encryptLegacy(plainPassword))
                        AppConfig.setAutoLoginEnabled(activityContext, true)
                        val intent = Intent(activityContext, MainActivity::class.java)
                        // NEW_TASK with CLEAR_TASK removes every activity in the task, including
                        // this one, so Back from the main screen does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                        finish()
                    } catch (e: Exception) {
                        // A failure in saving or in any cipher step keeps the user on this screen;
                        // the loading bar is still hidden below.
                        Toast.makeText(activityContext, resources.getString(R.string.login_fail_exception), Toast.LENGTH_SHORT).show()
                    }

                }
                else {
                    // A user who is not logged in continues in FacebookLoginActivity with type 2,
                    // the Facebook email and the server's auth session id, under request code 1.
                    val intent = Intent(activityContext, FacebookLoginActivity::class.java)
                    intent.putExtra("type", 2)
                    intent.putExtra("email", response.facebookAuth.email)
                    intent.putExtra("fb_auth_session_id", response.facebookAuth.authSessionId)
                    startActivityForResult(intent, 1)
                }
            }

            // Reached for a null response, the not-logged-in branch and the caught exception.
            loading_bar.visibility = View.GONE
        }
    }

    private inner class DeviceRegisterListener : AbstractCustomSuccessListener<AuthenticatedUserResponse>() {
        override fun handleResponse(response: AuthenticatedUserResponse?) {
            // The body runs on the UI thread because it touches views and starts activities.
            runOnUiThread {
                if (response != null) {
                    if (response.errors != null && response.errors.size > 0) {
                        // A case-insensitive match on the fixed already-registered message sends
                        // the device straight to the main screen; any other first error is shown
                        // as a toast.
                        if (response.errors[0].message.equals("이미 등록된 기기입니다.", ignoreCase = true)) {
                            AppConfig.setAutoLoginEnabled(activityContext, true)
                            val intent = Intent(activityContext, MainActivity::class.java)
                            // Unlike the Facebook path no task flags are set, so finish() removes
                            // this screen from the stack.
                            startActivity(intent)
                            finish()
                        }
                        else {
                            Toast.makeText(activityContext, response.errors[0].message, Toast.LENGTH_SHORT).show()
                        }
                    }
                    else {
                        // A null isAuthenticated changes nothing except hiding the loading bar.
                        if (response.isAuthenticated != null) {

                            if (!response.isAuthenticated) {
                                // An unauthenticated device opens the nickname screen with type 0
                                // under request code 1; its result 1 closes this screen through
                                // onActivityResult.
                                val intent = Intent(activityContext, NicknameActivity::class.java)
                                intent.putExtra("type", 0)
                                startActivityForResult(intent, 1)
                            }
                            else {
                                // Authenticated with no me payload, the user stays on this screen.
                                if (response.me != null) {
                                    LoginResultSaver.saveLoginResult(activityContext, response.me)
                                    AppConfig.setAutoLoginEnabled(activityContext, true)
                                    val intent = Intent(activityContext, MainActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            }
                        }
                    }
                }

                // Hidden in every branch, including a null response.
                loading_bar.visibility = View.GONE
            }
        }
    }

    private inner class DeviceRegisterErrorListener : ApiErrorListener() {
        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)

            loading_bar.visibility = View.GONE
        }
    }

    private fun requestDeviceRegistration() {
        loading_bar.visibility = View.VISIBLE
        val retryPolicy = CustomRetryPolicy()
        // Only the "device" type and the two listeners are supplied; the other arguments are null.
        val registerRequest = LoginRequest(activityContext, null, null, "device", null, DeviceRegisterListener(), DeviceRegisterErrorListener(), null)
        registerRequest.setRetryPolicy(retryPolicy)
        requestQueue.add(registerRequest)
    }

    fun loginWithFacebookToken(accessToken: String) {
        // Shown before the asynchronous instance ID fetch, which runs ahead of the auth request.
        loading_bar.visibility = View.VISIBLE

        val instance = FirebaseInstanceId.getInstance()
        instance.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                // A request is sent only when an instance ID token was obtained.
                if (!task.isSuccessful) {
                    return
                }

                if (task.result == null) {
                    return
                }

                val newToken = task.result!!.token

                // The Facebook access token, the true flag and the Firebase token travel together
                // in one request.
                val authRequest = FacebookAuthRequest(activityContext, accessToken, true, newToken, LoginResponseListener(), FacebookErrorListener(), null)
                val retryPolicy = CustomRetryPolicy()
                authRequest.setRetryPolicy(retryPolicy)
                requestQueue.add(authRequest)
            }
        })
    }
}
