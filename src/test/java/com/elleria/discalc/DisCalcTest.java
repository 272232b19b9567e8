/*
 * Drives the app under Robolectric the way a user would, through keypad presses and field touches
 * on DisCalc, then Comment, PurchaseList, DelDialog and the settings screen. Each later screen is
 * built from the intent the previous activity launched. Purchases and running totals live in
 * static fields of DisCalcApplication that outlast a single test, so reset clears them first. The
 * helpers at the end chain together: type fills price and discount, add goes on to confirm a
 * Comment and returns the list it opens, and start builds whatever was launched last.
 */
package com.elleria.discalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DisCalcTest {

	/**
	 * Default shared preferences of the test application; tests write "Tax" here before building
	 * DisCalc so the activity reads the value when it starts.
	 */
	SharedPreferences preferences;

	@Before
	public void reset() {
		// Static lists keep their contents between tests in one run, so without clearing, rows
		// from earlier tests would change this test's counts and sums.
		DisCalcApplication.Purchases.clear();
		DisCalcApplication.tprice = DisCalcApplication.tsave = DisCalcApplication.tsum = 0;
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void startShowsKeypadAdDefaultsAndMenuIcons() {
		// setup() runs create, start and resume, so stored preferences are already read when the
		// checks run.
		DisCalc main = Robolectric.buildActivity(DisCalc.class).setup().get();
		assertTrue(RuntimeEnvironment.getApplication() instanceof DisCalcApplication);
		// The AdView stub only gets a background inside loadAd, so a non-null background shows
		// that DisCalc requested an ad.
		assertNotNull(main.findViewById(R.id.adView).getBackground());
		assertEquals("7", ((TextView) main.findViewById(R.id.B7)).getText().toString());
		assertEquals("0.00", text(main, R.id.Tax));
		assertEquals("$", text(main, R.id.PriceCur));
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		for (int id : new int[] { DisCalc.IDM_ADD, DisCalc.IDM_OPEN, DisCalc.IDM_SET })
			assertNotNull(menu.findItem(id).getIcon());
	}

	@Test
	public void unusableStoredPreferencesFallBack() {
		// Neither value is usable; the asserts expect DisCalc to show 0.00 and $ instead and to
		// write 0.00 back into the stored Tax.
		preferences.edit().putString("Tax", "abc").putString("Currency", "").commit();
		DisCalc main = Robolectric.buildActivity(DisCalc.class).setup().get();
		assertEquals("0.00", text(main, R.id.Tax));
		assertEquals("0.00", preferences.getString("Tax", null));
		assertEquals("$", text(main, R.id.SaveCur));
	}

	@Test
	public void keysTypeIntoTheFocusedFieldAndClearAllEmptiesIt() {
		ActivityController<DisCalc> controller = Robolectric.buildActivity(DisCalc.class).setup();
		DisCalc main = controller.get();
		// Price has focus after start, so these digits go into Price.
		press(main, R.id.B5, R.id.B0);
		touch(main, R.id.Discount);
		// BkSp drops the last typed 9, so the discount reads 1.234678 while Price still holds 50.
		press(main, R.id.B1, R.id.Bp, R.id.B2, R.id.B3, R.id.B4, R.id.B6, R.id.B7, R.id.B8, R.id.B9, R.id.BkSp);
		assertEquals("50", text(main, R.id.Price));
		assertEquals("1.234678", text(main, R.id.Discount));
		// Clear empties only the focused field, Discount here.
		press(main, R.id.Clear);
		assertEquals("", text(main, R.id.Discount));
		// After pause and resume the next key lands in Price again and appends to 50, giving 500.
		controller.pause().resume();
		press(main, R.id.B0);
		assertEquals("500", text(main, R.id.Price));
		touch(main, R.id.Discount);
		press(main, R.id.B5, R.id.Calc);
		// 500 with no tax, less 5 percent, is 475.00.
		assertEquals("475.00", text(main, R.id.AfterDis));
		// Tax is changed while DisCalc runs; ClearAll is expected to reread it and show 5.00.
		preferences.edit().putString("Tax", "5").commit();
		press(main, R.id.ClearAll);
		for (int id : new int[] { R.id.Price, R.id.Discount, R.id.AfterDis, R.id.Save })
			assertEquals("", text(main, id));
		assertEquals("5.00", text(main, R.id.Tax));
	}

	@Test
	public void calcAppliesTaxThenDiscount() {
		preferences.edit().putString("Tax", "20").commit();
		DisCalc main = type(Robolectric.buildActivity(DisCalc.class).setup().get(), "50", "10");
		press(main, R.id.Calc);
		// Price 50 plus 20 percent tax is 60, and 10 percent off 60 gives 54.00, so the saving is
		// 6.00.
		assertEquals("54.00", text(main, R.id.AfterDis));
		assertEquals("6.00", text(main, R.id.Save));
	}

	@Test
	public void calcRefusesBadInputAndKeepsResults() {
		DisCalc main = type(Robolectric.buildActivity(DisCalc.class).setup().get(), "1234567", "0");
		press(main, R.id.Calc);
		// Large results are grouped by spaces, as 1 234 567.00.
		assertEquals("1 234 567.00", text(main, R.id.AfterDis));
		touch(main, R.id.Discount);
		// An empty discount is refused with the v_inc message.
		press(main, R.id.Clear, R.id.Calc);
		assertEquals(main.getString(R.string.v_inc), ShadowToast.getTextOfLatestToast());
		// A discount of 150 is refused with v_wrong, and the earlier result and saving stay on
		// screen.
		press(main, R.id.B1, R.id.B5, R.id.B0, R.id.Calc);
		assertEquals(main.getString(R.string.v_wrong), ShadowToast.getTextOfLatestToast());
		assertEquals("1 234 567.00", text(main, R.id.AfterDis));
		assertEquals("0.00", text(main, R.id.Save));
	}

	@Test
	public void addButtonAndMenuStageThePurchaseAndOpenComment() {
		preferences.edit().putString("Tax", "10").commit();
		DisCalc main = type(Robolectric.buildActivity(DisCalc.class).setup().get(), "100", "20");
		press(main, R.id.BAdd);
		assertEquals(Comment.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// da_g holds the staged amount: 100 plus 10 percent tax is 110, less 20 percent is 88.
		assertEquals(88.0, DisCalcApplication.da_g, 1e-9);
		shadowOf(main).clickMenuItem(DisCalc.IDM_ADD);
		assertEquals(Comment.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addRefusesBadInputAndOpensNothing() {
		DisCalc main = type(Robolectric.buildActivity(DisCalc.class).setup().get(), "100", "");
		press(main, R.id.BAdd);
		assertEquals(main.getString(R.string.v_inc), ShadowToast.getTextOfLatestToast());
		shadowOf(main).clickMenuItem(DisCalc.IDM_ADD);
		touch(main, R.id.Discount);
		press(main, R.id.B1, R.id.B0, R.id.B1, R.id.BAdd);
		assertEquals(main.getString(R.string.v_wrong), ShadowToast.getTextOfLatestToast());
		shadowOf(main).clickMenuItem(DisCalc.IDM_ADD);
		// Null means none of the failed button or menu attempts queued any activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void commentRecordsThePurchaseAndOpensTheList() {
		preferences.edit().putString("Tax", "10").commit();
		PurchaseList list = add(Robolectric.buildActivity(DisCalc.class).setup().get(), "100", "20", "shoes");
		assertEquals("shoes", DisCalcApplication.Purchases.get(0).get("comment"));
		// Price is stored before tax; save 22.00 is 110 minus 88.
		assertEquals("100.00", DisCalcApplication.Purchases.get(0).get("price"));
		assertEquals("22.00", DisCalcApplication.Purchases.get(0).get("save"));
		assertEquals("88.00", DisCalcApplication.Purchases.get(0).get("after"));
		assertEquals(22.0, DisCalcApplication.tsave, 1e-9);
		// add returns the list that confirming the Comment opened, already holding the new row.
		assertEquals(1, ((ListView) list.findViewById(R.id.hList)).getAdapter().getCount());
	}

	@Test
	public void commentCancelRecordsNothing() {
		DisCalc main = type(Robolectric.buildActivity(DisCalc.class).setup().get(), "100", "20");
		press(main, R.id.BAdd);
		Comment comment = (Comment) start(main);
		press(comment, R.id.BC);
		assertTrue(comment.isFinishing());
		assertTrue(DisCalcApplication.Purchases.isEmpty());
		// Cancelling finishes Comment without opening the list.
		assertNull(shadowOf(comment).getNextStartedActivity());
	}

	@Test
	public void listShowsRowsAndTotals() {
		preferences.edit().putString("Tax", "20").commit();
		DisCalc main = Robolectric.buildActivity(DisCalc.class).setup().get();
		// With 20 percent tax, shoes gives 60 less 10 percent, 54, saving 6; coat gives 1200 with
		// no saving.
		add(main, "50", "10", "shoes");
		add(main, "1000", "0", "coat");
		shadowOf(main).clickMenuItem(DisCalc.IDM_OPEN);
		PurchaseList list = (PurchaseList) start(main);
		ListView rows = (ListView) list.findViewById(R.id.hList);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("coat", ((java.util.Map<?, ?>) rows.getAdapter().getItem(1)).get("comment"));
		// Totals: price 50 + 1000 = 1 050.00, save 6.00, sum 54 + 1200 = 1 254.00.
		assertEquals("1 050.00", text(list, R.id.tPrice));
		assertEquals("6.00", text(list, R.id.tSave));
		assertEquals("1 254.00", text(list, R.id.tSum));
		press(list, R.id.bBack);
		assertTrue(list.isFinishing());
	}

	@Test
	public void shareSendsRowsAndTotals() {
		preferences.edit().putString("Tax", "20").commit();
		DisCalc main = Robolectric.buildActivity(DisCalc.class).setup().get();
		add(main, "50", "10", "shoes");
		PurchaseList list = add(main, "100", "0", "hat");
		press(list, R.id.bShare);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		String message = send.getStringExtra(Intent.EXTRA_TEXT);
		// Each row is the comment on one line, then price, saving and final amount separated by
		// tabs; the totals block ends the text.
		assertTrue(message, message.contains("shoes\n50.00\t6.00\t54.00\n"));
		assertTrue(message, message.contains("hat\n100.00\t0.00\t120.00\n"));
		assertTrue(message, message.endsWith("Total\n150.00\t6.00\t174.00\n"));
	}

	@Test
	public void clearEmptiesTheList() {
		PurchaseList list = add(Robolectric.buildActivity(DisCalc.class).setup().get(), "50", "10", "shoes");
		press(list, R.id.bClear);
		assertTrue(list.isFinishing());
		assertTrue(DisCalcApplication.Purchases.isEmpty());
		assertEquals(0.0, DisCalcApplication.tprice, 0);
		// The cast expects clearing to have launched a PurchaseList again, which must now show no
		// rows and a 0.00 sum.
		PurchaseList emptied = (PurchaseList) start(list);
		assertEquals(0, ((ListView) emptied.findViewById(R.id.hList)).getAdapter().getCount());
		assertEquals("0.00", text(emptied, R.id.tSum));
	}

	@Test
	public void tappedRowIsDeletedOnConfirm() {
		DisCalc main = Robolectric.buildActivity(DisCalc.class).setup().get();
		add(main, "10", "0", "first");
		add(main, "20", "0", "second");
		add(main, "30", "0", "third");
		// Built directly rather than through start so the controller can pause and resume the list
		// around the dialog.
		ActivityController<PurchaseList> controller = Robolectric.buildActivity(PurchaseList.class).setup();
		// Tapping position 1 must pass index 1, the second purchase, in the intent.
		shadowOf((ListView) controller.get().findViewById(R.id.hList)).performItemClick(1);
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("com.elleria.discalc.index", -1));
		controller.pause();
		DelDialog dialog = Robolectric.buildActivity(DelDialog.class, intent).setup().get();
		press(dialog, R.id.BA);
		assertTrue(dialog.isFinishing());
		// Resuming must rebuild the rows from the shortened list; 10 + 30 gives the 40.00 total
		// with no tax.
		controller.resume();
		assertEquals("first", DisCalcApplication.Purchases.get(0).get("comment"));
		assertEquals("third", DisCalcApplication.Purchases.get(1).get("comment"));
		assertEquals(2, ((ListView) controller.get().findViewById(R.id.hList)).getAdapter().getCount());
		assertEquals("40.00", text(controller.get(), R.id.tSum));
	}

	@Test
	public void cancelledDeleteRemovesNothing() {
		PurchaseList list = add(Robolectric.buildActivity(DisCalc.class).setup().get(), "10", "0", "only");
		shadowOf((ListView) list.findViewById(R.id.hList)).performItemClick(0);
		DelDialog dialog = (DelDialog) start(list);
		press(dialog, R.id.BC);
		assertTrue(dialog.isFinishing());
		assertEquals(1, DisCalcApplication.Purchases.size());
	}

	@Test
	public void settingsChangeTaxCurrencyAndCalc() {
		ActivityController<DisCalc> controller = Robolectric.buildActivity(DisCalc.class).setup();
		DisCalc main = controller.get();
		shadowOf(main).clickMenuItem(DisCalc.IDM_SET);
		PrefencesActivity settings = (PrefencesActivity) start(main);
		((EditTextPreference) settings.findPreference("Tax")).setText("8");
		((EditTextPreference) settings.findPreference("Currency")).setText("EUR");
		// Setting the preference texts saves them; the full stop and start cycle lets DisCalc
		// reread Tax and Currency in onStart.
		controller.pause().stop().restart().start().resume();
		assertEquals("8.00", text(main, R.id.Tax));
		assertEquals("EUR", text(main, R.id.AfterCur));
		type(main, "100", "0");
		press(main, R.id.Calc);
		// 100 plus 8 percent tax, no discount, is 108.00.
		assertEquals("108.00", text(main, R.id.AfterDis));
	}

	@Test
	public void formatStringGroupsThousandsWithEitherSeparator() {
		// A comma or a dot as decimal mark both come out as a dot, a value without decimals gets
		// none, and a minus sign stays in front of the grouped digits.
		assertEquals("12 345.60", DisCalc.FormatString("12345,60"));
		assertEquals("1 234 567.89", Comment.FormatString("1234567.89"));
		assertEquals("1 234", DisCalc.FormatString("1234"));
		assertEquals("-100.00", Comment.FormatString("-100.00"));
		assertEquals("-123 456.00", DisCalc.FormatString("-123456.00"));
	}

	/** Types the price and, after touching its field, the discount through the keypad. */
	static DisCalc type(DisCalc main, String price, String discount) {
		// ClearAll first so values left from an earlier call don't prefix the new digits.
		press(main, R.id.ClearAll);
		for (char c : price.toCharArray()) press(main, key(c));
		touch(main, R.id.Discount);
		for (char c : discount.toCharArray()) press(main, key(c));
		// Touching Price last returns focus to it, as after a fresh start.
		touch(main, R.id.Price);
		return main;
	}

	/** Adds a purchase through the add button and Comment, and returns the list it opens. */
	static PurchaseList add(DisCalc main, String price, String discount, String note) {
		press(type(main, price, discount), R.id.BAdd);
		// BAdd queued the launch of Comment, which start now builds.
		Comment comment = (Comment) start(main);
		((TextView) comment.findViewById(R.id.cmt_edit)).setText(note);
		press(comment, R.id.BA);
		// Confirming the comment launches PurchaseList.
		return (PurchaseList) start(comment);
	}

	static Activity start(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each launch can be consumed
		// once; with nothing queued it is null and getComponent then throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The intent is passed on so its extras, such as the row index, reach the new
			// activity.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static int key(char c) {
		// '.' maps to Bp and a digit indexes B0 to B9 by c - '0', so '7' gives B7; any other
		// character falls outside the array.
		return c == '.' ? R.id.Bp : new int[] { R.id.B0, R.id.B1, R.id.B2, R.id.B3, R.id.B4, R.id.B5, R.id.B6, R.id.B7, R.id.B8, R.id.B9 }[c - '0'];
	}

	static void press(Activity activity, int... ids) {
		// performClick runs each view's click listener as a tap would.
		for (int id : ids) activity.findViewById(id).performClick();
	}

	static void touch(Activity activity, int id) {
		// The tests rely on this ACTION_DOWN alone to move keypad input to that field.
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
