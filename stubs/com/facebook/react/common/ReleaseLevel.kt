/* Stand-in for React Native's release level (com.facebook.react:react-android is not served). */
package com.facebook.react.common

enum class ReleaseLevel {
  STABLE,
}
