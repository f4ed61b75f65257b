package cloud

import android.util.Log
import com.xiaomi.cloudkit.common.InitializationListener

/** The app's CloudKit init listener: logs how CKManager.init ended. */
class CloudKitCallback : InitializationListener {
    override fun onInitSuccess() {
        Log.i("CloudKitHelper", "CloudKit init success")
    }

    override fun onInitFail(errorCode: Int, errorMsg: String) {
        Log.e("CloudKitHelper", "CloudKit init failed: code=$errorCode, msg=$errorMsg")
    }
}
