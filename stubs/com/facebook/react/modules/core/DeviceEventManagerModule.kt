/* Stand-in for React Native's DeviceEventManagerModule (com.facebook.react:react-android is not served). */
package com.facebook.react.modules.core

class DeviceEventManagerModule {
  fun interface RCTDeviceEventEmitter {
    fun emit(eventName: String, data: Any?)
  }
}
