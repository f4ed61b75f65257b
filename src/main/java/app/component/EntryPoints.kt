/*
 * Declares five Hilt entry points on the singleton component. Each one exposes a single
 * application-wide object to code that looks it up from the application instead of having it
 * injected.
 */
package app.component

import app.nornedex.CallRecordManager
import app.rn.ReactInstanceHolder
import app.subagent.SubAgentManager
import app.tools3.ToolRegistry
import app.ui.state.SettingsState
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

// Entry points the navigation and launch checks reach through EntryPointAccessors.fromApplication;
// app/di/AppComponent implements them.

@EntryPoint
@InstallIn(SingletonComponent::class)
interface ComponentEntryPoint {
    fun subAgentManager(): SubAgentManager
}

@EntryPoint
@InstallIn(SingletonComponent::class)
interface ReactInstanceHolderEntryPoint {
    fun reactInstanceHolder(): ReactInstanceHolder
}

@EntryPoint
@InstallIn(SingletonComponent::class)
interface ServiceCredentials {
    /**
     * gatewayTransport returns the SettingsState binding from the singleton component.
     */
    fun gatewayTransport(): SettingsState
}

@EntryPoint
@InstallIn(SingletonComponent::class)
interface CallRecordManagerEntryPoint {
    fun callRecordManager(): CallRecordManager
}

@EntryPoint
@InstallIn(SingletonComponent::class)
interface ToolRegistryEntryPoint {
    fun toolRegistry(): ToolRegistry
}
