// Stand-in for Anko (org.jetbrains.anko), which no registry here serves: the helpers the app calls,
// each doing its plain Android work.
package org.jetbrains.anko

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.Serializable

/**
 * Each extra is cast to Serializable, so a Parcelable or Bundle value throws ClassCastException
 * here. Anko's intentFor accepts those types and throws only for types it does not support.
 */
inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    Intent(this, T::class.java).apply { params.forEach { putExtra(it.first, it.second as Serializable?) } }

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(intentFor<T>(*params))

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

var TextView.textColor: Int
    get() = currentTextColor
    set(color) = setTextColor(color)

private fun Context.startIntent(intent: Intent): Boolean = try {
    startActivity(intent)
    true
} catch (e: ActivityNotFoundException) {
    false
}

fun Context.browse(url: String) = startIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

fun Context.email(email: String) = startIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))

fun Context.makeCall(number: String) = startIntent(Intent(Intent.ACTION_CALL, Uri.parse("tel:$number")))

fun Context.share(text: String) = startIntent(
    Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))

/**
 * Collects a dialog's title, message and buttons; build() makes the dialog.
 */
class AlertBuilder(context: Context) {
    private val builder = AlertDialog.Builder(context)

    var titleResource: Int
        get() = throw UnsupportedOperationException("titleResource is only set")
        set(value) {
            builder.setTitle(value)
        }

    var messageResource: Int
        get() = throw UnsupportedOperationException("messageResource is only set")
        set(value) {
            builder.setMessage(value)
        }

    fun positiveButton(buttonText: String, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonText: String, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun build(): AlertDialog = builder.create()
}

fun Context.alert(factory: (Context) -> AlertBuilder, init: AlertBuilder.() -> Unit): AlertBuilder =
    factory(this).apply(init)
