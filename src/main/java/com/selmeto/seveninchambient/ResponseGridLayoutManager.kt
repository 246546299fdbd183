/*
 * A two-column RecyclerView grid that reports it cannot scroll vertically, so drag gestures have
 * no effect.
 */
package com.selmeto.seveninchambient

import android.annotation.SuppressLint
import androidx.recyclerview.widget.GridLayoutManager

class ResponseGridLayoutManager(context: MainActivity) : GridLayoutManager(context,2) {
    @SuppressLint("MissingSuperCall")
    override fun canScrollVertically(): Boolean {
        return false
    }
}
