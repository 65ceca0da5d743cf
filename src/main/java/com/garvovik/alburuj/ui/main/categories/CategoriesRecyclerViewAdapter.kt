/*
 * Shows categories in a RecyclerView. Each row inflated from category_item gets a circular image,
 * a name and a click handler that passes that row's CategoryDto back to the caller. Binding picks
 * an image URL, loads it with Picasso and shows a placeholder meanwhile.
 */
package com.garvovik.alburuj.ui.main.categories

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvovik.alburuj.R
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class CategoriesRecyclerViewAdapter(

        private val data: List<CategoryDto>,
        private val onItemClicked: (CategoryDto) -> Unit
) : RecyclerView.Adapter<CategoriesRecyclerViewAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The casts throw if the layout's views have other types.
         */
        val image = itemView.findViewById<View>(R.id.categoryItemImage) as CircleImageView
        val name = itemView.findViewById<View>(R.id.categoryName) as TextView
        val view = itemView.findViewById<View>(R.id.categoryItemView) as LinearLayout
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.category_item, parent, false)
        return ViewHolder(item)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Relative image paths are served as thumbnails from the image server
        val imagePath = if ( data[position].imagePath.startsWith("https"))
            // Only paths starting with "https" are used as given. Anything else, including plain
            // "http" URLs, gets the server prefix. For example, "cats/1" becomes
            // ".../cats/1-thumbnail.jpeg".
            data[position].imagePath
        else
            "http://image-server.example:8020/${data[position].imagePath}-thumbnail.jpeg"
        Picasso.get().load(imagePath)
                .placeholder(R.drawable.placeholder)
                .into(holder.image)
        holder.name.text = data[position].name
        // The listener uses the position from bind time, so it reports the item that was bound
        // then.
        holder.view.setOnClickListener {
            onItemClicked(data[position])
        }
    }
}
