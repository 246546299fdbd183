/*
 * Covers two things MainActivity does when it starts. When overlays are not allowed, it asks for
 * the permission in a dialog whose positive button opens the overlay settings screen. It also
 * installs a DefaultExceptionHandler that, on a crash, schedules a one-shot relaunch of
 * MainActivity and exits with status 2. exitStatusOf catches that exit, so the test process keeps
 * running.
 */
package com.selmeto.seveninchambient

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.example.pranaairbam.utils.DefaultExceptionHandler
import java.security.Permission
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class CrashAndOverlayTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own controller. Tests
     * call setup themselves so they can set the overlay state first.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java)

    @After
    fun stop() {
        // Pausing stops the activity's polling, and clearing the handler keeps the crash handler
        // from catching failures in later tests.
        controller.pause()
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    @Test
    fun overlayPromptOpensTheSettingsScreenOrIsDismissed() {
        // Settings.canDrawOverlays now returns false, and that is what makes MainActivity show the
        // prompt during setup.
        ShadowSettings.setCanDrawOverlays(false)
        val activity = controller.setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Allow permission", shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Draining the main looper runs anything the click left queued before the started activity
        // is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(activity).nextStartedActivity.action)

        // A second activity shows its own prompt, which is now the latest dialog; this one is
        // dismissed with the negative button.
        val second = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dismissed = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dismissed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dismissed.isShowing)
        // Dismissing the prompt starts nothing.
        assertNull(shadowOf(second.get()).nextStartedActivity)
        second.pause()
    }

    @Test
    fun noPromptOnceOverlaysAreAllowed() {
        ShadowSettings.setCanDrawOverlays(true)
        controller.setup()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun crashSchedulesARelaunchAndExitsWithStatusTwo() {
        val activity = controller.setup().get()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(handler is DefaultExceptionHandler)

        val before = System.currentTimeMillis()
        // uncaughtException would end the JVM through System.exit; exitStatusOf turns that exit
        // into a returned status instead.
        val status = exitStatusOf { handler!!.uncaughtException(Thread.currentThread(), RuntimeException("crash")) }
        val exited = System.currentTimeMillis()
        assertEquals(2, status)

        val alarm = shadowOf(activity.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // RTC schedules by wall-clock time and does not wake the device.
        assertEquals(AlarmManager.RTC, alarm.type)
        // the relaunch comes once the crashed process is gone, not while it still sleeps
        assertTrue(alarm.triggerAtTime in exited + 1..exited + 1000)
        val pending = shadowOf(alarm.operation)
        assertTrue(pending.isActivityIntent)
        // The relaunch PendingIntent can be used only once and cannot be altered by whoever sends
        // it.
        assertEquals(PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE, pending.flags)
        val intent = pending.savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // Together these flags start MainActivity as the root of a fresh task and clear whatever
        // task stack was left.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
    }

    /** Runs block with System.exit refused, and gives the status it asked to exit with. */
    @Suppress("DEPRECATION")
    private fun exitStatusOf(block: () -> Unit): Int? {
        // Exit subclasses SecurityException so that checkExit may throw it. Because the class is
        // local to this method, only the catch below matches it, and any other SecurityException
        // passes through.
        class Exit(val status: Int) : SecurityException()
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            /**
             * Every other permission check is allowed, so this manager blocks nothing but exit.
             * That includes the later call that restores the previous manager.
             */
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw Exit(status)
        })
        try {
            block()
        } catch (exit: Exit) {
            return exit.status
        } finally {
            // The previous manager is restored in finally, whether block exited, returned or
            // threw.
            System.setSecurityManager(previous)
        }
        // Null means block returned without asking to exit.
        return null
    }
}
