// Stand-in for androidx.viewbinding (no registry here serves it): the interface the generated
// binding classes implement.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    val root: View
}
