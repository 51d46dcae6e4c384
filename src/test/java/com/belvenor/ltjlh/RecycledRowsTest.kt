/*
 * Checks that two list adapters bind each row from its current entry by making a RecyclerView
 * reuse one row view for two entries in turn. recycledRow lays out a one-entry list, replaces the
 * entry, lays out again and asserts the same child view came back. Each test then acts on a row
 * that was bound twice and expects it to reflect only the second entry.
 */
package com.belvenor.ltjlh

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvenor.ltjlh.bean.DownloadListBean
import com.belvenor.ltjlh.bean.FormatBean
import com.belvenor.ltjlh.ui.adapter.FormatAdapter
import com.belvenor.ltjlh.ui.adapter.Home2Adapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A row view recycled for another entry shows and answers for that entry. */
@RunWith(RobolectricTestRunner::class)
class RecycledRowsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** the row view that showed the first entry, after the list was set to the second one */
    private fun <T> recycledRow(adapter: BaseQuickAdapter<T, BaseViewHolder>, first: T, second: T): View {
        // A standalone RecyclerView with a linear layout manager; no activity is needed because
        // measure and layout are called by hand below.
        val list = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app); this.adapter = adapter }
        fun shown(entry: T) = list.run {
            adapter.setList(listOf(entry))
            // Fixed 1080x1920 exact bounds followed by layout bind the row synchronously, so
            // getChildAt(0) is the row for the entry just set.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
            getChildAt(0)
        }
        // assertSame fails if the adapter built a fresh row view instead of rebinding the old one,
        // since the tests below would then prove nothing about reuse.
        return shown(first).also { assertSame(it, shown(second)) }
    }

    @Test
    fun downloadRowDeletesItsOwnEntry() {
        val first = DownloadListBean.DataBean().apply { url = "a.pdf" }
        val second = DownloadListBean.DataBean().apply { url = "b.pdf" }
        var deleted: DownloadListBean.DataBean? = null
        val adapter = Home2Adapter()
        adapter.setOnDeleteClickListener(object : Home2Adapter.OnDeleteClickLister {
            override fun onDeleteClick(view: View?, position: Int, item: DownloadListBean.DataBean) { deleted = item }
        })
        val row = recycledRow(adapter, first, second)
        // The rebound row must report the second entry; a listener still holding the first bound
        // item would report the a.pdf entry instead.
        row.findViewById<View>(R.id.tv_delete).performClick()
        assertSame(second, deleted)
    }

    @Test
    fun formatRowHiddenForTheCurrentNameShowsForAnother() {
        // With "doc" as the adapter's current name, the row first bound for "doc" is rebound for
        // "pdf" and must be visible again.
        val adapter = FormatAdapter().apply { setName("doc") }
        val row = recycledRow(adapter, FormatBean().apply { name = "doc" }, FormatBean().apply { name = "pdf" })
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.item).visibility)
    }
}
