/*
 * Walks the buying, payment, order-list and address screens as a person would, against the JobTest
 * server, and compares its orders() dump line by line. Screens start one another for a result, so
 * each start is kept as an IntentForResult (buyStart, payStart) and later used to hand the child's
 * result back. UnionPay is driven through UPPayAssistEx's test answer. plugin() takes the pay
 * screen the app started, first marks the order paid on the server when paid is true, then returns
 * that screen's result. The @After hook resets the answer, so one test's payment outcome cannot
 * reach the next.
 */
package com.company.ydxty.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.ydxty.JobTest;
import com.company.ydxty.R;
import com.company.ydxty.ui.address.ActAddressAdd;
import com.company.ydxty.ui.address.ActAddressList;
import com.company.ydxty.ui.address.ActAddressManage;
import com.company.ydxty.ui.address.ActProviceAndCity;
import com.company.ydxty.ui.index.ActPatientIndex;
import com.company.ydxty.ui.patient.ActUserCenter;
import com.unionpay.UPPayAssistEx;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Jobs B1-B7: buying test paper and meters, paying, the order list and the saved addresses. */
public class BuyJobTest extends JobTest {

	/**
	 * Typed into every buy form and expected back on the result screen.
	 */
	private static final String ADDRESS = "北京市海淀区中关村大街1号";

	/** The last buy form opened from the order list, and ActPay's start from the last buy form. */
	private IntentForResult buyStart, payStart;

	@After
	public void unpaid() {
		// The answer is set through a static call, so resetting it keeps a success or failure from
		// carrying into the next test.
		UPPayAssistEx.setPayResultForTest("cancel");
	}

	// ---- the jobs

	@Test
	public void b1BuyPaperAndPayByUnionPay() {
		// paperForm fills the name and address and leaves the count at its default of 1.
		ActBuyPaper buy = paperForm(orderList().get());
		click(buy, R.id.btn_add);
		// One box costs 150, so one press of plus takes the count from 1 to 2 and the total to
		// 300.
		assertEquals("总价:300元", text(buy, R.id.tv_total));
		ActPay pay = toPay(buy);
		assertEquals("订购数量：2盒", text(pay, R.id.tv_num));
		assertEquals("总支付金额：300元", text(pay, R.id.tv_money));
		ActPayResult result = unionPay(buy, pay, "success", true);
		assertEquals("支付成功", text(result, R.id.success_text));
		assertEquals(R.drawable.icon_suceed, icon(result));
		assertEquals(Arrays.asList("订购数量：2盒", "联系电话：" + PATIENT, "配送地址：" + ADDRESS, "支付类型：银联支付", "支付状态：支付成功"),
				Arrays.asList(text(result, R.id.tv_num), text(result, R.id.tv_mobile), text(result, R.id.tv_address),
						text(result, R.id.charge_type), text(result, R.id.charge_status)));
		// orders() prints one line per order: id, mobile, product, count, total, two status codes
		// and the pay type.
		assertEquals(orderId() + " " + PATIENT + " 血糖试纸 2 300 1 1 银联支付", server.orders());
		click(result, "继续购买");
		// 继续购买 starts a new paper form without asking for a result, so nextStarted is enough.
		assertEquals(ActBuyPaper.class.getName(), nextStarted(result).getComponent().getClassName());
	}

	@Test
	public void b2BuyPaperCashOnDelivery() {
		ActivityController<ActOrderList> list = orderList();
		ActBuyPaper buy = paperForm(list.get());
		ActPay pay = toPay(buy);
		// row clicks the image's parent row; this one selects the pay type that appears as 货到付款 in
		// the order line.
		row(pay, R.id.imageview3);
		click(pay, "提交");
		assertEquals("提交订单成功", toast());
		// Results go back innermost first: ActPay to the buy form, then the buy form to the list,
		// so the buy form's RESULT_OK can be checked.
		back(buy, payStart, pay);
		back(list.get(), buyStart, buy);
		assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
		// reload waits until the list has refilled after onResume; its only row is the new order.
		View order = reload(list, 1).getChildAt(0);
		assertEquals("订单状态：等待发货", text(order, R.id.tv_orderstatus));
		assertEquals("支付状态：未支付", text(order, R.id.tv_paystatus));
		assertEquals(View.GONE, order.findViewById(R.id.btn_pay).getVisibility());
		assertEquals(orderId() + " " + PATIENT + " 血糖试纸 1 150 0 1 货到付款", server.orders());
	}

