/*
 * Starts the Robolectric application and MainActivity and checks the state after startup: the
 * application registered itself as instance, the main views exist, the settings icon is hidden,
 * and inflated text uses the default font.
 */
package com.selmeto.seveninchambient

import android.view.View
import android.widget.TextView
import io.github.inflationx.calligraphy3.TypefaceUtils
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Starting MainActivity installs a process-wide uncaught exception handler, so it is cleared
     * after each test to keep it out of later tests.
     */
    @After
    fun restoreHandler() = Thread.setDefaultUncaughtExceptionHandler(null)

    @Test
    fun appStartsAndShowsItsScreen() {
        val app = RuntimeEnvironment.getApplication()
        // The application sets its instance when it is created, so instance is the same object
        // Robolectric built.
        assertSame(app, SevenInchAmbientApplication.instance)

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        assertNotNull(activity.findViewById<View>(R.id.txt_pm25_portrait))
        assertNotNull(activity.findViewById<View>(R.id.txt_pm10_portrait))
        assertNotNull(activity.findViewById<View>(R.id.recycler_gases))
        assertNotNull(activity.findViewById<View>(R.id.recycler_weather))
        // A fresh run has no show_settings preference saved, so the icon starts hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.img_settings).visibility)
        // ViewPump and Calligraphy give inflated text the app's default font
        assertSame(TypefaceUtils.load(app.assets, "fonts/Inter-Regular.ttf"),
            activity.findViewById<TextView>(R.id.txt_pm25_portrait).typeface)
        // Pausing stops the activity's serial polling before the test ends.
        controller.pause()
    }
}
