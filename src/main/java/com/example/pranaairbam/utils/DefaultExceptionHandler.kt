/*
 * Installs as a thread's crash handler that schedules a fresh start of MainActivity through an
 * alarm and then ends the process. The alarm deadline is six seconds ahead while the handler
 * blocks for five, so the restart intent is due about one second after exitProcess runs.
 */
package com.example.pranaairbam.utils

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.selmeto.seveninchambient.MainActivity
import com.selmeto.seveninchambient.SevenInchAmbientApplication
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlin.system.exitProcess

class DefaultExceptionHandler(private val activity: Activity) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        val intent = Intent(activity, MainActivity::class.java).apply {
            // NEW_TASK lets the intent start an activity from outside an activity stack, and
            // CLEAR_TASK drops any leftover task so MainActivity comes up alone.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }

        val app = SevenInchAmbientApplication.instance

        // FLAG_ONE_SHOT lets this pending intent be sent only once, and FLAG_IMMUTABLE stops the
        // receiver from altering it.
        val pendingIntent = PendingIntent.getActivity(
            activity.baseContext,
            0,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        // Relaunch MainActivity one second after the crashed process has ended below
        val alarmMgr = app.baseContext
            .getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC uses wall-clock time and does not wake a sleeping device. For example, a crash at
        // time T gets a deadline of T+6000 ms.
        alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + 6000, pendingIntent)

        // Keeps the process alive for five seconds, before the alarm fires, then exits with status 2.
        runBlocking { delay(5000) }

        exitProcess(2)
    }

}
