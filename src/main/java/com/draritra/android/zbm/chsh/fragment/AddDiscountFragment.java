/*
 * Creates a new timed discount, or edits or views an existing one, for a set of products chosen in
 * another screen. When the launching intent carries a discount id, its fields are prefilled and
 * its products are fetched. Each radio button picks one of four pricing modes, and setDiscount
 * rewrites every product's shown price for that mode. The confirm button checks the form, puts the
 * discount fields and product ids into dataMap, and sends them to an add job (new discount) or a
 * save job (existing id). Each network job reports back through its own Handler, which first
 * closes and clears that job.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.DiscountManagementActivity;
import com.draritra.android.zbm.chsh.activity.DiscountSelectManagementActivity;
import com.draritra.android.zbm.chsh.adapter.AddDiscountAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.AddDiscountJob;
import com.draritra.android.zbm.chsh.job.GetDiscountProductJob;
import com.draritra.android.zbm.chsh.job.GetParamJob;
import com.draritra.android.zbm.chsh.job.SaveDiscountJob;
import com.draritra.android.zbm.chsh.refresh.DatePickerFragment;
import com.draritra.android.zbm.chsh.refresh.OnShelfMessage;
import com.draritra.android.zbm.chsh.refresh.TimePickerFragment;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @对象：AddDiscountFragment
 * @描述：添加限时折扣
 */
public class AddDiscountFragment extends QHFragment {

    private TextView tvbtn_submit, tv_homeTitle;
    private RelativeLayout imgbtn_back;
    private TextView tv_discount_starttime, tv_discount_stoptime;
    private EditText tv_title;
    private TextView tv_confirm;
    private RadioButton rb_discount, rb_delfen, rb_deljiaofen, rb_points;
    private EditText et_discount, et_points, et_pointstomoney;
    private LinearLayout layout_addgoods, layout_setdiscount, layout_setdiscounttype, layout_points;
    private RecyclerView recycler;
    private AddDiscountAdapter adapter;
    /**
     * Shared list behind the adapter. It is replaced by the selection screen's result or by the
     * loaded products, and its ids are what gets submitted.
     */
    private List<OnShelfMessage> onshelfmessagelist;
    private GetParamJob getparamjob;
    private AddDiscountJob adddiscountjob;
    private GetDiscountProductJob getdiscountproductjob;
    private SaveDiscountJob savediscountjob;
    private DatePickerFragment datePickerFragment;
    private TimePickerFragment timePickerFragment;
    /**
     * edittype "look" makes the screen read-only. A non-empty QTSDISCOUNTID means an existing
     * discount is being edited, and it decides save versus add on confirm.
     */
    private String edittype, QTSDISCOUNTID = "";
    private int discountmode = 1;//1:打折；2:删分；3:删角分；4:积分抵扣，默认按折扣
    private int points = 0;//积分值，默认为零
    /**
     * setDiscount sets this only in the plain-discount branch, and the text watcher sets it to -1
     * when the discount box is cleared, so confirm can tell "not set" apart from a real value.
     */
    private double discount = 10;//折扣，默认为10
    /**
     * Field reused across confirm clicks, so each click overwrites the same two keys.
     */
    private Map dataMap;//保存数据
    /**
     * Mode and discount read from the intent, applied once the product list has loaded.
     */
    private Double QTNDISCOUNT;
    /**
     * pointstoprice is the points-to-price factor from the param job. It stays 0 until that job
     * succeeds, so point deductions come out as zero until then.
     */
    private int QTNDISCOUNTMODE, pointstoprice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so root layout params from the XML are not
        // applied against the container.
        View rootView = inflater.inflate(R.layout.fragment_adddiscount, null);
        tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
        tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
        imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        tv_discount_starttime = (TextView) rootView.findViewById(R.id.tv_discount_starttime);
        tv_discount_stoptime = (TextView) rootView.findViewById(R.id.tv_discount_stoptime);
        tv_title = (EditText) rootView.findViewById(R.id.tv_title);
        tv_confirm = (TextView) rootView.findViewById(R.id.tv_confirm);
        et_discount = (EditText) rootView.findViewById(R.id.et_discount);
        et_points = (EditText) rootView.findViewById(R.id.et_points);
        et_pointstomoney = (EditText) rootView.findViewById(R.id.et_pointstomoney);
        rb_discount = (RadioButton) rootView.findViewById(R.id.rb_discount);
        rb_delfen = (RadioButton) rootView.findViewById(R.id.rb_delfen);
        rb_deljiaofen = (RadioButton) rootView.findViewById(R.id.rb_deljiaofen);
        rb_points = (RadioButton) rootView.findViewById(R.id.rb_points);
        layout_setdiscount = (LinearLayout) rootView.findViewById(R.id.layout_setdiscount);
        layout_setdiscounttype = (LinearLayout) rootView.findViewById(R.id.layout_setdiscounttype);
        layout_points = (LinearLayout) rootView.findViewById(R.id.layout_points);
        layout_addgoods = (LinearLayout) rootView.findViewById(R.id.layout_addgoods);
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        onshelfmessagelist = new ArrayList<>();
        dataMap = new HashMap();

