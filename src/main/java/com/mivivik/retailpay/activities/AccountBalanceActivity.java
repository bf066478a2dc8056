/*
 * Shows the merchant's account totals as a two-column table and refreshes it from four server
 * requests started on creation. The table's rows come from BalanceVector, which holds no data
 * itself and rebuilds each row on request from the balance object kept in Globals, so a redraw of
 * the list is enough to show new values. loadData counts outstanding requests in mCallCounter so
 * the wait indicator is hidden only after all four have ended.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AccountBalance;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetMerchantCommand;
import com.mivivik.retailpay.service.GetReferralsCommand;
import com.mivivik.retailpay.service.GetTotalMoneyTransferredCommand;
import com.mivivik.retailpay.service.GetTotalPaidSubscriptionsCommand;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.CustomTable;
import com.mivivik.retailpay.ui.FieldLabels;
import com.mivivik.retailpay.ui.FieldProportions;
import com.mivivik.retailpay.ui.RowData;

import java.util.Vector;

public class AccountBalanceActivity extends BaseActivity implements View.OnClickListener {
	
	private static final int[] LABELS = new int[] {
		R.string.balance_,
		R.string.total_paid_subscriptions_,
		R.string.total_referral_money_,
		R.string.total_money_transferred_
	};

	/**
	 * Row count is fixed at LABELS.length, and get maps index 0 to 3 to balance, paid
	 * subscriptions, referral money and money transferred, in the same order as LABELS.
	 */
	public class BalanceVector extends Vector<RowData> {

		@Override
		public synchronized int size() {
			return LABELS.length;
		}

		@Override
		public RowData get(int location) {
			double value = 0.0;
			final AccountBalance balance = Globals.getAccountBalance();
			switch (location) {
			case 0:
				value = balance.getBalance();
				break;
			case 1:
				value = balance.getTotalPaidSubscriptions();
				break;
			case 2:
				value = balance.getTotalReferralMoney();
				break;
			case 3:
				value = balance.getTotalMoneyTransferred();
				break;
			}

			return new RowData(new FieldLabels(new CharSequence[] {
					getText(LABELS[location]),
					Utils.formatNairaAmountNoException(value)
					}), mFieldProportions );
		}

	}
	
	private BalanceVector mBalances;
	
	private FieldProportions mFieldProportions;
	
	/**
	 * Requests still running from loadData; the wait indicator stays until it reaches zero.
	 */
	private int mCallCounter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		enableSideMenu(savedInstanceState);

		setTitle(R.string.account_balance);

		createBottomBar(new BottomBarButtonDAO[] { 
				new BottomBarButtonDAO(R.id.back_button, "BACK",R.drawable.icon_back, this) }	);

		final View v = getLayoutInflater().inflate(R.layout.account_balance_content, null);

		// Set before the table is built because every row made by get refers to it; two halves
		// give label and amount equal width.
		mFieldProportions = new FieldProportions(new double[] { 0.50, 0.50 });
		mBalances = new BalanceVector();
		final RelativeLayout container = (RelativeLayout) v.findViewById(R.id.tableContainer);
		final CustomTable table = new CustomTable(this);
		container.addView(table.getView(null, mBalances, true));

		getContentContainer().addView(v);

		v.findViewById(R.id.viewTransactions).setOnClickListener(this);
		
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewTransactions:
			startActivity(AccountTransactionActivity.class);
			break;
		default:
			super.onClick(v);
		}
	}
	
	
	
	private void loadData() {
		// Must equal the number of commands started below; each success, error or cancel
		// decrements it once, e.g. after three successes and one error it is 0 and the wait
		// closes.
		mCallCounter = 4;
		showWait();
		final int merchantId = Globals.getMerchant().getMerchantId();
		CommandListener<Object> commandListener = new CommandListener<Object>() {
			
			@Override
			public void onSuccess(Object object) {
				mCallCounter--;
				// Each success redraws the list, so rows re-read Globals even while other requests
				// are still pending.
				if(mCallCounter<=0) hideWait();
				((BaseAdapter) ((ListView) findViewById(R.id.rows)).getAdapter()).notifyDataSetChanged();
			}
			
			@Override
			public void onError(String error, Object errorObject) {
				mCallCounter--;
				if(mCallCounter<=0) hideWait();
			}
			
			@Override
			public void cancelled() {
				mCallCounter--;
				if(mCallCounter<=0) hideWait();
			}
		};
		new GetMerchantCommand(this, h,merchantId, commandListener).execute();
		new GetTotalPaidSubscriptionsCommand(this, h,merchantId, commandListener).execute();
		new GetReferralsCommand(this, h,merchantId, commandListener).execute();
		new GetTotalMoneyTransferredCommand(this, h,merchantId, commandListener).execute();
	}
}
