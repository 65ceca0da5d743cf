/*
 * Shows cart rows in a RecyclerView and turns taps on each row's plus, minus and remove icons into
 * callbacks. Each bind copies a CartItemDto into the row's views, colours the name by isExceeded
 * and computes the subtotal. Plus and minus read the count from the row's TextView, check limits,
 * update the text, then pass the new count and bound position to onQuantityUpdated. Remove passes
 * the product id to onItemRemoved. The adapter itself never writes quantity into data or removes
 * entries from it.
 */
package com.garvovik.alburuj.ui.main.cart

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvovik.alburuj.R

class CartItemsRecyclerViewAdapter(
        val context: Context,
        val data: MutableList<CartItemDto>,
        private val onQuantityUpdated: (qty: Int, position: Int) -> Unit,
        private val onItemRemoved: (productId: Int) -> Unit)
    : RecyclerView.Adapter<CartItemsRecyclerViewAdapter.ViewHolder>() {

    /**
     * Reassigned on every bind, so it refers to whichever row was bound most recently, not to a
     * particular item.
     */
    var cartItemsViewHolder: ViewHolder? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cart_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        cartItemsViewHolder = holder
        holder.name.text = data[position].productName
        // Both branches set a colour because a recycled holder would otherwise keep the previous
        // row's colour.
        if (data[position].isExceeded)
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.red_300))
        else
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.green_800))

        holder.quantity.text = data[position].quantity.toString()
        holder.itemPrice.text = data[position].productPrice.toString()
        // Subtotal is quantity times unit price shown as a raw Double string, e.g. quantity 3 and
        // price 2.5 show 7.5.
        holder.subtotal.text = (data[position].quantity.toDouble() * data[position].productPrice).toString()

        // Listeners capture the position at bind time and are replaced whenever this holder is
        // bound again.
        holder.increase.setOnClickListener {
            increaseItemCount(holder.quantity, position)
        }

        holder.decrease.setOnClickListener {
            decreaseItemCount(holder.quantity, position)
        }

        holder.remove.setOnClickListener {
            onItemRemoved(data[position].productId)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.cartItemName)
        val quantity: TextView = itemView.findViewById(R.id.cartItemCount)
        val itemPrice: TextView = itemView.findViewById(R.id.cartItemPrice)
        val subtotal: TextView = itemView.findViewById(R.id.cartItemTotal)
        val increase: ImageView = itemView.findViewById(R.id.increaseCartItem)
        val decrease: ImageView = itemView.findViewById(R.id.decreaseCartItem)
        val remove: ImageView = itemView.findViewById(R.id.removeItem)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    private fun increaseItemCount(itemCount: TextView, position: Int) {
        // The count comes from the TextView because data's quantity is not updated here; e.g.
        // allowedQuantity 5 with 5 shown gives 6, so the toast appears and neither the text nor
        // the callback changes.
        val qty = (itemCount.text.toString().toInt() + 1)
        if (qty > data[position].allowedQuantity) {
            val text = context.getString(R.string.insufficient_items)
            val duration = Toast.LENGTH_SHORT

            val toast = Toast.makeText(context, text, duration)
            toast.show()
            return
        }
        itemCount.text = qty.toString()
        onQuantityUpdated(qty, position)
    }

    /**
     * Reads the count shown on screen. It clears isExceeded once the count goes down to within
     * allowedQuantity, then rebinds every row so the name colour updates.
     */
    private fun decreaseItemCount(itemCount: TextView, position: Int) {
        val qty = (itemCount.text.toString().toInt())
        // Example: 4 shown, allowedQuantity 3, flagged; 4 > 1 and 3 <= 3, so the flag clears
        // before the count drops to 3.
        if (data[position].isExceeded && qty > 1 && qty - 1 <= data[position].allowedQuantity) {
            data[position].isExceeded = false
            notifyDataSetChanged()
        }
        // The count never goes below 1; at 1 the tap does nothing.
        if (qty > 1) {
            itemCount.text = (qty - 1).toString()
            onQuantityUpdated(qty - 1, position)
        }
    }
}
