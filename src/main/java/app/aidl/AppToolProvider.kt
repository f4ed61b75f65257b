package app.aidl

import android.os.IInterface

/** The AIDL interface com.lorlarix.apptoolsdk.aidl.IAppToolProvider: one JSON-RPC text call. */
interface AppToolProvider : IInterface {
    fun callApp(request: String): String
}
