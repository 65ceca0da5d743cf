// Stand-in for a shimmer RecyclerView, which no registry here serves: while loading it shows plain
// grey placeholder rows, then puts the list's own adapter back.
package com.cooltechworks.views.shimmer

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class ShimmerRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private var actualAdapter: Adapter<*>? = null
    private var isShimmering = false

    private val shimmerAdapter = object : Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val row = View(parent.context)
            val height = (80 * parent.resources.displayMetrics.density).toInt()
            row.layoutParams = MarginLayoutParams(LayoutParams.MATCH_PARENT, height).apply { setMargins(8, 8, 8, 8) }
            row.setBackgroundColor(Color.LTGRAY)
            return object : ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {}

        override fun getItemCount() = 4
    }

    fun showShimmerAdapter() {
        if (!isShimmering) {
            actualAdapter = adapter
            isShimmering = true
            super.setAdapter(shimmerAdapter)
        }
    }

    fun hideShimmerAdapter() {
        if (isShimmering) {
            isShimmering = false
            super.setAdapter(actualAdapter)
        }
    }

    /**
     * An adapter set while the placeholders show is kept until hideShimmerAdapter.
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        if (isShimmering) actualAdapter = adapter else super.setAdapter(adapter)
    }
}
