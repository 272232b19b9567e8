/*
 * Asks whether to delete the purchase that PurchaseList passed by its index. The confirm button
 * removes it through DisCalcApplication.DelPurchase and finishes; the cancel button only finishes.
 * PurchaseList rebuilds its rows when it resumes.
 */
package com.elleria.discalc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class DelDialog extends Activity implements View.OnClickListener {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.del);

		Button ba = (Button) findViewById(R.id.BA);
		ba.setOnClickListener(this);
		Button bc = (Button) findViewById(R.id.BC);
		bc.setOnClickListener(this);
		index = getIntent().getIntExtra("com.elleria.discalc.index", -1);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BA:
			DisCalcApplication.DelPurchase(index);
			finish();
		break;
		case R.id.BC:
			finish();
		break;
		}
	}

	int index;

}
