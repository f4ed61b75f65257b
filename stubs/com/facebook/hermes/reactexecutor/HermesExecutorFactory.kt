/* Stand-in for the React Native runtime's Hermes engine factory; it runs no JavaScript. */
package com.facebook.hermes.reactexecutor

import com.facebook.react.bridge.JavaScriptExecutorFactory

class HermesExecutorFactory : JavaScriptExecutorFactory
