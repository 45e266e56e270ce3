/*
 * Collects a cardholder's name, ID number, card number, reserved phone number and a chosen bank,
 * then posts them to a bind-card endpoint and closes with RESULT_OK on success. The bank list is
 * fetched once, when the content view is built, and kept in a field. Tapping the bank row opens a
 * dialog listing those entries, and picking one fills both the visible bank name and the
 * bankName/bankCode values sent later. The completion button checks the form in a fixed order and
 * shows one toast for the first empty value before any request goes out.
 */
package com.solnerix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.midalor.adapter.HomeSimpleAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.DialogUtil;

public class BindingBankCardActivity extends MyBaseActivity implements View.OnClickListener {


    private Dialog dialog;
    private RelativeLayout bankLayout;
    private TextView bankNameTv;
    private Button completeBTN;
    /**
     * Bank entries from the server, each a map read by its "name" and "code" keys; it starts empty
     * and is replaced as a whole when the list request succeeds.
     */
    private List<Map<String, Object>> list;
    private HomeSimpleAdapter adapter;
    private EditText nameEdt, IDCardEdt, bandCardNumEdt, phoneNumEdt;
    /**
     * Both stay null until a bank is picked in the dialog, and an empty bankName is what blocks
     * submission.
     */
    private String bankName, bankCode;

    @Override
    protected int setContent() {
        return R.layout.activity_binding_bank_card;
    }

    @Override
    protected String setTitleStr() {
        return "绑定银行卡";
    }

    @Override
    protected void getContent(View view) {
        // Created before the request so the dialog gets a non-null, empty list if it is opened
        // before the response arrives.
        list = new ArrayList<>();
        nameEdt = (EditText) view.findViewById(R.id.name_edt);
        IDCardEdt = (EditText) view.findViewById(R.id.id_card_edt);
        bandCardNumEdt = (EditText) view.findViewById(R.id.bank_card_id_edt);
        bankLayout = (RelativeLayout) findViewById(R.id.bank_layout);
        bankNameTv = (TextView) findViewById(R.id.bank_tv);
        phoneNumEdt = (EditText) view.findViewById(R.id.phone_num_edt);

        view.findViewById(R.id.complete_BTN).setOnClickListener(this);

        bankLayout.setOnClickListener(this);
        // The fetch starts as soon as the views are wired, so the list can be ready before the
        // user taps the bank row.
        getBankList();
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bank_layout) {//开户银行
            showBankDialog();
        } else if (id == R.id.complete_BTN) {//完成
            bandBindCard();
        }

    }

    private void showBankDialog() {

        // A fresh view, adapter and dialog are built on every tap, so the adapter always reads the
        // current list reference, including one replaced by getBankList after an earlier opening.
        View view = inflater.inflate(R.layout.popwindow_select_home_listview, null);

        adapter = new HomeSimpleAdapter(this, list, R.layout.select_home_text_item);

        ListView itemListView = (ListView) view.findViewById(R.id.item_listview);

        // A fixed height from the listviewhight dimension keeps a long bank list scrolling inside
        // the dialog instead of stretching it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.listviewhight));
        itemListView.setLayoutParams(layoutParams);

        itemListView.setAdapter(adapter);

        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "" + prefix turns each map value into a string; a missing key gives the text
                // "null" rather than throwing.
                bankNameTv.setText("" + list.get(position).get("name"));
                bankName = "" + list.get(position).get("name");
                bankCode = "" + list.get(position).get("code");
                // The dialog field points at the dialog built below, which is assigned before any
                // item click can arrive.
                dialog.dismiss();
            }
        });
        // Outside taps are turned back on by the next line, so the dialog can be closed without a
        // choice, leaving the previous selection unchanged.
        dialog = DialogUtil.buildSettingDialogNotCancel(this, "dd", view, false, DialogUtil.LocationType.CENTER, -1, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void getBankList() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "https://api.homeservice.example/interface/personal/bank-list";
        HttpUtil.post(this, MainApplication.httpTools, requestInfo, new HttpUtil.RequestSuccess() {
            @Override
            public void onSuccess(String response, Map<String, Object> data) {
                // Replaces the field rather than adding to it, so a dialog opened later sees the
                // new entries taken from the response's "data" key.
                list = (List<Map<String, Object>>) data.get("data");
            }

            // On failure the list keeps its previous contents, so the dialog can show no banks at
            // all.
            @Override
            public void onError() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    //绑定银行卡
    private void bandBindCard() {

        // Every value is trimmed, so input made only of spaces counts as empty in the checks
        // below.
        String bankCardNo = bandCardNumEdt.getText().toString().trim();
        String phoneNum = phoneNumEdt.getText().toString().trim();
        String name = nameEdt.getText().toString().trim();
        String IdcardNum = IDCardEdt.getText().toString().trim();

        // The checks run in the order name, card number, ID number, phone, bank, and only the
        // first missing value is reported; with name and phone both blank, only the name toast
        // appears.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入开发人姓名！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(bankCardNo)) {
            Toast.makeText(this, "请输入您的银行卡号！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(IdcardNum)) {
            Toast.makeText(this, "请输入开发人身份证号码！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, "请输入银行预留手机号！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(bankName)) {
            Toast.makeText(this, "请选择开户行！", Toast.LENGTH_SHORT).show();
        } else {
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.url = "https://api.homeservice.example/interface/personal/bind-bank-card";
            // The customer id comes from the logged-in user held by the application.
            requestInfo.params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());//客户id
            requestInfo.params.put("bankCardNo", bankCardNo);
            requestInfo.params.put("bankName", bankName);
            requestInfo.params.put("cardholderName", name);
            requestInfo.params.put("cardholderIdcard", IdcardNum);
            requestInfo.params.put("cardholderTelephone", phoneNum);
            // bankCode and bankName are both set by the same dialog pick.
            requestInfo.params.put("bankCode", bankCode);

            HttpUtil.post(this, MainApplication.httpTools, requestInfo, new HttpUtil.RequestSuccess() {
                @Override
                public void onSuccess(String response, Map<String, Object> data) {
                    // RESULT_OK tells the launching activity that the card was bound; on error
                    // nothing happens and the screen stays open with the entered values.
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onError() {

                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

}
