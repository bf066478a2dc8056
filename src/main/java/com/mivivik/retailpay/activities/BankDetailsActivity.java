/*
 * Shows the merchant's bank accounts as a three-column table of bank name, account name and
 * account number. BankVector holds no rows itself and reads Globals.getMerchantBanks() on every
 * call. The table fills once the service call in loadMerchantBanks succeeds and the list adapter
 * is notified. The add button opens AddNewBankInformationActivity.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.MerchantBank;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetMerchantBanksCommand;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.CustomTable;
import com.mivivik.retailpay.ui.FieldLabels;
import com.mivivik.retailpay.ui.FieldProportions;
import com.mivivik.retailpay.ui.RowData;

import java.util.List;
import java.util.Vector;

/**
 * @brief Screen that shows the managed bank details.
 *
 */
public class BankDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Vector that holds the details loaded.
     * 
     */
    public class BankVector extends Vector<RowData> {
        /**
         * A null list counts as zero rows.
         */
        public synchronized int size() {
            List<MerchantBank> banks = Globals.getMerchantBanks();
            return (banks != null) ? banks.size() : 0;
        }

        /**
         * An index past the list gives a row of three empty strings rather than an exception.
         */
        public RowData get(int location) {
            List<MerchantBank> banks = Globals.getMerchantBanks();
            CharSequence bankName = "";
            CharSequence accountName = "";
            CharSequence accountNumber = "";
            if (banks != null && location < banks.size()) {
                MerchantBank bank = banks.get(location);
                bankName = bank.getBankName();
                accountName = bank.getAccountName();
                accountNumber = bank.getAccountNumber();
            }
            return new RowData(new FieldLabels(new CharSequence[] {
                    bankName,
                    accountName,
                    accountNumber
            }), mFieldProportions);
        }
    }

    /**
     * Shares for the three columns (0.33, 0.33 and 0.34, adding up to 1.0); the header and every
     * row use this same object.
     */
    private FieldProportions mFieldProportions;
    private BankVector mBanks;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableSideMenu(savedInstanceState);

        setTitle(R.string.bank_details);
        createBottomBar(new BottomBarButtonDAO[] {
                new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back,
                        this),
                new BottomBarButtonDAO(R.id.add_new_button, getString(R.string.add_new),
                        R.drawable.icon_add_new, this), });
        mFieldProportions = new FieldProportions(new double[] {
                0.33, 0.33, 0.34
        });
        mBanks = new BankVector();
        RowData titleData = new RowData(new FieldLabels(new int[] { R.string.bank_name,
                R.string.account_name, R.string.account_number }, this), mFieldProportions);
        // The table gets BankVector as its row source, so its rows follow whatever
        // Globals.getMerchantBanks() returns when the list is refreshed.
        getContentContainer().addView(new CustomTable(this).getView(titleData, mBanks));
        // The load starts after the table is added, because onSuccess looks up the rows list by id
        // in the current layout.
        loadMerchantBanks();
    }

    /**
     * @brief Action handler for the buttons in the bottom bar.
     * 
     * @param v is the button which was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new_button:
                startActivity(AddNewBankInformationActivity.class);
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * @brief Loads merchant's bank accounts from the service.
     * 
     */
    private void loadMerchantBanks() {
        // Each outcome (error, success or cancel) hides the wait indicator shown here.
        showWait();
        new GetMerchantBanksCommand(this, h, Globals.getMerchant().getMerchantId(),
                new CommandListener<Object>() {
                    @Override
                    public void onError(String message, Object details) {
                        hideWait();
                        showErrorMessage(message);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // The list reads Globals.getMerchantBanks() again through the vector.
                        hideWait();
                        ((BaseAdapter) ((ListView) findViewById(R.id.rows)).getAdapter()).notifyDataSetChanged();
                    }

                    @Override
                    public void cancelled() {
                        hideWait();
                    }
                }).execute();
    }
}
