/*
 * Tests MainActivity under Robolectric: its labels and their storage, the start and stop buttons
 * with the service intents they send, the permission request, the drawer items with their dialogs
 * and choosers, the options menu and Back. Each call to launch builds a new activity, so a second
 * launch shows what the first one stored. The drawer is opened through the toolbar's navigation
 * button, found by its content description. The drawer's rows are picked by their position in the
 * menu.
 */
package com.android.antisnoring

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import strobe.light.R

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The store search link that both drawer item 1 and the options menu item must open.
     */
    private val market = "market://search?q=pub:Sample+Developer"

    /**
     * setup runs the activity through create, start and resume and returns it ready for clicks.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun label(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Gives the enabled flags in the same order as the ids passed in.
     */
    private fun enabled(activity: MainActivity, vararg ids: Int) = ids.map { activity.findViewById<View>(it).isEnabled }

    private fun drawerOpen(activity: MainActivity) =
            activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)

    private fun openDrawer(activity: MainActivity) {
        val found = ArrayList<View>()
        // Finds the navigation button by the open-drawer description that the toggle's syncState
        // puts on it. single() fails if zero or several views match.
        activity.findViewById<View>(R.id.toolbar).findViewsWithText(found,
                app.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        found.single().performClick()
        assertTrue(drawerOpen(activity))
    }

    private fun tapDrawerItem(activity: MainActivity, index: Int) {
        openDrawer(activity)
        // Rows are the NavigationView's children in menu order. The tests below use 0 for About, 1
        // for the store, 2 for sharing, 3 for email and 4 for Exit.
        activity.findViewById<ViewGroup>(R.id.nav_view).getChildAt(index).performClick()
        // Runs work posted to the main thread, such as closing the drawer, before the check that
        // follows.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(drawerOpen(activity))
    }

    private fun clickDialogButton(which: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstLaunchShowsStoredLabelsStoppedStateAndAboutOnce() {
        val activity = launch()
        // First-launch defaults shown on the three labels. Their numbers match the extras that the
        // start intent carries.
        assertEquals(listOf("10 dB", "10 ms", "1 Repeats"),
                listOf(R.id.textView2, R.id.textView7, R.id.textView9).map { label(activity, it) })
        // Stopped state: fab enabled, stop disabled, noise threshold bar enabled.
        assertEquals(listOf(true, false, true), enabled(activity, ViewIds.fab, ViewIds.stop, R.id.noise_threshold))
        assertFalse(drawerOpen(activity))
        val about = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.app_name2), shadowOf(about).title)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertFalse(about.isShowing)
        launch()
        // The second launch creates no new dialog, so the About dialog appears only on the first
        // run.
        assertSame(about, ShadowAlertDialog.getLatestAlertDialog())
    }

    private fun moveBarAndRelaunch(bar: Int, label: Int, progress: Int, shown: String) {
        val activity = launch()
        // Setting the progress in code still calls the bar's change listener (with fromUser
        // false), and that call updates the label.
        activity.findViewById<SeekBar>(bar).progress = progress
        assertEquals(shown, label(activity, label))
        // A new activity must show the same label and progress, which proves the value was stored.
        val again = launch()
        assertEquals(shown, label(again, label))
        assertEquals(progress, again.findViewById<SeekBar>(bar).progress)
    }

    @Test
    fun noiseThresholdBarShowsAndStoresDecibels() = moveBarAndRelaunch(R.id.noise_threshold, R.id.textView2, 42, "42 dB")

    @Test
    fun feedbackTimeBarShowsAndStoresMilliseconds() = moveBarAndRelaunch(R.id.seekBar2, R.id.textView7, 250, "250 ms")

    @Test
    fun repeatsBarShowsAndStoresRepeats() = moveBarAndRelaunch(R.id.seekBar_audio, R.id.textView9, 3, "3 Repeats")

    @Test
    fun startWithoutPermissionsAsksForBothAndStartsOnlyWhenBothAreGranted() {
        val activity = launch()
        activity.findViewById<View>(ViewIds.fab).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // Both permissions are requested together, in this order.
        assertArrayEquals(arrayOf(RECORD_AUDIO, CAMERA), request.requestedPermissions)
        assertNull(shadowOf(app).nextStartedService)
        // Camera is denied here, so one denial is enough to keep the service from starting.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        assertNull(shadowOf(app).nextStartedService)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertEquals(LocalService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun startWithPermissionsStartsTheServiceAndShowsRunning() {
        shadowOf(app).grantPermissions(RECORD_AUDIO, CAMERA)
        val activity = launch()
        activity.findViewById<View>(ViewIds.fab).performClick()
        val intent = shadowOf(app).nextStartedService
        assertEquals(IntentActions.startAction(), intent.action)
        assertEquals(10f, intent.getFloatExtra("sliderval", 0f), 0f)
        assertEquals(10, intent.getIntExtra("feedback_time", 0))
        assertEquals(1f, intent.getFloatExtra("audio_level", 0f), 0f)
        // Running state: fab disabled, stop enabled, and the threshold bar locked.
        assertEquals(listOf(false, true, false), enabled(activity, ViewIds.fab, ViewIds.stop, R.id.noise_threshold))
        // A new activity still shows the running state, so that state outlives the activity that
        // started the service.
        assertEquals(listOf(false, true), enabled(launch(), ViewIds.fab, ViewIds.stop))
    }

    @Test
    fun stopStopsTheServiceAndShowsStopped() {
        shadowOf(app).grantPermissions(RECORD_AUDIO, CAMERA)
        val activity = launch()
        activity.findViewById<View>(ViewIds.fab).performClick()
        activity.findViewById<View>(ViewIds.stop).performClick()
        assertEquals(LocalService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // After stop, the buttons return to the stopped pattern of the first launch.
        assertEquals(listOf(true, false, true), enabled(activity, ViewIds.fab, ViewIds.stop, R.id.noise_threshold))
        assertEquals(listOf(true, false), enabled(launch(), ViewIds.fab, ViewIds.stop))
    }

    @Test
    fun drawerItemsShowAboutAndOpenTheStoreAndTheChoosers() {
        val activity = launch()
        val firstRunAbout = ShadowAlertDialog.getLatestAlertDialog()
        tapDrawerItem(activity, 0)
        // Item 0 must build a new About dialog rather than reshow the first-run one.
        assertNotSame(firstRunAbout, ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(app.getString(R.string.app_name2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        tapDrawerItem(activity, 1)
        assertEquals(market, shadowOf(activity).nextStartedActivity.dataString)
        tapDrawerItem(activity, 2)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The shared text inside the chooser is the app's store page link.
        assertEquals("https://play.google.com/store/apps/details?id=strobe.light",
                share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        tapDrawerItem(activity, 3)
        val email = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, email.action)
        // The email chooser wraps an intent addressed to a single fixed recipient.
        assertArrayEquals(arrayOf("developer@mail.example"),
                email.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }

    @Test
    fun exitAsksAndYesClosesTheAppWhileNoKeepsIt() {
        val activity = launch()
        tapDrawerItem(activity, 4)
        // No dismisses the dialog and leaves the activity running.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertFalse(activity.isFinishing)
        tapDrawerItem(activity, 4)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun optionsItemOpensTheStoreSearch() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.action_more_apps)
        assertEquals(market, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun backClosesAnOpenDrawerElseLeaves() {
        val activity = launch()
        openDrawer(activity)
        // The first Back only closes the open drawer. The second Back, with the drawer closed,
        // finishes the activity.
        activity.onBackPressed()
        assertFalse(drawerOpen(activity))
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