	@Test
	public void b3BuyMeterAtServerPrice() {
		ActivityController<ActOrderList> list = orderList();
		click(list.get(), "购买设备");
		// The device form is started for a result like the paper form, so its start is kept in
		// buyStart too.
		buyStart = startedForResult(list.get(), ActBuyDevice.class);
		ActBuyDevice buy = start(buyStart.intent);
		// The price comes from the server, so the total is polled until it shows 199 for the
		// default count of 1.
		waitFor(() -> text(buy, R.id.tv_total).equals("总价:199元"));
		// A cleared count plus one gives 1; a second plus gives 2, and 2 × 199 = 398.
		type(buy, R.id.etNum, "");
		click(buy, R.id.btn_add);
		assertEquals("1", text(buy, R.id.etNum));
		click(buy, R.id.btn_add);
		assertEquals("总价:398元", text(buy, R.id.tv_total));
		type(buy, R.id.etName, "张三");
		type(buy, R.id.etAddress, ADDRESS);
		ActPay pay = toPay(buy);
		assertEquals("订购数量：2台", text(pay, R.id.tv_num));
		assertEquals("总支付金额：398元", text(pay, R.id.tv_money));
		ActPayResult result = unionPay(buy, pay, "success", true);
		assertEquals("BUY_DEVICE", result.getIntent().getAction());
		assertEquals("支付成功", text(result, R.id.success_text));
		assertEquals("订购数量：2台", text(result, R.id.tv_num));
		assertEquals(View.GONE, result.findViewById(R.id.btn_submit).getVisibility());
		assertEquals(orderId() + " " + PATIENT + " 血糖仪 2 398 1 1 银联支付", server.orders());
	}

	@Test
	public void b4AlipayIsNotSupported() {
		ActPay pay = toPay(paperForm(orderList().get()));
		// imageview2's row picks the other pay type.
		row(pay, R.id.imageview2);
		// Earlier starts are drained so the assertion below sees only what 提交 started.
		drainStarts(pay);
		click(pay, "提交");
		assertEquals("暂不支持", toast());
		assertNull(shadowOf(pay).getNextStartedActivityForResult());
		assertFalse(pay.isFinishing());
		// The order was created on the server by 购买, but it stays unpaid and has no pay type.
		assertEquals(orderId() + " " + PATIENT + " 血糖试纸 1 150 0 0", server.orders());
	}

	@Test
	public void b5PayAgainFromTheResult() {
		ActBuyPaper buy = paperForm(orderList().get());
		ActPayResult result = unionPay(buy, toPay(buy), "cancel", false);
		assertEquals("支付已取消", text(result, R.id.success_text));
		assertEquals("支付状态：未支付", text(result, R.id.charge_status));
		// The next plugin run answers success, and plugin marks the order paid before it returns.
		UPPayAssistEx.setPayResultForTest("success");
		click(result, "立即支付");
		plugin(result, true);
		// The result screen reloads the status on its own, so it is polled.
		waitFor(() -> text(result, R.id.charge_status).equals("支付状态：支付成功"));
		assertEquals(orderId() + " " + PATIENT + " 血糖试纸 1 150 1 1 银联支付", server.orders());
	}

