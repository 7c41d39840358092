package it.soltanor.ecobat.Controller;

import android.os.Bundle;

import it.soltanor.ecobat.R;

/**
 * About screen, opened from the fourth drawer row.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		myLeftMenu(false, getResources().getString(R.string.fourth_));
	}
}
