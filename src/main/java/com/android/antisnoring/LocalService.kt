/*
 * Keeps a microphone recording running inside a foreground service and checks its loudness on a
 * worker thread. onCreate posts the ongoing notification, sets isRunning and creates the
 * FlashController. Each start command with the start action reads the threshold from its extras,
 * replaces the AudioRecord and starts the single SampleRunnable thread if none exists yet. The
 * worker reads one buffer at a time through readAmplitude, which leaves the mean level in
 * amplitude, and compares that level with 11500 minus sliderValue. onDestroy clears isRunning,
 * which ends the worker loop, and frees the recorder and the controller.
 */
package com.android.antisnoring

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.android.antisnoring.glash2.FlashController
import strobe.light.R

/**
 * Foreground service that records from the microphone at 8000 Hz mono 16-bit PCM and, on a worker
 * thread, calls startFlashing() on the FlashController whenever the averaged sample level passes a
 * threshold taken from the start intent.
 */
class LocalService : Service() {
    /**
     * From Android O on, a notification must belong to a channel, so the channel id created here
     * must be the same id handed to the builder below.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun startForegroundWithChannel() {
        val channelId = "strobe.light"

        val chan = NotificationChannel(channelId,
                "Strobe Light Background Service", NotificationManager.IMPORTANCE_NONE)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val manager: NotificationManager = (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        manager.createNotificationChannel(chan)

        // Tapping the notification opens MainActivity in a fresh task, because CLEAR_TASK together
        // with NEW_TASK first removes any activities already in that task.
        val notificationIntent = Intent(this, MainActivity::class.java)
        notificationIntent.action =  (IntentActions.openMainAction())
        notificationIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0)

        val notificationBuilder = NotificationCompat.Builder(this, channelId)


        val notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Strobe Light")
                .setPriority(Notification.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .build()

        // startForeground ties the service to this notification, so the system treats the service
        // as in use while it records.
        startForeground(NotificationIds.foregroundId(), notification)
    }


    /**
     * Path for releases before O: the tap action is the same, plus a text line, a ticker and a 128
     * by 128 large icon scaled from the launcher icon. No channel is involved.
     */
    private fun startForegroundLegacy(){
        val notificationIntent = Intent(this, MainActivity::class.java)
        notificationIntent.action = IntentActions.openMainAction()
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0)

        val icon = BitmapFactory.decodeResource(resources,
                R.mipmap.ic_launcher)

        val notification = NotificationCompat.Builder(this)
                .setContentTitle("Strobe Light")
                .setTicker("Strobe Light")
                .setContentText("Strobe Light Service Running")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build()

        startForeground(NotificationIds.foregroundId(), notification);
    }

    /**
     * Returning null means clients cannot bind, so the service is driven only by start commands
     * and stopService.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private var recorder: AudioRecord? = null
    private var workerThread: Thread? = null
    /**
     * The same value sets the AudioRecord buffer size and the number of samples in each read.
     */
    private var bufferSize: Int = 0
    /**
     * The worker reads this on every pass, so a new start command changes the threshold without
     * starting a new thread.
     */
    private var sliderValue: Float = 0.toFloat()
    private var flashController: FlashController? = null
    private var feedbackTime: Int = 0
    private var audioLevel: Float = 0.toFloat()

    override fun onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundWithChannel()
        } else {
            startForegroundLegacy()
        }
        isRunning = true
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        Log.i("Service Started", "Service Started")

        flashController = FlashController(this)
    }

    override fun onDestroy() {
        isRunning = false
        // notificationManager is set only in onCreate, so this line relies on onCreate having run.
        notificationManager!!.cancel(R.string.local_service_started)
        // The recorder is null if no start command created one before the service is destroyed.
        this.recorder?.stop()
        this.recorder?.release()
        flashController?.release()
        // Once this is null, the worker's safe call skips startFlashing if the worker is still in
        // the middle of a pass.
        flashController = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With START_STICKY the system may restart the service after killing it and call this
        // method with a null intent. That case, and any other action, leaves the recorder and the
        // worker unchanged.
        if (intent != null) {
            if (intent.action == IntentActions.startAction()) {
                // A start action sent without extras throws here. Keys that are missing read as 0.
                val extras = intent.extras!!
                sliderValue = extras.getFloat("sliderval")
                feedbackTime = extras.getInt("feedback_time")
                audioLevel = extras.getFloat("audio_level")

                try {
                    // Asks for the smallest buffer, in bytes, that 8000 Hz mono 16-bit input
                    // needs. If the call throws, bufferSize keeps its last value, which is 0 on
                    // the first start.
                    bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
                } catch (e: Exception) { }
                // A recorder from an earlier start command is stopped and released, and the worker
                // thread already running goes on reading from the new one.
                recorder?.stop()
                recorder?.release()
                recorder = null
                recorder = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
                recorder!!.startRecording()

                // Each service instance creates at most one worker thread, and later start
                // commands reuse it.
                if (workerThread == null) {
                    workerThread = Thread(SampleRunnable(this))
                    workerThread!!.start()
                }
            }
        }
        return Service.START_STICKY
    }

    private var isRunning = false
    private var notificationManager: NotificationManager? = null

    companion object {
        /**
         * At 8000 Hz, a read of N samples covers N/8000 seconds; for example, 800 samples take 0.1
         * s.
         */
        private var sampleRate = 8000
        private var AMP_LEVEL = 50
    }


    private val mBinder = LocalBinder()
    private var amplitude = 0.0
    /**
     * Runs only on the worker thread. By default the read blocks until bufferSize samples or an
     * error come back, which paces the loop along with the sleep.
     */
    private fun readAmplitude() {
        try {
            val buffer = ShortArray(bufferSize)
            if (this.recorder == null) return
            val bufferReadResult = this.recorder!!.read(buffer, 0, bufferSize)
            var sumVal = 0.0
            for (i in 0 until bufferReadResult) {
                sumVal += Math.abs(buffer[i].toDouble())
            }
            // The mean of the samples' absolute values, so a loud signal that swings both ways
            // gives a large value. If read returns 0 the division gives NaN, and a negative error
            // code skips the loop and yields a non-positive result, both of which fail the
            // threshold test.
            amplitude = sumVal / bufferReadResult
        } catch (e: Exception) {
            // On any exception, amplitude keeps its previous value, so the worker compares the
            // last good level again.
            e.printStackTrace()
        }

    }

    /**
     * Holds the service itself and reads its private fields from the worker thread.
     */
    internal class SampleRunnable(private val localService: LocalService) : Runnable {
        override fun run() {
            // The loop runs as long as isRunning stays true: set in onCreate, cleared in onDestroy.
            while (localService.isRunning) {
                localService.readAmplitude()
                val value = localService.amplitude
                val threshold = localService.sliderValue

                // Samples are signed 16-bit, so the mean absolute level is at most 32768. With
                // sliderValue 10 the bar is 11490: a mean of 12000 triggers a flash and 11000 does
                // not. A larger slider value lowers the bar.
                if ( value > 11500 - threshold) {
                    // This runs again on every pass that stays above the bar, which is about every
                    // 70 ms plus the time the read takes.
                    localService.flashController?.startFlashing()


                }
                try {
                    Thread.sleep(70)
                } catch (iex: InterruptedException) {
                    // The interrupt flag is set again instead of being dropped. The loop itself
                    // ends only through isRunning.
                    Thread.currentThread().interrupt()
                } catch (ignored: Exception) {
                }

            }
        }
    }

    inner class LocalBinder : Binder()
}