	@Test
	public void b6OrderListPaysOneAndClosesAnother() {
		ActivityController<ActOrderList> list = orderList();
		// Two unpaid orders, older first; row 0 of the list is the newer one, as the final orders
		// line shows.
		String older = order(list.get()), newer = order(list.get());
		ListView rows = reload(list, 2);
		assertEquals("当前已使用试纸数量：11", text(list.get(), R.id.left_page));
		assertEquals("产品：血糖试纸", text(rows.getChildAt(0), R.id.tv_product));
		assertEquals("订单状态：等待支付", text(rows.getChildAt(0), R.id.tv_orderstatus));

		UPPayAssistEx.setPayResultForTest("success");
		// performClick returns true only when a click listener is set, so the assertion also
		// proves the button is wired.
		assertTrue(rows.getChildAt(0).findViewById(R.id.btn_pay).performClick());
		plugin(list.get(), true);
		rows = reload(list, 2);
		assertEquals("支付状态：支付成功", text(rows.getChildAt(0), R.id.tv_paystatus));
		// Once the order is paid, the row hides its close button.
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.btn_close).getVisibility());

		assertTrue(rows.getChildAt(1).findViewById(R.id.btn_close).performClick());
		// Closing removes the row asynchronously, so the count is polled before reloading.
		waitFor(() -> list.get().<ListView>findViewById(R.id.listview).getCount() == 1);
		reload(list, 1);
		// The server still lists the closed order; the list leaves it out.
		assertEquals(older + " " + PATIENT + " 血糖试纸 1 150 4 4 \n" + newer + " " + PATIENT + " 血糖试纸 1 150 1 1 银联支付",
				server.orders());
	}

	@Test
	public void b7AddressesAddPickAndDelete() {
		ActUserCenter center = userCenter();
		click(center, R.id.btn_address);
		ActAddressManage manage = start(nextStarted(center));
		click(manage, "添加");
		IntentForResult addStart = startedForResult(manage, ActAddressAdd.class);
		ActAddressAdd add = start(addStart.intent);
		// pick returns the picker's item count; the city count depends on the province picked
		// first.
		assertEquals(31, pick(add, R.id.tv_provice, "广东省"));
		assertEquals(21, pick(add, R.id.tv_city, "深圳市"));
		type(add, R.id.edit_street, "南山路1号");
		click(add, "提交");
		assertEquals("保存成功", toast());
		// The add form's result goes back to the manage screen, which then reloads its list.
		back(manage, addStart, add);
		ListView saved = manage.findViewById(R.id.listview);
		// The list fills asynchronously, so its count is polled.
		waitFor(() -> saved.getCount() == 1);
		assertEquals("广东省深圳市南山路1号", text(rows(saved).getChildAt(0), R.id.tv_address));

		ActBuyPaper buy = paperForm(orderList(center).get());
		click(buy, "常用地址");
		IntentForResult listStart = startedForResult(buy, ActAddressList.class);
		ActAddressList addresses = start(listStart.intent);
		ListView choices = addresses.findViewById(R.id.listview);
		waitFor(() -> choices.getCount() == 1);
		// The populated row view is passed as the clicked view.
		choices.performItemClick(rows(choices).getChildAt(0), 0, 0);
		// The chosen address comes back to the buy form through its own start record.
		back(buy, listStart, addresses);
		assertEquals("广东省深圳市南山路1号", text(buy, R.id.etAddress));

		ShadowToast.reset();
		// The manage screen is still alive under the buy flow, so its row can be deleted here.
		assertTrue(rows(saved).getChildAt(0).findViewById(R.id.btn_delete).performClick());
		assertEquals("删除成功", toast());
		// The count is read right after the toast, with no polling.
		assertEquals(0, saved.getCount());
	}

	// ---- the rules and error paths they rest on

	@Test
	public void buyAndPayFormsCheckBeforeSending() {
		ActBuyPaper buy = paperForm(orderList().get());
		// Minus at the default of 1 keeps the count at 1 and the total at 150.
		click(buy, R.id.btn_sub);
		assertEquals("1", text(buy, R.id.etNum));
		assertEquals("总价:150元", text(buy, R.id.tv_total));
		type(buy, R.id.etNum, "");
		click(buy, R.id.btn_add);
		assertEquals("1", text(buy, R.id.etNum));
		type(buy, R.id.etNum, "");
		type(buy, R.id.etName, "");
		// The checks run in form order: count, name, mobile, address. Each blank is filled in turn
		// to reach the next message; a count of 0 passes because it is not blank.
		assertEquals("购买数量不能为空！", says(buy, "购买"));
		type(buy, R.id.etNum, "0");
		assertEquals("姓名不能为空！", says(buy, "购买"));
		type(buy, R.id.etName, "张三");
		type(buy, R.id.etMobile, "");
		type(buy, R.id.etAddress, "");
		assertEquals("联系电话不能为空！", says(buy, "购买"));
		type(buy, R.id.etMobile, PATIENT);
		assertEquals("联系地址不能为空！", says(buy, "购买"));
		type(buy, R.id.etAddress, ADDRESS);
		// The form checks only for blanks; the server refuses the count.
		assertEquals("请输入正确的数量", says(buy, "购买"));
		// None of the refused attempts created an order.
		assertEquals("", server.orders());

		type(buy, R.id.etNum, "1");
		ActPay pay = toPay(buy);
		// ActPay has its own blank check for the address, and nothing is started when it fails.
		type(pay, R.id.tv_address, "");
		drainStarts(pay);
		assertEquals("配送地址不能为空", says(pay, "提交"));
		assertNull(shadowOf(pay).getNextStartedActivityForResult());
	}

	@Test
	public void failedPaymentShowsFailureAndLeavesTheOrderOpen() {
		ActBuyPaper buy = paperForm(orderList().get());
		ActPayResult result = unionPay(buy, toPay(buy), "fail", false);
		assertEquals("支付失败", text(result, R.id.success_text));
		assertEquals(R.drawable.icon_fail, icon(result));
		assertEquals(View.GONE, result.findViewById(R.id.btn_submit).getVisibility());
		assertEquals("支付状态：未支付", text(result, R.id.charge_status));
	}

	@Test
	public void staleRowOfAnOrderPaidMeanwhileCannotBeClosedOrPaid() {
		ActivityController<ActOrderList> list = orderList();
		String id = order(list.get());
		View row = reload(list, 1).getChildAt(0);
		// The server marks the order paid behind the list, so the loaded row still offers close
		// and pay.
		server.markPaid(id);
		ShadowToast.reset();
		assertTrue(row.findViewById(R.id.btn_close).performClick());
		assertEquals("关闭订单失败", toast());
		assertEquals(1, list.get().<ListView>findViewById(R.id.listview).getCount());
		drainStarts(list.get());
		ShadowToast.reset();
		assertTrue(row.findViewById(R.id.btn_pay).performClick());
		assertEquals("订单不可支付", toast());
		assertNull(shadowOf(list.get()).getNextStartedActivityForResult());
		// Neither tap changed the order; it stays paid by UnionPay.
		assertEquals(id + " " + PATIENT + " 血糖试纸 1 150 1 1 银联支付", server.orders());
	}

	@Test
	public void addressFormNeedsProvinceThenCityThenStreet() {
		// The add form is started directly, with no intent extras.
		ActAddressAdd add = start(ActAddressAdd.class, null);
		assertEquals("请选择省份", says(add, "提交"));
		drainStarts(add);
		ShadowToast.reset();
		// Tapping the city row before a province shows the province message and opens no picker.
		row(add, R.id.tv_city);
		assertEquals("请选择省份", toast());
		assertNull(shadowOf(add).getNextStartedActivityForResult());
		pick(add, R.id.tv_provice, "宁夏回族自治区");
		// The expected messages end in a space and are compared exactly.
		assertEquals("请选择城市 ", says(add, "提交"));
		assertEquals(5, pick(add, R.id.tv_city, "银川市"));
		assertEquals("请输入街道 ", says(add, "提交"));
	}

	@Test
	public void unreachableServerIsToldOnTheBuyForm() {
		ActBuyPaper buy = paperForm(orderList().get());
		// With the server stopped, the buy request fails before any order exists.
		server.stop();
		assertEquals("网络不给力", says(buy, "购买"));
	}

	// ---- moves

	/** Logs the patient in and opens 个人中心 from the home screen's side menu. */
	private static ActUserCenter userCenter() {
		ActPatientIndex home = start(logIn(PATIENT, PASSWORD));
		// Side-menu position 4 is 个人中心.
		home.<ListView>findViewById(R.id.menu_listview).performItemClick(null, 4, 0);
		return start(nextStarted(home));
	}

	/** The order list as a person reaches it: 个人中心 → 订单. */
	private static ActivityController<ActOrderList> orderList() {
		return orderList(userCenter());
	}

	private static ActivityController<ActOrderList> orderList(ActUserCenter center) {
		click(center, R.id.btn_order);
		// Built through a controller, not start, so the tests can pause and resume the list to
		// make it reload.
		return Robolectric.buildActivity(ActOrderList.class, nextStarted(center)).setup();
	}

	/** Comes back to the list (onResume reloads it) and waits for both of its requests. */
	private static ListView reload(ActivityController<ActOrderList> list, int count) {
		TextView used = list.get().findViewById(R.id.left_page);
		// Cleared so it works as a signal: only the second request refills it, after the orders
		// are in.
		used.setText("");
		list.pause().resume();
		// The two AsyncTasks run one after the other: the strip count comes after the orders.
		waitFor(() -> used.length() > 0);
		ListView rows = list.get().findViewById(R.id.listview);
		assertEquals(count, rows.getCount());
		// rows creates the child views so getChildAt works on the returned list.
		return rows(rows);
	}

	/** Opens 购买试纸 from the list, filled in but for the count. */
	private ActBuyPaper paperForm(ActOrderList list) {
		click(list, "购买试纸");
		// Kept so b2 can hand the buy form's result back to the list.
		buyStart = startedForResult(list, ActBuyPaper.class);
		ActBuyPaper buy = start(buyStart.intent);
		type(buy, R.id.etName, "张三");
		type(buy, R.id.etAddress, ADDRESS);
		return buy;
	}

	/** Places an unpaid order of one box, leaving it on ActPay; returns its id. */
	private String order(ActOrderList list) {
		toPay(paperForm(list));
		// orderId reads payStart, which toPay has just replaced.
		return orderId();
	}

	private ActPay toPay(Activity buy) {
		click(buy, "购买");
		// Each call replaces payStart, so only the latest order's id can be read through orderId.
		payStart = startedForResult(buy, ActPay.class);
		return start(payStart.intent);
	}

	private String orderId() {
		return payStart.intent.getStringExtra("orderId");
	}

	/** Pays by UnionPay (preselected) and follows the answer back to the result screen the buy form opens. */
	private ActPayResult unionPay(Activity buy, ActPay pay, String answer, boolean paid) {
		// The answer is set before 提交 because the plugin screen reads it when it runs.
		UPPayAssistEx.setPayResultForTest(answer);
		click(pay, "提交");
		plugin(pay, paid);
		back(buy, payStart, pay);
		// Once ActPay's result comes back, the buy form, not ActPay, opens the result screen.
		ActPayResult result = start(nextStarted(buy));
		// Polled until the result screen has filled in the payment status.
		waitFor(() -> text(result, R.id.charge_status).length() > 0);
		return result;
	}

	/** The UnionPay plugin that `from` started runs and answers; if paid, the payment network first tells the server. */
	private void plugin(Activity from, boolean paid) {
		IntentForResult start = startedForResult(from, UPPayAssistEx.PayActivity.class);
		if (paid) {
			server.markPaid(orderId());
		}
		// The plugin screen finishes with its answer, and back delivers that to the screen that
		// started it.
		back(from, start, start(start.intent));
	}

	/** Taps the row holding the view, opens ActProviceAndCity, taps the item and hands it back; returns the item count. */
	private static int pick(ActAddressAdd add, int id, String item) {
		row(add, id);
		IntentForResult start = startedForResult(add, ActProviceAndCity.class);
		ActProviceAndCity picker = start(start.intent);
		ListView items = picker.findViewById(R.id.listview);
		int i = 0;
		// Finds the position whose item equals the label.
		while (!item.equals(items.getItemAtPosition(i))) {
			i++;
		}
		// The position is what matters here; 0 is passed as the id.
		items.performItemClick(null, i, 0);
		back(add, start, picker);
		assertEquals(item, text(add, id));
		return items.getCount();
	}

	/** Waits for `from` to start this screen for a result; the started-screen record is shared and newest first. */
	private static IntentForResult startedForResult(Activity from, Class<?> screen) {
		// The one-element array lets the lambda keep the record it polled. Each poll removes one
		// record, so starts of other screens are dropped on the way.
		IntentForResult[] next = new IntentForResult[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null
				&& next[0].intent.getComponent().getClassName().equals(screen.getName()));
		return next[0];
	}

	/** Forgets the screens started so far. */
	private static void drainStarts(Activity any) {
		// Each call removes one record; the empty loop stops when none is left.
		while (shadowOf(any).getNextStartedActivityForResult() != null) {
		}
	}

	/** Hands the finished screen's result back to the screen that asked for it. */
	private static void back(Activity from, IntentForResult start, Activity child) {
		assertTrue(child.isFinishing());
		// The original start intent is passed back as the request, so the parent matches the
		// result to its request.
		shadowOf(from).receiveResult(start.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static String says(Activity activity, String button) {
		// Cleared so toast() returns only the message this click produced.
		ShadowToast.reset();
		click(activity, button);
		return toast();
	}

	private static void row(Activity activity, int id) {
		// The click listener sits on the row, not on the view the id names; the assertion fails if
		// the row has none.
		assertTrue(((View) activity.findViewById(id).getParent()).performClick());
	}

	private static ListView rows(ListView list) {
		// populateItems makes the list create its child views, which a list that is never laid out
		// lacks.
		shadowOf(list).populateItems();
		return list;
	}

	private static int icon(ActPayResult result) {
		// getCreatedFromResId gives the resource the drawable was loaded from, for comparison with
		// R.drawable ids.
		return shadowOf(result.<ImageView>findViewById(R.id.success_icon).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
