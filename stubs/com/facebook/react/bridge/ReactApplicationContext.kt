/*
 * Stand-in for React Native's bridge (com.facebook.react:react-android is not served): the members
 * this app calls, and the host's part: the context hands a module out by name, and what
 * RCTDeviceEventEmitter.emit sends reaches the listeners that whoever stands in for JS adds.
 */
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.modules.core.DeviceEventManagerModule

class ReactApplicationContext(base: Context) : ContextWrapper(base) {
  var currentActivity: Activity? = null
  internal val nativeModules = LinkedHashMap<String, NativeModule>()

  /** JS's listeners: each gets the name and data of every event sent through RCTDeviceEventEmitter. */
  val jsEventListeners = mutableListOf<(String, Any?) -> Unit>()

  fun getNativeModule(moduleName: String): NativeModule? = nativeModules[moduleName]

  fun <T> getJSModule(jsInterface: Class<T>): T =
    jsInterface.cast(DeviceEventManagerModule.RCTDeviceEventEmitter { eventName, data ->
      jsEventListeners.forEach { it(eventName, data) }
    })
}

interface NativeModule {
  fun getName(): String

  fun invalidate()
}

abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule {
  override fun invalidate() {}
}

annotation class ReactMethod

interface Promise {
  fun resolve(value: Any?)
}

/** A JS object, as JS reads it. */
class WritableMap : HashMap<String, Any?>() {
  fun putBoolean(key: String, value: Boolean) {
    put(key, value)
  }
}

object Arguments {
  @JvmStatic fun createMap() = WritableMap()
}
