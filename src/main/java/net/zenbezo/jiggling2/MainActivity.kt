/*
 * Times work sessions with a start/stop stopwatch and keeps a running total of seconds per
 * calendar day in SharedPreferences, under keys in "yyyy-MM-dd" form. Start stores the wall-clock
 * start and posts a runnable on the main looper that redraws the elapsed time every second. Stop
 * removes that runnable, adds the whole elapsed seconds to today's key, then rebuilds the total
 * and the list from the stored preferences. At creation the activity prunes old dates, redraws
 * from storage and resumes a session carried in the saved instance state; delete wipes every
 * preference after a confirmation dialog.
 */
package net.zenbezo.jiggling2

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MainActivity : AppCompatActivity() {

    private lateinit var txtTimer: TextView
    private lateinit var txtTodayTotal: TextView
    private lateinit var btnStart: Button
    private lateinit var btnStop: Button
    private lateinit var listView: ListView
    private lateinit var btnDelete: Button  // 「削除」ボタン

    private lateinit var prefs: SharedPreferences
    private var isRunning = false
    /**
     * Epoch milliseconds from System.currentTimeMillis, meaningful only while isRunning is true;
     * it travels through the instance state so a recreated activity keeps the same start.
     */
    private var startTime = 0L
    private val handler = Handler(Looper.getMainLooper())
    private var adapter: ArrayAdapter<String>? = null

    private val updateRunnable = object : Runnable {
        override fun run() {
            if (isRunning) {
                val currentTime = System.currentTimeMillis()
                // Elapsed time is recomputed from the stored start on each tick rather than
                // counted up, so a late tick never makes the display drift.
                val elapsed = currentTime - startTime
                txtTimer.text = formatTime(elapsed)
                // It reschedules only while running; stop and destroy also remove any pending
                // callback.
                handler.postDelayed(this, 1000)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // View バインド
        txtTimer = findViewById(R.id.txtTimer)
        txtTodayTotal = findViewById(R.id.txtTodayTotal)
        btnStart = findViewById(R.id.btnStart)
        btnStop = findViewById(R.id.btnStop)
        listView = findViewById(R.id.listRecords)
        btnDelete = findViewById(R.id.btnDelete)  // ← 「削除」ボタン

        // This one file holds both the per-day totals and the "last_date" marker.
        prefs = getSharedPreferences("time_records", MODE_PRIVATE)

        // --- 日付を保存（毎日更新）
        val todayKey = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val lastUpdateDate = prefs.getString("last_date", null)
        // On the first launch of a new date, any total already stored under that date is dropped.
        // Then the date is recorded so later launches on the same day keep the total; saveTime
        // records it too, for a session stopped after midnight or after a delete.
        if (lastUpdateDate != todayKey) {
            prefs.edit().remove(todayKey).apply()
            prefs.edit().putString("last_date", todayKey).apply()
        }

        // 直近8日以内以外の記録を削除
        cleanOldRecords()

        // リストを更新する
        updateTodayTotal()
        updateRecordList()

        // ボタン操作
        btnStart.isEnabled = true
        btnStop.isEnabled = false
        btnDelete.isEnabled = true

        // A session running when the activity is recreated, such as on rotation, carries on.
        if (savedInstanceState?.getBoolean("isRunning") == true) {
            isRunning = true
            startTime = savedInstanceState.getLong("startTime")
            btnStart.isEnabled = false
            btnStop.isEnabled = true
            btnDelete.isEnabled = false
            handler.post(updateRunnable)
        }

        btnStart.setOnClickListener {
            btnStart.isEnabled = false
            btnStop.isEnabled = true
            btnDelete.isEnabled = false
            // The guard keeps a second start from resetting startTime or posting a second ticking
            // runnable.
            if (!isRunning) {
                isRunning = true
                startTime = System.currentTimeMillis()
                handler.post(updateRunnable)
            }
        }

        btnStop.setOnClickListener {
            btnStart.isEnabled = true
            btnStop.isEnabled = false
            btnDelete.isEnabled = true
            if (isRunning) {
                isRunning = false
                handler.removeCallbacks(updateRunnable)
                // Integer division drops the part-second, so 90,999 ms is saved as 90 s and each
                // session can lose up to a second.
                val elapsedSec = (System.currentTimeMillis() - startTime) / 1000
                saveTime(elapsedSec)
                txtTimer.text = "00:00:00"
                updateTodayTotal()
                updateRecordList()
            }
        }

        // 削除ボタン（削除の確認を表示）
        btnDelete.setOnClickListener {
            // Delete is disabled while a session runs, so these lines leave the button states as
            // they already are.
            btnStart.isEnabled = true
            btnStop.isEnabled = false
            btnDelete.isEnabled = true

            // 確認ダイアログを表示
            AlertDialog.Builder(this)
                .setTitle("記録の削除")
                .setMessage("全ての記録を削除しますか？\nこの操作は元に戻せません。")
                .setPositiveButton("削除") { _, _ ->  // 第1引数と第2引数を明示的に無視
                    // データ削除処理
                    cleanAll()
                    updateTodayTotal()
                    updateRecordList()
                }
                .setNegativeButton("キャンセル", null) // キャンセルボタン（何もしない）
                .show()
        }

        // 今日の日付表示（曜日付き）
        val txtDate = findViewById<TextView>(R.id.txtTodayDate)
        val dateFormat = SimpleDateFormat("yyyy年M月d日 (E)", Locale.JAPAN)
        dateFormat.timeZone = TimeZone.getDefault()
        txtDate.text = dateFormat.format(Date())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isRunning", isRunning)
        outState.putLong("startTime", startTime)
    }

    override fun onDestroy() {
        handler.removeCallbacks(updateRunnable)
        super.onDestroy()
    }

    /**
     * Hours do not wrap at 24: 3,725,000 ms gives 3725 s and "01:02:05", while 90,000 s gives
     * "25:00:00".
     */
    private fun formatTime(ms: Long): String {
        val sec = ms / 1000
        val h = sec / 3600
        val m = (sec % 3600) / 60
        val s = sec % 60
        return String.format("%02d:%02d:%02d", h, m, s)
    }

    private fun saveTime(sessionSec: Long) {
        // The date is taken at stop time, so a session that crosses midnight is credited entirely
        // to the later day.
        val todayKey = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val prev = prefs.getLong(todayKey, 0L)
        prefs.edit().putLong(todayKey, prev + sessionSec).putString("last_date", todayKey).apply()
    }

    private fun updateTodayTotal() {
        val todayKey = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // A day with no stored key shows as 00:00:00.
        val totalSec = prefs.getLong(todayKey, 0L)
        txtTodayTotal.text = formatTime(totalSec * 1000)
    }

    // --- 直近8日以内以外の記録を削除
    private fun cleanOldRecords() {
        // The current instant includes the time of day, while a parsed key is midnight of its
        // date.
        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val editor = prefs.edit()

        val allRecords = prefs.all
        for ((key, _) in allRecords) {
            // The full-string match skips "last_date" and any other key that is not a date.
            if (key.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) {
                val recordDate = try {
                    dateFormat.parse(key)
                } catch (e: Exception) {
                    null
                }

                if (recordDate != null) {
                    // Division truncates, so a key 8 days back at 10:00 gives 8 and is kept, while
                    // 9 days back gives 9 and is removed; today plus the eight previous dates
                    // survive.
                    val diffDays = (calendar.timeInMillis - recordDate.time) / (1000 * 60 * 60 * 24)
                    if (diffDays > 8) { // 直近 8 日間以外の記録は削除
                        editor.remove(key)
                    }
                }
            }
        }
        // Removals collect in one editor and are written together by this single apply.
        editor.apply() // 削除を反映
    }

    // --- リスト更新（0秒の日付は除外＆新しい日付が上になる）
    private fun updateRecordList() {
        val dateKeyFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val dayOfWeekFormat = SimpleDateFormat("E", Locale.JAPANESE) // 曜日（月　火　水…）
        val displayFormat = SimpleDateFormat("MM月dd日", Locale.JAPAN) // 月日表示（例：06月15日）

        val allRecords = prefs.all

        val filteredMap = allRecords.filterKeys { it.matches(Regex("\\d{4}-\\d{2}-\\d{2}")) }
        // Only Long values above zero pass, so days whose total is zero never appear in the list.
        val validRecords = filteredMap.filterValues { it is Long && it > 0 }

        // The keys are zero-padded, so sorting them as strings puts the newest date first.
        val sortedRecords = validRecords.entries.sortedByDescending { it.key }

        val displayList = sortedRecords.map { (date, sec) ->
            val parsedDate = try {
                dateKeyFormat.parse(date)
            } catch (e: Exception) {
                null
            }
            // If parsing fails, today's weekday is shown, next to the raw key as the date text.
            val dayOfWeek = dayOfWeekFormat.format(parsedDate ?: Date())
            val dateDisplay = if (parsedDate != null) {
                displayFormat.format(parsedDate)
            } else {
                date
            }
            // The cast holds because filterValues kept only Long values; 5400 s becomes 01:30:00.
            val h = (sec as Long) / 3600
            val m = (sec % 3600) / 60
            val s = sec % 60
            "${dayOfWeek}（${dateDisplay}）: %02d:%02d:%02d".format(h, m, s)
        }

        // A new adapter is built on every refresh and replaces the previous one on the list view.
        adapter = ArrayAdapter(this, R.layout.list_item_large, displayList)
        listView.adapter = adapter
    }

    // --- すべてのデータ削除
    private fun cleanAll() {
        val editor = prefs.edit()
        // Clearing also removes "last_date", so the next launch treats the current day as new and
        // drops its key, which is already absent.
        editor.clear()
        editor.apply()
    }
}
