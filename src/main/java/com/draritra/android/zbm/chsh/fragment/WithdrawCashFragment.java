/*
 * Lets the user ask for a cash withdrawal by entering an amount and a password. The amount field
 * takes decimal numeric input and passes through a CashierInputFilter. The confirm button checks
 * that both fields are filled, then starts a DoWithdrawCashJob with the raw amount and password
 * strings. The back button finishes the hosting activity.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.DoWithdrawCashJob;
import com.draritra.android.zbm.chsh.ui.CashierInputFilter;

//提现
public class WithdrawCashFragment extends QHFragment {

    private RelativeLayout btn_back;
    /**
     * Last job started; kept so a later tap can check whether it is still in state 1.
     */
    DoWithdrawCashJob doWithdrawCashJob = null;
    View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Unlike the withdrawal detail list, this view is inflated again on every call.
        rootView = inflater.inflate(R.layout.fragment_withdraw_cash, container, false);
        ((TextView) rootView.findViewById(R.id.homeTitle)).setText("提现");

        btn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }

        });


        final EditText wcET = (EditText) rootView.findViewById(R.id.wcET);
        // The number class plus the decimal flag gives a numeric keyboard that allows a decimal
        // point; any further limits come from the filter.
        wcET.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        CashierInputFilter[] cifa = new CashierInputFilter[] {
                new CashierInputFilter()
        };
        wcET.setFilters(cifa);

        final EditText pwET = (EditText) rootView.findViewById(R.id.pwET);

        Button btn_confirm = (Button) rootView
                .findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String money = wcET.getText().toString();
                // Only emptiness is checked here; the amount text reaches the job as typed,
                // without parsing.
                if (money.length() == 0) {
                    QHToast.show(getActivity(), "请输入提现金额!", Toast.LENGTH_LONG, 3500);
                    return;
                }
                String pw = pwET.getText().toString();
                if (pw.length() == 0) {
                    QHToast.show(getActivity(), "请输入密码!", Toast.LENGTH_LONG, 3500);
                    return;
                }

                // A tap while a withdrawal is pending does nothing.
                if (doWithdrawCashJob != null && doWithdrawCashJob.getJobState() == 1) {
                    return;
                }
                // The reference is replaced on each accepted tap, including after a job that has
                // finished or failed.
                doWithdrawCashJob = new DoWithdrawCashJob(WithdrawCashFragment.this,money,pw);
                doWithdrawCashJob.startJob();


            }

        });
        fitHeader(rootView);

        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
