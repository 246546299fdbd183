/*
 * Stores the running Application in a static-style instance during onCreate; reading it before
 * then throws, because it is lateinit. It also installs a ViewPump interceptor so that inflated
 * text views default to Inter-Regular unless a view's fontPath attribute names another font.
 */
package com.selmeto.seveninchambient

import android.app.Application
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

class SevenInchAmbientApplication : Application() {

    companion object {
        lateinit var instance: SevenInchAmbientApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/Inter-Regular.ttf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
        )
    }

}
