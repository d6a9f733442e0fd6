/*
 * Tests for the gift tab (page 1) and guide tab (page 2), backed by the server's gift and guide
 * data. The gift test walks through the listed rows, claiming, copying, claiming again, a second
 * gift and a forum link. The empty test checks that an empty gift list shows the no-data view. The
 * guide test reads the guide view's page list and paging fields by reflection. It feeds scroll
 * states straight to the list's listener to drive paging, then checks the item link and the tab
 * switch.
 */
package cn.draritro.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.draritro.sdk.TestSupport;
import cn.draritro.sdk.ui.GiftDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The gift and guide tabs against the stand-in's gifts and guides. */
public class GiftGuideTest extends AccountTestBase {

    /**
     * Resetting the dialog record first means the wait ends only when the dialog from this claim
     * is showing, not an older one.
     */
    private GiftDialog claim(LinearLayout gifts, int row) {
        ShadowDialog.reset();
        gifts.getChildAt(row).findViewById(id("kkk_btn_get_gift")).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (GiftDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void giftsListedClaimedCopiedAndClaimedAgain() throws Exception {
        login("player21", null);
        open(1);
        assertEquals("礼包", text("kkk_account_title"));
        // The gift rows load asynchronously, so the container is polled for.
        TestSupport.waitFor(() -> v("kkk_ll_game_gift") != null);
        LinearLayout gifts = v("kkk_ll_game_gift");
        // The server lists four gifts: row 2 is sold out and disabled, and row 3 links to the
        // forum page.
        assertEquals(4, gifts.getChildCount());
        View first = gifts.getChildAt(0);
        assertEquals("新手礼包", text(first.findViewById(id("kkk_gift_name"))));
        // Long details are cut short and end in "...".
        assertEquals("金币x1000, 体力...", text(first.findViewById(id("kkk_gift_detail"))));
        assertEquals("剩余：20个", text(first.findViewById(id("kkk_tv_next"))));
        Button soldOut = gifts.getChildAt(2).findViewById(id("kkk_btn_get_gift"));
        assertEquals("已发完", text(soldOut));
        assertFalse(soldOut.isEnabled());

        GiftDialog dialog = claim(gifts, 0);
        String code = text(dialog.giftCodeView);
        // A claimed code is twelve characters. Copying puts it on the clipboard and closes the
        // dialog.
        assertEquals(12, code.length());
        dialog.findViewById(id("kkk_gift_copy")).performClick();
        assertEquals(code, ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertFalse(dialog.isShowing());

        // Claiming the same gift again shows a different title but the same code.
        dialog = claim(gifts, 0);
        assertEquals("您已经领取过该礼包", text(dialog.findViewById(id("kkk_gift_dialog_title"))));
        assertEquals(code, text(dialog.giftCodeView));

        dialog = claim(gifts, 1);
        assertEquals("领取成功", text(dialog.findViewById(id("kkk_gift_dialog_title"))));
        assertEquals(12, text(dialog.giftCodeView).length());
        // A different gift yields a different code.
        assertNotEquals(code, text(dialog.giftCodeView));

        gifts.getChildAt(3).findViewById(id("kkk_btn_get_gift")).performClick();
        assertEquals(BASE + "page/gift_forum", openedUrl());
    }

    @Test
    public void emptyGiftListShowsNoData() throws Exception {
        login("player22", null);
        // Every gift is removed before the tab opens, so its load finds none.
        while (server.gifts.length() > 0) {
            server.gifts.remove(0);
        }
        open(1);
        // A ViewStub leaves the hierarchy once it is inflated, so its id disappearing shows that
        // the no-data view has been shown.
        TestSupport.waitFor(() -> v("viewstub_no_data") == null);
        assertNull(v("kkk_ll_game_gift"));
    }

    private static ListView list(View page, int id) {
        return (ListView) page.findViewById(id);
    }

    @Test
    public void guideTabsLoadPagesAndOpenItems() throws Exception {
        login("player23", null);
        open(2);
        assertEquals("攻略", text("kkk_account_title"));
        View guide = ((ViewGroup) v("kkk_account_content")).getChildAt(0);
        // The guide view holds its three pages in "pageViews", each with a list under the same id.
        List<View> pages = ReflectionHelpers.getField(guide, "pageViews");
        int listId = id("kkk_gonelue_listview");
        ListView essence = list(pages.get(0), listId);
        // At first, page 0 lists 10 items, page 1 lists 3, and page 2 is empty, so it shows its
        // hint.
        TestSupport.waitFor(() -> essence.getCount() == 10 && list(pages.get(1), listId).getCount() == 3
                && pages.get(2).findViewById(id("kkk_hint1")).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pages.get(0).findViewById(id("kkk_hint1")).getVisibility());

        // Robolectric does not scroll by itself, so the last row is selected and scroll states are
        // fed straight to the listener.
        essence.setSelection(9);
        TestSupport.waitFor(() -> essence.getLastVisiblePosition() == 9);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(essence, "mOnScrollListener");
        // one fling at the bottom, with a second rest before the page arrives: one request, for page 2
        for (int state : new int[] {AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
                AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
            scroll.onScrollStateChanged(essence, state);
        }
        // Only one request went out, so the page counter is 2.
        assertEquals(2, (int) ReflectionHelpers.getField(guide, "essencePage"));
        // Page 2 adds two rows: 10 + 2 = 12.
        TestSupport.waitFor(() -> essence.getCount() == 12);
        // page 3 is empty, so the end is reached and the next rest at the bottom asks for nothing
        essence.setSelection(11);
        TestSupport.waitFor(() -> essence.getLastVisiblePosition() == 11);
        scroll.onScrollStateChanged(essence, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second idle must come after the empty page-3 load has finished, so the end is
        // already known when it arrives.
        TestSupport.waitFor(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(guide, "loadTask")).getStatus() == AsyncTask.Status.FINISHED);
        scroll.onScrollStateChanged(essence, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The counter stays at 3, which shows that no page 4 was requested.
        assertEquals(3, (int) ReflectionHelpers.getField(guide, "essencePage"));

        essence.performItemClick(null, 11, 11);
        // Row 11 is the twelfth item, and its link ends in guide_1_12.
        assertEquals(BASE + "page/guide_1_12", openedUrl());

        v("kkk_tv_jinjie").performClick();
        // The advanced-guide tab selects pager page 2.
        assertEquals(2, ((ViewPager) v("kkk_viewpager")).getCurrentItem());
    }
}
