/*
 * Shows one product's details from a serialized ProductDao passed in the intent extras, and lets
 * the user add it to or remove it from the cart with a chosen quantity. onCreate fills the views
 * and hands the product to ProductViewModel through onViewCreated. It then wires click listeners
 * and LiveData observers. The number shown in itemCount is the quantity read back on each add,
 * remove, increase or reduce click. Observer callbacks switch the single addItemToCart button
 * between add and remove modes by replacing its click listener.
 */
package com.garvovik.alburuj.ui.main.products

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.garvovik.alburuj.R
import com.garvovik.alburuj.ui.main.MainActivity
import com.garvovik.alburuj.ui.main.categories.CategoryDto
import com.garvovik.alburuj.ui.main.categories.products.CategoryProductsActivity
import com.garvovik.alburuj.ui.main.home.products.ProductDao
import com.garvovik.alburuj.ui.main.home.products.ProductDto
import com.garvovik.alburuj.utils.obtainViewModel
import com.squareup.picasso.Picasso

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import kotlinx.android.synthetic.main.activity_product.*

import org.jetbrains.anko.startActivity

class ProductActivity : AppCompatActivity() {

    /**
     * Lazy, so the view model is first obtained inside showProductDetails, after setContentView
     * has run.
     */
    private val viewModel: ProductViewModel by lazy {
        obtainViewModel(ProductViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)
        // Listeners and observers are set up only inside showProductDetails, and only when the
        // extra is a ProductDao. Otherwise the back button is the only wired control.
        showProductDetails()
        prepareViews()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The product is captured by each callback so that the button-mode switches rebind their
     * listeners to the same product.
     */
    private fun setupObservers(productDto: ProductDto) {
        viewModel.showItemAddedToCart.observe(this, Observer {
            showItemsAddedToCart(productDto)
        })

        viewModel.showItemRemovedFromCart.observe(this, Observer {
            showItemsRemovedCart(productDto)
        })

        viewModel.showRemoveFromCart.observe(this, Observer {
            showRemoveFromCartButton(productDto)
        })

        viewModel.showCartItemQty.observe(this, Observer {
            // A null quantity falls back to showing 1.
            showCartItemQty(it ?: 1)
        })

        viewModel.showCartItemsCount.observe(this, Observer {
            // The count itself is ignored downstream; any non-null emission just reveals the cart
            // shortcut.
            it?.let { showCartItemsCount(it) }
        })

        viewModel.updateItemsCountDisplay.observe(this, Observer {
            it?.let { updateItemCount(it) }
        })

        viewModel.showExceededQuantityError.observe(this, Observer {
            showQtyExceededError()
        })
    }

    private fun showProductDetails() {
        // A missing bundle gives null and fails the is check, just as a value of another type
        // does, so all product setup is skipped.
        val productDao = intent.extras?.getSerializable("product")
        if (productDao is ProductDao) {
            viewModel.productDao = productDao
            productNameDetails.text = productDao.product.name
            // A null category name hides the label. The category click listener also refuses to
            // navigate in that case.
            if (productDao.product.categoryName != null)
                productCategory.text = productDao.product.categoryName
            if (productDao.product.categoryName == null)
                productCategory.visibility = View.GONE
            productExpiry.text = productDao.product.expiry
            productOrigin.text = productDao.product.country

            // Relative image paths are resolved against the backend host
            val imageUrl = productDao.product.imagePath?.takeIf { it.startsWith("http") }
                ?: "http://shop-server.example:8020/${productDao.product.imagePath}"
            // Picasso shows the placeholder drawable while the image loads.
            Picasso.get()
                .load(imageUrl)
                .placeholder(R.drawable.placeholder)
                .into(productImageDetails)


            productPriceDetails.text = productDao.product.price.toString()

            // The offer layout is made visible only when offerText is non-null. Otherwise it keeps
            // whatever visibility the layout gives it.
            productDao.product.offerText?.let {
                offerTextLayout.visibility = View.VISIBLE
                offerText.text = it
            }
            // Runs before the observers are attached. LiveData still delivers its latest value to
            // each new observer once the activity is started.
            viewModel.onViewCreated(productDao.product)
            setupClickListeners(productDao.product)
            setupObservers(productDao.product)
        }
        backEvent.setOnClickListener {
            finish()
        }
    }

    private fun prepareViews() {
        // The font is read from the app assets on every creation of the activity.
        val myCustomFont: Typeface = Typeface.createFromAsset(assets, "Muli-Bold.ttf")
        specialOfferTitle.typeface = myCustomFont
    }

    private fun setupClickListeners(productDto: ProductDto) {

        // Only the proposed quantity is sent, e.g. a displayed 3 sends 4. The text is changed only
        // when the view model emits back. toInt throws if the text is not an integer.
        increaseButton.setOnClickListener {
            viewModel.onCartItemQuantityUpdated(
                productDto.id,
                itemCount.text.toString().toInt() + 1
            )
        }

        reduceButton.setOnClickListener {
            viewModel.onCartItemQuantityUpdated(
                productDto.id,
                itemCount.text.toString().toInt() - 1
            )
        }

        productCategory.setOnClickListener {
            val categoryDto = CategoryDto(
                productDto.categoryId,
                productDto.categoryName ?: return@setOnClickListener,
                productDto.categoryImageUrl
            )
            startActivity<CategoryProductsActivity>("category" to categoryDto)
        }

        cartInProduct.setOnClickListener {
            // Opens MainActivity with the "fragment" extra set to "cart".
            startActivity<MainActivity>("fragment" to "cart")
        }

        // The button starts in add mode. The show*Button methods later replace this listener.
        addItemToCart.setOnClickListener {
            addItemToCart(productDto)
        }
    }

    private fun addItemToCart(productDto: ProductDto) {
        viewModel.onAddToCartClicked(productDto, itemCount.text.toString().toInt())
    }

    private fun removeItemFromCart(productDto: ProductDto) {
        viewModel.onRemoveFromCartClicked(productDto, itemCount.text.toString().toInt())
    }

    private fun increaseItemCount() {
        val count = itemCount.text.toString().toInt()
        itemCount.text = (count + 1).toString()
    }

    private fun updateItemCount(qty: Int) {
        itemCount.text = qty.toString()
    }

    private fun decreaseItemCount() {
        val count = itemCount.text.toString().toInt()
        // A count of 1 or less is left unchanged, so this path never lowers it below 1.
        if (count > 1)
            itemCount.text = (count - 1).toString()
    }

    private fun showItemsAddedToCart(productDto: ProductDto) {
        val text = getString(R.string.poduct_added_to_cart)
        val duration = Toast.LENGTH_SHORT
        val toast = Toast.makeText(this, text, duration)
        toast.show()
        // After a successful add, the same button turns into a remove button.
        showRemoveFromCartButton(productDto)
    }

    private fun showItemsRemovedCart(productDto: ProductDto) {
        val text = getString(R.string.poduct_removed_from_cart)
        val duration = Toast.LENGTH_SHORT
        val toast = Toast.makeText(this, text, duration)
        toast.show()
        showAddToCartButton(productDto)
    }

    private fun showAddToCartButton(productDto: ProductDto) {
        addItemToCart.text = getString(R.string.add_to_cart)
        addItemToCart.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        addItemToCart.setOnClickListener {
            addItemToCart(productDto)
        }
    }

    /**
     * A view holds one click listener, so setting it here drops the add action.
     * showAddToCartButton swaps it back.
     */
    private fun showRemoveFromCartButton(productDto: ProductDto) {
        addItemToCart.text = getString(R.string.remove_from_cart)
        addItemToCart.setBackgroundColor(ContextCompat.getColor(this, R.color.red_400))
        addItemToCart.setOnClickListener {
            removeItemFromCart(productDto)
        }
    }

    private fun showCartItemQty(qty: Int) {
        itemCount.text = qty.toString()
    }

    /**
     * Only makes the cart shortcut visible; the count is not displayed.
     */
    private fun showCartItemsCount(@Suppress("UNUSED_PARAMETER") qty: Int) {
        cartInProduct.visibility = View.VISIBLE
    }

    private fun showQtyExceededError() {
        val text = getString(R.string.qty_error)
        val duration = Toast.LENGTH_SHORT
        Toast.makeText(this, text, duration).show()
    }

    /**
     * Wrapping the base context lets ViewPump take part in view inflation for this activity.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }
}
