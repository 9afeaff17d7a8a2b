/*
 * Opens a single page in this screen's WebView from the intent extras and closes the screen on up.
 */
package com.melvalia.video.status.whatsapp.main

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.melvalia.video.status.whatsapp.R

/**
 * A page in a WebView: the toolbar shows the "title" extra and the view loads the "url" extra.
 */
class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolBarWebView))
        // setSupportActionBar runs just above, so supportActionBar is set and the !! holds.
        supportActionBar!!.title = intent.getStringExtra("title")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // A missing url extra is replaced by an empty string instead of null.
        findViewById<WebView>(R.id.webViewPage).loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in onCreate finishes this screen rather than going to a parent
        // screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
