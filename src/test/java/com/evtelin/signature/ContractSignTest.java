/*
 * Robolectric tests of the contract screen, logged in as 13800000001 against the server that
 * AppTestBase starts. open() walks from a Home card through the contract list to ShowPdfActivity,
 * and keeps main and list so that tests can later check Home counts and list rows refresh. The
 * helpers poll with waitFor, because pages, seal lists and replies come from network threads.
 * seals, file and sent read the first file's fragment to check the seals on screen and the JSON it
 * would send. deleteOneOfMySeals also registers this object on EventBus to collect subscriber
 * exceptions.
 */
package com.evtelin.signature;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.signature.activity.ContractDetailActivity;
import com.evtelin.signature.activity.MainActivity;
import com.evtelin.signature.activity.RevokeOrRefuseContractActivity;
import com.evtelin.signature.activity.ShowPdfActivity;
import com.evtelin.signature.adapter.ShowPdfAdapter;
import com.evtelin.signature.fragment.ShowPdfFragment;
import com.evtelin.signature.view.DragView;
import com.evtelin.signature.view.MyScrollView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10/J11/J14/J15: open a contract, place seals, sign, delete a seal, details, revoke and refuse (Alice). */
public class ContractSignTest extends AppTestBase {
    /**
     * Set by open() and read after the PDF screen has finished, to see Home's counts and the
     * list's rows update.
     */
    private Activity main, list;
    /**
     * Filled only while a test keeps this object registered on the default EventBus.
     */
    private final List<SubscriberExceptionEvent> subscriberErrors = new ArrayList<>();

    /**
     * The default EventBus posts a SubscriberExceptionEvent when another subscriber throws, so an
     * empty list means no subscriber failed.
     */
    @Subscribe
    public void onSubscriberError(SubscriberExceptionEvent e) {
        subscriberErrors.add(e);
    }

    /** Home card -> contract list -> the contract in the given row (myself list: c8 Employment, c1 Office Lease). */
    private ShowPdfActivity open(final int card, int row) {
        main = loginAs("13800000001", "Alice123");
        // The click is repeated inside the poll: a Home card with a count of 0 only shows a tip,
        // so clicks start nothing until the counts have arrived. peek leaves the intent in place
        // for next(main).
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                main.findViewById(card).performClick();
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        list = next(main);
        // Storage access is granted before the PDF screen is built from the row's intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // holder waits until the list has bound the requested row, so the click reaches a real
        // item.
        holder(list, R.id.rv_contract_list, row).itemView.performClick();
        return next(list);
    }

