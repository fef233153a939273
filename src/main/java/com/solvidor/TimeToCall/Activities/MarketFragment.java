/*
 * Lists the credit products and runs purchases. onCreateView routes every product row's click to
 * this fragment. onActivityCreated checks the account and connects to billing once. onClick buys
 * the product named by the clicked row's tag. Each billing answer becomes a dialog id shown by the
 * hosting activity, and answers that no branch matches show nothing.
 */
package com.solvidor.TimeToCall.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBilling;
import com.solvidor.TimeToCall.R;
import com.solvidor.account.AccountManager2;
import com.solvidor.api.account.IAccountData.eAccountStatus;

/**
 * The credit products of the market, bought through the store's billing. The answers show the
 * market's dialogs: 1 billing unavailable, 4 store unreachable, 10 suspended account, 9 paid,
 * 5 not paid.
 */
public class MarketFragment extends Fragment implements View.OnClickListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.market_fragment, container, false);
        ViewGroup products = (ViewGroup) view.findViewById(R.id.market_products);
        // Every direct child of the products group counts as a product, and its tag is read as the
        // product id in onClick.
        for (int i = 0; i < products.getChildCount(); i++)
        {
            products.getChildAt(i).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Only on first creation, so a recreated fragment neither reconnects nor shows the dialog
        // again.
        if (savedInstanceState == null)
        {
            // A suspended account never reaches billing; it only gets dialog 10.
            if (AccountManager2.getInstance().getAccountStatus() == eAccountStatus.SUSPENDED)
            {
                getActivity().showDialog(10);
            }
            else
            {
                showAnswer(InAppBilling.connect(getActivity()));
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // The clicked row's tag is cast to String and passed as the product to buy.
        int answer = InAppBilling.purchase(getActivity(), (String) view.getTag());
        if (answer == InAppBilling.RESULT_OK)
        {
            getActivity().showDialog(9);
        }
        else if (answer == InAppBilling.RESULT_UNPAID)
        {
            getActivity().showDialog(5);
        }
        else
        {
            // Any other purchase answer gets a dialog only if it is one of the two unavailable
            // codes.
            showAnswer(answer);
        }
    }

    /**
     * Any answer other than the two unavailable codes, including a successful connect, shows no
     * dialog.
     */
    private void showAnswer(int answer)
    {
        if (answer == InAppBilling.RESULT_BILLING_UNAVAILABLE)
        {
            getActivity().showDialog(1);
        }
        else if (answer == InAppBilling.RESULT_SERVICE_UNAVAILABLE)
        {
            getActivity().showDialog(4);
        }
    }
}