        // The param job starts first so the points factor can arrive early. initAdapter must run
        // before initRecycler and initView, because both use adapter: the recycler attaches it,
        // and initView's listeners reach it through setDiscount.
        fitHeader(rootView);
        startgetpointpricejob();
        initAdapter();
        initRecycler();
        initView();

        return rootView;
    }

    /**
     * Fills the form from the intent when editing, wires every click and text listener, and locks
     * the controls in "look" mode.
     */
    private void initView() {
        tvbtn_submit.setText("");
        tv_homeTitle.setText("添加限时折扣");
        Intent editintent = getActivity().getIntent();
        // notNullNoTrim is applied to edittype but not to QTSDISCOUNTID, so the id may stay null
        // here and is checked through notNullNoTrim wherever it is used.
        edittype = StringUtil.notNullNoTrim(editintent.getStringExtra("edittype"));
        QTSDISCOUNTID = editintent.getStringExtra("QTSDISCOUNTID");
        // Prefill only runs for an existing discount. getTime needs both time extras as decimal
        // millisecond counts, because Long.valueOf throws on null or non-numeric text.
        if (!"".equals(StringUtil.notNullNoTrim(QTSDISCOUNTID))) {
            String QTSDISCOUNTTITLE = editintent.getStringExtra("QTSDISCOUNTTITLE");
            String QTDDISCOUNTBEGIN = editintent.getStringExtra("QTDDISCOUNTBEGIN");
            String QTDDISCOUNTEND = editintent.getStringExtra("QTDDISCOUNTEND");
            // If the extras are missing, the defaults are mode 1, discount 10 and 0 points.
            QTNDISCOUNTMODE = editintent.getIntExtra("QTNDISCOUNTMODE", 1);
            QTNDISCOUNT = editintent.getDoubleExtra("QTNDISCOUNT", 10);
            points = editintent.getIntExtra("QTNDISCOUNTPOINT", 0);
            tv_title.setText(QTSDISCOUNTTITLE);
            tv_discount_starttime.setText(getTime(QTDDISCOUNTBEGIN));
            tv_discount_stoptime.setText(getTime(QTDDISCOUNTEND));
            // The stored mode is applied in discountproductHandler, after the products exist,
            // because setDiscount only changes items already in the list.
            onstartgetDiscountProductjob(QTSDISCOUNTID);
        }

        //返回
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        //获取开始时间
        tv_discount_starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gettime("start");
            }
        });

        //获取结束时间
        tv_discount_stoptime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gettime("stop");
            }
        });

        //添加商品
        layout_addgoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), DiscountSelectManagementActivity.class);
                // Request code 1000 is the one onActivityResult accepts, and only together with
                // result code 1001.
                startActivityForResult(intent, 1000);
            }
        });

        //积分
        et_pointstomoney.setEnabled(false);
        et_points.setEnabled(false);

        //输入折扣
        et_discount.addTextChangedListener(watcher);

        //按照折扣设置,默认按折扣，RadioButton设置监听事件
        rb_discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_delfen.setChecked(false);
                rb_deljiaofen.setChecked(false);
                rb_points.setChecked(false);
                //积分
                et_points.setText("");
                et_points.setEnabled(false);
                et_pointstomoney.setText("");
                //折扣
                if (!"look".equals(edittype)) {
                    et_discount.setEnabled(true);
                    et_discount.requestFocus();
                }
                rb_discount.setChecked(true);
                // Setting the box to its own text fires the watcher again, so the typed discount
                // is reapplied to every product under mode 1.
                String disc = StringUtil.notNullNoTrim(et_discount.getText());
                et_discount.setText(disc);
                et_discount.setSelection(et_discount.length());
            }
        });

        //删分
        rb_delfen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other radios are unchecked before et_discount is cleared. Because of that,
                // the watcher's empty-text branch finds no checked radio and does nothing; the
                // cleared text does not re-run the 10-fold reset.
                rb_discount.setChecked(false);
                rb_deljiaofen.setChecked(false);
                rb_points.setChecked(false);
                //积分
                et_points.setText("");
                et_points.setEnabled(false);
                et_pointstomoney.setText("");
                //折扣
                et_discount.setText("");
                et_discount.setEnabled(false);
                rb_delfen.setChecked(true);
                // -1.0 is the internal signal for mode 2. It never reaches the discount field.
                setDiscount(-1.0);
            }
        });

        //删角分
        rb_deljiaofen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_discount.setChecked(false);
                rb_delfen.setChecked(false);
                // rb_discount is already unchecked at this point, so clearing the box does not
                // trigger a discount recompute through the watcher.
                et_discount.setText("");
                et_discount.setEnabled(false);
                rb_points.setChecked(false);
                //积分
                et_points.setText("");
                et_points.setEnabled(false);
                et_pointstomoney.setText("");
                //折扣
                rb_deljiaofen.setChecked(true);
                // -2.0 is the signal for mode 3.
                setDiscount(-2.0);
            }
        });

        //输入积分
        et_points.addTextChangedListener(watcher);

        //设置积分
        rb_points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_discount.setChecked(false);
                rb_delfen.setChecked(false);
                //折扣
                et_discount.setText("");
                et_discount.setEnabled(false);
                rb_deljiaofen.setChecked(false);
                //积分
                rb_points.setChecked(true);
                if (!"look".equals(edittype)) {
                    et_points.setEnabled(true);
                }
                // Rewriting et_points fires the watcher with rb_points now checked. That
                // recomputes for empty or positive input but not for "0", so the explicit
                // setDiscount(-3.0) below also covers the zero case.
                et_points.setText(et_points.getText().toString());
                et_points.setSelection(et_points.length());
                setDiscount(-3.0);
            }
        });

        //查看模式下禁止编辑
        if ("look".equals(edittype)) {
            tv_title.setEnabled(false);
            tv_discount_starttime.setEnabled(false);
            tv_discount_stoptime.setEnabled(false);
            layout_addgoods.setVisibility(View.GONE);
            rb_discount.setEnabled(false);
            rb_delfen.setEnabled(false);
            rb_deljiaofen.setEnabled(false);
            et_discount.setEnabled(false);
            rb_points.setEnabled(false);
            et_points.setEnabled(false);
            et_pointstomoney.setEnabled(false);
            tv_confirm.setVisibility(View.GONE);
        }

        //确定按钮
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 1, a zero discount and the -1 "cleared" marker are both rejected before
                // any field is collected.
                if (discountmode == 1) {
                    if (discount == 0) {
                        QHToast.show(getActivity(), "打折不能为0折", 1, 2000);
                        et_discount.setText("");
                        et_discount.setSelection(et_discount.length());
                        return;
                    } else if (discount == -1) {
                        QHToast.show(getActivity(), "请设置商品折扣", 1, 2000);
                        return;
                    }
                }
                if (discountmode == 4) {
                    // Only the exact text "0" is rejected. An empty points box passes, and
                    // QTNDISCOUNTPOINT is then left out of the map.
                    if ("0".equals(et_points.getText().toString())) {
                        QHToast.show(getActivity(), "请设置需要使用的积分", 1, 2000);
                        return;
                    }
                }
                Map discountMap = new HashMap();
                // QTNDISCOUNTTYPE is always 1 from this screen.
                discountMap.put("QTNDISCOUNTTYPE", 1);
                if (!"".equals(StringUtil.notNullNoTrim("" + tv_title.getText()))) {
                    discountMap.put("QTSDISCOUNTTITLE", "" + tv_title.getText());
                } else {
                    QHToast.show(getActivity(), "请输入折扣名称", 0, 2000);
                    return;
                }
                if (!"".equals(StringUtil.notNullNoTrim("" + tv_discount_starttime.getText()))) {
                    // The picked times hold only minutes, so ":00" adds the seconds. For example
                    // "… 09:05" is sent as "… 09:05:00".
                    discountMap.put("QTDDISCOUNTBEGIN", tv_discount_starttime.getText() + ":00");
                } else {
                    QHToast.show(getActivity(), "请选择折扣开始时间", 0, 2000);
                    return;
                }
                if (!"".equals(StringUtil.notNullNoTrim("" + tv_discount_stoptime.getText()))) {
                    discountMap.put("QTDDISCOUNTEND", tv_discount_stoptime.getText() + ":00");
                } else {
                    QHToast.show(getActivity(), "请选择折扣结束时间", 0, 2000);
                    return;
                }
                discountMap.put("QTNDISCOUNTMODE", discountmode);
                // Integer.parseInt throws on text that is not an integer. The watcher only lets
                // values up to Integer.MAX_VALUE stay in the field.
                if (!"".equals(et_points.getText().toString()) && !"null".equals(et_points.getText().toString())) {
                    discountMap.put("QTNDISCOUNTPOINT", Integer.parseInt(et_points.getText().toString()));
                }
                // Sent in every mode. Outside mode 1 it holds whatever the last mode-1 update or
                // watcher reset left there, which starts at 10.
                discountMap.put("QTNDISCOUNT", BigDecimal.valueOf(discount));
                if (!"".equals(StringUtil.notNullNoTrim(QTSDISCOUNTID))) {
                    discountMap.put("QTSDISCOUNTID", QTSDISCOUNTID);
                }
                dataMap.put("QHTDISCOUNT", discountMap);
                // Only product ids are sent; the computed discount prices are not put in the map.
                List idlist = new ArrayList();
                for (int j = 0; j < onshelfmessagelist.size(); j++) {
                    idlist.add(onshelfmessagelist.get(j).getId());
                }
                dataMap.put("QHTDISCOUNTPRD", idlist);
                // A present id routes to the save job, otherwise to the add job. Both handlers
                // show the same success toast and move to DiscountManagementActivity.
                if (!"".equals(StringUtil.notNullNoTrim(QTSDISCOUNTID))) {
                    onstartsavediscountjob(dataMap);
                } else {
                    onstartdiscountjob(dataMap);
                }
            }
        });

    }

    //格式化时间
    public String getTime(String time) {
        // Treats time as epoch milliseconds and formats it in the device's default time zone,
        // without seconds, to match the picker's format.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(Long.valueOf(time)));
    }

    //设置折扣
    public void setDiscount(double discountValue) {
        for (int i = 0; i < onshelfmessagelist.size(); i++) {
            OnShelfMessage onshelf = onshelfmessagelist.get(i);
            // A product with no price counts as "0.00" instead of reaching parseDouble.
            String price = "0.00";
            if (!"".equals(StringUtil.notNullNoTrim(onshelf.getPrice()))) {
                price = StringUtil.get2Money(Double.parseDouble(onshelf.getPrice()));
            }
            if (discountValue == -1) {//删分
                // Drops the last character of the formatted price string. If get2Money returned
                // "12.34", mode 2 shows "12.3", and mode 3, dropping two characters, shows "12.".
                price = price.substring(0, price.length() - 1);
                onshelf.setDiscountprice(price);
                discountmode = 2;
            } else if (discountValue == -2) {//删角分
                price = price.substring(0, price.length() - 2);
                onshelf.setDiscountprice(price);
                discountmode = 3;
            } else if (discountValue == -3) {//积分设置
                // Every product gets the same point count from et_points, and empty or invalid
                // text counts as 0.
                int point = StringUtil.parseInt(et_points.getText().toString(), 0);//积分
                onshelf.setPoints(point);
                // Deduction is factor × points × 0.01. With a factor of 10 and 50 points that is
                // 5.0, so a price of 12.00 drops to 7 and a price of 4.00 is clamped to "0.00".
                BigDecimal dis = new BigDecimal((double) pointstoprice * point * 0.01);//抵扣价格
                BigDecimal dispric = new BigDecimal(Double.parseDouble(price));//商品售价
                et_pointstomoney.setText(StringUtil.get2Money(dis));
                if (dispric.compareTo(dis) > 0) {
                    onshelf.setDiscountprice(StringUtil.get2Money(dispric.subtract(dis)));
                } else {
                    onshelf.setDiscountprice("0.00");
                }
                discountmode = 4;
            } else {//折扣
                discount = discountValue;
                // Price scaled by discount/10. For example 20.00 at 8 gives 16.0, stored through
                // string concatenation as "16.0", not passed through get2Money.
                double discountedPrice = (Double.parseDouble(price) * discountValue / 10.0);
                onshelf.setDiscountprice(discountedPrice + "");
                onshelf.setDiscount(discountValue + "");
                discountmode = 1;
            }
            onshelf.setDiscounttype(discountmode);
            // Called once for each product inside the loop, not once after it.
            adapter.notifyDataSetChanged();
        }
    }

    //输入框监听事件
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("change", count + "");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("beforechange", count + "");
        }

        @Override
        public void afterTextChanged(Editable s) {
            if ("".equals(StringUtil.notNullNoTrim(s))) {
                if (rb_discount.isChecked()) {
                    setDiscount(10.0);
                    // Clearing the discount box first restores full price through
                    // setDiscount(10.0), which also sets discount to 10, and then marks it unset
                    // with -1 so confirm blocks submission.
                    discount = -1;
                }
                //积分
                if (rb_points.isChecked()) {
                    setDiscount(-3.0);
                }
            } else {
                String result = s.toString();
                // Text ending in "." is ignored until another digit follows, so typing "8." does
                // not recompute. Other text that is not numeric reaches parseDouble, which throws
                // NumberFormatException.
                if (result.length() != 0 && !".".equals(result.subSequence(result.length() - 1, result.length()))) {
                    Double d = Double.parseDouble(result);
                    if (rb_discount.isChecked()) {
                        // A value above 10 is refused and the box cleared. Clearing fires the
                        // watcher again, and the empty branch then resets prices and sets discount
                        // to -1.
                        if (d > 10) {
                            QHToast.show(getActivity(), "打折不能超过10折", 1, 2000);
                            et_discount.requestFocus();
                            et_discount.setText("");
                        } else {
                            setDiscount(d);
                        }
                    }
                    //积分
                    if (rb_points.isChecked()) {
                        // Points are checked against the int range here, since setDiscount and
                        // confirm parse the text as int. A value of 0 makes no recompute; only
                        // positive values do.
                        if (d > Integer.MAX_VALUE) {
                            QHToast.show(getActivity(), "积分不能超过2147483647", 1, 2000);
                            et_points.setText("");
                            et_pointstomoney.setText("");
                        } else if (d > 0) {
                            setDiscount(-3.0);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1000:
                switch (resultCode) {
                    case 1001:
                        onshelfmessagelist.clear();
                        // The list is cleared and refilled in place instead of replaced, because
                        // the adapter was built on this same list object.
                        onshelfmessagelist.addAll((List<OnShelfMessage>) data.getSerializableExtra("selectshelfmessag"));
                        setvisible(onshelfmessagelist);
                        // Rewriting the discount box fires the watcher, so newly added products
                        // get the current discount at once. In other modes the watcher does not
                        // recompute for this box.
                        et_discount.setText(et_discount.getText().toString());
                        adapter.notifyDataSetChanged();
                        break;
                }
                break;
        }
    }

    /**
     * The adapter shares onshelfmessagelist. Deleting a row removes it from that list and hides
     * the discount settings once the list is empty. onadditem is left empty.
     */
    private void initAdapter() {
        adapter = new AddDiscountAdapter(getActivity(), onshelfmessagelist, true);
        adapter.setshelfclick(new AddDiscountAdapter.ShelfAdapterClick() {
            @Override
            public void ondelitem(OnShelfMessage onshelfmessage) {
                onshelfmessagelist.remove(onshelfmessage);
                setvisible(onshelfmessagelist);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onadditem(OnShelfMessage onshelfmessage, boolean isChecked) {

            }
        });
    }

    private void initRecycler() {
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recycler.setAdapter(adapter);
        // The adapter is also used as a Runnable and started on a new background thread.
        new Thread(adapter).start();
    }

    /**
     * The three settings sections are shown only while at least one product is listed.
     */
    public void setvisible(List<OnShelfMessage> onshelfmessagelist) {
        if (onshelfmessagelist.size() > 0) {
            layout_setdiscount.setVisibility(View.VISIBLE);
            layout_setdiscounttype.setVisibility(View.VISIBLE);
            layout_points.setVisibility(View.VISIBLE);
        } else {
            layout_setdiscount.setVisibility(View.GONE);
            layout_setdiscounttype.setVisibility(View.GONE);
            layout_points.setVisibility(View.GONE);
        }
    }

    //设置时间
    private void gettime(final String type) {
        datePickerFragment = new DatePickerFragment();
        datePickerFragment.show(getFragmentManager(), "discount");
        datePickerFragment.SetDateChange(new DatePickerFragment.DateChange() {
            @Override
            public void setdate(final int year, int month, int day) {
                // The month is incremented by one before padding, so a callback month of 0 becomes
                // "01". A day of 3 becomes "03".
                month += 1;
                String month0 = month + "";
                if (month < 10) {
                    month0 = "0" + month0;
                }
                final String monthf = month0;
                String day0 = day + "";
                if (day < 10) {
                    day0 = "0" + day0;
                }
                final String dayf = day0;
                timePickerFragment = new TimePickerFragment();
                timePickerFragment.show(getFragmentManager(), "time");
                timePickerFragment.SetTimeChange(new TimePickerFragment.TimeChange() {
                    @Override
                    public void settime(final int hourOfDay, final int minute) {
                        // Each prefix carries its separator plus an optional zero, so hour 9 and
                        // minute 5 produce " 09:05".
                        String hourPrefix = " ", minutePrefix = ":";
                        if (hourOfDay < 10) {
                            hourPrefix += "0";
                        }
                        if (minute < 10) {
                            minutePrefix += "0";
                        }
                        if ("stop".equals(type)) {
                            String start = StringUtil.notNullNoTrim(tv_discount_starttime.getText());
                            // The new end is accepted when there is no start yet or the start is
                            // not later than it. Equal times pass, because TimeValud only reports
                            // start strictly after end.
                            if ("".equals(start) || "null".equals(start) || !TimeValud(start, String.valueOf(year) + "-" + monthf + "-" + dayf + hourPrefix + hourOfDay + minutePrefix + minute)) {
                                tv_discount_stoptime.setText(String.valueOf(year) + "-" + monthf + "-" + dayf + hourPrefix + hourOfDay + minutePrefix + minute);
                            } else {
                                QHToast.show(getActivity(), "结束时间不能早于开始时间！", 1, 2000);
                            }
                        } else {
                            String end = StringUtil.notNullNoTrim(tv_discount_stoptime.getText());
                            // Same check from the other side: the new start is kept unless it
                            // falls after the current end.
                            if ("".equals(end) || "null".equals(end) || !TimeValud(String.valueOf(year) + "-" + monthf + "-" + dayf + hourPrefix + hourOfDay + minutePrefix + minute, end)) {
                                tv_discount_starttime.setText(String.valueOf(year) + "-" + monthf + "-" + dayf + hourPrefix + hourOfDay + minutePrefix + minute);
                            } else {
                                QHToast.show(getActivity(), "结束时间不能早于开始时间！", 1, 2000);
                            }
                        }
                    }
                });
            }
        });
    }

    //验证时间
    public boolean TimeValud(String timestart, String timeend) {
        boolean startAfterEnd = false;
        String startText = timestart + ":00";
        String endText = timeend + ":00";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startDate = df.parse(startText);
            Date endDate = df.parse(endText);
            if (startDate.after(endDate))
                startAfterEnd = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startAfterEnd;
    }

    //添加限时折扣
    public void onstartdiscountjob(Map data) {
        adddiscountjob = new AddDiscountJob(getActivity(), data, discountHandler);
        adddiscountjob.startJob();
    }

    private void resetdiscountJob() {
        if (adddiscountjob != null) {
            adddiscountjob.closeJob();
            adddiscountjob = null;
        }
    }

    /**
     * The job is closed and cleared before the message is read. On success it opens
     * DiscountManagementActivity and finishes this activity; other codes only show a toast.
     */
    private Handler discountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetdiscountJob();
            Bundle dataBundle = msg.getData();
            if (msg.what == Constants.NET_REQUEST_CODE_OK) {
                QHToast.show(getActivity(), "添加成功！", 2, 2000);
                Intent intent = new Intent();
                intent.setClass(getContext(), DiscountManagementActivity.class);
                startActivity(intent);
                getActivity().finish();
            } else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
                String error_Msg = dataBundle.getString("ERRORMSG");
                QHToast.show(getActivity(), error_Msg, 1, 2000);
            } else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
            } else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
        }
    };

    //获取折扣商品列表
    public void onstartgetDiscountProductjob(String QTSDISCOUNTID) {
        getdiscountproductjob = new GetDiscountProductJob(getActivity(), QTSDISCOUNTID, discountproductHandler);
        getdiscountproductjob.startJob();
    }

    private void resetdiscountproductJob() {
        if (getdiscountproductjob != null) {
            getdiscountproductjob.closeJob();
            getdiscountproductjob = null;
        }
    }

    /**
     * Rebuilds the product list from the reply, then restores the stored mode. The list must be
     * filled first because the radio clicks and text updates below reach setDiscount, which only
     * changes items in the list.
     */
    private Handler discountproductHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            resetdiscountproductJob();
            Bundle dataBundle = msg.getData();
            if (msg.what == Constants.NET_REQUEST_CODE_OK) {
                // DATALIST is cast without a check, and each field is turned into text with "" +,
                // so a missing key becomes the text "null". Only the image goes through
                // notNullNoTrim.
                Map<String, Object> datamap = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                List<Map<String, Object>> datalist = (List<Map<String, Object>>) datamap.get("DATALIST");
                onshelfmessagelist.clear();
                for (int i = 0; i < datalist.size(); i++) {
                    Map<String, Object> map = datalist.get(i);
                    OnShelfMessage onshelf = new OnShelfMessage();
                    onshelf.setId(map.get("QTSPRODUCTID") + "");
                    onshelf.setName(map.get("QTSPRODUCTNAME") + "");
                    onshelf.setCname(map.get("QTSPRODUCTCNAME") + "");
                    onshelf.setPrice(map.get("QTNPRICE") + "");
                    onshelf.setUnit(map.get("QTSPRODUCTPACK") + "");
                    onshelf.setFreight(map.get("QTNUSD") + "");
                    onshelf.setStock(map.get("QTNCOUNT") + "");
                    onshelf.setTime(map.get("QTDONTIME") + "");
                    onshelf.setSales(map.get("QTNCOUNTSOLD") + "");
                    onshelf.setPic(StringUtil.notNullNoTrim(map.get("QTSPRODUCTIMAGE")));
                    onshelf.setSpec(map.get("QTSPRODUCTSPEC") + "");//产品规格
                    onshelf.setProductunit(map.get("QTSPRODUCTUNIT") + "");//产品单位
                    // In "look" mode each item gets state false instead of true.
                    if ("look".equals(edittype)) {
                        onshelf.setState(false);
                    } else {
                        onshelf.setState(true);
                    }
                    onshelfmessagelist.add(onshelf);
                }
                setvisible(onshelfmessagelist);
                if (QTNDISCOUNTMODE == 1) {//折扣
                    // callOnClick runs the listener without a real tap. The text set afterwards
                    // then fires the watcher, which applies the stored discount to every loaded
                    // product.
                    rb_discount.callOnClick();
                    et_discount.setText(String.valueOf(QTNDISCOUNT));
                } else if (QTNDISCOUNTMODE == 2) {//删分
                    rb_delfen.callOnClick();
                } else if (QTNDISCOUNTMODE == 3) {//删角分
                    rb_deljiaofen.callOnClick();
                } else if (QTNDISCOUNTMODE == 4) {//积分
                    rb_points.callOnClick();
                    // For points mode, filling et_points fires the watcher, which runs
                    // setDiscount(-3.0) when the stored points are positive.
                    et_points.setText(points + "");
                }
            } else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
                String error_Msg = dataBundle.getString("ERRORMSG");
                errorPick(getActivity(), error_Msg);
            } else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
            } else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
        }
    };

    //保存修改的限时折扣信息
    public void onstartsavediscountjob(Map data) {
        savediscountjob = new SaveDiscountJob(getActivity(), data, savediscountHandler);
        savediscountjob.startJob();
    }

    private void resetsavediscountJob() {
        if (savediscountjob != null) {
            savediscountjob.closeJob();
            savediscountjob = null;
        }
    }

    /**
     * Mirrors discountHandler, except that a connection exception passes the reply's ERRORMSG to
     * errorPick.
     */
    private Handler savediscountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetsavediscountJob();
            Bundle dataBundle = msg.getData();
            if (msg.what == Constants.NET_REQUEST_CODE_OK) {
                QHToast.show(getActivity(), "添加成功！", 2, 2000);
                Intent intent = new Intent();
                intent.setClass(getContext(), DiscountManagementActivity.class);
                startActivity(intent);
                getActivity().finish();
            } else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
                String error_Msg = dataBundle.getString("ERRORMSG");
                QHToast.show(getActivity(), error_Msg, 1, 2000);
            } else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
                String error_Msg = dataBundle.getString("ERRORMSG");
                errorPick(getActivity(), error_Msg);
            } else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
        }
    };

    //获取积分价格映射
    private void startgetpointpricejob() {
        getparamjob = new GetParamJob(getActivity(), getparamhandler, "xfjf");
        getparamjob.startJob();
    }

    private void resetgetparamjob() {
        if (getparamjob != null) {
            getparamjob.closeJob();
            getparamjob = null;
        }
    }

    private Handler getparamhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetgetparamjob();
            Bundle dataBundle = msg.getData();
            if (msg.what == Constants.NET_REQUEST_CODE_OK) {
                Map<String, Object> dataMap = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                // If the setting is missing or not a number, pointstoprice is 0, and every point
                // deduction computed later is zero.
                pointstoprice = StringUtil.parseInt(dataMap.get("QTNPARAMSETVALUE"), 0);
            } else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
                String error_Msg = dataBundle.getString("ERRORMSG");
                QHToast.show(getActivity(), error_Msg, 1, 2000);
            } else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
            } else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
        }
    };

}
