/*
 * Robolectric tests drive the catalogue search and paging, releasing a product from a list row or
 * from the details screen, registering a missing product through the three-level class picker, and
 * the on-shelf and off-shelf lists of the same factory's products. Each test logs in, opens a
 * screen through open() or start(), acts on views, then settles. It checks toasts, dialogs, row
 * texts, and the listing and out-of-stock maps held in server.state(). The texts() and row()
 * helpers first lay each list out 50000 pixels tall, so that every adapter row is a child they can
 * read. listing() looks only at listings whose QTSFACTORYUSERID is FU001.
 */
package com.draritra.android.zbm.chsh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.AppTestCase;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.AddItemActicity;
import com.draritra.android.zbm.chsh.activity.AddItemSuccessActicity;
import com.draritra.android.zbm.chsh.activity.CommodityClassActivity;
import com.draritra.android.zbm.chsh.activity.CommodityDetailsActivity;
import com.draritra.android.zbm.chsh.activity.CommodityManageActivity;
import com.draritra.android.zbm.chsh.activity.OutofStockActivity;
import com.draritra.android.zbm.chsh.activity.ShelvesActivity;
import com.draritra.android.zbm.chsh.adapter.AddItemAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.State;

/** The catalogue, releasing, registering a missing product, and my on/off-shelf products. */
public class ProductJobsTest extends AppTestCase {

	// ---- catalogue, details, release, missing product

	@Test
	public void findProductsToSellBySearch() {
		// The controller is kept so that the test can leave the screen and come back.
		ActivityController<AddItemActicity> controller = open(AddItemActicity.class);
		AddItemActicity add = controller.get();
		assertEquals("添加商品", text(add, R.id.homeTitle));
		// Product P001 is already listed, so its row shows the already-released button in place of
		// the release button.
		View released = row(add, R.id.recycler_additem, R.id.tv_commodity_id, "P001");
		assertTrue(released.findViewById(R.id.btn_additem_alrelease).isShown());
		assertFalse(released.findViewById(R.id.btn_additem_release).isShown());
		released.findViewById(R.id.relay_additem_product_details).performClick();
		// Opening a row's details starts an activity that carries the unit as an extra.
		assertEquals("袋", shadowOf(add).getNextStartedActivity().getStringExtra("unit"));

		View found = search(add, "芬苯达唑");
		assertEquals(Collections.singletonList("P015"), texts(add, R.id.recycler_additem, R.id.tv_commodity_id));
		assertEquals("芬苯达唑粉", ((TextView) found.findViewById(R.id.tv_commodity_name)).getText().toString());
		assertEquals("包装规格：200g/袋", ((TextView) found.findViewById(R.id.tv_commodity_packgespec)).getText().toString());
		assertTrue(found.findViewById(R.id.btn_additem_release).isShown());

		search(add, "没有这个药");
		// A search with no hits shows the empty tip.
		assertTrue(shown(add, R.id.tv_tip_nocommodity));

		// a search pages on like the plain list, and a new search starts at its own page 1
		search(add, "");
		scrollToEnd(add.findViewById(R.id.recycler_additem));
		// 16 rows: the ten of page 1 and six more from page 2.
		assertEquals(16, texts(add, R.id.recycler_additem, R.id.tv_commodity_id).size());
		search(add, "维生素");
		List<String> vitamins = texts(add, R.id.recycler_additem, R.id.tv_commodity_id);
		// The search result has three rows, not the 16 the plain list held before it.
		assertEquals(3, vitamins.size());
		// back from another screen the search result stays
		leaveAndReturn(controller);
		assertEquals(vitamins, texts(add, R.id.recycler_additem, R.id.tv_commodity_id));
	}

