/*
 * Binds each OrderInList to an order_item row. The row shows the addedOn timestamp as a date and a
 * 12-hour time, plus a status badge whose background, text color and label are chosen per
 * OrderStatus. The caller supplies the click callback, which receives the tapped order. The list
 * is fixed at construction, so showing new data means building a new adapter.
 */
package com.garvovik.alburuj.ui.main.orders

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvovik.alburuj.R
import org.jetbrains.anko.textColor
import java.util.Calendar
import java.util.Locale

class OrdersRecyclerViewAdapter(
        private val data: List<OrderInList>,
        private val onItemClicked: (order: OrderInList) -> Unit
) : RecyclerView.Adapter<OrdersRecyclerViewAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.order_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // addedOn is read as epoch milliseconds and shown in the calendar's default time zone.
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = data[position].addedOn
        // Gives a two-digit day, abbreviated month and four-digit year.
        val date = DateFormat.format("dd MMM yyyy", calendar).toString()
        // "hh" is the 12-hour clock and "a" its AM/PM marker, so 14:05:09 shows as 02:05:09 PM.
        val time = DateFormat.format("hh:mm:ss a", calendar).toString()
        holder.date.text = date
        holder.time.text = time
        // Each branch sets all three of background, text color and label, so a recycled row never
        // keeps the previous order's badge.
        when (data[position].status) {
            OrderStatus.COMPLETED -> {
                // run on itemView is used only to reach its context for colors and strings.
                holder.itemView.run {
                    holder.statusView.setBackgroundResource(R.drawable.accent_rounded_button)
                    holder.status.textColor = ContextCompat.getColor(context, R.color.light_green_400)
                    holder.status.text = context.getString(R.string.completed)
                }
            }
            // REJECTED and CANCELLED share the red background and are told apart only by text
            // color and label.
            OrderStatus.REJECTED -> {
                holder.itemView.run {
                    holder.statusView.setBackgroundResource(R.drawable.red_rounded_button)
                    holder.status.textColor = ContextCompat.getColor(context, R.color.amber_700)
                    holder.status.text = context.getString(R.string.rejected)

                }
            }
            OrderStatus.PENDING -> {
                holder.itemView.run {
                    holder.statusView.setBackgroundResource(R.drawable.amber_rounded_button)
                    holder.status.textColor = ContextCompat.getColor(context, R.color.blue_grey_300)
                    holder.status.text = context.getString(R.string.pending)
                }
            }
            OrderStatus.PROCESSING -> {
                holder.itemView.run {
                    holder.statusView.setBackgroundResource(R.drawable.proceesing_circle)
                    holder.status.textColor = ContextCompat.getColor(context, R.color.light_blue_500)
                    holder.status.text = context.getString(R.string.processing)
                }
            }
            OrderStatus.CANCELLED -> {
                holder.itemView.run {
                    holder.statusView.setBackgroundResource(R.drawable.red_rounded_button)
                    holder.status.textColor = ContextCompat.getColor(context, R.color.red_300)
                    holder.status.text = context.getString(R.string.cancelled)
                }
            }
        }

        // The listener is replaced on every bind and reads data at the position captured then, so
        // a row bound at position 3 calls onItemClicked(data[3]).
        holder.orderView.setOnClickListener{onItemClicked(data[position])}
    }


    /**
     * Looks up the row's views once when the holder is created, so binding does not repeat
     * findViewById.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val date: TextView = itemView.findViewById(R.id.orderDate)
        val time: TextView = itemView.findViewById(R.id.orderTime)
        val status: TextView = itemView.findViewById(R.id.orderStatus)
        val statusView: View = itemView.findViewById(R.id.orderStatusView)
        val orderView: LinearLayout = itemView.findViewById(R.id.orderItemView)
    }
}
