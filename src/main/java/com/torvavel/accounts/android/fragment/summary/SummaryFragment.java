/*
 * Shows a summary menu whose five tappable rows each open their own summary activity. The fragment
 * inflates the layout, registers itself as the click listener for every row, and picks the
 * activity to start from the tapped view's id. A helper can also swap another fragment into the
 * host's container_body and add that change to the back stack.
 */
package com.torvavel.accounts.android.fragment.summary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.activity.summary.SumaryPurchaseActivity;
import com.torvavel.accounts.android.activity.summary.SummaryExpenseActivity;
import com.torvavel.accounts.android.activity.summary.SummaryPrintActivity;
import com.torvavel.accounts.android.activity.summary.SummarySaleActivity;
import com.torvavel.accounts.android.activity.summary.SummaryTransactionActivity;

public class SummaryFragment extends Fragment implements View.OnClickListener {

    Context mContext;
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_summary, container, false);
        mContext = getActivity();

        // Declares that this fragment adds items to the host's options menu.
        setHasOptionsMenu(true);
        // init must run after rootView is assigned, because it looks up the rows inside that view.
        init();

        return rootView;
    }

    /**
     * Every row shares this fragment as its listener, so all taps are handled in one place by
     * onClick.
     */
    private void init() {
        rootView.findViewById(R.id.ll_sale).setOnClickListener(this);
        rootView.findViewById(R.id.ll_purchase).setOnClickListener(this);
        rootView.findViewById(R.id.ll_expenses).setOnClickListener(this);
        rootView.findViewById(R.id.ll_transaction).setOnClickListener(this);
        rootView.findViewById(R.id.ll_summary_print).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views with ids not listed here fall through the switch and do nothing.
        switch (view.getId()) {

            case R.id.ll_sale:
                Intent i = new Intent(getActivity(), SummarySaleActivity.class);
                startActivity(i);
                Log.e("Clicked","Summary Sale");
                break;

            case R.id.ll_purchase:
                startActivity(new Intent(getActivity(), SumaryPurchaseActivity.class));

                break;

            case R.id.ll_expenses:
                startActivity(new Intent(getActivity(), SummaryExpenseActivity.class));

                break;

            case R.id.ll_transaction:
                startActivity(new Intent(getActivity(), SummaryTransactionActivity.class));
                break;

            case R.id.ll_summary_print:
                startActivity(new Intent(getActivity(), SummaryPrintActivity.class));
                break;

        }
    }

    /**
     * Replaces whatever fragment is in container_body. The change goes on the back stack, so Back
     * returns to this screen. It needs the fragment to be attached, because it calls getActivity.
     */
    private void fragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
