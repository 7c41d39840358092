/*
 * Start screen whose only action is a forward image button: onCreate sets the layout and menu, and
 * onClick opens ConnettiActivity when that button's id matches.
 */
package it.soltanor.ecobat.Controller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import it.soltanor.ecobat.R;

public class InizioActivity extends BaseActivity implements View.OnClickListener{

	ImageButton go;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inizio);

		getResources().getDrawable(R.drawable.ic_menu);
		myLeftMenu(false, "");

		go = (ImageButton) findViewById(R.id.go_avanti);
		
		go.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		if(R.id.go_avanti==v.getId())
		{
			Log.d("premuto avanti", "avanti");
			// This screen is not finished, so Back from ConnettiActivity returns here.
			Intent intent = new Intent(InizioActivity.this, ConnettiActivity.class);
			startActivity(intent);
		}

	}

}
