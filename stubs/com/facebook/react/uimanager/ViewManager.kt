/* Stand-in for React Native's ViewManager (com.facebook.react:react-android is not served). */
package com.facebook.react.uimanager

abstract class ViewManager<T, C>
