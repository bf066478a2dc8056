/*
 * Lets the user create a new customer or edit an existing one, depending on whether a customer id
 * arrives in the launching intent. onCreate loads that customer, picks the title and fills the
 * form, and the save button routes to addCustomer or editCustomer. Both methods validate the form
 * fields, save the customer locally with a dirty status and flag the customer list for refresh.
 * They then either send the customer through the global data updater behind a wait indicator or,
 * when offline, show a cached-while-offline message. Any validation or save exception is shown in
 * a message dialog, and no step after the failing one runs.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.Customer;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.singletons.Constants;
import com.mivivik.retailpay.singletons.Globals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddCustomerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key; when its value is true, a newly added customer is also stored as the
     * global tagged customer.
     */
    public static final String TAG_NEW_CUSTOMER = "tag_new_customer";

    private int mCustomerId;
    /**
     * Null means add mode and non-null means edit mode; the title, the initial form contents and
     * the save path all branch on this field.
     */
    private Customer mCustomer;
    private boolean mTagNewCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id is used only to load the customer; without this extra, mCustomer stays null and
        // the screen works in add mode.
        if (getIntent().hasExtra("customer_id"))  {
            mCustomerId = getIntent().getIntExtra("customer_id", 0);
            mCustomer = Utils.loadCustomer(mCustomerId);
        }

        if (getIntent().hasExtra(TAG_NEW_CUSTOMER))  {
            mTagNewCustomer = getIntent().getBooleanExtra(TAG_NEW_CUSTOMER, false);
        }

        enableSideMenu(savedInstanceState);

        setTitle(mCustomer == null ? R.string.add_customer_title : R.string.update_customer_title);

        createBottomBar(new BottomBarButtonDAO[] {
                new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this),
                new BottomBarButtonDAO(R.id.save_button, getString(R.string.save), R.drawable.icon_save, this),
        });

        // The view is inflated without a parent and then added to the content container, after
        // which the activity's findViewById can reach the form fields used by updateView and both
        // save methods.
        View v = getLayoutInflater().inflate(R.layout.add_customer_content, null);
        getContentContainer().addView(v);

        if (mCustomer != null) {
            updateView();
        } else {
            // In add mode the date field starts with no date set.
            setupDateField(R.id.dateBox, null, false);
        }

        setupUI(null);
    }

    /**
     * Copies the loaded customer's contact fields into the form and seeds the date field. The
     * stored birth date is a string in Constants.DATE_FORMAT, parsed with Locale.US to match how
     * addCustomer and editCustomer format it.
     */
    protected void updateView() {
        ((EditText) findViewById(R.id.firstNameEditText)).setText(mCustomer.getContactFirstName());
        ((EditText) findViewById(R.id.lastNameEditText)).setText(mCustomer.getContactLastName());
        ((EditText) findViewById(R.id.address1EditText)).setText(mCustomer.getContactAddressLine1());
        ((EditText) findViewById(R.id.address2EditText)).setText(mCustomer.getContactAddressLine2());
        ((EditText) findViewById(R.id.cityEditText)).setText(mCustomer.getContactCity());
        ((EditText) findViewById(R.id.countryEditText)).setText(mCustomer.getContactCountry());
        ((EditText) findViewById(R.id.telephoneEditText)).setText(mCustomer.getContactMobilePhone());
        ((EditText) findViewById(R.id.emailEditText)).setText(mCustomer.getContactEmail());

        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.US);
        Calendar c = null;
        // A null birth date leaves c null, so the date field starts empty; an unparseable one is
        // only logged, which leaves c at the current time from Calendar.getInstance.
        if (mCustomer.getBirthDate() != null) {
            c = Calendar.getInstance();
            try {
                c.setTime(sdf.parse(mCustomer.getBirthDate()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setupDateField(R.id.dateBox, c, false);
    }

    @Override
    public void onClick(View v) {
        // The save branch chooses add or edit from mCustomer; any id not handled here, including
        // the back button, is passed to BaseActivity.
        switch (v.getId()) {
            case R.id.cancel_button:
                finish();
                break;
            case R.id.save_button:
                if (mCustomer == null)
                    addCustomer();
                else
                    editCustomer();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Fields are read in screen order, so the first invalid one raises the exception that becomes
     * the dialog text. First name, last name, telephone and email are checked with a minimum of 1,
     * and the address lines, city and country with 0. Telephone and email are read after the date
     * check, so a bad date is reported before them.
     */
    private void addCustomer() {
        try {
            String firstName = checkInputField(R.id.firstNameEditText, R.string.first_name, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
            String lastName = checkInputField(R.id.lastNameEditText, R.string.last_name, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
            String address1 = checkInputField(R.id.address1EditText, 0, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
            String address2 = checkInputField(R.id.address2EditText, 0, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
            String city = checkInputField(R.id.cityEditText, 0, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
            String country = checkInputField(R.id.countryEditText, 0, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);

            String birthDate = null;
            // The birth date is optional; if none is entered, birthDate stays null and is saved as
            // null.
            Date dob = getDateFromDateInput(R.id.dateBox);
            if (dob != null) {
                Calendar dobCal = Calendar.getInstance();
                Calendar now = Calendar.getInstance();
                dobCal.setTime(dob);
                // the customer has to be at least 18 years old
                dobCal.add(Calendar.YEAR, Constants.ADULT_CUSTOMER_AGE);
                // Adding the adult age to the birth date gives the moment the customer comes of
                // age, and a result still in the future stops the save. For example, with an age
                // of 18, a birth date 17 years back lands about a year after now and is rejected.
                if (dobCal.compareTo(now) > 0)
                    throw new Exception(getString(R.string.please_enter_correct_date_of_birth));

                // Formatted with Locale.US and Constants.DATE_FORMAT, the same pattern that
                // updateView parses.
                SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.US);
                birthDate = sdf.format(dob);
            }

            String telephone = checkInputField(R.id.telephoneEditText, R.string.telephone, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PHONE);
            String email = checkInputField(R.id.emailEditText, R.string.email, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_EMAIL);

            Customer customer = new Customer();
            // A fresh customer gets its id from the customer table helper, category 0, value 0.0,
            // and empty state and landline fields.
            customer.setCustomerId(Customer.sql().generateId());
            customer.setMerchantId(Globals.getMerchant().getMerchantId());
            customer.setCustomerCategoryId(0);
            customer.setValue(0.0);
            customer.setGenerateCode(1);
            customer.setContactFirstName(firstName);
            customer.setContactLastName(lastName);
            customer.setContactFullName(Utils.makeFullName(firstName, lastName));
            customer.setBirthDate(birthDate);
            customer.setContactAddressLine1(address1);
            customer.setContactAddressLine2(address2);
            customer.setContactCity(city);
            customer.setContactState("");
            customer.setContactCountry(country);
            customer.setContactPhone("");
            customer.setContactMobilePhone(telephone);
            customer.setContactEmail(email);
            customer.setStatus(Constants.STATUS_DIRTY);
            // The local save comes before any network call, so the customer is stored whether or
            // not the upload is attempted.
            Customer.sql().save(customer);

            if (mTagNewCustomer)
                Globals.setTaggedCustomer(customer);

            // Set before the online check, so it is raised on both the online and offline paths.
            Globals.setRefreshCustomerList(true);

            if (Globals.isOnline()) {
                // When online, the wait indicator is shown before the asynchronous call;
                // getCommandListener is handed the same cached-while-offline text that the offline
                // branch shows.
                showWait();
                Globals.getDataUpdater().addCustomer(customer, getCommandListener(R.string.customer_was_cached_while_offline));
            } else {
                cachedWhileOfflineMessage(R.string.customer_was_cached_while_offline);
            }
        } catch (Exception e) {
            // The exception message, such as the date-of-birth text thrown above, becomes the
            // dialog text.
            new MessageDialog(this, e.getMessage()) { };
            e.printStackTrace();
        }
    }

    /**
     * Updates mCustomer in place and saves it with the same local-then-remote flow as addCustomer.
     * Unlike the add path, there is no adult-age check on the birth date, and the telephone is
     * read with a minimum of 0. A cleared date sets the stored birth date back to null. Id,
     * category, value and the other fields that are not on the form keep their loaded values.
     */
    private void editCustomer() {
        try {
            String birthDate = null;
            Date dob = getDateFromDateInput(R.id.dateBox);
            if (dob != null) {
                SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.US);
                birthDate = sdf.format(dob);
            }

            String firstName = checkInputField(R.id.firstNameEditText, R.string.first_name, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
            String lastName = checkInputField(R.id.lastNameEditText, R.string.last_name, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
            String email = checkInputField(R.id.emailEditText, R.string.email, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_EMAIL);
            String address1 = checkInputField(R.id.address1EditText, 0, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
            String address2 = checkInputField(R.id.address2EditText, 0, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
            String city = checkInputField(R.id.cityEditText, 0, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
            String country = checkInputField(R.id.countryEditText, 0, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
            String telephone = checkInputField(R.id.telephoneEditText, R.string.telephone, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PHONE);

            // The merchant id is overwritten with the current merchant's id on every save.
            mCustomer.setMerchantId(Globals.getMerchant().getMerchantId());
            mCustomer.setContactFirstName(firstName);
            mCustomer.setContactLastName(lastName);
            mCustomer.setContactFullName(Utils.makeFullName(firstName, lastName));
            mCustomer.setBirthDate(birthDate);
            mCustomer.setContactAddressLine1(address1);
            mCustomer.setContactAddressLine2(address2);
            mCustomer.setContactCity(city);
            mCustomer.setContactCountry(country);
            mCustomer.setContactMobilePhone(telephone);
            mCustomer.setContactEmail(email);
            mCustomer.setStatus(Constants.STATUS_DIRTY);
            Customer.sql().save(mCustomer);

            Globals.setRefreshCustomerList(true);

            if (Globals.isOnline()) {
                showWait();
                Globals.getDataUpdater().updateCustomer(mCustomer, getCommandListener(R.string.customer_was_cached_while_offline));
            } else {
                cachedWhileOfflineMessage(R.string.customer_was_cached_while_offline);
            }
        } catch (Exception e) {
            new MessageDialog(this, e.getMessage()) { };
            e.printStackTrace();
        }
    }
}