	@Test
	public void catalogueLoadsTheNextPageOnScrollUntilAPageComesBackEmpty() {
		ActivityController<AddItemActicity> controller = open(AddItemActicity.class);
		AddItemActicity add = controller.get();
		// Page 1 holds ten rows.
		assertEquals(10, texts(add, R.id.recycler_additem, R.id.tv_commodity_id).size());
		scrollToEnd(add.findViewById(R.id.recycler_additem));
		List<String> ids = texts(add, R.id.recycler_additem, R.id.tv_commodity_id);
		assertEquals(16, ids.size());
		assertEquals("P016", ids.get(15));
		// The footer still shows the loading text after a page that had rows; only an empty page
		// changes it, as checked at the end of this test.
		assertEquals("正在加载", footer(add.findViewById(R.id.recycler_additem)));
		// back from another screen the list shows its page 1 once, and pages on from there
		leaveAndReturn(controller);
		// After returning, only page 1 is shown, once, without duplicated rows.
		assertEquals(ids.subList(0, 10), texts(add, R.id.recycler_additem, R.id.tv_commodity_id));
		scrollToEnd(add.findViewById(R.id.recycler_additem));
		assertEquals(ids, texts(add, R.id.recycler_additem, R.id.tv_commodity_id));
		// This scroll gets an empty page, so the count stays at 16 and the footer changes to the
		// no-more text.
		scrollToEnd(add.findViewById(R.id.recycler_additem));
		assertEquals(16, texts(add, R.id.recycler_additem, R.id.tv_commodity_id).size());
		assertEquals("—— 没有更多了 ——", footer(add.findViewById(R.id.recycler_additem)));
	}

