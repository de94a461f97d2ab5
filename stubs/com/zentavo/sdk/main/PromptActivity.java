// Stand-in for the update SDK runtime's prompt screen (lbsdk.jar, which cannot be had), taking
// com.excelliance.open.action.startPromptActivity. It shows a line for the "dialogtype" it is
// given (8: a forced update waits to be installed) and nothing else.
package com.zentavo.sdk.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PromptActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int type = getIntent().getIntExtra("dialogtype", 0);
		TextView text = new TextView(this);
		text.setText(type == 8 ? "A required update is ready to install." : "Update prompt " + type);
		setContentView(text);
	}
}
