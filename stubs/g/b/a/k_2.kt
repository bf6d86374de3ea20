// Stand-in for a runtime permissions library (not served): checks and requests permissions
// through Android's permission API and opens the app's settings page.
package g.b.a

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

class k_2 private constructor(private val activity: ComponentActivity) {
    private val permissions = ArrayList<String>()

    /** Adds permissions to the request. */
    fun h(vararg perms: String): k_2 {
        permissions.addAll(perms)
        return this
    }

    /** Asks for the permissions that are not held yet and reports to callback. */
    fun i(callback: e_2) {
        if (permissions.all { d(activity, it) }) {
            callback.a(permissions, true)
            return
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "k_2_" + System.identityHashCode(this), ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            val granted = permissions.filter { result[it] == true || d(activity, it) }
            val denied = permissions - granted.toSet()
            if (granted.isNotEmpty() || denied.isEmpty()) callback.a(granted, denied.isEmpty())
            if (denied.isNotEmpty()) {
                callback.b(denied, denied.none { activity.shouldShowRequestPermissionRationale(it) })
            }
        }
        launcher.launch(permissions.toTypedArray())
    }

    companion object {
        @JvmStatic
        fun n(activity: ComponentActivity) = k_2(activity)

        /** Whether permission is granted. */
        @JvmStatic
        fun d(context: Context, permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        /** Opens the app's settings page, where the user can grant permissions. */
        @JvmStatic
        fun m(activity: Activity, vararg permissions: String) {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }
    }
}
