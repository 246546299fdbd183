/*
 * Base activity that wraps its context with ViewPump so view inflation can be intercepted, and
 * styles the status bar on creation.
 */
package com.selmeto.seveninchambient

import android.content.Context
import android.os.Bundle
import android.os.PersistableBundle
import androidx.appcompat.app.AppCompatActivity
import com.selmeto.seveninchambient.utils.Helper
import io.github.inflationx.viewpump.ViewPumpContextWrapper

open class RootActivity : AppCompatActivity() {

    /**
     * The platform calls this two-argument onCreate only for activities declared with
     * persistableMode persistAcrossReboots.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        Helper.setStatusBar(this)
    }

    override fun attachBaseContext(base: Context?) {
        // A null base throws NullPointerException here.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base!!))
    }

}
