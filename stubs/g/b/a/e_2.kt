// Stand-in for a runtime permissions library (not served): the callback of a request.
package g.b.a

interface e_2 {
    /** Called with the granted permissions; granted tells whether all that were asked are. */
    fun a(permissions: List<String?>?, granted: Boolean)

    /** Called with the denied permissions; never tells whether the system will no longer ask. */
    fun b(permissions: List<String>, never: Boolean) {
    }
}