	@Test
	public void viewACatalogueProductsDetails() throws Exception {
		ActivityController<AddItemActicity> controller = open(AddItemActicity.class);
		AddItemActicity add = controller.get();
		View row = search(add, "芬苯达唑");
		// the user looks at the row while the list's image thread fetches its picture
		assertTrue(pictureArrives((ImageView) row.findViewById(R.id.img_commodity)));
		row.findViewById(R.id.relay_additem_product_details).performClick();
		CommodityDetailsActivity details = follow(add, CommodityDetailsActivity.class);
		assertEquals("商品详情", text(details, R.id.homeTitle));
		assertEquals("芬苯达唑粉", text(details, R.id.tv_details_name));
		assertEquals("通用名：芬苯达唑", text(details, R.id.tv_details_commenname));
		// The common-name view is the only child of its parent.
		assertEquals(1, ((ViewGroup) details.findViewById(R.id.tv_details_commenname).getParent()).getChildCount());
		assertEquals("200g/袋", text(details, R.id.tv_package_spec));
		assertEquals(" 元/袋", text(details, R.id.tv_commodity_details_unit));
		// The description page is loaded from the PRODUCT_DES_LOC string with the product template
		// and the product's id as the query.
		assertEquals(details.getString(R.string.PRODUCT_DES_LOC) + "?template=product&id=P015",
				shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(shown(details, R.id.img_goods));
		assertTrue(shown(details, R.id.btn_details_release));

		// turning the catalogue ends the old screen's picture thread, and leaving it ends the new one's
		int open = threads(AddItemAdapter.class);
		add = controller.recreate().get();
		settle();
		assertEquals(open, threads(AddItemAdapter.class));
		click(add, R.id.backBtn);
		assertEquals(open - 1, threads(AddItemAdapter.class));
	}

	@Test
	public void releaseFromTheListThenItIsOnTheShelfWithThePriceTyped() {
		AddItemActicity add = catalogue();
		View row = search(add, "芬苯达唑");
		// The values are price 30, freight 5, stock 100, and then the package.
		fill(row, "30", "5", "100", "200g/袋，40袋/箱");
		row.findViewById(R.id.btn_additem_release).performClick();
		settle();
		AddItemSuccessActicity success = follow(add, AddItemSuccessActicity.class);
		assertEquals("已成功添加商品", text(success, R.id.tv_addsuccess_tip));
		Map<String, Object> listing = listing("P015");
		// The stored price and freight have two decimals ("30" becomes "30.00"), while the stock
		// is kept as typed.
		assertEquals("30.00", listing.get("QTNPRICE"));
		assertEquals("5.00", listing.get("QTNUSD"));
		assertEquals("100", listing.get("QTNCOUNT"));
		assertEquals("200g/袋，40袋/箱", listing.get("QTSPACKAGE"));

		CommodityManageActivity manage = start(CommodityManageActivity.class);
		// The released product appears on the on-shelf tab with its stored price.
		View onShelf = row(page(manage, OnShelfFragment.class), R.id.recycler_shelf, R.id.tv_onshelf_id, "P015");
		assertEquals("30.00", ((TextView) onShelf.findViewById(R.id.tv_price)).getText().toString());
	}

	@Test
	public void releaseFromTheListChecksPricePackageAndStockInOrderAndShowsARefusal() {
		AddItemActicity add = catalogue();
		View row = search(add, "芬苯达唑");
		// Each case lists price, freight, stock, package and the expected toast. All four fields
		// are refilled each time, so every case stops at the first check it fails: price empty,
		// price zero or ".", package empty, stock empty, stock zero or a value above the int
		// range, which is refused the same way.
		String[][] cases = {
				{"", "", "", "", "请输入价钱！"},
				{"0", "", "", "", "价钱必须大于0！"},
				{".", "", "", "", "价钱必须大于0！"},
				{"30", "", "", "", "请输入包装！"},
				{"30", "", "", "1袋", "请输入库存！"},
				{"30", "", "0", "1袋", "库存必须大于0！"},
				{"30", "", "99999999999", "1袋", "库存必须大于0！"}};
		for (String[] c : cases) {
			fill(row, c[0], c[1], c[2], c[3]);
			row.findViewById(R.id.btn_additem_release).performClick();
			settle();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// No refused case created a listing.
		assertNull(listing("P015"));

		// A copy of P001's listing under id P015 makes the server see P015 as already released, so
		// the release is refused with a toast.
		Map<String, Object> elsewhere = new HashMap<String, Object>(listing("P001"));
		elsewhere.put("QTSPRODUCTID", "P015");
		server.state().listings.add(elsewhere);
		fill(row, "30", "", "5", "1袋");
		row.findViewById(R.id.btn_additem_release).performClick();
		settle();
		assertEquals("该商品已发布！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingTheCatalogueWhileAReleaseIsSentIsQuiet() {
		ActivityController<AddItemActicity> controller = open(AddItemActicity.class);
		View row = search(controller.get(), "芬苯达唑");
		fill(row, "30", "", "5", "1袋");
		// the server answers only after the user has left
		synchronized (server.state()) {
			row.findViewById(R.id.btn_additem_release).performClick();
			controller.pause().stop().destroy();
		}
		settle();
		// The release still reached the server after the screen was gone.
		assertEquals("30.00", listing("P015").get("QTNPRICE"));
	}

	@Test
	public void releaseFromTheDetailsScreen() {
		CommodityDetailsActivity details = details();
		// The typed price "32.5" is stored as "32.50".
		type(details, R.id.et_details_setprice, "32.5");
		type(details, R.id.et_details_setfreight, "6");
		type(details, R.id.et_details_setstock, "80");
		type(details, R.id.et_package, "200g/袋，40袋/箱");
		click(details, R.id.btn_details_release);
		follow(details, AddItemSuccessActicity.class);
		// After the release, the already-released button replaces the release button.
		assertTrue(shown(details, R.id.btn_details_alrelease));
		assertFalse(shown(details, R.id.btn_details_release));
		Map<String, Object> listing = listing("P015");
		assertEquals("32.50", listing.get("QTNPRICE"));
		assertEquals("80", listing.get("QTNCOUNT"));
		assertEquals("200g/袋，40袋/箱", listing.get("QTSPACKAGE"));
	}

	@Test
	public void releaseFromTheDetailsScreenChecksPriceThenStockAndShowsARefusal() {
		CommodityDetailsActivity details = details();
		// Each case lists price, stock and the expected toast. Price is checked before stock, and
		// a stock above the int range is refused as if it were zero.
		String[][] cases = {{"", "", "请输入价钱！"}, {"30", "", "请输入库存！"}, {"30", "0", "库存必须大于0！"},
				{"30", "99999999999", "库存必须大于0！"}};
		for (String[] c : cases) {
			type(details, R.id.et_details_setprice, c[0]);
			type(details, R.id.et_details_setstock, c[1]);
			click(details, R.id.btn_details_release);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Unlike the list row, a price of 0 passes the details screen's own checks. The server
		// refuses it with a dialog, and the release button stays.
		type(details, R.id.et_details_setprice, "0");
		type(details, R.id.et_details_setstock, "5");
		click(details, R.id.btn_details_release);
		assertEquals("请输入正确的价格！", dialogMessage());
		assertNull(listing("P015"));
		assertTrue(shown(details, R.id.btn_details_release));
	}

	@Test
	public void registerAProductMissingFromTheCatalogue() {
		AddItemActicity add = catalogue();
		click(add, R.id.btn_outofstock);
		OutofStockActivity register = follow(add, OutofStockActivity.class);
		type(register, R.id.et_outofstock_name, "头孢噻呋钠粉针");
		type(register, R.id.et_outofstock_cname, "头孢噻呋钠");
		type(register, R.id.et_outofstock_spec, "1g");
		click(register, R.id.relay_commodity_class);
		// The request is peeked so that follow() still finds it and receiveResult can answer it.
		Intent request = shadowOf(register).peekNextStartedActivity();
		CommodityClassActivity classes = follow(register, CommodityClassActivity.class);
		assertEquals("商品分类", text(classes, R.id.homeTitle));
		// Each pick clicks a row on the current level. Picking the third level finishes the
		// picker.
		pick(classes, CommodityClassFirstFragment.class, "兽用化学药品");
		pick(classes, CommodityClassSecondFragment.class, "抗生素");
		pick(classes, CommodityClassThirdFragment.class, "青霉素类");
		assertTrue(classes.isFinishing());
		// The picker's result is handed back by hand, because Robolectric does not route activity
		// results.
		shadowOf(register).receiveResult(request, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
		assertEquals("青霉素类", text(register, R.id.tv_commodity_getclass));

		click(register, R.id.btn_save_register);
		// Saving asks for confirmation first; the request is sent only after the dialog is
		// accepted.
		assertEquals("商品信息登记无误,确定登记", dialogMessage());
		confirmDialog();
		assertEquals("您的缺货登记已提交", text(register, R.id.tv_addsuccess_tip));
		// The newest out-of-stock entry holds the typed fields and the id of the class picked.
		Map<String, Object> req = server.state().outStocks.get(server.state().outStocks.size() - 1);
		assertEquals("头孢噻呋钠粉针", req.get("QTSPRODUCTNAME"));
		assertEquals("头孢噻呋钠", req.get("QTSPRODUCTCNAME"));
		assertEquals("1g", req.get("QTSPRODUCTSIZE"));
		assertEquals("C111", req.get("QTSPRODUCTCLASSID"));
	}

	@Test
	public void registeringAMissingProductAsksForNameCommonNameSpecAndClassInOrder() {
		loginAs(PHONE);
		OutofStockActivity register = start(OutofStockActivity.class);
		int[] fields = {R.id.et_outofstock_name, R.id.et_outofstock_cname, R.id.et_outofstock_spec};
		String[] tips = {"请输入商品名称", "请输入商品通用名", "请输入商品规格", "请选择商品类目"};
		// Each pass clicks save, expects tip i, then fills field i so that the next click passes
		// that check. The fourth pass has no field left and stops at the class tip. No confirm
		// dialog ever appears.
		for (int i = 0; i < tips.length; i++) {
			click(register, R.id.btn_save_register);
			assertEquals(tips[i], ShadowToast.getTextOfLatestToast());
			if (i < fields.length) {
				type(register, fields[i], "x");
			}
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void leavingTheRegistrationWhileItIsSentIsQuiet() {
		ActivityController<OutofStockActivity> controller = open(OutofStockActivity.class);
		OutofStockActivity register = controller.get();
		type(register, R.id.et_outofstock_name, "头孢噻呋钠粉针");
		type(register, R.id.et_outofstock_cname, "头孢噻呋钠");
		type(register, R.id.et_outofstock_spec, "1g");
		click(register, R.id.relay_commodity_class);
		// Feeds the picker's result in directly, with the classname and classid extras the
		// register screen reads.
		shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivity(), 429,
				new Intent().putExtra("classname", "青霉素类").putExtra("classid", "C111"));
		click(register, R.id.btn_save_register);
		// The count is taken before the confirm dialog is accepted.
		int sent = server.state().outStocks.size();
		// the server answers only after the user has left
		synchronized (server.state()) {
			// Accepts the dialog, runs the main looper so that the send starts, and destroys the
			// screen, all while holding the state's monitor.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			controller.pause().stop().destroy();
		}
		settle();
		// Exactly one registration arrived after the screen was gone.
		assertEquals(sent + 1, server.state().outStocks.size());
	}

	@Test
	public void theClassPickerTurnedShowsOneFirstLevelAndStillPicks() {
		ActivityController<CommodityClassActivity> controller = open(CommodityClassActivity.class);
		controller.recreate();
		settle();
		CommodityClassActivity classes = controller.get();
		// After the turn, the fragment container holds one view, not a restored first level plus a
		// new one.
		assertEquals(1, ((ViewGroup) classes.findViewById(R.id.lay_fragment_container)).getChildCount());
		pick(classes, CommodityClassFirstFragment.class, "兽用化学药品");
		pick(classes, CommodityClassSecondFragment.class, "抗生素");
		pick(classes, CommodityClassThirdFragment.class, "青霉素类");
		assertTrue(classes.isFinishing());
		// The picker's result carries the class id C111 for the chosen third-level class.
		assertEquals("C111", shadowOf(classes).getResultIntent().getStringExtra("classid"));
	}

	// ---- my products

	@Test
	public void browseMyOnShelfAndOffShelfProductsAndSearch() {
		CommodityManageActivity manage = manage();
		assertEquals("商品管理", text(manage, R.id.homeTitle));
		View on = page(manage, OnShelfFragment.class);
		// The ten rows of page 1 are sorted before comparing, so the order they come back in does
		// not matter.
		assertEquals(Arrays.asList("P003", "P004", "P005", "P006", "P007", "P008", "P009", "P010", "P011", "P012"),
				sorted(texts(on, R.id.recycler_shelf, R.id.tv_onshelf_id)));
		View p012 = row(on, R.id.recycler_shelf, R.id.tv_onshelf_id, "P012");
		// Price and freight are shown with two decimals.
		assertEquals("98.00", ((TextView) p012.findViewById(R.id.tv_price)).getText().toString());
		assertEquals("15.00", ((TextView) p012.findViewById(R.id.tv_freight)).getText().toString());

		((TextView) on.findViewById(R.id.et_search_on_commodity)).setText("维生素");
		on.findViewById(R.id.imgbtn_search_commodity).performClick();
		settle();
		assertEquals(Arrays.asList("P008", "P009"), sorted(texts(on, R.id.recycler_shelf, R.id.tv_onshelf_id)));

		click(manage, R.id.ll_off_shelf);
		View off = page(manage, OffShelfFragment.class);
		// Only P013 and P014 are off the shelf.
		assertEquals(Arrays.asList("P013", "P014"), sorted(texts(off, R.id.recycler_shelf, R.id.tv_onshelf_id)));
	}

	@Test
	public void onShelfListLoadsTheNextPageOnScrollUntilAPageComesBackEmpty() {
		View on = page(manage(), OnShelfFragment.class);
		RecyclerView list = (RecyclerView) on.findViewById(R.id.recycler_shelf);
		List<String> first = texts(on, R.id.recycler_shelf, R.id.tv_onshelf_id);
		// a page refused through a spoilt session is asked for again by the next scroll
		expire();
		scrollToEnd(list);
		// The refused page leaves the ten rows unchanged.
		assertEquals(first, texts(on, R.id.recycler_shelf, R.id.tv_onshelf_id));
		loginAs(PHONE);
		scrollToEnd(list);
		// 12 rows: the ten of page 1 plus two from page 2, one of which is P001.
		assertEquals(12, texts(on, R.id.recycler_shelf, R.id.tv_onshelf_id).size());
		assertEquals(first, texts(on, R.id.recycler_shelf, R.id.tv_onshelf_id).subList(0, 10));
		assertNotNull(row(on, R.id.recycler_shelf, R.id.tv_onshelf_id, "P001"));
		assertEquals("正在加载", footer(list));
		scrollToEnd(list);
		assertEquals(12, texts(on, R.id.recycler_shelf, R.id.tv_onshelf_id).size());
		assertEquals("—— 没有更多了 ——", footer(list));

		// a search by the icon after paging starts at page 1
		((TextView) on.findViewById(R.id.et_search_on_commodity)).setText("维生素");
		on.findViewById(R.id.imgbtn_search_commodity).performClick();
		settle();
		assertEquals(Arrays.asList("P008", "P009"), sorted(texts(on, R.id.recycler_shelf, R.id.tv_onshelf_id)));
	}

	@Test
	public void offShelfListAsksAgainForAPageThatFailed() {
		// all 14 products off the shelf: two pages
		for (Map<String, Object> listing : State.where(server.state().listings, "QTSFACTORYUSERID", "FU001")) {
			listing.put("QTNSTATUS", "2");
		}
		CommodityManageActivity manage = manage();
		click(manage, R.id.ll_off_shelf);
		View off = page(manage, OffShelfFragment.class);
		RecyclerView list = (RecyclerView) off.findViewById(R.id.recycler_shelf);
		List<String> first = texts(off, R.id.recycler_shelf, R.id.tv_onshelf_id);
		// Page 1 of the 14 off-shelf products has ten rows.
		assertEquals(10, first.size());
		// a page refused through a spoilt session is asked for again by the next scroll
		expire();
		scrollToEnd(list);
		assertEquals(first, texts(off, R.id.recycler_shelf, R.id.tv_onshelf_id));
		loginAs(PHONE);
		scrollToEnd(list);
		// 14 rows: the ten of page 1 plus the remaining four.
		assertEquals(14, texts(off, R.id.recycler_shelf, R.id.tv_onshelf_id).size());
	}

	@Test
	public void aRefusedReloadEmptiesBothShelfListsAndTheyStillScroll() {
		ActivityController<CommodityManageActivity> controller = open(CommodityManageActivity.class);
		// Both pages are found before leaving, and their views are reused after returning.
		View[] pages = {page(controller.get(), OnShelfFragment.class), page(controller.get(), OffShelfFragment.class)};
		// back from another screen with a spoilt session, both lists reload, are refused and stay empty
		expire();
		leaveAndReturn(controller);
		for (View page : pages) {
			RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_shelf);
			// A drag on each empty list is done before reading it, to check that an empty list
			// still scrolls.
			drag(list, -list.getHeight());
			assertTrue(texts(page, R.id.recycler_shelf, R.id.tv_onshelf_id).isEmpty());
		}
	}

	@Test
	public void takeAProductOffTheShelfWithADiscountWarningWhereItIsOnDiscount() {
		CommodityManageActivity manage = manage();
		View on = page(manage, OnShelfFragment.class);
		// P003 gets the discount warning. Cancelling leaves it on the shelf, which the last
		// assertion confirms.
		row(on, R.id.recycler_shelf, R.id.tv_onshelf_id, "P003").findViewById(R.id.ll_shelf).performClick();
		assertEquals("此商品正在参与限时折扣活动，您确定要将该商品下架吗？", popup(manage, R.id.tv_pop_title).getText().toString());
		popup(manage, R.id.tvbtn_cancel).performClick();

		row(on, R.id.recycler_shelf, R.id.tv_onshelf_id, "P012").findViewById(R.id.ll_shelf).performClick();
		assertEquals("下架后该商品将无法被购买,您是确定要将该商品下架吗?", popup(manage, R.id.tv_pop_title).getText().toString());
		// Confirming the plain warning for P012 stores the off-shelf status "2" and removes the
		// row.
		popup(manage, R.id.tvbtn_enter).performClick();
		settle();
		assertEquals("您已成功下架该商品", ShadowToast.getTextOfLatestToast());
		assertFalse(texts(on, R.id.recycler_shelf, R.id.tv_onshelf_id).contains("P012"));
		assertEquals("2", listing("P012").get("QTNSTATUS"));
		assertEquals("1", listing("P003").get("QTNSTATUS"));
	}

	@Test
	public void putAnOffShelfProductBackOnTheShelf() {
		CommodityManageActivity manage = manage();
		click(manage, R.id.ll_off_shelf);
		View off = page(manage, OffShelfFragment.class);
		row(off, R.id.recycler_shelf, R.id.tv_onshelf_id, "P013").findViewById(R.id.ll_shelf).performClick();
		assertEquals("确认商品上架?", dialogMessage());
		confirmDialog();
		assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("P014"), texts(off, R.id.recycler_shelf, R.id.tv_onshelf_id));
		Map<String, Object> listing = listing("P013");
		assertEquals("1", listing.get("QTNSTATUS"));
		assertEquals("24.00", listing.get("QTNPRICE"));
		assertEquals("5.00", listing.get("QTNUSD"));
		assertEquals("100", listing.get("QTNCOUNT"));
	}

	@Test
	public void deleteAProductFromEitherList() {
		CommodityManageActivity manage = manage();
		View on = page(manage, OnShelfFragment.class);
		// The on-shelf list confirms a delete through its own popup window, while the off-shelf
		// list uses an AlertDialog.
		row(on, R.id.recycler_shelf, R.id.tv_onshelf_id, "P012").findViewById(R.id.ll_shelf_delet).performClick();
		assertEquals("商品删除后将无法恢复,您确定要删除该商品吗?", popup(manage, R.id.tv_pop_title).getText().toString());
		popup(manage, R.id.tvbtn_enter).performClick();
		settle();
		assertEquals("您已成功删除该商品", ShadowToast.getTextOfLatestToast());
		assertFalse(texts(on, R.id.recycler_shelf, R.id.tv_onshelf_id).contains("P012"));
		// A deleted product's listing is gone from the server altogether.
		assertNull(listing("P012"));

		click(manage, R.id.ll_off_shelf);
		View off = page(manage, OffShelfFragment.class);
		row(off, R.id.recycler_shelf, R.id.tv_onshelf_id, "P014").findViewById(R.id.ll_shelf_delet).performClick();
		assertEquals("商品删除后将无法恢复,您确定要删除该商品吗?", dialogMessage());
		confirmDialog();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("P013"), texts(off, R.id.recycler_shelf, R.id.tv_onshelf_id));
		assertNull(listing("P014"));
	}

	@Test
	public void editPriceStockAndPackageOfAListedProduct() {
		CommodityManageActivity manage = manage();
		View on = page(manage, OnShelfFragment.class);
		row(on, R.id.recycler_shelf, R.id.tv_onshelf_id, "P012").findViewById(R.id.ll_shelf_edit).performClick();
		ShelvesActivity edit = follow(manage, ShelvesActivity.class);
		assertEquals("编辑", text(edit, R.id.homeTitle));
		// The edit screen opens with the listing's stored price, stock and package.
		assertEquals("98.00", text(edit, R.id.et_price));
		assertEquals("70", text(edit, R.id.et_stock));
		assertEquals("10瓶/盒，冷链配送", text(edit, R.id.et_package));
		type(edit, R.id.et_price, "88.12");
		// a third decimal is refused
		((TextView) edit.findViewById(R.id.et_price)).getEditableText().append('3');
		type(edit, R.id.et_stock, "65");
		type(edit, R.id.et_package, "10瓶/盒");
		click(edit, R.id.btn_save_shelf);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		Map<String, Object> listing = listing("P012");
		assertEquals("88.12", listing.get("QTNPRICE"));
		assertEquals("65", listing.get("QTNCOUNT"));
		assertEquals("10瓶/盒", listing.get("QTSPACKAGE"));

		click(manage, R.id.ll_off_shelf);
		row(page(manage, OffShelfFragment.class), R.id.recycler_shelf, R.id.tv_onshelf_id, "P013").findViewById(R.id.ll_shelf_edit).performClick();
		assertEquals("100ml/瓶，40瓶/箱", text(follow(manage, ShelvesActivity.class), R.id.et_package));
	}

	@Test
	public void editChecksPriceAndStockAboveZeroThenEmptyFieldsAndShowsARefusal() {
		loginAs(PHONE);
		// Opens the edit screen directly with P012's extras, without going through the list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShelvesActivity.class);
		intent.putExtra("id", "P012");
		intent.putExtra("price", "98.00");
		intent.putExtra("package", "10瓶/盒，冷链配送");
		intent.putExtra("stock", "70");
		ShelvesActivity edit = start(ShelvesActivity.class, intent);
		// Each case lists price, stock, package and the expected toast. The zero, "." and
		// too-large checks run before the empty-field checks: an empty price with a stock of "0"
		// gets the stock toast.
		String[][] cases = {
				{"0", "", "", "价钱必须大于0！"},
				{".", "", "", "价钱必须大于0！"},
				{"", "0", "", "库存必须大于0！"},
				{"", "99999999999", "", "库存必须大于0！"},
				{"", "", "", "请输入商品价格"},
				{"5", "", "", "请输入商品库存"},
				{"5", "3", "", "请输入商品包装"}};
		for (String[] c : cases) {
			type(edit, R.id.et_price, c[0]);
			type(edit, R.id.et_stock, c[1]);
			type(edit, R.id.et_package, c[2]);
			click(edit, R.id.btn_save_shelf);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// With the listing removed, the save passes every local check and the server refuses it
		// with a dialog, leaving the screen open.
		server.state().listings.remove(listing("P012"));
		type(edit, R.id.et_package, "1盒");
		click(edit, R.id.btn_save_shelf);
		assertEquals("商品不存在！", dialogMessage());
		assertFalse(edit.isFinishing());

		// back with no field focused closes the screen
		assertNull(edit.getCurrentFocus());
		click(edit, R.id.backBtn);
		assertTrue(edit.isFinishing());
	}

	// ---- helpers

	private static AddItemActicity catalogue() {
		return open(AddItemActicity.class).get();
	}

	/** Logs in and opens the screen, keeping its controller to leave it and come back. */
	private static <T extends Activity> ActivityController<T> open(Class<T> type) {
		loginAs(PHONE);
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		settle();
		return controller;
	}

	/** Opens another screen over this one and comes back. */
	private static void leaveAndReturn(ActivityController<?> controller) {
		// Runs a pause/stop/start/resume cycle, the same one a screen opened on top would cause,
		// then settles the reloads it starts.
		controller.pause().stop().start().resume();
		settle();
	}

	private static CommodityManageActivity manage() {
		loginAs(PHONE);
		return start(CommodityManageActivity.class);
	}

	/** The details screen of P015 with the extras AddItemFragment passes. */
	private static CommodityDetailsActivity details() {
		loginAs(PHONE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityDetailsActivity.class);
		intent.putExtra("id", "P015");
		intent.putExtra("name", "芬苯达唑粉");
		intent.putExtra("cname", "通用名：芬苯达唑");
		intent.putExtra("spec", "规格：5%");
		intent.putExtra("state", false);
		intent.putExtra("unit", "袋");
		intent.putExtra("picurl", "/upload/image/2016/prd_detail_a.png");
		intent.putExtra("ppackage", "200g/袋");
		return start(CommodityDetailsActivity.class, intent);
	}

	/** Searches the catalogue for the text and returns the first row. */
	private static View search(AddItemActicity add, String name) {
		// Types the text and clicks the search icon. Returns null when there are no rows; callers
		// that expect no rows ignore the result.
		type(add, R.id.et_additem_search, name);
		click(add, R.id.imgbtn_additem_search);
		List<String> ids = texts(add, R.id.recycler_additem, R.id.tv_commodity_id);
		return ids.isEmpty() ? null : row(add, R.id.recycler_additem, R.id.tv_commodity_id, ids.get(0));
	}

	/**
	 * setText on all four fields, so that an empty string clears the previous case's value.
	 */
	private static void fill(View row, String price, String freight, String stock, String ppackage) {
		((TextView) row.findViewById(R.id.et_additem_price)).setText(price);
		((TextView) row.findViewById(R.id.et_additem_freight)).setText(freight);
		((TextView) row.findViewById(R.id.et_additem_stock)).setText(stock);
		((TextView) row.findViewById(R.id.et_package)).setText(ppackage);
	}

	/** Clicks the class of that name in the picker level given. */
	private static void pick(CommodityClassActivity classes, Class<? extends Fragment> level, String name) {
		// Finds the class by its label in the fragment of the given level, then settles so that
		// the next level is shown.
		row(page(classes, level), R.id.recycler_list, R.id.tv_factoryname, name).performClick();
		settle();
	}

	/** Lays the list out tall enough to hold every row. */
	private static RecyclerView laidOut(RecyclerView list) {
		// The width is at least 320, and the height of 50000 makes every adapter row a child, so
		// that 16 rows can all be read at once.
		list.measure(MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 320), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(50000, MeasureSpec.EXACTLY));
		list.layout(0, 0, list.getMeasuredWidth(), 50000);
		return list;
	}

	private static List<String> texts(Activity activity, int listId, int textId) {
		return texts(activity.getWindow().getDecorView(), listId, textId);
	}

	/** The texts of textId in the list's rows, in order. */
	private static List<String> texts(View root, int listId, int textId) {
		// Children without the text view, such as the footer, are skipped.
		RecyclerView list = laidOut((RecyclerView) root.findViewById(listId));
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(textId);
			if (t != null) {
				texts.add(t.getText().toString());
			}
		}
		return texts;
	}

	private static View row(Activity activity, int listId, int textId, String text) {
		return row(activity.getWindow().getDecorView(), listId, textId, text);
	}

	/** The row whose textId view shows the text. */
	private static View row(View root, int listId, int textId, String text) {
		// The same tall layout as texts(), so any row in the adapter can be found; a missing text
		// fails the test.
		RecyclerView list = laidOut((RecyclerView) root.findViewById(listId));
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(textId);
			if (t != null && t.getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static String footer(View list) {
		RecyclerView r = laidOut((RecyclerView) list);
		// The laid-out footer is the last child, and its tv_loading text is returned.
		return ((TextView) r.getChildAt(r.getChildCount() - 1).findViewById(R.id.tv_loading)).getText().toString();
	}

	/** A view of the latest popup window (the shelf lists' own confirm popup). */
	private static TextView popup(Activity activity, int id) {
		// The window manager's views are searched newest first, so the latest popup that holds the
		// id wins.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		for (int i = views.size() - 1; i >= 0; i--) {
			if (views.get(i).findViewById(id) != null) {
				return (TextView) views.get(i).findViewById(id);
			}
		}
		throw new AssertionError("no popup");
	}

	private static Map<String, Object> listing(String productId) {
		// Only FU001's listings are searched. The tests expect null when the product has no
		// listing.
		return State.find(State.where(server.state().listings, "QTSFACTORYUSERID", "FU001"), "QTSPRODUCTID", productId);
	}

	private static List<String> sorted(List<String> list) {
		// Sorts the given list in place and returns it.
		Collections.sort(list);
		return list;
	}
}
