/*
 * Builds its screen in code rather than from a layout file: a vertical LinearLayout with a toolbar
 * on top, set up as the support action bar with an up arrow, and a WebView below. The WebView runs
 * JavaScript and loads whatever pageUrl() returns, so a subclass changes the page only by
 * overriding that method. The WebView is kept in a field so that onDestroy can release it.
 */
package fit.mohot.andriodapp.ui.WebView;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.util.MyContextWrapper;

/**
 * Shows the page at the "URL" extra under a toolbar. Links the page opens stay in this view.
 */
public class WebViewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(this);
        // A height of 0 with a weight of 1 gives the WebView all the height the toolbar leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // setStatusBarColor exists only from Lollipop on, and it takes effect only with
        // translucent status off and system bar backgrounds drawn, so the two flag changes come
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these lines
        // must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        webView.getSettings().setJavaScriptEnabled(true);
        // A chrome client lets a page's player play inline.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // pageUrl() runs inside onCreate, so an override can use the intent but not any state that
        // is set up later.
        webView.loadUrl(pageUrl());
    }

    /** The page to show: the "URL" extra. */
    protected String pageUrl() {
        return getIntent().getStringExtra("URL");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts the same as the back button.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
