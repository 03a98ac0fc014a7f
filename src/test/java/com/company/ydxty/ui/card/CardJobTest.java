/*
 * Exercises the health-card list and the two card screens its rows open. Fields are edited through
 * picker and input screens started for a result, and saved values are checked when a card is
 * reopened. Navigation goes from the side menu through 个人中心 to 健康卡管理. pick and input each open one
 * helper screen, act on it, confirm with that screen's own button and hand its result back, so the
 * card holds the new value before save. The last test checks OptionUtil's split of a disease total
 * into its options, with no screen involved.
 */
package com.company.ydxty.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.ydxty.JobTest;
import com.company.ydxty.R;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.UpdatePatientInfoReq;
import com.company.ydxty.model.Device;
import com.company.ydxty.model.Option;
import com.company.ydxty.ui.patient.ActInput;
import com.company.ydxty.ui.patient.ActMultiOptions;
import com.company.ydxty.ui.patient.ActPatientCardManage;
import com.company.ydxty.ui.patient.ActRadioOptions;
import com.company.ydxty.util.OptionUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** H1-H3: the family health cards, listed from the server and edited through the pickers. */
public class CardJobTest extends JobTest {

	/** Home → side menu 个人中心 → 健康卡管理, its list loaded. */
	private static ActPatientCardManage cardList() {
		// Menu position 4 on the home leads to 个人中心, whose card button opens the list.
		Activity home = start(logIn(PATIENT, PASSWORD));
		((ListView) home.findViewById(R.id.menu_listview)).performItemClick(null, 4, 4);
		Activity center = start(nextStarted(home));
		click(center, R.id.btn_card);
		ActPatientCardManage cards = start(nextStarted(center));
		// The list is read only after waitLoaded returns, so its rows are present.
		waitLoaded();
		return cards;
	}

