package app.account

/** The Xiaomi account as AccountRepository last read it; the default is signed out. */
data class AccountState(
    val userId: String = "",
    val nickname: String = "",
    val isLoggedIn: Boolean = false,
    val avatarUrl: String = "",
)
