/*
 * Shows a settings screen with one stored boolean, "show_settings", which is toggled by its switch
 * or by tapping the switch's row. The screen also has a back button, a QR screen launcher and a
 * copy action. The copy action runs a root shell command to put SensorLog.csv from the primary app
 * files directory onto the root of the second storage volume as PranaAir.csv. onCreate inflates
 * the layout, loads the stored value into the switch, and only then attaches the listeners.
 */
package com.selmeto.seveninchambient

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.selmeto.seveninchambient.databinding.ActivitySettingsBinding
import com.selmeto.seveninchambient.utils.Helper
import com.selmeto.seveninchambient.utils.PreferenceManager
import java.io.File

class SettingsActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySettingsBinding
    private lateinit var preferenceManager: PreferenceManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Helper.setStatusBar(this)
        // Runs before setListeners so that loading the stored value into the switch happens while
        // no change listener exists, and so writes nothing back.
        setup()
        setListeners()
    }

    private fun setup() {
        preferenceManager = PreferenceManager(this@SettingsActivity)
        binding.settingsSwitch.isChecked = preferenceManager.getBooleanPref(
            "show_settings"
        )
    }

    private fun setListeners() {
        binding.imgBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.rlSelectSettings.setOnClickListener {
            // A row tap flips the switch and saves the new value itself.
            if (!binding.settingsSwitch.isChecked) {
                binding.settingsSwitch.isChecked = true
                preferenceManager.setBooleanPref("show_settings", true)
            } else {
                binding.settingsSwitch.isChecked = false
                preferenceManager.setBooleanPref("show_settings", false)
            }
        }
        binding.settingsSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) {
                return@setOnCheckedChangeListener
            }
            preferenceManager.setBooleanPref("show_settings", isChecked)
        }
        binding.llCopy.setOnClickListener { copyCSVToSDCard() }
        binding.llQr.setOnClickListener { showQRActivity() }
    }

    private fun copyCSVToSDCard() {
        // Entry 0 is the primary external volume; any later entry is a secondary volume such as a
        // removable SD card.
        val paths = ContextCompat.getExternalFilesDirs(this, null)
        val internalStoragePath = if (paths.isNotEmpty()) paths[0] else null
        val sourceFile =
            File(internalStoragePath, "SensorLog.csv")

        if (paths.size > 1) {
            // For example, "/storage/ABCD-1234/Android/data/app/files" becomes
            // "/storage/ABCD-1234/" by the rule below.
            val sdCardPath = paths[1]!!.absolutePath
            // Root of the SD card volume: everything up to and including the third "/"
            val baseDirPath = sdCardPath.substring(0, Helper.ordinalIndexOf(sdCardPath, "/", 3) + 1)
            val destinationFile =
                File(baseDirPath, "PranaAir.csv")
            // The copy goes through a root shell because the app's own files API does not give it
            // write access to a volume's root.
            Helper.runCommandsAsRoot(
                arrayOf("cp $sourceFile $destinationFile")
            )
            Helper.showToast(this@SettingsActivity, getString(R.string.file_copied_to_sdcard))
        } else {
            Helper.showToast(this@SettingsActivity, getString(R.string.sd_card_not_found))
        }
    }

    private fun showQRActivity() {
        val intent = Intent(this@SettingsActivity, QRCodeActivity::class.java)
        startActivity(intent)
    }
}