	private static Activity openCard(ActPatientCardManage cards, int row) {
		((ListView) cards.findViewById(R.id.listview)).performItemClick(null, row, row);
		Activity card = start(nextStarted(cards));
		waitLoaded();
		return card;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Saves the card with its top-right 保存. */
	private static void save(Activity card) {
		ShadowToast.reset();
		// The top-right button saves; a successful save also finishes the card screen.
		click(card, R.id.top_right_btn);
		assertEquals("保存成功", toast());
		assertTrue(card.isFinishing());
	}

	private static void pick(Activity card, int row, int... positions) {
		// Opens the picker behind the card row and taps each position once, in order.
		click(card, row);
		Activity picker = startedForResult(card);
		ListView options = picker.findViewById(R.id.listview);
		for (int p : positions) {
			options.performItemClick(null, p, p);
		}
		// Multi-choice pickers confirm with 确定; single-choice ones use their top-right button.
		if (picker instanceof ActMultiOptions) {
			click(picker, "确定");
		} else {
			click(picker, R.id.top_right_btn);
		}
		handBack(picker, card);
	}

	private static void input(Activity card, int row, String value) {
		// Opens the text input screen behind the row, types the value and confirms it with the
		// top-right button.
		click(card, row);
		ActInput input = startedForResult(card);
		type(input, R.id.text, value);
		click(input, R.id.top_right_btn);
		handBack(input, card);
	}

	@Test
	public void familyCardsListedFromServerOpenTheirOwnCardScreen() {
		// The self card adds a second row to the list.
		addSelfCard();
		ActPatientCardManage cards = cardList();
		ListView list = cards.findViewById(R.id.listview);
		assertEquals(2, list.getCount());
		// The adapter builds the row view directly, so it can be read without laying out the list.
		View meterRow = list.getAdapter().getView(0, null, list);
		assertEquals("本人", ((TextView) meterRow.findViewById(R.id.tv_relationship)).getText().toString());
		assertEquals("设备号：20140001", ((TextView) meterRow.findViewById(R.id.tv_sn)).getText().toString());
		assertEquals(View.VISIBLE, meterRow.findViewById(R.id.tv_primary).getVisibility());
		// Row 0 opens ActPatientCard and row 1 ActPatientCard2: the two kinds of card get
		// different screens.
		assertTrue(openCard(cards, 0) instanceof ActPatientCard);
		assertTrue(openCard(cards, 1) instanceof ActPatientCard2);
	}

	@Test
	public void diabetesCardEditedThroughPickersAndSaved() {
		ActPatientCardManage cards = cardList();
		Activity card = openCard(cards, 0);
		assertEquals("不知道", text(card, R.id.tv_req1));

		input(card, R.id.btn_name, "张父");
		pick(card, R.id.btn_sex, 0);
		pick(card, R.id.btn_req05, 1);
		click(card, R.id.btn_req08);
		Activity leftWithBack = startedForResult(card);
		// Leaving with the top-left button finishes the picker, and its result is not handed back,
		// so the card is unchanged before the real pick.
		click(leftWithBack, R.id.mkt_top_left_btn);
		assertTrue(leftWithBack.isFinishing());
		// Positions 1 and 2 come back joined by a Chinese comma.
		pick(card, R.id.btn_req08, 1, 2);
		click(card, R.id.btn_age);
		ActStepBirthday age = startedForResult(card);
		// One press of plus on the age step, then next; 31 is read back after saving.
		click(age, R.id.btn_add);
		click(age, R.id.btn_next);
		handBack(age, card);
		click(card, R.id.btn_relationship);
		ActStepRelationship relationship = startedForResult(card);
		assertEquals("关系", text(relationship, R.id.lm_textview));
		assertEquals("确定", text(relationship, R.id.btn_sure));
		GridView grid = relationship.findViewById(R.id.gridview);
		// The grid is not laid out, so the clicked cell's view is built by the adapter; position 1
		// reads back as 父亲.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		click(relationship, R.id.btn_sure);
		handBack(relationship, card);
		save(card);

		Activity again = openCard(cards, 0);
		assertEquals("张父", text(again, R.id.tv_name));
		assertEquals("男", text(again, R.id.tv_sex));
		assertEquals("31", text(again, R.id.tv_age));
		assertEquals("父亲", text(again, R.id.tv_relationship));
		assertEquals("II型糖尿病", text(again, R.id.tv_req5));
		assertEquals("心脑血管疾病，神经系统疾病", text(again, R.id.tv_req8));
		// The age step starts from the card's age.
		click(again, R.id.btn_age);
		assertEquals("31", text(startedForResult(again), R.id.etNum));
	}

	@Test
	public void generalCardEditedAndItsSavedAnswersPreselected() {
		addSelfCard();
		ActPatientCardManage cards = cardList();
		Activity card = openCard(cards, 1);
		assertEquals("张三", text(card, R.id.tv_name));
		// Position 1 of req05 is read back below as its label.
		pick(card, R.id.btn_req05, 1);
		input(card, R.id.btn_req_description1, "体检发现血糖高");
		save(card);

		Activity again = openCard(cards, 1);
		assertEquals("每天抽烟5-10根", text(again, R.id.tv_req5));
		assertEquals("体检发现血糖高", text(again, R.id.tv_req_description1));
		click(again, R.id.btn_req05);
		ListView options = startedForResult(again).findViewById(R.id.listview);
		// The saved answer is preselected when the picker reopens.
		assertTrue(((Option) options.getItemAtPosition(1)).isChecked());
	}

	@Test
	public void cardsOfANonPrimaryDeviceAreReadOnly() {
		Device device = (Device) ((ListView) cardList().findViewById(R.id.listview)).getItemAtPosition(0);
		// Only the local Device object is changed, then passed as the extra, so read-only mode
		// needs no change on the server.
		device.setPrimary(false);
		for (Class<? extends Activity> screen : List.of(ActPatientCard.class, ActPatientCard2.class)) {
			Activity card = start(screen, new Intent().putExtra("device", device));
			waitLoaded();
			assertEquals("不知道", text(card, R.id.tv_req1));
			// The save button is hidden on a card that is not the primary device's.
			assertFalse(card.findViewById(R.id.top_right_btn).isShown());
			// performClick returns false when a view has no click listener, so these rows are not
			// editable.
			assertFalse(card.findViewById(R.id.btn_name).performClick());
			assertFalse(card.findViewById(R.id.btn_req05).performClick());
		}
	}

	@Test
	public void savedAfterAFailedLoadBothCardsKeepTheirStoredSexHeightAndWeight() throws Exception {
		addSelfCard();
		ActPatientCardManage cards = cardList();
		Device meter = (Device) ((ListView) cards.findViewById(R.id.listview)).getItemAtPosition(0);
		// The restart reuses the port, so the URL the app already holds reaches the new server.
		int port = new URL(server.url()).getPort();
		server.stop();
		// Both cards are opened while the server is down, so their loads fail.
		List<Activity> opened = List.of(openCard(cards, 0), openCard(cards, 1));
		server = StubServer.start(port);
		// The restarted server has lost the self card, so it is added again, and the meter card is
		// stored with sex 1, height 170 and weight 65.
		addSelfCard();
		UpdatePatientInfoReq meterCard = new UpdatePatientInfoReq();
		meterCard.setId(meter.getPatientId());
		meterCard.setSex("1");
		meterCard.setFhight("170");
		meterCard.setFweithg("65");
		ContentProvider.getInstance(RuntimeEnvironment.getApplication()).updatePatientInfo(meterCard);
		// Saving the cards that failed to load must leave those stored values in place.
		for (Activity card : opened) {
			save(card);
		}
		for (int row = 0; row < 2; row++) {
			Activity again = openCard(cards, row);
			assertEquals("男", text(again, R.id.tv_sex));
			assertEquals("170cm", text(again, R.id.tv_hight));
			assertEquals("65kg", text(again, R.id.tv_weight));
		}
	}

	@Test
	public void diseaseTotalsSplitBackIntoTheOptionsThatMadeThem() {
		ArrayList<Option> diseases = OptionUtil.getProOptions();
		// set walks the 15 non-empty subsets of the first four disease options, bit i choosing
		// option i; for example, set 5 = 0b0101 picks options 0 and 2.
		for (int set = 1; set < 16; set++) {
			List<String> chosen = new ArrayList<>();
			int total = 0;
			for (int i = 0; i < 4; i++) {
				if ((set & 1 << i) != 0) {
					chosen.add(diseases.get(i).getLabel() + "=" + diseases.get(i).getValue());
					// The chosen values are summed as integers; the split must return exactly the
					// chosen options, in list order.
					total += Integer.parseInt(diseases.get(i).getValue());
				}
			}
			List<String> split = new ArrayList<>();
			for (Option o : OptionUtil.getReq8Result(String.valueOf(total))) {
				split.add(o.getLabel() + "=" + o.getValue());
			}
			assertEquals("total " + total, chosen, split);
		}
		// A total of 0 splits into no options, and so does a total of 8.
		assertTrue(OptionUtil.getReq8Result("0").isEmpty());
		assertTrue(OptionUtil.getReq8Result("8").isEmpty());
	}
}
