/*
 * Bridges picture-in-picture control between JS and MainActivity: JS calls are forwarded to the
 * current activity only when it is a MainActivity, otherwise they do nothing. Native code reports
 * PiP changes back through the static companion helpers, which reach the live module through the
 * shared volatile instance field. A module registers itself on creation and unregisters on
 * invalidate, so events only get through while a module is alive.
 */
package `in`.elritia.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

// Exposes two things to JS:
//   1. PipController.enterPip() / setCallActive() — forwarded to MainActivity.
//   2. An event emitter for PiP state, driven through the companion object:
//        - "onPipModeChanged" { isInPip: boolean } — PiP was entered or exited.
//        - "onPipUnavailable" — no payload.

class PipControllerModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Listener counts are not tracked here; emit sends events whether or not JS has subscribed.
     */
    @ReactMethod
    fun addListener(eventName: String) { /* required by RN NativeEventEmitter */ }

    @ReactMethod
    fun removeListeners(count: Int) { /* required by RN NativeEventEmitter */ }

    // Register as the current instance when created so the companion can
    // emit events without holding a direct reference.
    init {
        // If a second module is created, it replaces the first, and only the newest one gets
        // events.
        instance = this
    }

    override fun invalidate() {
        // The identity check stops an older module torn down after a newer one registered from
        // clearing the newer reference.
        if (instance === this) instance = null
        super.invalidate()
    }

    override fun getName(): String = "PipController"

    // Request entry into PiP mode.
    @ReactMethod
    fun enterPip() {
        (reactContext.currentActivity as? MainActivity)?.enterPipMode()
    }

    // Tell the activity whether a call is in progress (true) or ended (false).
    @ReactMethod
    fun setCallActive(active: Boolean) {
        (reactContext.currentActivity as? MainActivity)?.setCallActive(active)
    }

    // ── Static event-emitting helpers ──────────────────────────────────────────

    companion object {
        // Reference to the live module instance; cleared in invalidate().
        @Volatile private var instance: PipControllerModule? = null

        // Forwards a PiP mode transition to the JS layer.
        fun emitPipModeChanged(inPip: Boolean) {
            // When no module is registered, the event is dropped silently.
            instance?.emit("onPipModeChanged", inPip)
        }

        // Tells the JS layer that PiP could not be entered.
        fun emitPipUnavailable() {
            instance?.emit("onPipUnavailable")
        }
    }

    // ── Internal emitter ───────────────────────────────────────────────────────

    private fun emit(event: String, inPip: Boolean? = null) {
        // Any exception from building or sending the event is swallowed, so native callers never
        // see a failure and the event is lost.
        try {
            // When no payload is needed (onPipUnavailable) null is passed as
            // the event's params.
            val params: WritableMap? =
                if (inPip != null) Arguments.createMap().apply { putBoolean("isInPip", inPip) }
                else null
            reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(event, params)
        } catch (_: Exception) {
        }
    }
}
