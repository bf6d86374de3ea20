// Stand-in for Anko's startActivity helper (Anko is not served): starts activity T with the
// given pairs as intent extras.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    for ((key, value) in params) {
        // Other types are skipped silently here; Anko throws on types it cannot put.
        when (value) {
            is Int -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            null -> intent.putExtra(key, null as String?)
        }
    }
    startActivity(intent)
}
