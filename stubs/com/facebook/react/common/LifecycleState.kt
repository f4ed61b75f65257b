/* Stand-in for the React Native runtime's LifecycleState; it runs no JavaScript. */
package com.facebook.react.common

enum class LifecycleState { BEFORE_CREATE, BEFORE_RESUME, RESUMED }
