/*
 * Shows a paged contact list fetched from the server, either unfiltered or filtered by the search
 * box, with pull-to-refresh and load-more. initView wires the views and listeners, and initData
 * asks for page 1. getContactsList and searchContacts both post to the same endpoint and merge
 * each reply into mLIstDatas, which is handed to the adapter. CURRENT_PAGE, totalPage and isSearch
 * are shared by both requests and by onRefresh and onLoadMore, which use them to choose which
 * request to repeat and whether another page exists. dispatchTouchEvent hides the soft keyboard
 * when a touch lands outside the focused text field.
 */
package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.evtelin.signature.R;
import com.evtelin.signature.adapter.ContactsAdapter;
import com.evtelin.signature.bean.ContactPersonListBean;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.CheckUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsListActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener,
        OnLoadMoreListener {

    private EditText etSearch;
    private ImageView ivDelete;
    private LinearLayout llNoContacts;
    private ContactsAdapter contactsAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * One-based number of the page last requested. onLoadMore raises it before sending, a failed
     * load-more lowers it again, and a search, refresh or cleared search box resets it to 1.
     */
    private int CURRENT_PAGE = 1;
    private static final int PAGE_SIZE = 10;
    /**
     * Page count worked out from the total of the last successful reply. It stays 0 until a reply
     * arrives, so a load-more before then sends no request.
     */
    private int totalPage;
    /**
     * Rows shown so far. A refresh clears it and a load-more appends to it, and the same list
     * instance is passed to the adapter after every change.
     */
    private List<ContactPersonListBean.DataBean> mLIstDatas = new ArrayList<>();
    /**
     * Set by whichever request ran last, so onRefresh and onLoadMore repeat the same kind of
     * request, search or unfiltered.
     */
    private boolean isSearch = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contacts;
    }

    @Override
    protected void initView() {
        ImageView ivBack = findViewById(R.id.iv_back);
        etSearch = findViewById(R.id.et_search);
        ivDelete = findViewById(R.id.iv_delete);
        llNoContacts = findViewById(R.id.ll_no_data_container);
        /**
         * 默认隐藏光标
         */
        etSearch.setCursorVisible(false);

        ivBack.setOnClickListener(this);
        ivDelete.setOnClickListener(this);

        RecyclerView rvContacts = findViewById(R.id.rv_contacts);
        rvContacts.setLayoutManager(new LinearLayoutManager(this));
        contactsAdapter = new ContactsAdapter(this);
        rvContacts.setAdapter(contactsAdapter);
        smartRefreshLayout = findViewById(R.id.smart_refresh_layout);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard's search action comes with a null KeyEvent, the Enter key with a
                    // down and an up event. The page resets to 1 so the search starts a fresh list.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        //这里处理点击事件
                        CURRENT_PAGE = 1;
                        /**
                         *搜索联系人
                         */
                        searchContacts(true);
                        return true;
                    }
                }
                // Other editor actions, and the key-up half of Enter, fall through to the default
                // handling.
                return false;
            }

        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon is visible only while the box holds text. Tapping it clears the
                // box and reloads the unfiltered list.
                if (s != null) {
                    if (TextUtils.isEmpty(s.toString())) {
                        ivDelete.setVisibility(View.GONE);
                    } else {
                        ivDelete.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    @Override
    protected void initData() {
        // First load is the unfiltered page 1. CURRENT_PAGE also starts at 1, so later load-mores
        // continue from here.
        getContactsList(String.valueOf(PAGE_SIZE), "1", true);
    }

    /**
     * 获取联系人列表
     *
     * @param pageSize（每页显示数量）
     * @param currentPage（页码）
     * @param refresh            （是否刷新数据）
     */
    private void getContactsList(String pageSize, String currentPage, boolean refresh) {
        // Switches to unfiltered mode so that a later refresh or load-more repeats this request
        // and not a search.
        isSearch = false;
        // Only this request shows the loading indicator. searchContacts relies on the refresh
        // layout's own indicators.
        showLoading();

        Map<String, String> paras = new HashMap<>();
        paras.put("limit", String.valueOf(pageSize));
        paras.put("currentPage", String.valueOf(currentPage));
        HttpUtil.getAsyncPostBodyWithCommonHeads(this,
                OkHttpConfig.BASE_URL + OkHttpConfig.CONTACTS_LIST,
                paras,
                ContactPersonListBean.class,
                new NetCallBack<ContactPersonListBean>() {
                    @Override
                    public void onSucceed(ContactPersonListBean contactPersonListBean) {
                        hideLoading();
                        String code = contactPersonListBean.getCode();
                        // Every reply ends the pull. For any other code the list stays as it is,
                        // and a load-more gives its page back.
                        if (TextUtils.equals(code, OkHttpStatuCode.SUCCESS)) {
                            if (smartRefreshLayout != null) {
                                smartRefreshLayout.finishLoadMore(true);
                                smartRefreshLayout.finishRefresh(true);
                            }

                            List<ContactPersonListBean.DataBean> list = contactPersonListBean.getData();
                            // A reply without data shows the empty message, drops every held row
                            // and returns before the total is read.
                            if (list == null) {
                                llNoContacts.setVisibility(View.VISIBLE);
                                if (mLIstDatas.size() > 0) {
                                    mLIstDatas.clear();
                                }
                                contactsAdapter.setData(mLIstDatas);
                                return;
                            }

                            int total = contactPersonListBean.getTotal();
                            // A zero total replaces the refresh layout with the empty message.
                            if (total == 0) {
                                llNoContacts.setVisibility(View.VISIBLE);
                                smartRefreshLayout.setVisibility(View.GONE);
                            } else {
                                llNoContacts.setVisibility(View.GONE);
                                smartRefreshLayout.setVisibility(View.VISIBLE);
                                // Rounds up to whole pages. A total of 25 gives 25 % 10 = 5, so 25
                                // / 10 + 1 = 3 pages. A total of 30 gives exactly 3.
                                totalPage = total % PAGE_SIZE == 0 ?
                                        total / PAGE_SIZE : total / PAGE_SIZE + 1;
                                Log.i("SIGN", "========" + totalPage);
                                // A refresh replaces the held rows with this page, and a load-more
                                // appends this page after them.
                                if (refresh) {
                                    if (mLIstDatas.size() > 0) {
                                        mLIstDatas.clear();
                                    }
                                    mLIstDatas.addAll(list);
                                    contactsAdapter.setData(mLIstDatas);
                                } else {
                                    //添加数据操作
                                    mLIstDatas.addAll(list);
                                    contactsAdapter.setData(mLIstDatas);
                                }
                            }
                        } else {
                            if (smartRefreshLayout != null) {
                                smartRefreshLayout.finishLoadMore(false);
                                smartRefreshLayout.finishRefresh(false);
                            }
                            if (!refresh) {
                                CURRENT_PAGE -= 1;
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        hideLoading();
                        // Both indicators are closed on failure so the user can pull again. The
                        // rows shown stay unchanged, and a load-more gives its page back.
                        if (smartRefreshLayout != null) {
                            smartRefreshLayout.finishLoadMore(true);
                            smartRefreshLayout.finishRefresh(true);
                        }
                        if (!refresh) {
                            CURRENT_PAGE -= 1;
                        }
                    }
                });
    }

    /**
     * Starts this screen with no extras, and it loads its data itself.
     */
    public static void jumpToContactsActivity(Context context) {
        Intent intent = new Intent(context, ContactsListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete:
                // Clearing the text also runs the watcher above, which hides this icon again.
                etSearch.setText("");
                CURRENT_PAGE = 1;
                // Going back to the unfiltered list also resets isSearch to false inside
                // getContactsList.
                getContactsList(String.valueOf(PAGE_SIZE), String.valueOf(CURRENT_PAGE), true);
                break;
            default:
                break;
        }
    }

    /**
     * 搜索联系人
     *
     * @param refresh（是否刷新数据）
     */
    private void searchContacts(final boolean refresh) {
        isSearch = true;
        // The trimmed text is checked by CheckUtil. An email or mobile number is sent as
        // telOrMail, and any other text is sent as linkUserName.
        String contact = etSearch.getText().toString().trim();

        Map<String, String> paras = new HashMap<>();
        paras.put("limit", String.valueOf(PAGE_SIZE));
        paras.put("currentPage", String.valueOf(CURRENT_PAGE));

        boolean isEmail = CheckUtil.isEmail(contact);
        boolean isMobile = CheckUtil.isMobile(this, contact);
        if (isEmail || isMobile) {
            paras.put("telOrMail", contact);
        } else {
            paras.put("linkUserName", contact);
        }

        HttpUtil.getAsyncPostBodyWithCommonHeads(this,
                OkHttpConfig.BASE_URL + OkHttpConfig.CONTACTS_LIST,
                paras,
                ContactPersonListBean.class,
                new NetCallBack<ContactPersonListBean>() {
                    @Override
                    public void onSucceed(ContactPersonListBean contactPersonListBean) {
                        String code = contactPersonListBean.getCode();
                        if (TextUtils.equals(OkHttpStatuCode.SUCCESS, code)) {
                            if (smartRefreshLayout != null) {
                                smartRefreshLayout.finishLoadMore(true);
                                smartRefreshLayout.finishRefresh(true);
                            }

                            List<ContactPersonListBean.DataBean> list = contactPersonListBean.getData();
                            // Unlike the unfiltered request, a reply without data here also hides
                            // the refresh layout along with clearing the rows.
                            if (list == null) {
                                if (mLIstDatas.size() > 0) {
                                    mLIstDatas.clear();
                                }
                                contactsAdapter.setData(mLIstDatas);

                                llNoContacts.setVisibility(View.VISIBLE);
                                smartRefreshLayout.setVisibility(View.GONE);
                                return;
                            }

                            int total = contactPersonListBean.getTotal();
                            // A search with no matches clears the held rows, so the earlier
                            // results are not left on screen behind the empty message.
                            if (total == 0) {
                                if (mLIstDatas.size() > 0) {
                                    mLIstDatas.clear();
                                }
                                contactsAdapter.setData(mLIstDatas);

                                llNoContacts.setVisibility(View.VISIBLE);
                                smartRefreshLayout.setVisibility(View.GONE);
                            } else {
                                llNoContacts.setVisibility(View.GONE);
                                smartRefreshLayout.setVisibility(View.VISIBLE);
                                // Same rounding as the unfiltered request: 11 results give 1 + 1 =
                                // 2 pages.
                                totalPage = total % PAGE_SIZE == 0 ?
                                        total / PAGE_SIZE : total / PAGE_SIZE + 1;
                                if (refresh) {
                                    if (mLIstDatas.size() > 0) {
                                        mLIstDatas.clear();
                                    }
                                    mLIstDatas.addAll(list);
                                    contactsAdapter.setData(mLIstDatas);
                                } else {
                                    //添加数据操作
                                    mLIstDatas.addAll(list);
                                    contactsAdapter.setData(mLIstDatas);
                                }
                            }
                        } else {
                            // Any other code ends the pull too, and a load-more gives its page back.
                            if (smartRefreshLayout != null) {
                                smartRefreshLayout.finishLoadMore(false);
                                smartRefreshLayout.finishRefresh(false);
                            }
                            if (!refresh) {
                                CURRENT_PAGE -= 1;
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (smartRefreshLayout != null) {
                            smartRefreshLayout.finishLoadMore(true);
                            smartRefreshLayout.finishRefresh(true);
                        }
                        // A failed load-more gives its page back, so the next pull asks for it again.
                        if (!refresh) {
                            CURRENT_PAGE -= 1;
                        }
                    }
                });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh always restarts at page 1 in whichever mode ran last.
        CURRENT_PAGE = 1;
        if (isSearch) {
            searchContacts(true);
        } else {
            getContactsList(String.valueOf(PAGE_SIZE), String.valueOf(CURRENT_PAGE), true);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The page number is raised before any request because searchContacts reads CURRENT_PAGE
        // from the field instead of taking it as a parameter. A failed request lowers it again.
        CURRENT_PAGE += 1;
        Log.i("SIGN", "====CURRENT_PAGE===" + CURRENT_PAGE);
        // With totalPage 3, a load-more from page 3 raises CURRENT_PAGE to 4, which fails this
        // check. No request is sent, and finishLoadMore(1000) closes the footer after a delay of
        // 1000 ms. CURRENT_PAGE stays raised until a refresh or a new search resets it.
        if (CURRENT_PAGE <= totalPage) {
            if (isSearch) {
                searchContacts(false);
            } else {
                getContactsList(String.valueOf(PAGE_SIZE), String.valueOf(CURRENT_PAGE), false);
            }
        } else {
            smartRefreshLayout.finishLoadMore(1000);
        }
    }

    /**
     * 点击空白处的处理，主要是软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down is checked. The keyboard is hidden and the field loses focus and
        // cursor, and the event is still dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    etSearch.clearFocus();
                    etSearch.setCursorVisible(false);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 点击EditText区域时，不能隐藏键盘
     *
     * @param v
     * @param event
     * @return
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // A null focus, or focus on a view that is not an EditText, leaves the keyboard alone.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            // Gets the field's left and top in window coordinates. These are compared with the
            // event's x and y to test whether the touch lies within its bounds.
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds are strict. For a field at left 40 with width 600, touches at x 41 to 639
            // count as inside, and x 40 or 640 counts as outside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                etSearch.setCursorVisible(true);
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}
