package jp.evralin.dandoliworks.view.sites.sortselection

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import jp.evralin.dandoliworks.R

/**
 * Lists the sort options of the "list" extra. A tap returns RESULT_OK with the option's id as
 * "selectedId" in a bundle under "result"; back returns RESULT_CANCELED.
 */
class SortSelectionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.binding_sort)
        val options = intent.getParcelableArrayListExtra<SortSelection>("list")!!
        setContentView(ListView(this).apply {
            id = android.R.id.list
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, options.map { it.text })
            setOnItemClickListener { _, _, position, _ ->
                setResult(RESULT_OK, Intent().putExtra("result", Bundle().apply { putInt("selectedId", options[position].id) }))
                finish()
            }
        })
    }
}
