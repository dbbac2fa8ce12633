/*
 * Registers PipControllerModule with React Native, creating one module per React context and no
 * view managers.
 */
package `in`.elritia.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class PipControllerPackage : ReactPackage {
    /**
     * Each call creates a new module, and that module's init replaces the shared instance
     * PipControllerModule uses for events.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(PipControllerModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
