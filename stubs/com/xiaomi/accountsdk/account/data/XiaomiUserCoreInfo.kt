/* Stand-in for the account SDK's user profile (see XiaomiAccountManager in this stubs tree). */
package com.xiaomi.accountsdk.account.data

class XiaomiUserCoreInfo(
    val userId: String?,
    val nickName: String?,
    val userName: String?,
    val avatarAddress: String?,
)
