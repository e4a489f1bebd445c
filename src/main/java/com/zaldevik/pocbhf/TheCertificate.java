/*
 * Shows the thecertificate layout without a title bar; the title feature is requested before any
 * content is set.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class TheCertificate extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thecertificate);
    }
}
