package cloud

import android.util.Log
import app.di.CloudDataChangeHandler
import com.xiaomi.cloudkit.common.CKManager
import com.xiaomi.cloudkit.common.InitializationListener

/** The app's CloudKit init listener: logs how CKManager.init ended and, once it has, follows the cloud's data changes. */
class CloudKitCallback : InitializationListener {
    override fun onInitSuccess() {
        Log.i("CloudKitHelper", "CloudKit init success")
        CKManager.observeCloudDataChanges(CloudDataChangeHandler())
    }

    override fun onInitFail(errorCode: Int, errorMsg: String) {
        Log.e("CloudKitHelper", "CloudKit init failed: code=$errorCode, msg=$errorMsg")
    }
}
