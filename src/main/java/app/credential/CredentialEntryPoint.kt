/*
 * Exposes the singleton component's CredentialManager through a Hilt entry point for code that is
 * not injected.
 */
package app.credential

import app.browser.CredentialManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface CredentialEntryPoint {
    fun credentialManager(): CredentialManager
}
