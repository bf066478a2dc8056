/*
 * Lets the user pick a from and to date, fetch the merchant's transaction report for that range
 * and show it as a four-column table of date, narration, signed amount and running balance.
 * TransactionsVector reads rows straight from the mTransactionsData field, which the report
 * callback replaces, so notifying the list adapter is what makes new results appear. Until a
 * report arrives the table has no rows.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.ReportTransactions;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetReportTransactionsCommand;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.CustomTable;
import com.mivivik.retailpay.ui.FieldLabels;
import com.mivivik.retailpay.ui.FieldProportions;
import com.mivivik.retailpay.ui.RowData;

import java.util.Date;
import java.util.Vector;

public class AccountTransactionActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Reports its size from the balance array's length, or 0 when there is no data; get reads the
	 * same index from each parallel array of the report.
	 */
	public class TransactionsVector extends Vector<RowData> {
		
		
		@Override
		public synchronized int size() {
			return mTransactionsData != null && mTransactionsData.getBalance()!=null ? mTransactionsData.getBalance().length : 0;
		}
		
		@Override
		public RowData get(int location) {
			String strDate = "";
			String description = "";
			double value = 0.0;
			double balance = 0.0;
			// Read once so all checks and reads in this row use the same report object.
			final ReportTransactions.TransactionsData td = mTransactionsData; 
			if(td!=null && td.getBalance()!=null && location < td.getBalance().length) {
				try {
					strDate = getStringFromDate(getDateFromServerString(td.getTranDateTime()[location]));
					description = td.getJournalDescription()[location];
					// A non-zero debit wins and is shown negative; otherwise the credit is used.
					// E.g. debit 500, credit 0 gives -500; debit 0, credit 200 gives 200 with a
					// leading +.
					final double debit = td.getDebit()[location];
					if(debit==0.0) value = td.getCredit()[location];
					else value = -debit;
					balance = td.getBalance()[location];
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			final FieldLabels labels = new FieldLabels(new CharSequence[] { strDate, description, ((value<0)?"":"+")+Utils.formatQuantity(value),Utils.formatNairaAmountNoException(balance)  });
			return new RowData(
					labels, 
					mFieldProportions); 
		}
		
	}

	private FieldProportions mFieldProportions;
	
	private ReportTransactions.TransactionsData mTransactionsData;

	private TransactionsVector mTransactions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		enableSideMenu(savedInstanceState);

		setTitle(R.string.account_transaction);

		createBottomBar(new BottomBarButtonDAO[] { 
				new BottomBarButtonDAO(R.id.back_button, getString(R.string.back),R.drawable.icon_back, this) }	);

		final View v = getLayoutInflater().inflate(R.layout.account_transaction_content, null);
		
		// Column widths for date, narration, amount and balance; they sum to 1.0.
		mFieldProportions = new FieldProportions(new double[] { 0.25, 0.35, 0.20, 0.20  });
		mTransactions = new TransactionsVector();

		final RowData titleData = new RowData(new FieldLabels(new int[] {
						R.string.transaction_date,
						R.string.narration,
						R.string.amount,
						R.string.current_balance
						}, this), mFieldProportions );
		final RelativeLayout container = (RelativeLayout) v.findViewById(R.id.tableContainer);
		final CustomTable table = new CustomTable(this);
		container.addView(table.getView(titleData, mTransactions));

		getContentContainer().addView(v);

		v.findViewById(R.id.viewGenerate).setOnClickListener(this);
		setupDateField(R.id.dateBoxFrom, null);
		setupDateField(R.id.dateBoxTo, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewGenerate:
			try {
				final Date dateFrom = getDateFromDateInput(R.id.dateBoxFrom);
				final Date dateTo = getDateFromDateInput(R.id.dateBoxTo);
				// Equal dates pass; a to date earlier than the from date aborts before any
				// request, and the message reaches the dialog in the catch below.
				if(dateTo.before(dateFrom)) throw new Exception(getString(R.string.date_from_must_be_set_before_to_date));
				
				showWait();
				
				new GetReportTransactionsCommand(this, h, Globals.getMerchant().getMerchantId(), dateFrom, dateTo, new CommandListener<Object>() {

					@Override
					public void onSuccess(Object object) {
						hideWait();
						final ReportTransactions report = (ReportTransactions) object;
						// A null report keeps the previous data, yet the list is still refreshed.
						if(report!=null) mTransactionsData = report.getData();
						((BaseAdapter) ((ListView) findViewById(R.id.rows)).getAdapter()).notifyDataSetChanged();
					}

					@Override
					public void onError(String error, Object errorObject) {
						hideWait();
						showErrorMessage(error);
					}

					@Override
					public void cancelled() {
						hideWait();
					}
				}).execute();
				
			} catch(Exception e) {
				new MessageDialog(this, e.getMessage()) {
				};
				e.printStackTrace();
			}
			break;

		default:
			super.onClick(v);
		}
	}

}
