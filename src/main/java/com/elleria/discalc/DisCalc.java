/*
 * Runs the main calculator screen, where on-screen digit keys type into whichever of the price or
 * discount fields was last touched. Calc shows the amount to pay after tax and discount, plus the
 * saving. The tax rate and currency symbol are loaded from default shared preferences in onStart
 * and shown in views, and the tax text is parsed back when calculating. The add button and the add
 * menu item validate the same inputs, stage them in DisCalcApplication's static fields and open
 * Comment, which turns them into a stored purchase. The other menu items open the settings and the
 * purchase list.
 */
package com.elleria.discalc;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;

public class DisCalc extends Activity implements View.OnClickListener {
	
	Instrumentation inst = new Instrumentation();

	/**
	 * The two input fields; focused always points at one of them and receives the keypad input.
	 */
	EditText discount, priceEdit;
	TextView afterdis, save,  price_cur, after_cur, save_cur, tax;
	EditText focused; 
	/**
	 * Currency symbol shown next to each amount; it is empty here and gets its real value only in
	 * onStart.
	 */
	String currency = "";
	private LinearLayout mAdLayout;
	
	/**
	 * Item ids for the options menu, matched in onOptionsItemSelected.
	 */
	public static final int IDM_SET = 101;
	public static final int IDM_ADD = 102;
	public static final int IDM_OPEN = 103;
	
