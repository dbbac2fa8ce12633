package `in`.elritia.app

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** Starts the app as Android does: the manifest's application, then its launcher activity, resumed. */
fun launchApp(): ActivityController<MainActivity> {
  val app = RuntimeEnvironment.getApplication()
  val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
  return Robolectric.buildActivity(MainActivity::class.java, launch).setup()
}

/** The React context of the running app's host. */
fun reactContext(): ReactApplicationContext =
  (RuntimeEnvironment.getApplication() as MainApplication).getReactHost().currentReactContext

/** Stands in for JS: what promises resolve to, and the events it hears. */
class Js(context: ReactApplicationContext = reactContext()) : Promise {
  val resolved = mutableListOf<Any?>()
  val events = mutableListOf<Pair<String, Any?>>()

  init {
    context.jsEventListeners += { name, data -> events += name to data }
  }

  override fun resolve(value: Any?) {
    resolved += value
  }
}
