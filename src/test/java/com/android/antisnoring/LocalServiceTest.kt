/*
 * Tests LocalService under Robolectric, with a shadow microphone and a shadow camera "0". start
 * makes every microphone read return a 440 Hz sine of the given amplitude, then starts the service
 * with the same extras MainActivityTest expects MainActivity to send. reads counts those
 * microphone reads: a rising count shows the service's worker is reading, and a count that stops
 * rising shows the worker has ended.
 */
package com.android.antisnoring

import android.app.NotificationManager
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.media.AudioRecord
import com.android.antisnoring.glash2.FlashController
import com.android.antisnoring.glash2.addCamera
import com.android.antisnoring.glash2.resetFlashController
import com.android.antisnoring.glash2.torchOn
import com.android.antisnoring.glash2.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAudioRecord
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.PI
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class LocalServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val reads = AtomicInteger()
    private lateinit var cameras: CameraManager

    @Before
    fun setUp() {
        resetFlashController()
        cameras = addCamera(app)
    }

    /** Starts the service as MainActivity does, on a microphone that hears a sine of this amplitude. */
    private fun start(amplitude: Int): ServiceController<LocalService> {
        // The provider is set on ShadowAudioRecord as a whole, so each call to start replaces the
        // previous sine. Every read fills the whole requested span and reports all of it as read.
        ShadowAudioRecord.setSourceProvider { _: AudioRecord ->
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInShortArray(audioData: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                    reads.incrementAndGet()
                    for (i in 0 until size) {
                        // Sample i of a 440 Hz tone at 8000 samples per second. Both 1000 and
                        // 20000 fit under Short's 32767.
                        audioData[offset + i] = (amplitude * sin(2 * PI * 440 * i / 8000)).toInt().toShort()
                    }
                    return size
                }
            }
        }
        val intent = Intent(app, LocalService::class.java).setAction(IntentActions.startAction())
                .putExtra("sliderval", 10f).putExtra("feedback_time", 10).putExtra("audio_level", 1f)
        return Robolectric.buildService(LocalService::class.java, intent).create().startCommand(0, 1)
    }

    private fun stopAndWaitForTheWorker(service: ServiceController<LocalService>) {
        service.destroy()
        var seen = -1
        // Returns once a 200 ms pause passes with no new read. The first check always fails
        // because seen starts at -1, so the loop checks at least twice within waitFor's 5 s limit.
        waitFor { (seen == reads.get()).also { seen = reads.get(); Thread.sleep(200) } }
    }

    @Test
    fun loudSoundStrobesTheTorchAndQuietSoundDoesNot() {
        val quiet = start(1000)
        waitFor { reads.get() >= 5 }
        // After five reads of the amplitude-1000 sine, neither the strobe nor the torch has
        // started.
        assertFalse(FlashController.isStrobeActive() || torchOn(cameras))
        stopAndWaitForTheWorker(quiet)
        val loud = start(20000)
        waitFor { torchOn(cameras) }
        stopAndWaitForTheWorker(loud)
    }

    @Test
    fun stopCancelsTheNotificationEndsTheWorkerAndReleasesTheMicrophoneAndTheFlash() {
        val service = start(20000)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals(1, notifications.size())
        waitFor { FlashController.isStrobeActive() }
        stopAndWaitForTheWorker(service)
        assertEquals(0, notifications.size())
        val recorder = LocalService::class.java.getDeclaredField("recorder").apply { isAccessible = true }
        // Read through reflection from the private field. A released AudioRecord reports
        // STATE_UNINITIALIZED.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, (recorder.get(service.get()) as AudioRecord).state)
        waitFor { !FlashController.isStrobeActive() }
        assertFalse(torchOn(cameras))
    }

    @Test
    fun stopWithoutAStartCommandDoesNotCrash() {
        // onDestroy must cope with a service that never ran onStartCommand.
        Robolectric.buildService(LocalService::class.java).create().destroy()
    }
}
