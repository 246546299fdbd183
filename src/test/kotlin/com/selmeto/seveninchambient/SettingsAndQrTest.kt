/*
 * Covers the hidden settings path and the screens behind it. Ten logo taps within a time window
 * unlock the settings icon and save that choice. The settings screen toggles and saves the choice,
 * copies the CSV log to a second storage volume when one exists, and opens a QR screen for the
 * device id. SecondVolume supplies that second volume by shadowing the context's external files
 * dirs.
 */
package com.selmeto.seveninchambient

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.google.android.material.switchmaterial.SwitchMaterial
import com.selmeto.seveninchambient.utils.Helper
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsAndQrTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE)
    /**
     * Every MainActivity started is kept here and paused in stop, so none keep polling after the
     * test.
     */
    private val mains = ArrayList<ActivityController<MainActivity>>()

    @After
    fun stop() {
        mains.forEach { it.pause() }
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).also { mains += it }.setup().get()

    /**
     * Saves show_settings first so the icon is visible and clickable, then builds SettingsActivity
     * from the very intent the click started.
     */
    private fun settings(): SettingsActivity {
        prefs.edit().putBoolean("show_settings", true).commit()
        val main = main()
        main.findViewById<View>(R.id.img_settings).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(SettingsActivity::class.java, started).setup().get()
    }

    /**
     * Sends only ACTION_DOWN events at (0,0); each one counts as a tap.
     */
    private fun touch(view: View, times: Int) = repeat(times) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
    }

    @Test
    fun tenTapsOnTheLogoUnlockTheSettingsIcon() {
        val activity = main()
        val logo = activity.findViewById<View>(R.id.img_logo)
        val settings = activity.findViewById<View>(R.id.img_settings)
        assertEquals(View.GONE, settings.visibility)

        // Four taps, a gap of over 5 s, then four more. The first four no longer count, so none of
        // the last four brings a toast.
        touch(logo, 4)
        Thread.sleep(5_100)
        touch(logo, 4)
        assertEquals(0, ShadowToast.shownToastCount())
        // This tap is the fifth within the window and gives the first toast, 5 steps away.
        touch(logo, 1)
        assertEquals("You are 5 steps away\nfrom unlocking settings", ShadowToast.getTextOfLatestToast())
        // Taps six to nine show 4, 3, 2 and 1 steps away.
        touch(logo, 4)
        assertEquals("You are 1 steps away\nfrom unlocking settings", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, settings.visibility)
        touch(logo, 1)
        // The tenth tap adds no toast, so the count stays at 5, and the icon appears.
        assertEquals(5, ShadowToast.shownToastCount())
        assertEquals(View.VISIBLE, settings.visibility)
        assertTrue(prefs.getBoolean("show_settings", false))

        // A new MainActivity reads the saved flag and shows the icon at once.
        assertEquals(View.VISIBLE, main().findViewById<View>(R.id.img_settings).visibility)
    }

    @Test
    fun settingsScreenTogglesAndSavesTheIcon() {
        val activity = settings()
        val switch = activity.findViewById<SwitchMaterial>(R.id.settings_switch)
        // The switch starts from the saved value, true.
        assertTrue(switch.isChecked)
        // Clicking the row flips the switch and saves false.
        activity.findViewById<View>(R.id.rl_select_settings).performClick()
        assertFalse(switch.isChecked)
        assertFalse(prefs.getBoolean("show_settings", true))
        // The switch is marked pressed before its click, as a finger would leave it, and that
        // click saves true.
        switch.isPressed = true
        switch.performClick()
        assertTrue(prefs.getBoolean("show_settings", false))

        activity.findViewById<View>(R.id.img_back).performClick()
        // Back finishes the settings screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withOneVolumeThereIsNoSdCard() {
        settings().findViewById<View>(R.id.ll_copy).performClick()
        // Robolectric gives a single external files dir by default, so no card is found.
        assertEquals(app.getString(R.string.sd_card_not_found), ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(shadows = [SecondVolume::class])
    fun csvIsCopiedToTheSdCardRoot() {
        val activity = settings()
        File(activity.getExternalFilesDir(null), "SensorLog.csv").writeText("\"Time\"\n")
        // Lists plain files at the card's root, where the copy is expected, not under the app's
        // directory on the card.
        val copied = { SecondVolume.card.listFiles()!!.filter { it.isFile } }

        activity.findViewById<View>(R.id.ll_copy).performClick()
        // The success toast is checked straight after the click, before the copy is looked for.
        assertEquals(app.getString(R.string.file_copied_to_sdcard), ShadowToast.getTextOfLatestToast())
        // Polls up to 100 × 50 ms = 5 s for the copied file to appear.
        repeat(100) { if (copied().isEmpty()) Thread.sleep(50) }
        assertEquals("\"Time\"\n", copied().single().readText())
        // The companion shares the card directory across all tests, so its contents are removed.
        SecondVolume.card.deleteRecursively()
    }

    @Test
    fun qrScreenShowsTheDeviceIdWhenThereIsAMac() {
        val activity = settings()
        activity.findViewById<View>(R.id.ll_qr).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(QRCodeActivity::class.java.name, started.component!!.className)
        val qr = Robolectric.buildActivity(QRCodeActivity::class.java, started).setup().get()

        val image = qr.findViewById<ImageView>(R.id.img_qr_code).drawable
        val mac = Helper.macAddr
        // Helper.macAddr can be null on the test machine; then no QR image is set and the id text
        // is empty.
        if (mac == null) {
            assertNull(image)
            assertEquals("", qr.text(R.id.txt_device_id))
        } else {
            val bitmap = (image as BitmapDrawable).bitmap
            // The QR bitmap is 100sdp wide, and its middle row holds exactly the background colour
            // and white.
            assertEquals(app.resources.getDimension(com.intuit.sdp.R.dimen._100sdp).toInt(), bitmap.width)
            val colours = setOf(ContextCompat.getColor(app, R.color.app_background_secondary), ContextCompat.getColor(app, R.color.white))
            assertEquals(colours, (0 until bitmap.width).map { bitmap.getPixel(it, bitmap.height / 2) }.toSet())
            // The id is shown in upper case.
            assertEquals(mac.uppercase(), qr.text(R.id.txt_device_id))
        }
        qr.findViewById<View>(R.id.img_close).performClick()
        // Close finishes the QR screen.
        assertTrue(qr.isFinishing)
    }
}

/** An SD card beside the primary volume, laid out as /storage/XXXX-XXXX/Android/data/PACKAGE/files is. */
@Implements(className = "android.app.ContextImpl")
class SecondVolume : ShadowContextImpl() {
    /**
     * card is created once, when the class is loaded, and reused across tests.
     */
    companion object {
        val card: File = Files.createTempDirectory("card").toFile()
    }

    /**
     * Returns the primary dir plus a second one laid out under card, so the app sees two volumes
     * and treats the second as the SD card.
     */
    @Implementation
    override fun getExternalFilesDirs(type: String?): Array<File> =
        arrayOf(getExternalFilesDir(type), File(card, "Android/data/com.selmeto.seveninchambient/files"))
}
