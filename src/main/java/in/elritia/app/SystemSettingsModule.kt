/*
 * Gives JS an Android system toolkit under the name "SystemSettings": battery optimisation status,
 * Bluetooth SCO restart, soft keyboard height, the call foreground service and the incoming-call
 * notification. Promise methods resolve false or 0 on failure instead of rejecting. Keyboard
 * height can be read once through getKeyboardInset or pushed as events after
 * startKeyboardInsetEvents. The events come from a layout listener that shares lastImeDp and
 * currentImeDp with the one-shot query. Notification work is passed to IncomingCallNotifier and
 * service start/stop to CallForegroundService.
 */
package `in`.elritia.app

import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.PowerManager
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule

class SystemSettingsModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  @ReactMethod
  fun addListener(eventName: String) {
    // Required for RN's NativeEventEmitter on Android.
  }

  @ReactMethod
  fun removeListeners(count: Int) {
    // Required for RN's NativeEventEmitter on Android.
  }

  override fun getName(): String = "SystemSettings"

  @ReactMethod
  fun isIgnoringBatteryOptimizations(promise: Promise) {
    try {
      val pm = reactContext.getSystemService(Context.POWER_SERVICE) as PowerManager
      // Resolves true only when this package is exempt from battery optimisation; any failure
      // reads as false.
      promise.resolve(pm.isIgnoringBatteryOptimizations(reactContext.packageName))
    } catch (e: Exception) {
      promise.resolve(false)
    }
  }

  // Restarts the Bluetooth SCO audio link — forces a renegotiation with the
  // headset. Switches the audio mode to MODE_IN_COMMUNICATION first.
  @ReactMethod
  fun restartBluetoothSco(promise: Promise) {
    try {
      val am = reactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
      // The mode is set before either branch, so it stays MODE_IN_COMMUNICATION even when a later
      // step throws.
      am.mode = AudioManager.MODE_IN_COMMUNICATION
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Android 12+: routing goes through setCommunicationDevice /
        // clearCommunicationDevice.
        // availableCommunicationDevices contains every routable device
        // (earpiece/speaker/wired/BT) — NOT just BT — so only a real
        // BT-SCO (type 7) or BLE_HEADSET (type 26) device is selected.
        val available = am.availableCommunicationDevices
        Log.i("ElritiaBT", "availableCommunicationDevices=[${available.joinToString(", ") { "${deviceTypeName(it.type)}(${it.type})" }}] current=${am.communicationDevice?.type}")
        // The first matching device in list order is used, so with several Bluetooth headsets only
        // the first one is selected.
        val btDevice = available.firstOrNull {
          it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || it.type == AudioDeviceInfo.TYPE_BLE_HEADSET
        }
        if (btDevice != null) {
          // Clear first, then set the device again, so the link is
          // re-acquired.
          am.clearCommunicationDevice()
          // The boolean from setCommunicationDevice goes to JS unchanged, so false means the
          // system refused the route.
          val result = am.setCommunicationDevice(btDevice)
          Log.i("ElritiaBT", "setCommunicationDevice(${deviceTypeName(btDevice.type)}) => $result")
          promise.resolve(result)
        } else {
          // No BT device in availableCommunicationDevices → fall back to
          // legacy SCO and report false.
          am.startBluetoothSco()
          am.setBluetoothScoOn(true)
          Log.i("ElritiaBT", "no SCO comm device; tried legacy startBluetoothSco()")
          promise.resolve(false)
        }
      } else {
        // Older Android: stopBluetoothSco() then startBluetoothSco() forces
        // a full teardown-and-reconnect of the SCO link.
        @Suppress("DEPRECATION")
        am.stopBluetoothSco()
        @Suppress("DEPRECATION")
        am.startBluetoothSco()
        @Suppress("DEPRECATION")
        am.setBluetoothScoOn(true)
        // This branch always resolves true, because none of the legacy calls report whether the
        // link came up.
        promise.resolve(true)
      }
    } catch (e: Exception) {
      Log.w("ElritiaBT", "restartBluetoothSco failed: ${e.message}")
      // Failures are logged and resolved as false, never rejected, so JS treats an exception the
      // same as a failed restart.
      promise.resolve(false)
    }
  }

  /**
   * Used only to build the log lines above; any type not listed is logged as "OTHER" next to its
   * number.
   */
  private fun deviceTypeName(type: Int): String = when (type) {
    AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "EARPIECE"
    AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> "SPEAKER"
    AudioDeviceInfo.TYPE_WIRED_HEADSET -> "WIRED_HEADSET"
    AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> "WIRED_HEADPHONES"
    AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> "BT_SCO"
    AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> "BT_A2DP"
    AudioDeviceInfo.TYPE_BLE_HEADSET -> "BLE_HEADSET"
    else -> "OTHER"
  }

  // Returns the current soft keyboard (IME) inset height in dp, 0 when hidden.
  @ReactMethod
  fun getKeyboardInset(promise: Promise) {
    try {
      promise.resolve(currentImeDp())
    } catch (e: Exception) {
      promise.resolve(0)
    }
  }

  /**
   * Any missing link in the chain (no activity, no window, no root insets) gives 0. For example, a
   * bottom inset of 840 px at density 2.625 gives 320 dp. toInt truncates, so 841 px also gives
   * 320.
   */
  private fun currentImeDp(): Int {
    val activity = reactContext.currentActivity ?: return 0
    val decorView = activity.window?.decorView ?: return 0
    val insets = ViewCompat.getRootWindowInsets(decorView) ?: return 0
    val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
    val density = reactContext.resources.displayMetrics.density
    return (imeInsets.bottom / density).toInt()
  }

  /**
   * -1 can never be a real inset, so the first layout pass always emits, even a 0 for a hidden
   * keyboard.
   */
  private var lastImeDp = -1
  private var imeLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
  private var imeLayoutView: View? = null

  // Pushes keyboard inset height changes to JS as "onKeyboardInset" events
  // through RCTDeviceEventEmitter. The listener is installed only once per window.
  @ReactMethod
  fun startKeyboardInsetEvents() {
    val activity = reactContext.currentActivity ?: return
    // The check and the installation both run on the UI thread, so two quick calls run in turn and
    // only the first installs a listener; a new window gets it moved over.
    activity.runOnUiThread {
      val decorView = activity.window.decorView
      if (imeLayoutView === decorView) return@runOnUiThread
      removeImeLayoutListener()
      // Runs on every global layout but emits only when the dp value changes, so repeated layouts
      // at the same height send nothing.
      val listener = ViewTreeObserver.OnGlobalLayoutListener {
        val inset = currentImeDp()
        if (inset != lastImeDp) {
          lastImeDp = inset
          try {
            reactContext
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
              .emit("onKeyboardInset", inset.toDouble())
          } catch (_: Exception) {
          }
        }
      }
      decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
      imeLayoutListener = listener
      imeLayoutView = decorView
    }
  }

  private fun removeImeLayoutListener() {
    imeLayoutView?.viewTreeObserver?.removeOnGlobalLayoutListener(imeLayoutListener)
    imeLayoutListener = null
    imeLayoutView = null
  }

  override fun invalidate() {
    removeImeLayoutListener()
    super.invalidate()
  }

  // Starts the call foreground service.
  @ReactMethod
  fun startCallService(promise: Promise) {
    try {
      val intent = Intent(reactContext, CallForegroundService::class.java)
      // startForegroundService is required on Android 8+ so the OS doesn't
      // kill the service before it can call startForeground().
      ContextCompat.startForegroundService(reactContext, intent)
      promise.resolve(true)
    } catch (e: Exception) {
      promise.resolve(false)
    }
  }

  // ── Native ringing/call notifications (see IncomingCallNotifier) ────────────

  @ReactMethod
  fun showIncomingCall(callerName: String, isVideo: Boolean, promise: Promise) {
    // No try here: the notifier catches its own failures and returns false, which is what JS
    // receives.
    promise.resolve(IncomingCallNotifier.showIncomingCallNotification(reactContext, callerName, isVideo))
  }

  @ReactMethod
  fun dismissIncomingCall(promise: Promise) {
    promise.resolve(IncomingCallNotifier.cancelIncomingCallNotification(reactContext))
  }

  // Stops the call foreground service.
  @ReactMethod
  fun stopCallService(promise: Promise) {
    try {
      // Resolves true once the stop request is made, whether or not the service was running.
      reactContext.stopService(Intent(reactContext, CallForegroundService::class.java))
      promise.resolve(true)
    } catch (e: Exception) {
      promise.resolve(false)
    }
  }
}
