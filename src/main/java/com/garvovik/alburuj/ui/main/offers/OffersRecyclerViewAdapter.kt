/*
 * Binds a list of offer entries to product_item rows in a RecyclerView, loading each product image
 * with Picasso and filling in name, price, an offer tag and an add/remove button. Taps on the row
 * and on the button go to the two callbacks supplied by the caller. The caller owns the data list
 * and changes the cart flag, so it must notify the adapter after changing either one.
 */
package com.garvovik.alburuj.ui.main.offers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garvovik.alburuj.R
import com.squareup.picasso.Picasso

import org.jetbrains.anko.dip

class OffersRecyclerViewAdapter(
    val data: ArrayList<OfferInListDao>,
    private val onItemClicked: (OfferInListDao) -> Unit,
    private val onAddItemClicked: (OfferInListDao, Int) -> Unit
) :
    RecyclerView.Adapter<OffersRecyclerViewAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.product_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Relative image paths are resolved against the image server
        Picasso.get().load(data[position].product.product.imagePath?.takeIf { it.startsWith("http") }
            ?: "http://images.example:8020/${data[position].product.product.imagePath}")
            .resize(0, holder.image.context.dip(80))
            .placeholder(R.drawable.placeholder)
            .into(holder.image)
        holder.name.text = data[position].product.product.name
        holder.price.text = data[position].product.product.price.toString()

        // The listener captures the position at bind time, so the callback gets the entry this row
        // was bound to.
        holder.view.setOnClickListener {
            onItemClicked(data[position])
        }

        holder.add.setOnClickListener {
            // The position goes along with the entry so the caller can find the row whose cart
            // state it toggles.
            onAddItemClicked(data[position], position)
        }

        // A null text and an empty text both hide the tag.
        holder.offerTag.visibility = if (data[position].text.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Both branches set the background and the label because a recycled holder still shows the
        // previous row's button state.
        if (data[position].product.isAddedToCart) {
            holder.add.setBackgroundResource(R.drawable.red_rounded_button)
            holder.add.setText(R.string.remove)
        } else {
            holder.add.setBackgroundResource(R.drawable.blue_rounded_button)
            holder.add.setText(R.string.add)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Looks up the row's views once per inflated layout; each cast throws if an id is missing or
     * has a different view type.
     */
    inner class ViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById(R.id.productImage) as ImageView
        val offerTag = itemView.findViewById(R.id.offerTag) as ImageView
        val name = itemView.findViewById(R.id.productName) as TextView
        val price = itemView.findViewById(R.id.productPrice) as TextView
        val add = itemView.findViewById(R.id.addProduct) as Button
        val view = itemView.findViewById(R.id.productView) as RelativeLayout
    }
}
