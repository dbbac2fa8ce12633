/*
 * Registers SystemSettingsModule with React Native, creating one module per React context and no
 * view managers.
 */
package `in`.elritia.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class SystemSettingsPackage : ReactPackage {
  /**
   * Each context gets its own module, so keyboard listener state is never shared across contexts.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(SystemSettingsModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()
}
