/*
 * Feeds slider entries into a ViewPager. For each page it inflates offer_item, loads the entry's
 * image with Picasso and adds the view to the container. That same view is returned as the page
 * key, which isViewFromObject compares and destroyItem removes.
 */
package com.garvovik.alburuj.ui.main.offers

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.garvovik.alburuj.R
import com.garvovik.alburuj.ui.main.home.SliderInListDto
import com.squareup.picasso.Picasso

class HeaderOffersPagerAdapter(internal val context: Context, private val offersData: ArrayList<SliderInListDto>) : PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The key must be a LinearLayout, so the offer_item root has to be one or this cast
        // throws.
        return view == `object` as LinearLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Not attached here because the view is added to the container explicitly below.
        val view = inflater.inflate(R.layout.offer_item, container, false)

        val offerImage = view.findViewById(R.id.offerImage) as ImageView
        // Relative image paths are resolved against the server base URL
        val imageUrl = offersData[position].imagePath.takeIf { it.startsWith("http") }
            ?: "http://images.example:8020/" + offersData[position].imagePath
        // fit() waits for the ImageView to be measured, and centerCrop with Gravity.TOP keeps the
        // top edge when cropping.
        Picasso.get()
            .load(imageUrl)
            .fit()
            .centerCrop(Gravity.TOP)
            .placeholder(R.drawable.placeholder)
            .into(offerImage)

        container.addView(view)
        return view
    }

    override fun getCount(): Int {
        return offersData.size
    }

    override fun destroyItem(container: View, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }
}