    private RecyclerView.ViewHolder holder(final Activity a, final int rvId, final int position) {
        // A one-element array lets the anonymous Callable hand back the holder it found, because
        // captured locals must be final.
        final RecyclerView.ViewHolder[] h = new RecyclerView.ViewHolder[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView rv = a.findViewById(rvId);
                // The RecyclerView can be absent before inflation, and
                // findViewHolderForAdapterPosition gives null until that row is laid out. Both
                // cases keep the poll going.
                h[0] = rv == null ? null : rv.findViewHolderForAdapterPosition(position);
                return h[0] != null;
            }
        });
        return h[0];
    }

    /**
     * Counts the adapter's items, not the rows laid out on screen.
     */
    private int items(Activity a, int rvId) {
        return ((RecyclerView) a.findViewById(rvId)).getAdapter().getItemCount();
    }

    private void waitItems(final Activity a, final int rvId, final int n) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(a, rvId) == n;
            }
        });
    }

    private void waitText(final Activity a, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) a.findViewById(id)).getText().toString());
            }
        });
    }

    /**
     * Matches only a showing dialog that contains the id, so an older or closed dialog cannot
     * satisfy the wait. Returns that latest dialog.
     */
    private Dialog dialogWith(final int id) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(id) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the seal panel on the given tab (0 mine, 1 granted to me) and taps the seal at that position. */
    private void pick(Activity pdf, int tab, int position) {
        // Uses the base class click on the Activity, which also idles the main looper so the panel
        // is built before the tab switch.
        click(pdf, R.id.tv_choose_seal);
        ((ViewPager) pdf.findViewById(R.id.vp_seal)).setCurrentItem(tab);
        // Tab 0 holds rv_mySeal and tab 1 holds rv_authorizeSeal; the row at position is clicked
        // once it is bound.
        holder(pdf, tab == 0 ? R.id.rv_mySeal : R.id.rv_authorizeSeal, position).itemView.performClick();
    }

    /**
     * Overload for a view root such as a fragment's view. Unlike the base click, it does not idle
     * the looper.
     */
    private void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
    }

    /**
     * Takes page i of the file pager's adapter. Every caller passes 0, the first file.
     */
    private ShowPdfFragment file(Activity pdf, int i) {
        return (ShowPdfFragment) ((ShowPdfAdapter) ((ViewPager) pdf.findViewById(R.id.vp_show_pdf)).getAdapter()).getItem(i);
    }

    /**
     * Scans only fl_seal_container of the first file and keeps the children of the given class.
     * Tests pass ImageView for the server's sign spots and DragView for seals placed by hand.
     */
    private List<View> seals(Activity pdf, Class<?> type) {
        ViewGroup c = file(pdf, 0).getView().findViewById(R.id.fl_seal_container);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < c.getChildCount(); i++) {
            if (type.isInstance(c.getChildAt(i))) out.add(c.getChildAt(i));
        }
        return out;
    }

    /**
     * The fragment's view is null until it is created, so the poll keeps going until
     * ll_pdf_container holds exactly n pages.
     */
    private void waitPages(final Activity pdf, final int n) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = file(pdf, 0).getView();
                return v != null && ((ViewGroup) v.findViewById(R.id.ll_pdf_container)).getChildCount() == n;
            }
        });
    }

    /** The seals file 0 would send, as the JSON that goes to the server. */
    private JsonArray sent(Activity pdf) {
        // Serialises the fragment's signature bean with Gson and returns its signSealList array.
        return new Gson().toJsonTree(file(pdf, 0).getSignatureListBean()).getAsJsonObject().getAsJsonArray("signSealList");
    }

    /**
     * Only the first location of a seal is checked. Id and type are joined so that one failure
     * message shows both. x and y allow 0.01, so 0.41 accepts values from 0.40 to 0.42.
     */
    private static void assertSeal(JsonElement seal, String id, String type, String page, double x, double y) {
        JsonObject s = seal.getAsJsonObject(), l = s.getAsJsonArray("locations").get(0).getAsJsonObject();
        assertEquals(id + " " + type, s.get("sealId").getAsString() + " " + s.get("type").getAsString());
        assertEquals(page, l.get("page").getAsString());
        assertEquals(x, l.get("x").getAsDouble(), 0.01);
        assertEquals(y, l.get("y").getAsDouble(), 0.01);
    }

    @Test
    public void openContractShowsPagesAndFillsMyFixedSpots() {
        // Row 1 of Alice's list is the Office Lease Agreement, which has one page and two fixed
        // spots.
        ShowPdfActivity pdf = open(R.id.card_my_sign, 1);
        assertEquals("Office Lease Agreement", ((TextView) pdf.findViewById(R.id.tv_pdf_title)).getText().toString());
        waitPages(pdf, 1);
        // my two sign spots from the server, each drawn centred on its point (S3)
        List<View> spots = seals(pdf, ImageView.class);
        assertEquals(2, spots.size());
        View page = ((ViewGroup) file(pdf, 0).getView().findViewById(R.id.ll_pdf_container)).getChildAt(0);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) spots.get(0).getLayoutParams();
        // The margins place the spot's centre on the server's point: fraction × page size − half
        // the spot's width. For a 1000 px page and a 100 px spot, left = 700 − 50 = 650. The
        // width's half is used for both axes, so the spot is taken as square.
        int half = p.width / 2;
        assertEquals((int) (0.7 * page.getLayoutParams().width) - half, p.leftMargin);
        assertEquals((int) (0.75 * page.getLayoutParams().height) - half, p.topMargin);

        // one spot left empty: the tip, and nothing to send
        pick(pdf, 0, 2);
        // One pick leaves one seal on the page while a spot is still unfilled.
        assertEquals(1, seals(pdf, DragView.class).size());
        click(pdf, R.id.tv_sign);
        assertEquals("请在指定位置盖章", toast());
        // With a spot left empty, signing only shows the tip and the fragment builds no bean.
        assertNull(file(pdf, 0).getSignatureListBean());

        // both filled: the seals are sent at the server's points with their page (S2, S3)
        pick(pdf, 0, 3);
        JsonArray sent = sent(pdf);
        assertEquals(2, sent.size());
        // Each seal carries its id, type 0, page 1 and the server's point from the spot it fills.
        assertSeal(sent.get(0), "s1", "0", "1", 0.7, 0.75);
        assertSeal(sent.get(1), "s2", "0", "1", 0.7, 0.9);
    }

    /** The contract is left before its pages arrive: their answer is dropped. */
    @Test
    public void leaveTheContractBeforeItsPages() throws Exception {
        ShowPdfActivity pdf = open(R.id.card_my_sign, 1);
        waitPages(pdf, 1);
        // A second PDF screen is built from the same intent, so it sends its own page requests.
        ActivityController<ShowPdfActivity> again = Robolectric.buildActivity(ShowPdfActivity.class, pdf.getIntent()).setup();
        // awaitCalls lets those requests finish without running the looper, so their answers stay
        // queued.
        awaitCalls();
        // The activity is destroyed first, then the idle delivers the queued answers to it. The
        // test passes if nothing throws.
        again.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void placeMineAndGrantedSealsFreelyAndAcrossPages() {
        // Row 0 is the Employment contract, which has two pages.
        ShowPdfActivity pdf = open(R.id.card_my_sign, 0);
        waitPages(pdf, 2);
        pick(pdf, 0, 2);
        // granted to me: choose the grantor, then one of its seals
        click(pdf, R.id.tv_choose_seal);
        ((ViewPager) pdf.findViewById(R.id.vp_seal)).setCurrentItem(1);
        // The signer button is clicked until the grantor dialog appears, since the grantors come
        // over the network.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                pdf.findViewById(R.id.tv_choose_signer).performClick();
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.findViewById(R.id.lv_signer) != null;
            }
        });
        ListView grantors = ShadowDialog.getLatestDialog().findViewById(R.id.lv_signer);
        // Builds row 0 straight from the adapter to read the grantor's name without laying out the
        // list.
        assertEquals("Acme Trading Co., Ltd.", ((TextView) grantors.getAdapter().getView(0, null, grantors).findViewById(R.id.tv_name)).getText().toString());
        grantors.performItemClick(null, 0, 0);
        holder(pdf, R.id.rv_authorizeSeal, 1).itemView.performClick();
        List<View> free = seals(pdf, DragView.class);
        assertEquals(2, free.size());

        // drag the granted seal one page down, remove my own seal
        View handle = free.get(1).findViewById(R.id.fl_container);
        // Height of the first page, so that dragging by exactly this amount moves a seal down onto
        // page 2.
        int pageHeight = ((ViewGroup) file(pdf, 0).getView().findViewById(R.id.ll_pdf_container)).getChildAt(0).getLayoutParams().height;
        // Down, move and up on the seal's handle: a drag from (10,10) to (10,10 + pageHeight).
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10 + pageHeight, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10 + pageHeight, 0));
        // Removes the first placed seal, which came from my own tab.
        free.get(0).findViewById(R.id.iv_delete_seal).performClick();

        // a cross-page seal on the cross-page view
        click(file(pdf, 0).getView(), R.id.bt_change_qi_feng_or_single_pager);
        pick(pdf, 0, 3);
        assertEquals(1, ((MyScrollView) file(pdf, 0).getView().findViewById(R.id.my_qi_feng_container)).getFrameLayoutQiFengContainer().getChildCount());

        JsonArray sent = sent(pdf);
        // The deleted seal is not sent. The dragged seal now reports page 2, and the cross-page
        // seal reports page 1.
        assertEquals(2, sent.size());
        assertSeal(sent.get(0), "s4", "0", "2", 0.5, 0.5);
        assertSeal(sent.get(1), "s2", "1", "1", 0.5, 0.41);
    }

    @Test
    public void signWithTheSigningPasswordRefreshesListAndCounts() {
        ShowPdfActivity pdf = open(R.id.card_my_sign, 0);
        waitPages(pdf, 2);
        pick(pdf, 0, 2);
        click(pdf, R.id.tv_sign);
        // Signing with every spot filled asks for the signing password in a dialog.
        Dialog d = dialogWith(R.id.et_input_sign_password);

        ((TextView) d.findViewById(R.id.et_input_sign_password)).setText("000000");
        d.findViewById(R.id.bt_sure).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Wrong signing password".equals(toast());
            }
        });
        assertFalse(pdf.isFinishing());
        // nothing was signed: the server still takes this signature

        ((TextView) d.findViewById(R.id.et_input_sign_password)).setText("Sign1122");
        d.findViewById(R.id.bt_sure).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A correct password finishes the PDF screen.
                return pdf.isFinishing();
            }
        });
        assertEquals("签署成功", toast());
        // the passed check closes the verification dialog
        assertFalse(d.isShowing());
        // c8 now waits for Acme: one contract left for me, in the list and on Home
        waitItems(list, R.id.rv_contract_list, 1);
        waitText(main, R.id.tv_wait_for_me_sign_count, "1");
    }

    @Test
    public void deleteOneOfMySeals() {
        // Registered before the screen opens so that errors from the first events are caught too.
        // The finally block unregisters it, so later tests do not carry this subscriber.
        EventBus.getDefault().register(this);
        try {
            ShowPdfActivity pdf = open(R.id.card_my_sign, 0);
            click(pdf, R.id.tv_choose_seal);
            // Waiting for row 3 makes sure all four seals are bound before they are counted.
            holder(pdf, R.id.rv_mySeal, 3);
            assertEquals(4, items(pdf, R.id.rv_mySeal));
            // Delete mode shows each row's ll_seal_delete.
            click(pdf, R.id.tv_delete_seal);
            View delete = holder(pdf, R.id.rv_mySeal, 3).itemView.findViewById(R.id.ll_seal_delete);
            assertEquals(View.VISIBLE, delete.getVisibility());
            delete.performClick();
            // The confirm dialog has to be accepted before the seal is removed and the list drops
            // to three.
            dialogWith(R.id.bt_sure).findViewById(R.id.bt_sure).performClick();
            waitItems(pdf, R.id.rv_mySeal, 3);
            // the delete-mode events reach ShowPdfFragment's subscriber too, which must not throw (E1)
            assertTrue(subscriberErrors.isEmpty());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void contractDetailsShowSignersAndCopiedTo() {
        ShowPdfActivity pdf = open(R.id.card_my_sign, 1);
        click(pdf, R.id.tv_contract_detail);
        Activity detail = next(pdf);
        assertTrue(detail instanceof ContractDetailActivity);
        assertEquals("Office Lease Agreement", ((TextView) detail.findViewById(R.id.tv_contract_type_title)).getText().toString());
        // Row 0 of the signers is Acme, already signed and with a time. Row 1 is Alice, still
        // unsigned.
        View acme = holder(detail, R.id.rv_sign_role, 0).itemView;
        assertEquals("已签署", ((TextView) acme.findViewById(R.id.tv_sign_role_sign_or_unSign)).getText().toString());
        assertEquals(View.VISIBLE, acme.findViewById(R.id.tv_sign_role_time).getVisibility());
        View alice = holder(detail, R.id.rv_sign_role, 1).itemView;
        assertEquals("Alice Wang", ((TextView) alice.findViewById(R.id.tv_sign_role_name)).getText().toString());
        assertEquals("未签署", ((TextView) alice.findViewById(R.id.tv_sign_role_sign_or_unSign)).getText().toString());
        // Row 0 of the copied-to list is the user with mobile 13800000002.
        View bob = holder(detail, R.id.rv_copy_role, 0).itemView;
        assertEquals("13800000002", ((TextView) bob.findViewById(R.id.tv_sign_role_mobile)).getText().toString());
    }

    @Test
    public void revokeMyOwnContract() {
        // The ll_other_sign card lists the contracts that wait for others. Its row 0, the Web
        // Design contract, offers revoke.
        ShowPdfActivity pdf = open(R.id.ll_other_sign, 0);
        assertEquals("Web Design Service Contract", ((TextView) pdf.findViewById(R.id.tv_pdf_title)).getText().toString());
        click(pdf, R.id.tv_revoke_or_refuse);
        Activity revoke = next(pdf);
        assertTrue(revoke instanceof RevokeOrRefuseContractActivity);
        type(revoke, R.id.et_input_reason, "Price changed");
        click(revoke, R.id.tv_sure_to_revoke);
        // Success is seen when the revoke screen queues the next activity. peek leaves that intent
        // for next(revoke).
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(revoke).peekNextStartedActivity() != null;
            }
        });
        assertEquals("撤销成功", toast());
        assertTrue(next(revoke) instanceof MainActivity);
        // After the revoke, the waiting-for-others list is empty and its Home count drops to 0.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.ll_no_data_container).getVisibility() == View.VISIBLE;
            }
        });
        waitText(main, R.id.tv_wait_for_other_sign_count, "0");
    }

    @Test
    public void refuseNeedsAReason() {
        ShowPdfActivity pdf = open(R.id.card_my_sign, 1);
        click(pdf, R.id.tv_revoke_or_refuse);
        final Activity refuse = next(pdf);
        // With no reason typed, only the tip shows and no activity is started.
        click(refuse, R.id.tv_sure_to_revoke);
        assertEquals("请输入拒签理由", toast());
        assertNull(shadowOf(refuse).peekNextStartedActivity());

        type(refuse, R.id.et_input_reason, "Rent too high");
        click(refuse, R.id.tv_sure_to_revoke);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(refuse).peekNextStartedActivity() != null;
            }
        });
        assertEquals("拒签成功", toast());
        // After the refusal, one contract is left to sign, both in the list and on Home.
        waitItems(list, R.id.rv_contract_list, 1);
        waitText(main, R.id.tv_wait_for_me_sign_count, "1");
    }

    @Test
    public void atMostTenSealsAndFiveCrossPageSeals() {
        ShowPdfActivity pdf = open(R.id.card_my_sign, 0);
        waitPages(pdf, 2);
        // The 11th pick is rejected with a tip, so 10 seals stay on the page.
        for (int i = 0; i < 11; i++) {
            pick(pdf, 0, 2);
        }
        assertEquals("最多只能添加10个印章", toast());
        assertEquals(10, seals(pdf, DragView.class).size());
        click(file(pdf, 0).getView(), R.id.bt_change_qi_feng_or_single_pager);
        // After the switch to the cross-page view, the 6th cross-page pick is rejected, so 10 + 5
        // = 15 seals are sent.
        for (int i = 0; i < 6; i++) {
            pick(pdf, 0, 2);
        }
        assertEquals("骑缝章最多只能添加5个", toast());
        assertEquals(15, sent(pdf).size());
    }
}
