/*
 * Holds process-wide static state shared by the activities: the purchase staged by DisCalc, the
 * running totals that Comment adds to, and the list of recorded purchases.
 */
package com.elleria.discalc;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DisCalcApplication extends Application {
	static public double dd_g;
	static public double da_g;
	static public double dp_g;
	static public double dt_g;

	static public double tsave = 0.0;
	static public double tprice = 0.0;
	static public double tsum = 0.0;

	/**
	 * Each entry maps "price", "disc", "after", "save" and "comment" to already formatted text,
	 * and entries are kept in insertion order.
	 */
	static public ArrayList<Map<String, String>> Purchases = new ArrayList<Map<String, String>>();	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	 
	@Override
	public void onTerminate() {
	    super.onTerminate();
	}
	
	public static void AddPurchase (String Price, String Disc, String After, String Save, String Comment) {
		HashMap<String, String> item = new HashMap<String, String>();
		item.put( "price", Price);
		item.put( "disc", Disc);
		item.put( "after", After);
		item.put( "save", Save);
		item.put( "comment", Comment);
		Purchases.add(item);				
	}
	
	/**
	 * Removes the entry at a list position, shifting later entries down; an index outside the list
	 * throws IndexOutOfBoundsException.
	 */
	public static void DelPurchase (int i) {
		Purchases.remove(i);
	}

}
