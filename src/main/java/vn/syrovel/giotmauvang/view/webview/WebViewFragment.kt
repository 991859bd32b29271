package vn.syrovel.giotmauvang.view.webview

import android.webkit.WebViewClient
import kotlinx.android.synthetic.main.fragment_web_view.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment

/**
 * Shows the page at the "url" argument (the scanned QR link) inside the app.
 */
class WebViewFragment : BaseFragment() {
    private val url: String? by lazy { arguments?.getString("url") }

    override fun initIdLayoutFragment(): Int = R.layout.fragment_web_view

    override fun initViewModel() {
    }

    override fun initView() {
        webView.settings.javaScriptEnabled = true
        // Links open in this view rather than in a browser.
        webView.webViewClient = WebViewClient()
        url?.let { webView.loadUrl(it) }
    }

    override fun clickView() {
    }
}
