/*
 * Runs the main screen, where three seek bars set a noise threshold, a feedback time and a repeat
 * count, and two floating buttons start and stop LocalService. Every bar change is written at once
 * to this activity's private preferences. onCreate reads those preferences back to place the bars,
 * fill the labels and choose between the running look and the stopped look. Starting the service
 * needs RECORD_AUDIO and CAMERA; if either is missing, the request goes out and
 * onRequestPermissionsResult starts the service. The service_state_pref flag, set on start and
 * cleared on stop, records whether the service was left running.
 */
package com.android.antisnoring

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import strobe.light.R

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    private var noiseThresholdBar: SeekBar? = null
    private var timeSeekBar: SeekBar? = null
    private var audioSeekBar: SeekBar? = null
    private var thresholdText: TextView? = null
    private var prefs: SharedPreferences? = null
    /**
     * sliderVal and progressVal both take the noise bar's progress. sliderVal places the bar at
     * startup, while progressVal feeds the label and the service threshold.
     */
    private var sliderVal: Float = 0.toFloat()

    private var timeSliderVal: Float = 0.toFloat()
    private var progressVal: Float = 0.toFloat()
    /**
     * feedbackTime and audioLevel reach the service as the feedback_time and audio_level extras.
     */
    private var feedbackTime: Int = 0
    private var audioSliderVal: Float = 0.toFloat()
    private var audioLevel: Float = 0.toFloat()
    /**
     * Links the permission request in FabClickListener to its answer in
     * onRequestPermissionsResult.
     */
    private val REQUEST_CODE = 1010
    private var feedbackText: TextView? = null
    private var audioText: TextView? = null
    /**
     * Read only in onCreate from service_state_pref; starting or stopping the service does not
     * update this field.
     */
    private var serviceRunning: Boolean = false

    /**
     * Disables all three bars and the start button so the settings cannot be changed while the
     * service runs with the values sent at start. Only the stop button stays enabled, and the
     * tints are swapped compared with showStoppedUi.
     */
    private fun showRunningUi(fav: FloatingActionButton, stop: FloatingActionButton) {
        timeSeekBar!!.isEnabled = false
        this.noiseThresholdBar!!.isEnabled = false
        this.audioSeekBar!!.isEnabled = false
        fav.isEnabled = false
        fav.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.colorPrimary))
        stop.isEnabled = true
        stop.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.colorAccent))
    }

    /**
     * Re-enables the bars and the start button and disables stop. It needs the three bars to be
     * found already, which onCreate does before calling it.
     */
    private fun showStoppedUi(fav: FloatingActionButton, stop: FloatingActionButton) {
        timeSeekBar!!.isEnabled = true
        this.noiseThresholdBar!!.isEnabled = true
        this.audioSeekBar!!.isEnabled = true
        fav.isEnabled = true
        fav.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.colorAccent))
        stop.isEnabled = false
        stop.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.colorPrimary))
    }

    /**
     * Called only after both permissions are held. It sends the current settings with the start
     * action, switches the UI, then sets service_state_pref so the next onCreate shows the running
     * look.
     */
    private fun startAnalysisService(fav: FloatingActionButton, stop: FloatingActionButton) {
        val startIntent = Intent(this@MainActivity, LocalService::class.java)
        // Rounds the stored progress before sending it as sliderval, so the service threshold
        // moves in whole steps.
        progressVal = Math.round(prefs!!.getFloat("progress_pref", 10f)).toFloat()
        // Values from the noise bar are already whole numbers. The default of 10 gives the service
        // a bar of 11500 - 10 = 11490.
        startIntent.putExtra("sliderval", progressVal)
        startIntent.putExtra("feedback_time", feedbackTime)
        startIntent.putExtra("audio_level", audioLevel)
        startIntent.action = IntentActions.startAction()
        startService(startIntent)
        showRunningUi(fav, stop)
        val editor = prefs!!.edit()
        editor.putBoolean("service_state_pref", true)
        editor.apply()
    }

    /**
     * Shown from the drawer and once on first run. A dialog's buttons exist only after show(), so
     * they are styled after that call.
     */
    private fun showAboutDialog() {
        val aboutBuilder = AlertDialog.Builder(this@MainActivity, R.style.PopUpTheme)
        aboutBuilder.setCancelable(true)
        aboutBuilder.setTitle(R.string.app_name2)
                .setMessage(R.string.about_content)
                .setCancelable(true)
                .setPositiveButton("Ok", AboutOkListener)

        val alert12 = aboutBuilder.create()
        alert12.show()
        val nbutton = alert12
                .getButton(AlertDialog.BUTTON_NEGATIVE)
        nbutton.setTextColor(Color.WHITE)
        nbutton.background.setColorFilter(-0xc0ae4b, PorterDuff.Mode.MULTIPLY)
        val pbutton = alert12
                .getButton(AlertDialog.BUTTON_POSITIVE)
        pbutton.background.setColorFilter(-0xc0ae4b, PorterDuff.Mode.MULTIPLY)
        pbutton.setTextColor(Color.WHITE)
        alert12.setCanceledOnTouchOutside(true)
        alert12.setCancelable(true)
        this@MainActivity.overridePendingTransition(0, 0)
    }

    /**
     * Each branch handles one drawer id. Whatever item is picked, the drawer then closes and true
     * is returned, so the item shows as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.getItemId()

        if (id == R.id.nav_about) {
            showAboutDialog()

        } else if (id == R.id.nav_exit) {
            // Exit asks for confirmation first. Yes finishes only this activity, so LocalService
            // keeps running and service_state_pref stays true.
            val builder = AlertDialog.Builder(this@MainActivity, R.style.PopUpTheme)
            builder.setCancelable(true);
            builder.setTitle("Exit Application?")
                    .setMessage("Click yes to exit!")
                    .setCancelable(true)
                    .setPositiveButton("Yes", ExitConfirmListener(this))
                    .setNegativeButton("No", NoExitListener)
            val alert1 = builder.create()
            alert1.show()
            val nbutton = alert1.getButton(AlertDialog.BUTTON_NEGATIVE)
            nbutton.setTextColor(Color.WHITE)
            nbutton.background.setColorFilter(-0xc0ae4b, PorterDuff.Mode.MULTIPLY)
            val pbutton = alert1.getButton(AlertDialog.BUTTON_POSITIVE)
            pbutton.background.setColorFilter(-0xc0ae4b, PorterDuff.Mode.MULTIPLY)
            pbutton.setTextColor(Color.WHITE)
            alert1.setCanceledOnTouchOutside(true)
            alert1.setCancelable(true)
            this@MainActivity.overridePendingTransition(0, 0)
        } else if (id == R.id.nav_allaps) {
            openAllAppsMarket()
        } else if (id == R.id.nav_share) {
            val shareIntent = Intent(android.content.Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Strobe Light")
            val shareBody = "https://play.google.com/store/apps/details?id=strobe.light"
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody)
            startActivity(Intent.createChooser(shareIntent, "Share via"))
            Toast.makeText(this@MainActivity, "Share via", Toast.LENGTH_SHORT).show()
        } else if (id == R.id.nav_send_email) {
            val i = Intent(android.content.Intent.ACTION_SEND)
            i.type = "text/html"
            i.putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf("developer@mail.example"))
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Strobe Light")
            i.putExtra(android.content.Intent.EXTRA_TEXT, "Hello, this email relates to the Strobe Light app")
            // This later type replaces text/html, so the chooser offers apps that handle the email
            // type.
            i.type = "vnd.android.cursor.dir/email"
            startActivity(Intent.createChooser(i, "Email:"))
            Toast.makeText(this@MainActivity, "Email is Selected", Toast.LENGTH_SHORT).show()
            this@MainActivity.overridePendingTransition(0, 0)
        }

        val drawer = findViewById(R.id.drawer_layout) as DrawerLayout
        drawer.closeDrawer(GravityCompat.START)

        return true
    }

    /**
     * Shared by the drawer item and every options menu item. It opens a store search through a
     * market: URI.
     */
    private fun openAllAppsMarket() {
        Toast.makeText(this@MainActivity, "All Apps", Toast.LENGTH_SHORT).show()
        val uri = Uri.parse("market://search?q=pub:Sample+Developer")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        startActivity(goToMarket)
    }

    /**
     * Back closes an open drawer first, and leaves the activity only when the drawer is already
     * shut.
     */
    override fun onBackPressed() {
        val drawer = findViewById(R.id.drawer_layout) as DrawerLayout
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The bars are found before the UI state is applied, because showRunningUi and
        // showStoppedUi use them with !!.
        noiseThresholdBar = findViewById(R.id.noise_threshold) as SeekBar
        timeSeekBar = findViewById(R.id.seekBar2) as SeekBar
        audioSeekBar = findViewById(R.id.seekBar_audio) as SeekBar
        prefs = getPreferences(Context.MODE_PRIVATE)
        val isFirstRun = prefs!!.getBoolean("firstRun", true)
        // Defaults hold until a bar is first moved. The noise bar starts at round(6.06) = 6, while
        // its label and the service use 10 from progress_pref. Likewise, the time bar sits at 0
        // beside "10 ms" and the audio bar at 0 beside "1 Repeats".
        sliderVal = prefs!!.getFloat("sliderval_pref", 6.06f)
        progressVal = prefs!!.getFloat("progress_pref", 10f)
        timeSliderVal = prefs!!.getFloat("time_slider_val", 0f)
        feedbackTime = prefs!!.getInt("feedback_time", 10)
        audioSliderVal = prefs!!.getFloat("audio_slider_val", 0f)
        audioLevel = prefs!!.getFloat("audio_level", 1f)
        serviceRunning = prefs!!.getBoolean("service_state_pref", false)

        if (!serviceRunning) {
            val fav = findViewById<FloatingActionButton>(ViewIds.fab)
            val stop = findViewById<FloatingActionButton>(ViewIds.stop)
            showStoppedUi(fav, stop)
        } else {
            val fav = findViewById<FloatingActionButton>(ViewIds.fab)
            val stop = findViewById<FloatingActionButton>(ViewIds.stop)
            showRunningUi(fav, stop)
        }

        // firstRun is cleared before the dialog opens, so the about dialog appears only once, even
        // if the app is left while it is showing.
        if (isFirstRun) {
            val editor = prefs!!.edit()
            editor.putBoolean("firstRun", false)
            editor.apply()
            showAboutDialog()
        }

        thresholdText = findViewById(R.id.textView2) as TextView
        feedbackText = findViewById(R.id.textView7) as TextView
        audioText = findViewById(R.id.textView9) as TextView
        audioText!!.text = "${Math.round(audioLevel).toString()} Repeats"
        thresholdText!!.text = "${Math.round(progressVal).toString()} dB"
        // Progress is set before the listeners are attached, so restoring the bars does not fire
        // onProgressChanged and rewrite the preferences.
        noiseThresholdBar!!.setProgress(Math.round(sliderVal))
        val noiseListener = NoiseSeekBarListener(this@MainActivity)
        noiseThresholdBar!!.setOnSeekBarChangeListener(noiseListener)
        timeSeekBar!!.setProgress(Math.round(timeSliderVal))
        feedbackText!!.text = "${feedbackTime.toString()} ms"
        val timeListener = TimeSeekBarListener(this@MainActivity)
        timeSeekBar!!.setOnSeekBarChangeListener(timeListener)
        audioSeekBar!!.setProgress(Math.round(audioSliderVal))
        val audioListener = AudioSeekBarListener(this@MainActivity)
        audioSeekBar!!.setOnSeekBarChangeListener(audioListener)
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        findViewById<FloatingActionButton>(ViewIds.fab).setOnClickListener(FabClickListener(this@MainActivity))

        findViewById<FloatingActionButton>(ViewIds.stop).setOnClickListener(StopClickListener(this@MainActivity))

        val drawer = findViewById(R.id.drawer_layout) as DrawerLayout
        val toggle = ActionBarDrawerToggle(
                this@MainActivity, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        // The toggle links the toolbar's drawer button to the drawer, and syncState makes its icon
        // match the drawer's current state.
        drawer.setDrawerListener(toggle)
        toggle.syncState()

        val navigationView = findViewById(R.id.nav_view) as NavigationView
        navigationView.setNavigationItemSelectedListener(this)

        val adView = findViewById(R.id.adView) as AdView
        val adRequestBuilder = AdRequest.Builder()
        // Optionally populate the ad request builder.
        adRequestBuilder.setRequestAgent("android_studio:ad_template")
        adView.loadAd(adRequestBuilder.build())
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Every options item, whatever its id, opens the store search before the default handling
     * runs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        openAllAppsMarket()
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results follow the request order in FabClickListener: index 0 is RECORD_AUDIO and index
        // 1 is CAMERA. If either is denied, nothing starts and the UI stays in the stopped look.
        if (requestCode == REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            val fav = findViewById<FloatingActionButton>(ViewIds.fab)
            val stop = findViewById<FloatingActionButton>(ViewIds.stop)
            startAnalysisService(fav, stop)
        }
    }

    override fun onStop() {
        super.onStop()
        getPreferences(Context.MODE_PRIVATE).edit().apply()
    }

    /** Stores both keys that onCreate reads back; the bars' touch tracking needs nothing. */
    abstract class StoringSeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    /**
     * Writes the same progress to both noise keys. For example, progress 25 shows "25 dB" and
     * gives a bar of 11475 at the next start. The running service never sees the change, because
     * the bar is disabled while it runs.
     */
    class NoiseSeekBarListener(private val activity: MainActivity) : StoringSeekBarListener() {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            activity.sliderVal = progress.toFloat()
            activity.progressVal = progress.toFloat()
            activity.thresholdText!!.text = "$progress dB"
            activity.prefs!!.edit().putFloat("sliderval_pref", activity.sliderVal)
                    .putFloat("progress_pref", activity.progressVal).apply()
        }
    }

    /**
     * The same progress is stored twice: as a Float under time_slider_val to place the bar, and as
     * an Int under feedback_time for the extra.
     */
    class TimeSeekBarListener(private val activity: MainActivity) : StoringSeekBarListener() {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            activity.timeSliderVal = progress.toFloat()
            activity.feedbackTime = progress
            activity.feedbackText!!.text = "$progress ms"
            activity.prefs!!.edit().putFloat("time_slider_val", activity.timeSliderVal)
                    .putInt("feedback_time", activity.feedbackTime).apply()
        }
    }

    /**
     * The repeat count is stored under audio_slider_val and audio_level, and audio_level goes to
     * the service as a Float extra.
     */
    class AudioSeekBarListener(private val activity: MainActivity) : StoringSeekBarListener() {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            activity.audioSliderVal = progress.toFloat()
            activity.audioLevel = progress.toFloat()
            activity.audioText!!.text = "$progress Repeats"
            activity.prefs!!.edit().putFloat("audio_slider_val", activity.audioSliderVal)
                    .putFloat("audio_level", activity.audioLevel).apply()
        }
    }

    /** Starts the service once the microphone and the camera may be used, else asks for both. */
    class FabClickListener(private val activity: MainActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            val permissions = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
            // all() requires both permissions. The clicked view here is the start button.
            if (permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
                activity.startAnalysisService(view as FloatingActionButton, activity.findViewById(ViewIds.stop))
            } else {
                // The answer arrives in onRequestPermissionsResult with this REQUEST_CODE.
                activity.requestPermissions(permissions, activity.REQUEST_CODE)
            }
        }
    }

    class StopClickListener(private val activity: MainActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            // LocalService refuses binding, so stopping it leads to its onDestroy, which ends the
            // worker loop and releases the recorder.
            activity.stopService(Intent(activity, LocalService::class.java))
            activity.showStoppedUi(activity.findViewById(ViewIds.fab), view as FloatingActionButton)
            // Clearing the flag makes the next onCreate show the stopped look.
            activity.prefs!!.edit().putBoolean("service_state_pref", false).apply()
        }
    }

    /**
     * Holds no state, so this single instance serves every about dialog.
     */
    object AboutOkListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
    }

    object NoExitListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
    }

    class ExitConfirmListener(private val activity: MainActivity) : DialogInterface.OnClickListener {
        /**
         * Finishes only the activity; the service and its saved running flag are left as they are.
         */
        override fun onClick(dialog: DialogInterface, which: Int) = activity.finish()
    }
}
