package app.results

import android.content.Context
import android.os.AsyncTask
import app.speedtest.SpeedtestFragment
import meteor.test.and.grade.internet.connection.speed.Application

/** Reads the chosen apps off the main thread and shows them in the screen's results list. */
class LoadResultsTask(val fragment: SpeedtestFragment) : AsyncTask<Any, Any, List<*>>() {
    /**
     * Read when the task is built, on the caller's thread, not in the background.
     */
    private val context: Context? = fragment.context?.applicationContext
    private val adapter: ResultsAdapter? = fragment.resultsAdapter

    override fun doInBackground(vararg params: Any?): List<*> {
        // Without a context at construction, the task gives an empty list and clears the adapter.
        if (context == null) return emptyList<Any>()
        return Application.dataService.chosenApps()
    }

    override fun onPostExecute(result: List<*>) {
        val adapter = adapter ?: return
        adapter.items = result
        adapter.notifyDataSetChanged()
    }
}
