/*
 * Shows the terms text from a raw HTML resource picked by device language and reports whether the
 * user ticked the agree box. The close button returns RESULT_OK when agreeCheckBox is checked and
 * RESULT_CANCELED otherwise, each with an empty Intent, and RegisterFragment reads this under
 * request code 0.
 */
package com.garvovik.alburuj.ui.login.register

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.garvovik.alburuj.R

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.util.Locale

class TermsActivity : AppCompatActivity() {
    /**
     * Only an English default locale gets the English text; any other language, such as French,
     * gets the Arabic file. The value is computed once, when the activity instance is constructed.
     */
    private val language: String = if (Locale.getDefault().language == "en") "en" else "ar"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
        try {
            val inputStream = if (language == "en") {
                resources.openRawResource(R.raw.terms)
            } else {
                resources.openRawResource(R.raw.terms_ar)
            }
            // available() is taken as the whole resource length, and one read into the buffer
            // supplies the text, which is decoded with the platform default charset.
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.use { it.read(buffer) }
            val terms = String(buffer)
            findViewById<TextView>(R.id.termsText).text = Html.fromHtml(terms)
        } catch (e: Exception) {
        }
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            val isAgreed = findViewById<CheckBox>(R.id.agreeCheckBox).isChecked
            if (isAgreed) {
                val intent = Intent()
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                val intent = Intent()
                setResult(Activity.RESULT_CANCELED, intent)
                finish() //finishing activity
            }
        }
    }

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to this activity's
     * views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

}
