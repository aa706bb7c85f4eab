/*
 * Shows a web page full screen. A navigation shell hosts a WebView, and its back button finishes
 * the activity. The WebView is created 300 ms after onCreate, and a progress indicator shows until
 * then. The page URL comes from the intent's data string. When a page finishes loading, its title
 * becomes the shell title and the progress indicator is hidden.
 */
package com.session.core.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.session.core.ui.shell.nav.UINavShell
import com.garraria.DeviceInfo

@SuppressLint("SetJavaScriptEnabled")
class ActivityWeb : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val container = RelativeLayout(this)

        val shell = UINavShell(this).apply {
            setContentView(this)
            addContent(container)

            showSupportButton = false
            back = true
            onBackPress = {
                finish()
            }
        }

        showProgress()

        container.postDelayed({
            val webView = WebView(this)
            with(webView) {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.userAgentString = DeviceInfo.getUserAgent()
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // Runs for each page that finishes loading, so the title follows
                        // navigation; a null title becomes an empty string.
                        shell.titleText = view?.title ?: ""
                        hideProgress()
                    }
                }
            }
            container.addView(webView)
            // Nothing loads when the intent carries no data URI.
            intent.dataString?.let {
                webView.loadUrl(it)
            }
        }, 300)
    }

}
