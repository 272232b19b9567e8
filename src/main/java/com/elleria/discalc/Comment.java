/*
 * Collects a free-text note for the purchase that DisCalc staged in DisCalcApplication's static
 * fields, then records it. The add button calls AddPurchase, which updates the running totals,
 * appends a formatted entry to the shared purchase list and opens PurchaseList before this screen
 * finishes. The cancel button only finishes. The staged values must be set before this activity
 * starts, since nothing here checks them.
 */
package com.elleria.discalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.text.DecimalFormat;

public class Comment extends Activity implements View.OnClickListener {

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.comment);        

        Button ba = (Button) findViewById(R.id.BA);
        ba.setOnClickListener(this);
		Button bc = (Button) findViewById(R.id.BC);
        bc.setOnClickListener(this);
        input = (EditText) findViewById(R.id.cmt_edit);
        	
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BA:
			this.AddPurchase(input.getText().toString());
			finish();
		break;
		case R.id.BC:
			finish();
		break;						
		}
	}
	
	/**
	 * Groups the integer part into threes with spaces and keeps the two characters after the first
	 * '.' or ','. DecimalFormat may use either separator, depending on locale, but the result
	 * always uses '.'. For example, "1234567.89" gives "1 234 567.89". Input that has a separator
	 * needs at least two characters after it.
	 */
	public static String FormatString(String s) {
		String s2 = "";
		int k = 0;
		int i = s.indexOf('.');
		if (i < 0) i = s.indexOf(',');
		if (i < 0) {
			for (int j = 0; j < s.length()%3; j++) {
				s2 += s.charAt(j);
			}
			k = 0;
			for (int j = s.length()%3; j < s.length(); j++) {
				if (k%3 == 0 && s2.length() > 0 && !s2.endsWith("-")) s2 += ' ';
				s2 += s.charAt(j);
				k++;
			}
		} else {
			for (int j = 0; j < i%3; j++) {
				s2 += s.charAt(j);
			}
			k = 0;
			for (int j = i%3; j < i; j++) {
				if (k%3 == 0 && s2.length() > 0 && !s2.endsWith("-")) s2 += ' ';
				s2 += s.charAt(j);
				k++;
			}
			s2 += '.';
			s2 += s.charAt(i+1);
			s2 += s.charAt(i+2);
		}
		
		return s2;
	}
	
	public void AddPurchase(String Comment) {
		
		DecimalFormat df = new DecimalFormat("0.00");
		
		DisCalcApplication.tprice += DisCalcApplication.dp_g;
		// The saving is the taxed price minus the amount paid: price 100, tax 10 and discount 20
		// give 110 - 88 = 22.
		DisCalcApplication.tsave += DisCalcApplication.dp_g*((100+DisCalcApplication.dt_g)/100) - DisCalcApplication.da_g;
		DisCalcApplication.tsum += DisCalcApplication.da_g;

		DisCalcApplication.AddPurchase(
				FormatString(df.format(DisCalcApplication.dp_g)), 
				FormatString(df.format(DisCalcApplication.dd_g)),
				FormatString(df.format(DisCalcApplication.da_g)),
				FormatString(df.format(DisCalcApplication.dp_g*((100+DisCalcApplication.dt_g)/100) - DisCalcApplication.da_g)), 
				Comment
		); 
			
		Intent mIntent = new Intent();
		mIntent.setClass(this, PurchaseList.class);
		startActivity(mIntent);
	}

	EditText input;
	
}
