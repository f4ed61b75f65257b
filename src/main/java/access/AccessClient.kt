package access

/**
 * The access client the container builds (binding 52) and hands to SettingsState; no caller in the
 * tree uses a member of it, so it has none.
 */
class AccessClient
