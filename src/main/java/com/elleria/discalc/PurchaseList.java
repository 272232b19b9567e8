/*
 * Shows the purchases held in DisCalcApplication.Purchases as a list, with running totals of
 * price, saving and price after discount, and buttons to go back, clear everything or share the
 * list as text. createPurchaseList builds the adapter rows and, as a side effect, recomputes the
 * dprice, dsave and dsum fields. Those fields are displayed, and used by the share text, only
 * after a list build has refreshed them. onCreate and onResume both rebuild the list, so changes
 * made while another screen was on top appear on return. Tapping a row passes that row's position
 * in Purchases to DelDialog.
 */
package com.elleria.discalc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseList extends Activity implements View.OnClickListener  {

	
	
	ListView hList;
	LinearLayout formList;
	TextView hHoli, hDate;
	private SimpleAdapter purchaseAdapter;
	private Context mContext;
	/**
	 * The three total fields are written only by createPurchaseList and the clear branch of
	 * onClick.
	 */
	private TextView tprice, tsave, tsum;
    DecimalFormat df = new DecimalFormat("0.00");
	private double dprice, dsave, dsum;



	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	     requestWindowFeature(Window.FEATURE_NO_TITLE);
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.list);
        formList = (LinearLayout) findViewById(R.id.form_list);

	      Button BackButton = (Button) this.findViewById(R.id.bBack);
	      BackButton.setOnClickListener(this);
	      Button ClearButton = (Button) this.findViewById(R.id.bClear);
	      ClearButton.setOnClickListener(this);
	      Button ShareButton = (Button) this.findViewById(R.id.bShare);
	      ShareButton.setOnClickListener(this);
	      
	       tprice = (TextView)findViewById(R.id.tPrice);
	       tsave = (TextView)findViewById(R.id.tSave);
	       tsum = (TextView)findViewById(R.id.tSum);

	      
	        hList = (ListView) findViewById(R.id.hList);
		hList.setDividerHeight(1);
		
		
	        // The "index" key of each row is not bound to a view but is read by the item click
	        // handler below.
	        purchaseAdapter = new SimpleAdapter(this, createPurchaseList(), 
	        		R.layout.h, new String[] { "comment", "price", "save", "sum" }, new int[] { R.id.hComment, R.id.hPrice, R.id.hSave, R.id.hSum });

	        
	        
			mContext = this;
			hList.setAdapter(purchaseAdapter);
			
			// Tapping a purchase opens the delete dialog for its index
			hList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
	        		 {
				
				// SimpleAdapter returns the same map that createPurchaseList put into the list, so
				// the cast matches the rows built there.
				Map<String, String> item = (Map<String, String>) adapter.getItemAtPosition(position);

				Intent intent;
		    	intent = new Intent();
				intent.setClass(adapter.getContext(), DelDialog.class);
				// This extra is parsed from the "index" key written in createPurchaseList, so a row
				// built without that key would make parseInt throw.
				intent.putExtra("com.elleria.discalc.index", Integer.parseInt( item.get("index") ));

				PurchaseList.this.startActivity(intent); 
	        		 }
			});
			
			
			
			// These totals are valid here because createPurchaseList already ran while the adapter
			// was being built.
			tprice.setText(DisCalc.FormatString( df.format(dprice) ));
			tsave.setText(DisCalc.FormatString( df.format(dsave) ));
			tsum.setText(DisCalc.FormatString( df.format(dsum) ));
	      
		
 }
	 	
	
	/**
	 * Each purchase becomes one row whose "sum" key takes the purchase's "after" value and whose
	 * "index" key is its position as a string. The three numbers are parsed after commas become
	 * dots and spaces are removed, so "1 234,50" adds 1234.50. If any of the three fails to parse,
	 * all three count as zero for that purchase, so a partly valid purchase adds nothing to any
	 * total.
	 */
	private List<Map<String, ?>> createPurchaseList()
	{
		
		

		List<Map<String, ?>> items = new ArrayList<Map<String, ?>>();

		// The totals are reset because this method runs again on every onResume, and without the
		// reset each return to this screen would add the same purchases again.
		dprice = 0;

		dsave = 0;

		dsum = 0;
		
		
		
	for (int aa = 0; aa < DisCalcApplication.Purchases.size(); aa++) {
		
		 
         Map<String, String> row = new HashMap<String, String>();
         
         
		  Map<String, String> purchase = DisCalcApplication.Purchases.get(aa);

				row.put("comment", purchase.get("comment") );
				row.put("price", purchase.get("price") );
				row.put("save", purchase.get("save") );
				row.put("sum", purchase.get("after") );
				row.put("index", Integer.toString(aa) );
		
				items.add(row);

				
				        double priceDouble = 0;
				        double saveDouble = 0;
				        double afterDouble = 0;

				try {
					priceDouble = Double.parseDouble( purchase.get("price").replace(",", ".").replace(" ", "") );
					saveDouble = Double.parseDouble( purchase.get("save").replace(",", ".").replace(" ", "") );
					afterDouble = Double.parseDouble( purchase.get("after").replace(",", ".").replace(" ", "") );
					

				} catch (NumberFormatException e) {
					priceDouble = 0;
					saveDouble = 0;
					afterDouble = 0;

				}
				
				dprice += priceDouble;
				dsave += saveDouble;
				dsum += afterDouble;

		}

		
		
		
		
		return items;
	}
	
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Drops the adapter reference along with the activity.
	    purchaseAdapter = null;
	}

	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    // Rebuilding in onResume picks up deletions made in DelDialog, which is started from this
	    // activity and returns here. The totals are shown only after createPurchaseList has recomputed
	    // them.
	    purchaseAdapter = new SimpleAdapter(this, createPurchaseList(), R.layout.h, new String[] { "comment", "price", "save", "sum" }, new int[] { R.id.hComment, R.id.hPrice, R.id.hSave, R.id.hSum });
		hList.setAdapter(purchaseAdapter);

		tprice.setText(DisCalc.FormatString( df.format(dprice) ));
		tsave.setText(DisCalc.FormatString( df.format(dsave) ));
		tsum.setText(DisCalc.FormatString( df.format(dsum) ));
		
	}
	
	
	
	 	
	@Override
	public void onClick(View v)
	{
		Intent intent;
	    // This local formatter shadows the field of the same name and uses the same pattern, so
	    // both give the same output.
	    DecimalFormat df = new DecimalFormat("0.00");
	    
	    
	    switch (v.getId())
		{
	    case R.id.bBack:
	      finish();
	      break;
	    case R.id.bShare:
			
			// The share text is a tab-separated header line, then each purchase's comment on its
			// own line followed by its tab-separated price, saving and after-discount values, then
			// a total label and the formatted totals from the last list build.
			String message = "";
			message += getResources().getText(R.string.price);
			message += "\t";
			message += getResources().getText(R.string.discount);
			message += "\t";
			message += getResources().getText(R.string.afterdis);
			message += "\n";

			
			for (int aa = 0; aa < DisCalcApplication.Purchases.size(); aa++) {
				
				 Map<String, String> purchase = DisCalcApplication.Purchases.get(aa);

					message += purchase.get("comment");
					message += "\n";
					message += purchase.get("price");
					message += "\t";
					message += purchase.get("save");
					message += "\t";
					message += purchase.get("after");
					message += "\n";
			}
			
			message += getResources().getText(R.string.total);
			message += "\n";
			message += DisCalc.FormatString( df.format(dprice) );
			message += "\t";
			message += DisCalc.FormatString( df.format(dsave) );
			message += "\t";
			message += DisCalc.FormatString( df.format(dsum) );
			message += "\n";
			
			
			
			// Wrapping the send intent in a chooser lets the user pick the receiving app each
			// time.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "DisCalc");
			sendIntent.putExtra(Intent.EXTRA_TEXT, message);
			startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
			
			break;	    
	    case R.id.bClear:
	    	// Clearing resets the application-wide totals, this screen's totals and the shared
	    	// purchase list, so no other screen keeps the old sums.
	    	DisCalcApplication.tprice = 0;

	    	DisCalcApplication.tsave = 0;

	    	DisCalcApplication.tsum = 0;
	    	
	    	
	    	dprice = 0;

	    	dsave = 0;

	    	dsum = 0;
	    	
	    	DisCalcApplication.Purchases.clear();
	    	
			// Restart the list so it shows the emptied purchases
			intent = new Intent();
			intent.setClass(this, PurchaseList.class);
			startActivity(intent);

	    	// Finishing this instance after starting the new one keeps only the emptied list on
	    	// the back stack.
	    	finish();
	    	break;

		} // switch
		
	} // onClick()

	
	
	/**
	 * Replaces every occurrence of aFind in aSearch, scanning left to right, and returns null or
	 * empty input unchanged. The next search starts after the inserted text, so a replacement that
	 * itself contains aFind is not scanned again. For "a,b,c" with "," replaced by ", ": a match
	 * at 1 gives "a, b,c", the search resumes at 3 and finds 4, giving "a, b, c", and the next
	 * search returns -1.
	 */
	protected String replaceString(String aSearch, String aFind,
            String aReplace)
    {
        int     start;

        start = 0;
        
        if (aSearch != null && aSearch.length() > 0)
        {
            start = aSearch.indexOf(aFind, 0);
            while (start != -1)
            {
                aSearch = aSearch.substring(0, start) + aReplace
                        + aSearch.substring(start + aFind.length());
                start = start + aReplace.length();
                start = aSearch.indexOf(aFind, start);
            }
        }
        return aSearch;
    }
	
	
	 
	 
	 
}
