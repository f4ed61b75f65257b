/*
 * Marshals a request string into a binder transaction on the remote provider and reads back the
 * reply string.
 */
package app.aidl

import android.os.IBinder
import android.os.Parcel

/** The AIDL proxy of [AppToolProvider] over another app's binder. */
class AppToolProxy : AppToolProvider {
    var remote: IBinder? = null

    override fun asBinder(): IBinder? = remote

    override fun callApp(request: String): String {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            // The remote stub checks this token before reading the request, so it must be written
            // first.
            data.writeInterfaceToken(DESCRIPTOR)
            data.writeString(request)
            remote!!.transact(TRANSACTION_CALL_APP, data, reply, 0)
            // Rethrows an exception the remote side put into the reply before the string is read.
            reply.readException()
            return reply.readString() ?: ""
        } finally {
            // Both parcels return to the pool even when the transaction throws.
            reply.recycle()
            data.recycle()
        }
    }

    companion object {
        const val DESCRIPTOR = "com.lorlarix.apptoolsdk.aidl.IAppToolProvider"
        const val TRANSACTION_CALL_APP = IBinder.FIRST_CALL_TRANSACTION
    }
}
