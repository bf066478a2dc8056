/*
 * Lets the merchant register a bank account: the user picks a bank from a spinner, enters an
 * account name and a ten-digit account number twice, and saves. onCreate builds the screen and
 * starts GetBanksCommand. The spinner's adapter reads Globals.getBanks() on every call, so
 * notifying it after the load makes the spinner show whatever list Globals then holds. Saving
 * checks the fields and then runs AddBankCommand with the merchant id, bank id, number and name.
 * Both commands show the wait indicator first and hide it in every callback; they show the error
 * text on failure, and AddBankCommand shows a confirmation on success.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.Bank;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.service.AddBankCommand;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetBanksCommand;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;

/******************************************************************************
 * Description: Enable Merchant Add details of an existing Bank on the RetailPay platform
 *
 ******************************************************************************/

public class AddNewBankInformationActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * The adapter is set once in onCreate, and loadBanks reads it back as a BaseAdapter.
     */
    private Spinner mSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableSideMenu(savedInstanceState);

        //Title
        setTitle(R.string.add_new_bank_info_title);


        //Set Bottom Bar Buttons
        BottomBarButtonDAO backButton = new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this);
        BottomBarButtonDAO saveButton = new BottomBarButtonDAO(R.id.save_button, getString(R.string.save), R.drawable.icon_save, this);
        //Arrange Bottom Bar
        createBottomBar(new BottomBarButtonDAO[]{ backButton, saveButton });


        //initialize content view
        View contentView = getLayoutInflater().inflate(R.layout.add_new_bank_information_content, null);

        //Initialize / Configure Bank Spinner
        mSpinner = (Spinner) contentView.findViewById(R.id.selectBankDropdown);
        // The adapter keeps no copy of the list, and a null list counts as empty.
        mSpinner.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {

                List<Bank> banks = Globals.getBanks();
                return banks != null ? banks.size() : 0;
            }

            @Override
            public Object getItem(int position) {

                List<Bank> banks = Globals.getBanks();
                return banks != null ? banks.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0; the selection is read through getSelectedItem, not by
                // id.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Rows are inflated once and then reused; when getItem returns null, a reused row
                // keeps its previous label.
                if (convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.dropdown_item, parent, false);

                Bank bank = (Bank) getItem(position);
                if (bank != null) {
                    TextView label = (TextView) convertView.findViewById(R.id.label);
                    label.setText(bank.getBankName());
                }

                return convertView;
            }
        });

        //Add inflated content view to container
        getContentContainer().addView(contentView);

        //hide keyboard when tapped anywhere outside editable views
        setupUI(null);

        //Get list of banks
        loadBanks();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel_button:
                break;
            case R.id.save_button:
                Bank bank = (Bank) mSpinner.getSelectedItem();
                // Null when the spinner has no banks, for example before the load finishes or
                // after it fails; the save is then skipped with only a console line.
                if (bank == null) {
                    System.out.println("nothing selected");
                    return;
                }

                try {
                    String accountName = checkInputField(R.id.accountNameTextView, R.string.account_name, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
                    // Both number fields are checked with 10 as both bounds and the digit-string
                    // type.
                    String nubanAccountNumber = checkInputField(R.id.nubanAccNoTextView, R.string.nuban_account_number, 10, 10, TYPE_INPUT_DIGIT_STRING);
                    String confirmNubanAccountNumber = checkInputField(R.id.confirmNubanAccNoTextView, R.string.confirm_nuban_account_number, 10, 10, TYPE_INPUT_DIGIT_STRING);

                    // compareTo returns 0 only for identical strings, so any differing digit stops
                    // the save.
                    if (nubanAccountNumber.compareTo(confirmNubanAccountNumber) != 0)
                        throw new Exception(getString(R.string.account_numbers_dont_match));

                    // The wait indicator shown here is hidden again in each callback, including
                    // cancelled.
                    showWait();
                    new AddBankCommand(this, h, Globals.getMerchant().getMerchantId(),
                            bank.getBankId(), nubanAccountNumber, accountName,
                            new CommandListener<Object>() {

                        @Override
                        public void onError(String message, Object data) {
                            hideWait();
                            showErrorMessage(message);
                        }

                        @Override
                        public void onSuccess(Object object) {
                            hideWait();
                            showConfirmation(R.string.bank_details_added, false, false);
                        }

                        @Override
                        public void cancelled() {
                            hideWait();
                        }
                    }).execute();
                } catch (Exception e) {
                    new MessageDialog(this, e.getMessage()) { };
                    e.printStackTrace();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void loadBanks() {
        showWait();
        new GetBanksCommand(this, h, new CommandListener<Object>() {

            @Override
            public void onError(String message, Object data) {
                hideWait();
                showErrorMessage(message);
            }

            @Override
            public void onSuccess(Object object) {
                // Notifying the adapter makes the spinner re-read Globals.getBanks() through its
                // callbacks.
                hideWait();
                ((BaseAdapter) mSpinner.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void cancelled() {
                hideWait();
            }
        }).execute();
    }
}
