/* Stand-in for the React Native runtime's ViewManager; it runs no JavaScript. */
package com.facebook.react.uimanager

abstract class ViewManager<T, C>
