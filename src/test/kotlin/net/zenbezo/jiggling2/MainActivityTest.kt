/*
 * Robolectric tests that launch MainActivity through its launcher intent, click its buttons, move
 * the main looper's clock forward and then check the timer text, button states, list rows and the
 * "time_records" shared preferences. Most tests seed those preferences with per-day second counts
 * and a "last_date" string before launching, so the activity reads that state when it is created.
 * The helpers turn a number of days back into the yyyy-MM-dd keys the activity stores under, and
 * run(seconds) lets timer ticks fire without waiting in real time.
 */
package net.zenbezo.jiggling2

import android.content.DialogInterface
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the same preferences file the activity writes, so tests can seed it before launch
     * and read it back afterwards.
     */
    private val prefs = app.getSharedPreferences("time_records", 0)

    /**
     * Calendar.add handles month and year rollover, so a day count that crosses a month boundary
     * still gives the right date.
     */
    private fun day(daysBack: Int): Date {
        val c = Calendar.getInstance()
        c.add(Calendar.DAY_OF_YEAR, -daysBack)
        return c.time
    }

    private fun key(daysBack: Int) = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day(daysBack))

    private fun start(): ActivityController<MainActivity> {
        // Resolving the launcher intent also checks that the manifest's entry point is
        // MainActivity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // setup() runs create, start and resume, so views are filled in before any assertion runs.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun launch() = start().get()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.click(id: Int) = findViewById<Button>(id).performClick()
    private fun MainActivity.enabled(id: Int) = findViewById<Button>(id).isEnabled
    private fun MainActivity.rows(): List<String> {
        val list = findViewById<ListView>(R.id.listRecords)
        // Each row is built through the adapter, so the test reads the rendered text. The cast
        // assumes every row view is a TextView.
        return (0 until list.adapter.count).map { (list.adapter.getView(it, null, list) as TextView).text.toString() }
    }

    /**
     * Advances the paused main looper and runs every delayed task that falls due within that span.
     */
    private fun run(seconds: Long) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

    @Test
    fun launchShowsTodayAndResetsANewDayOnly() {
        // An old last_date makes launch treat today as a new day. Today's 500 seconds must be
        // cleared, the entry 8 days back kept and the one 9 days back removed.
        prefs.edit().putString("last_date", "2000-01-01").putLong(key(0), 500)
            .putLong(key(8), 60).putLong(key(9), 60).apply()
        val activity = launch()
        assertEquals(SimpleDateFormat("yyyy年M月d日 (E)", Locale.JAPAN).format(Date()), activity.text(R.id.txtTodayDate))
        assertEquals("00:00:00", activity.text(R.id.txtTimer))
        assertEquals("00:00:00", activity.text(R.id.txtTodayTotal))
        assertTrue(activity.enabled(R.id.btnStart) && activity.enabled(R.id.btnDelete))
        assertFalse(activity.enabled(R.id.btnStop))
        assertEquals(key(0), prefs.getString("last_date", null))
        assertTrue(prefs.contains(key(8)))
        assertFalse(prefs.contains(key(9)))

        prefs.edit().putLong(key(0), 500).apply()
        // Now last_date is today, so no reset happens: 500 s = 8 min 20 s.
        assertEquals("00:08:20", launch().text(R.id.txtTodayTotal))
    }

    @Test
    fun startShowsElapsedTimeAndASecondStartKeepsIt() {
        val controller = start()
        val activity = controller.get()
        activity.click(R.id.btnStart)
        assertFalse(activity.enabled(R.id.btnStart) || activity.enabled(R.id.btnDelete))
        assertTrue(activity.enabled(R.id.btnStop))
        run(3)
        assertEquals("00:00:03", activity.text(R.id.txtTimer))
        // A second Start while running must not restart the count: 3 + 2 = 5.
        activity.click(R.id.btnStart)
        run(2)
        assertEquals("00:00:05", activity.text(R.id.txtTimer))

        // The old instance stops at 5 while the recreated one continues to 6, so the elapsed time
        // survives recreation and Stop saves 6.
        val rotated = controller.recreate().get()
        run(1)
        assertEquals("00:00:05", activity.text(R.id.txtTimer))
        assertEquals("00:00:06", rotated.text(R.id.txtTimer))
        rotated.click(R.id.btnStop)
        assertEquals(6L, prefs.getLong(key(0), 0))
    }

    @Test
    fun stopAddsEachSessionToTodaysTotal() {
        val activity = launch()
        // After this, a stored date that differs from today must not reset the running session.
        prefs.edit().putString("last_date", key(1)).apply() // launched before midnight
        activity.click(R.id.btnStart)
        run(65)
        activity.click(R.id.btnStop)
        assertEquals("00:00:00", activity.text(R.id.txtTimer))
        // 65 s = 1 min 5 s.
        assertEquals("00:01:05", activity.text(R.id.txtTodayTotal))
        assertTrue(activity.enabled(R.id.btnStart) && activity.enabled(R.id.btnDelete))
        assertFalse(activity.enabled(R.id.btnStop))
        activity.click(R.id.btnStart)
        run(10)
        activity.click(R.id.btnStop)
        assertEquals("00:01:15", activity.text(R.id.txtTodayTotal))
        // Sessions add up under today's key: 65 + 10 = 75, still a single list row.
        assertEquals(75L, prefs.getLong(key(0), 0))
        assertEquals(1, activity.rows().size)
        assertEquals("00:01:15", launch().text(R.id.txtTodayTotal))
    }

    @Test
    fun listShowsDaysAboveZeroNewestFirst() {
        // 3725 = 3600 + 120 + 5 gives 01:02:05. The zero entry for yesterday must be left out of
        // the list.
        prefs.edit().putString("last_date", key(0)).putLong(key(0), 3725).putLong(key(1), 0)
            .putLong(key(2), 59).apply()
        val row = SimpleDateFormat("E（MM月dd日）", Locale.JAPAN)
        assertEquals(listOf("${row.format(day(0))}: 01:02:05", "${row.format(day(2))}: 00:00:59"), launch().rows())
    }

    @Test
    fun deleteClearsAllOnlyWhenConfirmed() {
        prefs.edit().putString("last_date", key(0)).putLong(key(0), 30).putLong(key(1), 40).apply()
        val activity = launch()
        activity.click(R.id.btnDelete)
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Cancel must leave the data alone. run(0) flushes any posted work before the checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        run(0)
        assertEquals(2, activity.rows().size)
        assertEquals("00:00:30", activity.text(R.id.txtTodayTotal))

        activity.click(R.id.btnDelete)
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        run(0)
        assertEquals("00:00:00", activity.text(R.id.txtTodayTotal))
        assertEquals(emptyList<String>(), activity.rows())
        // Confirming removes every key, including last_date.
        assertTrue(prefs.all.isEmpty())
        activity.click(R.id.btnStart)
        run(10)
        activity.click(R.id.btnStop)
        // After a full wipe, a new session must still be saved and reloaded on the next launch.
        assertEquals("00:00:10", launch().text(R.id.txtTodayTotal))
    }
}
