/*
 * Shows a fixed list of ProductInOrderList rows in a RecyclerView. Each row is inflated from
 * order_product_item, and onBindViewHolder fills in the name, the quantity and the current price
 * per item. A tap calls the caller's onItemClicked with that item and its position.
 */
package com.garvovik.alburuj.ui.main.orders.orderdetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvovik.alburuj.R

/**
 * Lists the items of one order: name, quantity and price per item.
 */
class OrderItemsRecyclerViewAdapter(
        private val data: List<ProductInOrderList>,
        private val onItemClicked: (ProductInOrderList, Int) -> Unit
) : RecyclerView.Adapter<OrderItemsRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.order_product_item, parent, false))
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = data[position].name
        // toPlainString keeps BigDecimal values out of scientific notation; for example, 1E+1 is
        // shown as 10.
        holder.quantity.text = data[position].quantity.toPlainString()
        holder.price.text = data[position].currentPricePerItem.toPlainString()
        // The position captured at bind time is passed on unchanged with the item it indexes.
        holder.itemView.setOnClickListener { onItemClicked(data[position], position) }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.orderProductName)
        val quantity: TextView = itemView.findViewById(R.id.orderProductQuantity)
        val price: TextView = itemView.findViewById(R.id.orderProductPrice)
    }
}
