/*
 * Defines an unchecked exception whose message combines the sandbox id and cause text.
 */
package app.cloud.client

class SandboxNotFoundException(sandboxId: String, cause: String) : RuntimeException("Sandbox $sandboxId not found: $cause")
