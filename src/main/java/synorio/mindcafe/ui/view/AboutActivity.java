/*
 * Loads the url intent extra into the screen's WebView; nothing else is set on the view, so the
 * WebView's default settings apply.
 */
package synorio.mindcafe.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import synorio.mindcafe.R;

public class AboutActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        WebView aboutContentWv = findViewById(R.id.aboutContentWv);
        aboutContentWv.loadUrl(url);
    }
}
