/*
 * Lets a merchant move wallet funds to one of its registered bank accounts. On creation the screen
 * loads the merchant and then its bank accounts. The account spinner reads its items straight from
 * Globals, so a data-set change refreshes it. A transfer runs as a chain of asynchronous steps,
 * each started only from the previous step's success callback: a confirm dialog, an OTP request,
 * OTP entry and verification, creation of a transfer record, a SOAP transfer request built as XML,
 * and an update of that record with the reply. Each step shows the wait indicator and its
 * callbacks hide it, while errors end the chain with a message.
 */
package com.mivivik.retailpay.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AccountBalance;
import com.mivivik.retailpay.data.entities.CreateFundTransfers;
import com.mivivik.retailpay.data.entities.Merchant;
import com.mivivik.retailpay.data.entities.MerchantBank;
import com.mivivik.retailpay.data.entities.Transfer;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.CreateFundTransfersCommand;
import com.mivivik.retailpay.service.GetMerchantBanksCommand;
import com.mivivik.retailpay.service.GetMerchantCommand;
import com.mivivik.retailpay.service.GetOTPCommand;
import com.mivivik.retailpay.service.UpdateFundTransfersCommand;
import com.mivivik.retailpay.service.VerifyOTPCommand;
import com.mivivik.retailpay.service.quickteller.IWsdl2CodeEvents;
import com.mivivik.retailpay.service.quickteller.QuickTellerService;
import com.mivivik.retailpay.singletons.Constants;
import com.mivivik.retailpay.singletons.Globals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServicesActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Spinner positions map to the account type code sent in doTransfer: position 0 (Savings)
	 * becomes 10 and position 1 (Current) becomes 20, so the order of this array matters.
	 */
	private String[] ACCOUNT_TYPES = new String[] {"Savings", "Current"};
	
	/**
	 * Lists the merchant's bank accounts by account number; its selected MerchantBank fills the
	 * bank and account name fields and is the transfer target.
	 */
	private Spinner mSpinner;
	private EditText mBankNameEditText;
	private EditText mAccountNameEditText;
	/**
	 * Its selected position is read only when the transfer XML is built, after OTP verification.
	 */
	private Spinner mAccountTypeSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.services);
		enableSideMenu(savedInstanceState);
		createBottomBar(new BottomBarButtonDAO[]{
				new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this),
				new BottomBarButtonDAO(R.id.subscriptions_button, getString(R.string.subscriptions), R.drawable.icon_subscriptions, this),
				new BottomBarButtonDAO(R.id.profile_button, getString(R.string.profile), R.drawable.icon_profile, this),
				new BottomBarButtonDAO(R.id.referrals_button, getString(R.string.referrals), R.drawable.icon_referrals, this),
		});

		// Inflated without a parent and added to the content container near the end of onCreate,
		// after the adapters and listeners are wired.
		View v =  getLayoutInflater().inflate(R.layout.services_content, null);
		View submit = v.findViewById(R.id.transfer);
		submit.setOnClickListener(this);
		mBankNameEditText = (EditText)v.findViewById(R.id.bankNameEditText);
		mAccountNameEditText = (EditText)v.findViewById(R.id.accountNameEditText);
		mSpinner = (Spinner)v.findViewById(R.id.selectAccountNumberDropdown);
		// The adapter keeps no copy of the banks: every call reads Globals.getMerchantBanks(), so
		// a null list shows an empty spinner, and notifyDataSetChanged after the banks load makes
		// it re-read the list.
		mSpinner.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int i, View view, ViewGroup viewGroup) {
				if (view == null) {
					// Reuses the row view when the spinner supplies one; only the label text is
					// rebound.
					view = getLayoutInflater().inflate(R.layout.dropdown_item, viewGroup, false);
				}
				MerchantBank bank = (MerchantBank) getItem(i);
				if (bank != null) {
					TextView label = (TextView)view.findViewById(R.id.label);
					label.setText(bank.getAccountNumber());
				}
				return view;
			}
			
			@Override
			public long getItemId(int position) {
				// All rows share id 0; the selection listener below ignores the id.
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				List<MerchantBank> banks = Globals.getMerchantBanks();
				if (banks != null) {
					return banks.get(position);
				}
				return null;
			}
			
			@Override
			public int getCount() {
				List<MerchantBank> banks = Globals.getMerchantBanks();
				if (banks != null) {
					return banks.size();
				}
				return 0;
			}
		});
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
				// Clears both fields so no stale bank details remain once nothing is selected.
				mBankNameEditText.setText("");
				mAccountNameEditText.setText("");
			}
			
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				// Reads through the adapter so it sees the same Globals list; a null list yields
				// null, and both fields are then set to empty strings.
				MerchantBank bank = (MerchantBank) mSpinner.getAdapter().getItem(position);
				String bankName = "";
				String accountName = "";
				if (bank != null) {
					bankName = bank.getBankName();
					accountName = bank.getAccountName();
				}
				mBankNameEditText.setText(bankName);
				mAccountNameEditText.setText(accountName);
			}
		});
		mAccountTypeSpinner = (Spinner)v.findViewById(R.id.selectAccountTypeDropdown);
		mAccountTypeSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.dropdown_item, ACCOUNT_TYPES));
		
		getContentContainer().addView(v);
		// Shows the stored balance at once; it is refreshed again when GetMerchantCommand
		// succeeds.
		updateAccountBalance();
		// Starts the load chain: the merchant first, then its bank accounts.
		loadMerchant();
	}
	
	@Override
	public void onClick(View v) {
		// Navigation buttons start the target screen and finish this one; ids not handled here go
		// to the base class.
		switch (v.getId()) {
		case R.id.subscriptions_button:
			startActivity(SubscriptionActivity.class);
			finish();
			break;
    	case R.id.referrals_button:
    		startActivity(ReferralsActivity.class);
    		finish();
    		break;
		case R.id.confirmation_link:
			startActivity(DashboardActivity.class);
			finish();
			break;
		case R.id.profile_button:
			startActivity(ProfileActivity.class);
			finish();
			break;
		case R.id.transfer: {
			// Uses the spinner's current item; with no bank accounts loaded there is none and the
			// click does nothing more.
			final MerchantBank bank = (MerchantBank) mSpinner.getSelectedItem();
			if (bank == null) {
				System.out.println("nothing selected");
				return;
			}
			try {
				// Checks the amount field (length 1 up to DEFAULT_INPUT_LENGTH, decimal input);
				// any exception here or in parsing is caught below and its message shown in a
				// dialog.
				final String amountString = checkInputField(R.id.amountEditText, R.string.amount, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_DECIMAL);
				// The US locale fixes the separators whatever the device locale: "1,500.50" parses
				// to 1500.5.
				final NumberFormat nf = NumberFormat.getInstance(Locale.US);
				final double amount = nf.parse(amountString).doubleValue();
				// Nothing is sent until the user accepts; reject leaves the screen as it is.
				new MessageDialog(this, 0, R.string.transfer_to_account_question, R.string.yes, R.string.no) {
					
					@Override
					public void reject() {
					}
					
					@Override
					public void accept() {
						getOTP(amount, bank);
					}
				};
			} catch (Exception e) {
				new MessageDialog(this, e.getMessage()) {};
				e.printStackTrace();
			}
			break;
		}
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * Needs Globals to hold an AccountBalance; its formatted balance is appended to the funds
	 * label.
	 */
	private void updateAccountBalance() {
		final AccountBalance balance = Globals.getAccountBalance();
		TextView fundsInYourWallet = (TextView) findViewById(R.id.fundsInYourWallet);
		fundsInYourWallet.setText(getString(R.string.funds_in_your_wallet) + " " + Utils.formatNairaAmountNoException(balance.getBalance()));
	}

	private void loadMerchant() {
		showWait();
		// The bank list is requested only after the merchant load succeeds, and the balance label
		// is refreshed at the same point.
		new GetMerchantCommand(this, h, Globals.getMerchant().getMerchantId(), new CommandListener<Object>() {
			
			@Override
			public void onSuccess(Object object) {
				hideWait();
				updateAccountBalance();
				loadMerchantBanks();
			}
			
			@Override
			public void onError(String message, Object details) {
				hideWait();
				showErrorMessage(message);
			}

			@Override
			public void cancelled() {
				hideWait();
			}
		}).execute();
	}
	
	private void loadMerchantBanks() {
		showWait();
		new GetMerchantBanksCommand(this, h, Globals.getMerchant().getMerchantId(), new CommandListener<Object>() {
			
			@Override
			public void onSuccess(Object object) {
				// The command's result object is not used; the spinner re-reads Globals through
				// its adapter.
				hideWait();
				((BaseAdapter)mSpinner.getAdapter()).notifyDataSetChanged();
			}
			
			@Override
			public void onError(String message, Object details) {
				hideWait();
				showErrorMessage(message);
			}
			
			@Override
			public void cancelled() {
				hideWait();
			}
		}).execute();
	}
	
	private void getOTP(double amount, MerchantBank bank) {
		showWait();
		// The OTP request carries only the amount; the bank travels in the closures so later steps
		// reuse it.
		new GetOTPCommand(this, h, amount, new CommandListener<Object>() {
			
			@Override
			public void onSuccess(Object object) {
				hideWait();
				final Dialog dialog = new Dialog(ServicesActivity.this, R.style.dialog_no_border);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.enter_otp_dialog);
				// Regenerate dismisses this dialog and repeats the request with the same amount
				// and bank, which opens a new dialog on success.
				dialog.findViewById(R.id.buttonRegenerate).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						getOTP(amount, bank);
					}
				});
				dialog.findViewById(R.id.buttonVerify).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The entered text is passed on as is, even when empty.
						String otp = ((EditText)dialog.findViewById(R.id.editText)).getText().toString();
						verifyOTP(amount, bank, otp);
					}
				});
				dialog.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Cancel only dismisses; no transfer record has been created at this
						// point.
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			
			@Override
			public void onError(String message, Object details) {
				hideWait();
				showErrorMessage(message);
			}
			
			@Override
			public void cancelled() {
				hideWait();
			}
		}).execute();
	}
	
	private void verifyOTP(double amount, MerchantBank bank, String otp) {
		showWait();
		new VerifyOTPCommand(this, h, otp, new CommandListener<Object>() {
			
			@Override
			public void onSuccess(Object object) {
				hideWait();
				// Only a verified OTP leads to creating the transfer record.
				createFundTransfers(amount, bank);
			}
			
			@Override
			public void onError(String message, Object details) {
				hideWait();
				showErrorMessage(message);
			}
			
			@Override
			public void cancelled() {
				hideWait();
			}
		}).execute();
	}

	private void createFundTransfers(final double amount, MerchantBank bank) {
		showWait();
		// The record is built from the selected bank and the merchant in Globals; the Transfer
		// returned on success supplies the amount, code and account used in the transfer request.
		CreateFundTransfers params = new CreateFundTransfers();
		params.setBankId(bank.getBankId());
		params.setAccountNumber(bank.getAccountNumber());
		params.setMerchantId(Globals.getMerchant().getMerchantId());
		params.setAmount(amount);
		new CreateFundTransfersCommand(this, h, params, new CommandListener<Object>() {
			
			@Override
			public void onSuccess(Object object) {
				hideWait();
				final Transfer transfer = (Transfer) object;

				doTransfer(amount, bank, transfer);
				
			}
			
			@Override
			public void onError(String message, Object details) {
				hideWait();
				showErrorMessage(message);
			}
			
			@Override
			public void cancelled() {
				hideWait();
			}
		}).execute();
	}
	
	// Escapes a value for use as XML element text; null is written as "null"
	private static String xmlValue(String value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	private void doTransfer(double orgAmount, MerchantBank bank, final Transfer transfer) {
		// Amount in minor currency units (kobo)
		String amount = String.valueOf(Math.round(transfer.getAmount() * 100));
		// The MAC covers the amount twice, each followed by the currency code and a payment method
		// code, then the country code; a transfer amount of 150.5 gives the string "15050", and
		// Math.round turns 12.345 into 1235.
		String macInput = amount + Constants.TRANSFER_CURRENCY_CODE + Constants.TRANSFER_INITIATING_PAYMENT_METHOD_CODE + amount + Constants.TRANSFER_CURRENCY_CODE + Constants.TRANSFER_TERMINATING_PAYMENT_METHOD_CODE + Constants.TRANSFER_COUNTRY_CODE;
		String mac = "";
		try {
			mac = Utils.computeMAC(macInput);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The transfer code sent is the constant prefix followed by the code on the Transfer
		// returned from createFundTransfers.
		String transferCode = Constants.TRANSFER_CODE_PREFIX + transfer.getTransferCode();
		String initiatingEntityCode = Constants.TRANSFER_INITIATING_ENTITY_CODE;
		String accountNumber = transfer.getAccountNumber();
		Merchant merchant = Globals.getMerchant();
		// Merchant contact fields and the bank's CBN code are escaped with xmlValue; the account
		// type is (spinner position + 1) * 10, so Current at position 1 is sent as 20.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
						+"<RequestDetails>\n"
						+"    <InitiatingEntityCode>"+initiatingEntityCode+"</InitiatingEntityCode>\n"
						+"    <MAC>"+mac+"</MAC>\n"
						+"    <TransferCode>"+transferCode+"</TransferCode>\n"
						+"    <Sender>\n"
						+"        <Lastname>Retailpay Mobile</Lastname>\n"
						+"        <Othernames>Interswitch</Othernames>\n"
						+"        <Email>support@payments.example</Email>\n"
						+"        <Phone>+234-1-0000000 </Phone>\n"
						+"    </Sender>\n"
						+"    <Beneficiary>\n"
						+"        <Lastname>"+xmlValue(merchant.getContactLastName())+"</Lastname>\n"
						+"        <Othernames>"+xmlValue(merchant.getContactFirstName())+"</Othernames>\n"
						+"        <Email>"+xmlValue(merchant.getContactEmail())+"</Email>\n"
						+"        <Phone>"+xmlValue(merchant.getContactMobilePhone())+"</Phone>\n"
						+"    </Beneficiary>\n"
						+"    <Initiation>\n"
						+"        <Amount>"+amount+"</Amount>\n"
						+"        <Channel>7</Channel>\n"
						+"        <PaymentMethodCode>CA</PaymentMethodCode>\n"
						+"        <CurrencyCode>566</CurrencyCode>\n"
						+"        <Processor>\n"
						+"            <Lastname></Lastname>\n"
						+"            <Othernames></Othernames>\n"
						+"        </Processor>\n"
						+"        <DepositSlip></DepositSlip>\n"
						+"    </Initiation>\n"
						+"    <Termination>\n"
						+"        <PaymentMethodCode>AC</PaymentMethodCode>\n"
						+"        <Amount>"+amount+"</Amount>\n"
						+"        <CurrencyCode>566</CurrencyCode>\n"
						+"        <CountryCode>NG</CountryCode>\n"
						+"        <AccountReceivable>\n"
						+"            <AccountNumber>"+accountNumber+"</AccountNumber>\n"
						+"            <AccountType>"+(mAccountTypeSpinner.getSelectedItemPosition() + 1) * 10+"</AccountType>\n"
						+"        </AccountReceivable>\n"
						+"        <EntityCode>"+xmlValue(bank.getCbnCode())+"</EntityCode>\n"
						+"        <CashReceivable>\n"
						+"            <EntityLocationCode></EntityLocationCode>\n"
						+"            <Identification/>\n"
						+"        </CashReceivable>\n"
						+"    </Termination>\n"
						+"</RequestDetails>";
		// Callbacks of the asynchronous request: Wsdl2CodeFinished parses the reply, and
		// Wsdl2CodeFinishedWithException reports the generic error; both hide the wait shown
		// before the call.
		QuickTellerService qtService = new QuickTellerService(new IWsdl2CodeEvents() {

			@Override
			public void Wsdl2CodeStartedRequest() {
				Log.d(getClass().getSimpleName(), "Wsdl2CodeStartedRequest");
			}

			@Override
			public void Wsdl2CodeFinished(String methodName, Object response) {
				hideWait();
				Log.d(getClass().getSimpleName(), "Wsdl2CodeFinished(" + methodName + ", " + response + ")");
				if (response != null) {
					try {
						final String responseCode;
						final String responseDescription;
						final String transactionReference;
						// The reply's string form is encoded as UTF-8 bytes and parsed as XML with
						// entity reference expansion turned off.
						final InputStream is = new ByteArrayInputStream(response.toString().getBytes("UTF-8"));
						final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setExpandEntityReferences(false);
						final Document dom = factory.newDocumentBuilder().parse(is);
						
						// ResponseCode is read as required, while ResponseDescription and
						// TransactionReference become null when the reply has no such element.
						Node node = dom.getElementsByTagName("ResponseCode").item(0);
						responseCode = node.getTextContent();
						NodeList list = dom.getElementsByTagName("ResponseDescription");
						if (list != null && list.getLength() > 0) {
							node = list.item(0);
							responseDescription = node.getTextContent();
						} else {
							responseDescription = null;
						}
						list = dom.getElementsByTagName("TransactionReference");
						if (list != null && list.getLength() > 0) {
							node = list.item(0);
							transactionReference = node.getTextContent();
						} else {
							transactionReference = null;
						}
						
						// The parsed values are stored on the Transfer so finalizeTransfer can
						// send them to the backend record.
						transfer.setResponseCode(responseCode);
						transfer.setResponseDescription(responseDescription);
						transfer.setTransactionReference(transactionReference);
						finalizeTransfer(transfer);
					} catch (Exception e) {
						e.printStackTrace();
						showErrorMessage(R.string.error_message);
					}
				} else {
					// A null reply is treated like a failed request and shows the generic error.
					showErrorMessage(R.string.error_message);
				}
			}

			@Override
			public void Wsdl2CodeFinishedWithException(Exception ex) {
				hideWait();
				ex.printStackTrace();
				showErrorMessage(R.string.error_message);
			}

			@Override
			public void Wsdl2CodeEndedRequest() {
				Log.d(getClass().getSimpleName(), "Wsdl2CodeEndedRequest");
			}
		}, Constants.QT_SERVICE_URL);
		// Shown after the service object is built; the finished callbacks hide it.
		showWait();
		try {
			qtService.DoTransferAsync(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void finalizeTransfer(final Transfer transfer) {
		showWait();
		// The record is updated before any result is shown, so the success message appears only if
		// this update also succeeds.
		new UpdateFundTransfersCommand(this, h, transfer, new CommandListener<Object>() {
			
			@Override
			public void onSuccess(Object object) {
				hideWait();
				// Only response code "90000" counts as success; any other code shows the reply's
				// description, or the generic error text when the reply had none.
				if (transfer.getResponseCode().equals("90000")) {
					showConfirmation(R.string.your_transfer_was_successful, false, false);
				} else {
					
					String message = transfer.getResponseDescription();
					if (message == null) {
						message = getString(R.string.error_message);
					}
					showErrorMessage(message);
				}
			}
			
			@Override
			public void onError(String message, Object details) {
				hideWait();
				showErrorMessage(message);
			}
			
			@Override
			public void cancelled() {
				hideWait();
			}
		}).execute();
	}
}
