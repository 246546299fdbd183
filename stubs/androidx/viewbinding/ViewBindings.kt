// Stand-in for androidx.viewbinding (no registry here serves it): the lookup the generated binding
// classes use.
package androidx.viewbinding

import android.view.View
import android.view.ViewGroup

object ViewBindings {

    /** The first view with this id below rootView (rootView itself is not checked), or null. */
    @JvmStatic
    fun <T : View> findChildViewById(rootView: View, id: Int): T? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            val view = rootView.getChildAt(i).findViewById<T>(id)
            if (view != null) return view
        }
        return null
    }
}
