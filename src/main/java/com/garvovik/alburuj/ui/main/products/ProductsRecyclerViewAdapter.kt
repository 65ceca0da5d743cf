/*
 * Shows a list of ProductDao entries as product_item rows, each with a Picasso image, name, price,
 * offer tag and an add/remove button. Taps are passed out through the two constructor callbacks,
 * and only the add button's callback also gets the row position. The button's look comes only from
 * isAddedToCart and is set only in onBindViewHolder, so after changing that flag the caller must
 * rebind the row to update the label.
 */
package com.garvovik.alburuj.ui.main.products

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.garvovik.alburuj.R
import com.garvovik.alburuj.ui.main.home.products.ProductDao
import com.squareup.picasso.Picasso

import org.jetbrains.anko.dip

class ProductsRecyclerViewAdapter(val data: MutableList<ProductDao>,
                                  private val onItemClicked: (ProductDao) -> Unit,
                                  private val onAddItemClicked: (ProductDao, pos: Int) -> Unit) :
        androidx.recyclerview.widget.RecyclerView.Adapter<ProductsRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.product_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount() = data.size

    /**
     * A path starting with "http" is loaded as is; otherwise it is placed into the thumbnail URL
     * with "-thumbnail.jpeg" appended, so "items/42" becomes ".../items/42-thumbnail.jpeg". A
     * width of 0 makes Picasso scale to 80dp height and keep the aspect ratio.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Relative image paths are served as thumbnails from the backend
        Picasso.get()
                .load(data[position].product.imagePath.takeIf { it?.startsWith("http") ?: false }
                        ?: "http://store.example:8020/${data[position].product.imagePath}-thumbnail.jpeg")
                .resize(0, holder.image.context.dip(80))
                .placeholder(R.drawable.placeholder)
                .into(holder.image)

        holder.name.text = data[position].product.name
        holder.price.text = "${data[position].product.price}"
        // Both lambdas capture the position given to this bind, so a tap reads data at that index.
        holder.view.setOnClickListener {
            onItemClicked(data[position])
        }
        holder.add.setOnClickListener {
            onAddItemClicked(data[position], position)
        }

        // A null or empty offerText hides the tag and frees its space; any other text shows it.
        holder.offerTag.visibility = if (data[position].product.offerText.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Both branches set the background and the label because holders are reused; without the
        // else, a recycled row could keep the red remove style.
        if (data[position].isAddedToCart) {
            holder.add.setBackgroundResource(R.drawable.red_rounded_button)
            holder.add.setText(R.string.remove)
        } else {
            holder.add.setBackgroundResource(R.drawable.blue_rounded_button)
            holder.add.setText(R.string.add)
        }
    }


    /**
     * Finds each child view once per inflated row, so later binds reuse the same references.
     */
    inner class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.productImage)
        val offerTag: ImageView = itemView.findViewById(R.id.offerTag)
        val name: TextView = itemView.findViewById(R.id.productName)
        val price: TextView = itemView.findViewById(R.id.productPrice)
        val add: Button = itemView.findViewById(R.id.addProduct)
        val view: RelativeLayout = itemView.findViewById(R.id.productView)
    }
}
