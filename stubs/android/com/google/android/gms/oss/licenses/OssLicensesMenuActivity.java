/*
 * Stand-in of Google Play services' com.google.android.gms.oss.licenses.OssLicensesMenuActivity
 * for this build: the oss-licenses library is served by no registry this build reaches. A plain
 * Activity showing its title; the caller passes the title as a string resource id in the
 * "title" extra.
 */
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OssLicensesMenuActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int titleId = getIntent().getIntExtra("title", 0);
        if (titleId != 0) {
            setTitle(titleId);
        }
        TextView textView = new TextView(this);
        textView.setText(getTitle());
        setContentView(textView);
    }
}
