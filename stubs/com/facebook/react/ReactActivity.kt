/*
 * Stand-in for React Native's host classes (com.facebook.react:react-android is not served): the
 * members this app calls, and the host's part that JS would start: the activity's delegate takes
 * the ReactHost from the ReactApplication, which creates the React context with each package's
 * modules, tells it the current activity on resume and invalidates the modules on destroy.
 */
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

open class ReactActivity : Activity() {
  private val reactActivityDelegate = createReactActivityDelegate()

  open fun getMainComponentName(): String? = null

  open fun createReactActivityDelegate() = ReactActivityDelegate(this, getMainComponentName())

  override fun onResume() {
    super.onResume()
    reactActivityDelegate.onResume()
  }

  override fun onDestroy() {
    super.onDestroy()
    reactActivityDelegate.onDestroy()
  }

  // JS has no back handler here, so back goes straight to the default.
  @Deprecated("Deprecated in Android")
  override fun onBackPressed() = invokeDefaultOnBackPressed()

  open fun invokeDefaultOnBackPressed() = super.onBackPressed()
}

open class ReactActivityDelegate(private val activity: Activity, mainComponentName: String?) {
  private val reactHost get() = (activity.application as ReactApplication).getReactHost()

  open fun onResume() = reactHost.onHostResume(activity)

  open fun onDestroy() = reactHost.onHostDestroy(activity)
}

interface ReactApplication {
  fun getReactHost(): ReactHost
}

class ReactHost(context: Context, packages: List<ReactPackage>) {
  val currentReactContext = ReactApplicationContext(context).apply {
    for (reactPackage in packages) {
      for (module in reactPackage.createNativeModules(this)) nativeModules[module.getName()] = module
    }
  }

  fun onHostResume(activity: Activity?) {
    currentReactContext.currentActivity = activity
  }

  fun onHostDestroy(activity: Activity?) {
    currentReactContext.currentActivity = null
    currentReactContext.nativeModules.values.forEach { it.invalidate() }
  }
}

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>

  fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>>
}

/** The autolinked packages: none are linked here. */
class PackageList(application: Application) {
  val packages: ArrayList<ReactPackage> get() = ArrayList()
}

object ReactNativeApplicationEntryPoint {
  /** Nothing native to load: the stand-ins are plain JVM classes. */
  @JvmStatic
  fun loadReactNative(context: Context) {}
}
