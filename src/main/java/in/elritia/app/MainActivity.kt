package `in`.elritia.app

import android.app.PictureInPictureParams
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Rational
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {

  /** Whether leaving the app should try to enter picture-in-picture. */
  var pipEnabled: Boolean = false

  /** Called by PipControllerModule when a call starts (true) or ends (false). */
  fun setCallActive(active: Boolean) {
    pipEnabled = active
  }

  private fun supportsPictureInPicture(): Boolean {
    // PictureInPictureParams, used to enter PiP, exists only from API 26.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
      packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
  }

  /**
   * Explicitly enters Picture-in-Picture mode. Returns true if the OS accepted
   * the request.
   */
  fun enterPipMode(): Boolean {
    // Devices without the PiP feature return false without attempting entry.
    if (!supportsPictureInPicture()) return false
    return try {
      // A 16:9 ratio lies within the aspect range PiP accepts.
      val params =
        PictureInPictureParams.Builder()
          .setAspectRatio(Rational(16, 9))
          .build()
      enterPictureInPictureMode(params)
    } catch (_: Exception) {
      // Entering PiP can still fail at runtime; report it as not entered.
      false
    }
  }

  override fun getMainComponentName(): String = "main"

  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return ReactActivityDelegateWrapper(
      this,
      true,
      object : com.facebook.react.defaults.DefaultReactActivityDelegate(this, getMainComponentName(), com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled) {})
  }

  override fun onUserLeaveHint() {
    super.onUserLeaveHint()
    // PiP is attempted only when enabled; a refused entry is reported to the module.
    if (pipEnabled) {
      if (!enterPipMode()) {
        PipControllerModule.emitPipUnavailable()
      }
    }
  }

  override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
    super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    // Both entering and leaving PiP are forwarded, after the framework has handled the change.
    PipControllerModule.emitPipModeChanged(isInPictureInPictureMode)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    SplashScreenManager.registerOnActivity(this)
    // Don't restore state from `savedInstanceState`; always start from a clean state.
    super.onCreate(null)
  }

  override fun invokeDefaultOnBackPressed() {
    // On Android 11 and lower, move the task to the back instead of leaving it.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      // If the task cannot be moved back, the default back handling runs instead.
      val didMinimize = moveTaskToBack(false)
      if (!didMinimize) super.invokeDefaultOnBackPressed()
    } else {
      super.invokeDefaultOnBackPressed()
    }
  }
}