	/**
	 * Last validated discount, amount after discount, price and tax; they are copied to
	 * DisCalcApplication before Comment is started.
	 */
	public double dd_g;
	public double da_g;
	public double dp_g;
	public double dt_g;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);

		AdView adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest); 
	   
        Button calc = (Button) findViewById(R.id.Calc);
        calc.setOnClickListener(this);
		Button clear = (Button) findViewById(R.id.Clear);
        clear.setOnClickListener(this);
		Button clearall = (Button) findViewById(R.id.ClearAll);
        clearall.setOnClickListener(this);
	    Button bkSp = (Button) findViewById(R.id.BkSp);
        bkSp.setOnClickListener(this);
	    Button b0 = (Button) findViewById(R.id.B0);
        b0.setOnClickListener(this);
        Button b1 = (Button) findViewById(R.id.B1);
        b1.setOnClickListener(this);   
		Button b2 = (Button) findViewById(R.id.B2);
        b2.setOnClickListener(this);
		Button b3 = (Button) findViewById(R.id.B3);
        b3.setOnClickListener(this);
        Button b4 = (Button) findViewById(R.id.B4);
        b4.setOnClickListener(this);
		Button b5 = (Button) findViewById(R.id.B5);
        b5.setOnClickListener(this);
		Button b6 = (Button) findViewById(R.id.B6);
        b6.setOnClickListener(this);
        Button b7 = (Button) findViewById(R.id.B7);
        b7.setOnClickListener(this);
		Button b8 = (Button) findViewById(R.id.B8);
        b8.setOnClickListener(this);
		Button b9 = (Button) findViewById(R.id.B9);
        b9.setOnClickListener(this);
		Button bp = (Button) findViewById(R.id.Bp);
        bp.setOnClickListener(this);
		Button ba = (Button) findViewById(R.id.BAdd);
        ba.setOnClickListener(this);
	    
		priceEdit = (EditText) findViewById(R.id.Price);
		discount = (EditText) findViewById(R.id.Discount);
		tax = (TextView) findViewById(R.id.Tax);
		afterdis = (TextView) findViewById(R.id.AfterDis);
		save = (TextView) findViewById(R.id.Save);
		// Keypad input goes to the price field until the discount field is touched.
		focused = priceEdit;

		price_cur = (TextView) findViewById(R.id.PriceCur);
		after_cur = (TextView) findViewById(R.id.AfterCur);
		save_cur = (TextView) findViewById(R.id.SaveCur);

		// currency is still empty at this point; onStart fills these labels again.
		price_cur.setText(currency);
		after_cur.setText(currency);
		save_cur.setText(currency);

		// Both fields share one listener, which tells them apart by view id.
		discount.setOnTouchListener(OnTouch);
		
		priceEdit.setOnTouchListener(OnTouch);
    }
        
    // Lets a touch move the cursor and focus without opening the soft keyboard
    private View.OnTouchListener OnTouch = new View.OnTouchListener() {
         
		// The input type is saved and restored around the forwarded event so the field keeps its
		// type. Returning true consumes the touch, so the view does not handle the event a second
		// time.
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
				case R.id.Discount:
					int inType = discount.getInputType();
					discount.setInputType(InputType.TYPE_NULL);
					discount.onTouchEvent(event);
					discount.setInputType(inType);
					focused = discount;
					break;	
				case R.id.Price:
					int inType1 = priceEdit.getInputType();
					priceEdit.setInputType(InputType.TYPE_NULL);
					priceEdit.onTouchEvent(event);
					priceEdit.setInputType(inType1);
					focused = priceEdit;
					break;
			}
			return true;
		}
    };

	/**
	 * Uses the same grouping as Comment.FormatString. In "12345.60" the separator is at index 5
	 * and 5 % 3 = 2, so "12" is copied first and " 345" follows, giving "12 345.60".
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
	
	public void onClick(View v) {
		
		// Every displayed amount gets two decimals; the separator depends on the default locale,
		// and FormatString accepts either.
		DecimalFormat df = new DecimalFormat("0.00");
		
		switch (v.getId()) {
			
		case R.id.B0:
			// Each digit key appends to the focused field and moves the cursor to the end, so
			// input always grows from the right.
			focused.append("0");
			focused.setSelection(focused.length());
			break;
		case R.id.B1:
			focused.append("1");
			focused.setSelection(focused.length());
			break;
		case R.id.B2:
			focused.append("2");
			focused.setSelection(focused.length());
			break;
		case R.id.B3:
			focused.append("3");
			focused.setSelection(focused.length());
			break;
		case R.id.B4:
			focused.append("4");
			focused.setSelection(focused.length());
			break;
		case R.id.B5:
			focused.append("5");
			focused.setSelection(focused.length());
			break;
		case R.id.B6:
			focused.append("6");
			focused.setSelection(focused.length());
			break;
		case R.id.B7:
			focused.append("7");
			focused.setSelection(focused.length());
			break;
		case R.id.B8:
			focused.append("8");
			focused.setSelection(focused.length());
			break;
		case R.id.B9:
			focused.append("9");
			focused.setSelection(focused.length());
			break;
		case R.id.Bp:
			focused.append(".");
			focused.setSelection(focused.length());
			break;
		case R.id.Clear:
			// Clears only the field that currently takes keypad input.
			focused.setText("");		
			focused.setSelection(focused.length());
			break;
		case R.id.ClearAll:
			priceEdit.setText("");		
			discount.setText("");
			afterdis.setText("");
			save.setText("");
            SharedPreferences preferences;
            // Get values from preferences
            preferences = PreferenceManager.getDefaultSharedPreferences(this);

			// The tax view is restored from preferences, falling back to 0 if the stored text is
			// not a number.
			double dt = 0.0;
	        try	{
	            dt = Float.parseFloat(preferences.getString("Tax", "0.0"));
	        }
	        catch(NumberFormatException e) {
	            dt = 0.0;
	        }
			// Replacing ',' with '.' keeps the text readable by Double.parseDouble in Calc under
			// locales that use a comma.
			tax.setText(String.format("%3.2f", dt).replace(',', '.'));	
			break;
		case R.id.BkSp:
			// Drops the last character; an empty field is left as it is.
			if (focused.getText().toString().length()>0)
				focused.setText(focused.getText().toString().substring(0, focused.getText().toString().length()-1));
			focused.setSelection(focused.length());
			break;	
		case R.id.Calc:
			
			double dp, dd, da, ds;
			
			// If any field is empty or not a number, a message is shown and the results are left
			// unchanged.
			try {
				dp = Double.parseDouble(priceEdit.getText().toString());
				dd = Double.parseDouble(discount.getText().toString());
				dt = Double.parseDouble(tax.getText().toString());
			} catch (NumberFormatException e) {
				Toast toast = Toast.makeText(this, getString(R.string.v_inc), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}

			// A discount above 100 percent is refused; exactly 100 gives a zero amount.
			if (dd > 100) {
			    Toast toast = Toast.makeText(this, getString(R.string.v_wrong), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			    break;
			}
			
			// Tax is applied first, then the discount. Price 50, tax 20 and discount 10 give 50 *
			// 1.2 * 0.9 = 54, and the saving is 60 - 54 = 6.
			da = dp*((100+dt)/100)*(100-dd)/100;
			afterdis.setText(FormatString(df.format(da)));
			ds = (dp*((100+dt)/100)) - da;
			save.setText(FormatString(df.format(ds)));
			break;
		case R.id.BAdd:
			
			try {
				// Same validation as Calc, but the parsed values go to the fields that are handed
				// to Comment.
				dp_g = Double.parseDouble(priceEdit.getText().toString());
				dd_g = Double.parseDouble(discount.getText().toString());
				dt_g = Double.parseDouble(tax.getText().toString());
			} catch (NumberFormatException e) {
				Toast toast = Toast.makeText(this, getString(R.string.v_inc), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
						
			if (dd_g > 100) {
			    Toast toast = Toast.makeText(this, getString(R.string.v_wrong), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			    break;
			}
			
			da_g = dp_g*((100+dt_g)/100)*(100-dd_g)/100;

			// Store the purchase in the static fields of DisCalcApplication
			DisCalcApplication.dp_g = dp_g;
			DisCalcApplication.dd_g = dd_g;
			DisCalcApplication.dt_g = dt_g;
			DisCalcApplication.da_g = da_g;

			// The static values must be set before Comment starts, because its AddPurchase reads
			// them when the note is confirmed.
			Intent mIntent = new Intent();
			mIntent.setClass(this, Comment.class);
			startActivity(mIntent);

		break;						
		}
	}
	
	// Android lifecycle method - Called just before the activity becomes visible to the user.
	@Override
	public void onStart() {
	    super.onStart();
        SharedPreferences preferences;

        // Get values from preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The editor is used only to write back defaults when a stored value cannot be used.
        SharedPreferences.Editor editor = preferences.edit(); 
        float ft;
        String taxText;
        try	{
            // Tax is stored as text; an unparseable value is replaced by "0.00" in preferences and
            // 0 is shown.
            ft = Float.parseFloat(preferences.getString("Tax", "0.0"));
        }
        catch(NumberFormatException e) {
            editor.putString("Tax", "0.00");
            editor.commit(); 
            ft = 0;
        }
        // %3.2f gives two decimals in the default locale, so a comma is swapped for a dot before
        // the text is shown and later parsed.
        taxText = String.format("%3.2f", ft);
        taxText = taxText.replace(',', '.');
        this.tax.setText(taxText);
        try {
            currency = preferences.getString("Currency", "$");
        } catch (NumberFormatException e) {
            editor.putString("Currency", "$");
            editor.commit(); 
            currency = "$";
        }
        // An empty stored currency also falls back to "$".
        if (currency.length()==0) currency = "$";
		price_cur.setText(currency);
		after_cur.setText(currency);
		save_cur.setText(currency);
    }

	@Override
	public void onResume() {
		super.onResume();
	    // Every return to this screen sends keypad input to the price field again, whatever was
	    // focused before.
	    priceEdit.requestFocus();
	    focused = priceEdit;
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The add, open and settings items use the IDM constants as item ids, and the parent's
		// result is returned.
		menu.add (0, IDM_ADD, 0, getString(R.string.pur_add)).setIcon(R.drawable.ic_menu_add);
		menu.add (0, IDM_OPEN, 0, getString(R.string.pur_open)).setIcon(R.drawable.ic_menu_agenda);
		menu.add (0, IDM_SET, 0, getString(R.string.settings)).setIcon(R.drawable.ic_menu_preferences);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent mIntent;
			
		switch (item.getItemId()) {
			case IDM_SET:
				mIntent = new Intent();
				mIntent.setClass(this, PrefencesActivity.class);
				startActivity(mIntent);
				return true;
			// Follows the same path as the add button: parse, reject a discount over 100, stage
			// the values in DisCalcApplication and open Comment. The tax term is written dt_g +
			// 100 here but gives the same result.
			case IDM_ADD:				
				try {
					dp_g = Double.parseDouble(priceEdit.getText().toString());
					dd_g = Double.parseDouble(discount.getText().toString());
					dt_g = Double.parseDouble(tax.getText().toString());
				} catch (NumberFormatException e) {
					Toast toast = Toast.makeText(DisCalc.this, getString(R.string.v_inc), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return true;
				}
							
				if (dd_g > 100) {
				    Toast toast = Toast.makeText(this, getString(R.string.v_wrong), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				    return true;
				}
				
				da_g = dp_g*((dt_g+100)/100)*(100-dd_g)/100;

				// Store the purchase in the static fields of DisCalcApplication
				DisCalcApplication.dp_g = dp_g;
				DisCalcApplication.dd_g = dd_g;
				DisCalcApplication.dt_g = dt_g;
				DisCalcApplication.da_g = da_g;

				mIntent = new Intent();
				mIntent.setClass(this, Comment.class);
				startActivity(mIntent);

				return true;
			case IDM_OPEN:
				mIntent = new Intent();
				mIntent.setClass(this, PurchaseList.class);
				startActivity(mIntent);
				return true;
		}
		// Items this activity did not add are reported as not handled.
		return false;
	}
}
