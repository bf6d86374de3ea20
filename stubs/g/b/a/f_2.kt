// Stand-in for a runtime permissions library (not served): permission names.
package g.b.a

import android.Manifest

class f_2 {
    object a {
        /** The storage permission. */
        const val a = Manifest.permission.READ_EXTERNAL_STORAGE
    }
}
