/*
 * Checkout screen that totals the cart held in Globals, takes payment through three expandable
 * panels (cash, check and card), optionally tags a customer, and records the sale. onCreate
 * computes the subtotal, discount and total once and stores them in fields that sale() later
 * checks the entered payments against. The panel and checkbox listeners keep a single panel open
 * unless split payment is checked. sale() either sends an edit command for a credit sale being
 * paid off, or saves the sale and its child rows locally and then uploads it when online. The
 * cart, tagged customer, credit sale and edited sale id are shared through Globals, and both a
 * completed sale and a void reset the cart, discount and customer there.
 */
package com.mivivik.retailpay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AddSale;
import com.mivivik.retailpay.data.entities.Customer;
import com.mivivik.retailpay.data.entities.CustomerOrder;
import com.mivivik.retailpay.data.entities.Product;
import com.mivivik.retailpay.data.entities.SaleCashPayment;
import com.mivivik.retailpay.data.entities.SaleCheckPayment;
import com.mivivik.retailpay.data.entities.SaleCreditPayment;
import com.mivivik.retailpay.data.entities.SaleCustomer;
import com.mivivik.retailpay.data.entities.SaleProduct;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.EditOrdersInvoiceCommand;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.ExpandablePanel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CheckoutActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ExpandablePanel.OnExpandListener {

    /**
     * Card schemes offered in the spinner. sale() indexes this same array with the spinner's
     * selected position, so the displayed order and the stored scheme always line up. ArrayAdapter
     * shows each entry by its toString, the same value sale() stores.
     */
    private static final SchemeDAO[] SCHEMES = new SchemeDAO[] {
            new SchemeDAO("Verve"), new SchemeDAO("Diners"),
            new SchemeDAO("MasterCard"), new SchemeDAO("Visa") };

    private ExpandablePanel mCashPanel;
    private ExpandablePanel mCheckPanel;
    private ExpandablePanel mCardPanel;
    private CheckBox mSplitPaymentCheckbox;
    /**
     * Customer list for the search popup. It queries Globals with mSearch on every call rather
     * than caching results.
     */
    private BaseAdapter mAdapter;
    /**
     * Current customer filter, null until the first search. doSearch calls equals on the new
     * string, so the null start value is not a problem.
     */
    private String mSearch;
    /**
     * The three totals are computed once in onCreate and are not refreshed if the cart changes
     * while this screen is alive. sale() validates payments against mTotalValueD.
     */
    private double mSubtotalValueD;
    private double mDiscountValueD;
    private double mTotalValueD;
    private TextView mSubtotalValue;
    private TextView mDiscountValue;
    private TextView mTotalValue;
    private TextView mToPayValue;
    private TextView mAmtPaidValue;
    private TextView mTaxValue;
    private Spinner schemeSpinner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sell_title);

        enableSideMenu(savedInstanceState);

        createBottomBar(new BottomBarButtonDAO[] {
                new BottomBarButtonDAO(R.id.back_button,
                        getString(R.string.back), R.drawable.icon_back, this),
                new BottomBarButtonDAO(R.id.pay_button,
                        getString(R.string.pay), R.drawable.icon_pay, this),
                new BottomBarButtonDAO(R.id.credit_sale_button,
                        getString(R.string.credit_sale),
                        R.drawable.icon_credit_sale, this),
                new BottomBarButtonDAO(R.id.void_button,
                        getString(R.string.void_), R.drawable.icon_void, this) });

        final View v = getLayoutInflater().inflate(R.layout.checkout_content,
                null);

        mTotalValue = (TextView) v.findViewById(R.id.totalTextView);
        mDiscountValue = (TextView) v.findViewById(R.id.discountTextView);
        mSubtotalValue = (TextView) v.findViewById(R.id.subtotalTextView);
        mToPayValue = (TextView) v.findViewById(R.id.toPayTextView);
        mAmtPaidValue = (TextView) v.findViewById(R.id.amtPaidTextView);

        // The amount-paid row only applies when paying off an existing credit sale.
        v.findViewById(R.id.amountPaidContainer).setVisibility(
                Globals.getCreditSale() != null ? View.VISIBLE : View.GONE);

        mSubtotalValueD = 0;
        mDiscountValueD = 0;
        mTotalValueD = 0;

        // Per line, the discount is a per-unit amount taken off the price. For example, qty 2,
        // price 500 and discount 50 add 1000 to subtotal, 100 to discount and 2 × 450 = 900 to
        // total, so total always equals subtotal minus discount.
        for (final Product product : Globals.getProductsToSell()) {
            final double qty = product.getProductQuantitySold();
            final double disc = product.getProductDiscount();
            final double price = product.getProductPrice();
            final double discValue = qty * disc;
            final double total = qty * (price - disc);

            mSubtotalValueD += qty * price;
            mDiscountValueD += discValue;
            mTotalValueD += total;
        }

        mTotalValue.setText(Utils.formatNairaAmountNoException(mTotalValueD));
        mDiscountValue.setText(Utils
                .formatNairaAmountNoException(mDiscountValueD));
        mSubtotalValue.setText(Utils
                .formatNairaAmountNoException(mSubtotalValueD));

        final AddSale creditSale = Globals.getCreditSale();
        // For a credit sale being paid, the amount still due is the total minus what was already
        // paid. For example, a total of 900 with 300 paid shows 600 to pay. sale() repeats this
        // calculation for its exact-match check.
        if (creditSale != null) {
            final double amtPaidValue = creditSale.getAmtPaid();
            final double toPayValue = mTotalValueD - amtPaidValue;

            mToPayValue.setText(Utils
                    .formatNairaAmountNoException(toPayValue));
            mAmtPaidValue.setText(Utils
                    .formatNairaAmountNoException(amtPaidValue));
        } else {
            // With no credit sale the whole total is due. The amount-paid text is left unset
            // because its container is hidden.
            mToPayValue.setText(Utils
                    .formatNairaAmountNoException(mTotalValueD));
        }

        v.findViewById(R.id.magGlassButton).setOnClickListener(this);
        v.findViewById(R.id.xButton).setOnClickListener(this);

        ((EditText) v.findViewById(R.id.searchEditText))
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(final TextView v,
                            final int actionId, final KeyEvent event) {
                        // Only the search action runs a search. Returning false leaves the event
                        // unconsumed, so the default editor handling still runs.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            hideSoftKeyboard();
                            final String searchString = ((EditText) findViewById(R.id.searchEditText))
                                    .getText().toString();
                            doSearch(searchString);
                        }

                        return false;
                    }
                });

        mSplitPaymentCheckbox = (CheckBox) v
                .findViewById(R.id.split_payment_checkbox);
        mSplitPaymentCheckbox.setOnCheckedChangeListener(this);

        mCashPanel = (ExpandablePanel) v.findViewById(R.id.cashPanel);
        mCheckPanel = (ExpandablePanel) v.findViewById(R.id.checkNoPanel);
        mCardPanel = (ExpandablePanel) v.findViewById(R.id.cardPanel);

        mCashPanel.setOnExpandListener(this);
        mCheckPanel.setOnExpandListener(this);
        mCardPanel.setOnExpandListener(this);

        // Customer Popup
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // The count and the items both come from Globals under the same mSearch, so both
                // follow the latest filter.
                return Globals.getCustomerCount(mSearch);
            }

            @Override
            public Object getItem(final int i) {
                // Each call refetches the id list and loads one customer. An index past the end of
                // the list yields null instead of throwing.
                final List<Integer> customerIds = Globals
                        .getCustomerIds(mSearch);

                return customerIds != null && i < customerIds.size() ? Utils
                        .loadCustomer(customerIds.get(i)) : null;
            }

            @Override
            public long getItemId(final int i) {
                // Every row reports id 0, so nothing here may rely on stable item ids.
                return 0;
            }

            @Override
            public View getView(final int i, View view, final ViewGroup vg) {
                // Reuses the recycled row when the list supplies one and inflates a new row only
                // otherwise.
                if (view == null) {
                    view = getLayoutInflater().inflate(
                            R.layout.popup_list_item, vg, false);
                }

                final Customer item = (Customer) getItem(i);

                // A missing customer is shown as "..." rather than failing on a null name.
                final String s = item != null ? item.getContactFirstName()
                        + " " + item.getContactLastName() : "...";
                ((TextView) view.findViewById(R.id.label)).setText(s);

                return view;
            }
        };

        schemeSpinner = (Spinner) v.findViewById(R.id.selectSchemeDropdown);
        schemeSpinner.setAdapter(new ArrayAdapter<SchemeDAO>(this,
                R.layout.dropdown_item, SCHEMES));

        getContentContainer().addView(v);

        setupUI(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-applies any customer held in Globals every time the screen comes to the foreground,
        // which includes the first display after onCreate.
        if (Globals.getTaggedCustomer() != null) {
            showCustomer(Globals.getTaggedCustomer());
        }
    }

    /**
     * Stores the customer globally first, then swaps between the search box and the customer row;
     * passing null brings back the search box. While a credit sale is being paid the delete button
     * is disabled, and onClick checks the same condition again.
     */
    private void showCustomer(final Customer customer) {
        Globals.setTaggedCustomer(customer);

        if (customer != null) {
            findViewById(R.id.searchContainer).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.customerName)).setText(customer
                    .getContactFirstName() + " " + customer.getContactLastName());
            findViewById(R.id.deleteCustomer).setOnClickListener(this);
            findViewById(R.id.deleteCustomer).setEnabled(
                    Globals.getCreditSale() == null);
            findViewById(R.id.customerContainer)
                    .setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.searchContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.customerContainer).setVisibility(View.GONE);
        }
    }

    private void hideCustomer() {
        showCustomer(null);
    }

    @Override
    public void onClick(final View v) {
        // Ids not listed here, such as the back button, fall through to the base class handler.
        switch (v.getId()) {
        // Void discards the cart and closes the screen (see clear()).
        case R.id.void_button:
            clear();
            break;

        case R.id.confirmation_link:
            // Back to dashboard
            startActivity(DashboardActivity.class);
            finish();
            break;

        case R.id.pay_button:
            // Pay and credit sale share sale(); the flag selects the credit rules and the order
            // type.
            sale(false);
            break;

        case R.id.credit_sale_button:
            sale(true);
            break;

        case R.id.magGlassButton:
            final String searchString = ((EditText) findViewById(R.id.searchEditText))
                    .getText().toString();
            doSearch(searchString);
            break;

        case R.id.xButton:
            ((EditText) findViewById(R.id.searchEditText)).setText("");
            break;

        case R.id.deleteCustomer:
            // While paying a credit sale the customer cannot be removed.
            if (Globals.getCreditSale() == null) {
                hideCustomer();
            }
            break;

        default:
            super.onClick(v);
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView,
            final boolean isChecked) {
        // Leaving split mode: keep only the first expanded panel open
        if (!isChecked) {
            // Priority is cash, then check, then card. If cash is open, check and card close;
            // otherwise an open check closes card; a card panel open alone stays open. For
            // example, with cash and card open, card collapses.
            boolean opened = false;
            if (mCashPanel.isExpanded()) {
                opened = true;
            }
            if (opened) {
                mCheckPanel.collapseImm();
            } else if (mCheckPanel.isExpanded()) {
                opened = true;
            }
            if (opened) {
                mCardPanel.collapseImm();
            }
        }
    }

    @Override
    public void onExpand(final View handle, final View content) {
        // In single-payment mode, opening any panel immediately collapses the other two. In split
        // mode several panels may stay open.
        if (!mSplitPaymentCheckbox.isChecked()) {
            if (handle.getId() != R.id.cashPanel && mCashPanel.isExpanded()) {
                mCashPanel.collapseImm();
            }

            if (handle.getId() != R.id.checkNoPanel && mCheckPanel.isExpanded()) {
                mCheckPanel.collapseImm();
            }

            if (handle.getId() != R.id.cardPanel && mCardPanel.isExpanded()) {
                mCardPanel.collapseImm();
            }
        }
    }

    /**
     * Nothing to do on collapse. sale() reads each panel's expanded state directly.
     */
    @Override
    public void onCollapse(final View handle, final View content) {
    }

    private void doSearch(final String searchString) {
        // Only a changed filter refreshes the adapter. A dialog is built on every call, including
        // repeat searches with the same text.
        if (!searchString.equals(mSearch)) {
            mSearch = searchString;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        new MessageDialog(this, R.string.select_a_customer, mAdapter,
                R.string.add_new) {
            @Override
            public void accept(final Object value) {
                // Picking a list entry tags that customer.
                final Customer cd = (Customer) value;
                CheckoutActivity.this.showCustomer(cd);
            }

            @Override
            public void accept() {
                // In freemium mode, once the customer id list for an empty search holds 30 or more
                // entries, adding is refused. Otherwise AddCustomerActivity opens with
                // tag_new_customer set.
                if (Globals.isFreemium()
                        && Globals.getCustomerIds("").size() >= 30) {
                    CheckoutActivity.this.showErrorMessage(R.string.you_cannot_create_more_customers);
                } else {
                    final Intent intent = new Intent(CheckoutActivity.this,
                            AddCustomerActivity.class);
                    intent.putExtra("tag_new_customer", true);
                    CheckoutActivity.this.startActivity(intent);
                }
            }
        };
    }

    /**
     * Every validation failure is thrown as an Exception carrying a user message and is shown by
     * the catch at the end. All the checks run before anything is saved or sent, so a rejected
     * sale leaves the cart and storage untouched.
     */
    private void sale(final boolean credit) {
        try {
            boolean cashPanelExpanded = mCashPanel.isExpanded();
            boolean cardPanelExpanded = mCardPanel.isExpanded();
            boolean checkPanelExpanded = mCheckPanel.isExpanded();

            // A normal sale needs at least one open payment panel. A credit sale may be recorded
            // with none.
            if (!cashPanelExpanded && !cardPanelExpanded
                    && !checkPanelExpanded && !credit) {
                throw new Exception(
                        getString(R.string.please_select_payment_method));
            }

            // One timestamp serves as the payment date, purchase date and order date.
            final Date paymentDate = new Date();
            final String strPaymentDate = getServerStringFromDate(paymentDate);

            String amount;

            double paidCash = 0;
            double paidCheck = 0;
            double paidCard = 0;

            AddSale addSale = new AddSale();

            // Only open panels are read. A collapsed panel counts as 0 even if its fields still
            // hold text. Each amount field must be at least 1 character and is validated as a
            // price.
            if (cashPanelExpanded) {
                amount = checkInputField(R.id.cashAmountEditText,
                        R.string.amount, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PRICE);
                paidCash = Utils.parseAmount(amount);

                SaleCashPayment cashPayment = new SaleCashPayment();
                cashPayment.setCashPaid(paidCash);
                cashPayment.setPaymentDate(strPaymentDate);

                List<SaleCashPayment> cashPaymentList = new ArrayList<SaleCashPayment>();
                cashPaymentList.add(cashPayment);

                addSale.setCashPayment(cashPaymentList);
            }

            if (checkPanelExpanded) {
                amount = checkInputField(R.id.checkNoAmountEditText,
                        R.string.amount, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PRICE);
                paidCheck = Utils.parseAmount(amount);
                final String checkNo = checkInputField(R.id.checkNoEditText,
                        R.string.check_no, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_DIGIT_STRING);
                final String routingNo = checkInputField(
                        R.id.routingNoEditText, R.string.routing_no_, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);

                SaleCheckPayment checkPayment = new SaleCheckPayment();
                checkPayment.setCheckAmount(paidCheck);
                checkPayment.setNumber(checkNo);
                checkPayment.setRouting(routingNo);

                List<SaleCheckPayment> checkPaymentList = new ArrayList<SaleCheckPayment>();
                checkPaymentList.add(checkPayment);

                addSale.setCheckPayment(checkPaymentList);
            }

            if (cardPanelExpanded) {
                amount = checkInputField(R.id.cardAmountEditText,
                        R.string.amount, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PRICE);
                paidCard = Utils.parseAmount(amount);
                final String lastFourDigits = checkInputField(
                        R.id.lastFourDigitsEditText, R.string.last_four_digits,
                        1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_DIGIT_STRING);

                // The spinner position indexes SCHEMES directly because the spinner's adapter
                // wraps that same array.
                final int cardSchemeIndex = schemeSpinner
                        .getSelectedItemPosition();

                SaleCreditPayment creditPayment = new SaleCreditPayment();
                creditPayment.setAmountPaid(paidCard);
                creditPayment.setCardScheme(SCHEMES[cardSchemeIndex]
                        .toString());
                creditPayment.setNumber(lastFourDigits);

                List<SaleCreditPayment> creditPaymentList = new ArrayList<SaleCreditPayment>();
                creditPaymentList.add(creditPayment);

                addSale.setCreditPayment(creditPaymentList);
            }

            // Credit sale without any payment: record a zero cash payment
            if ((!cashPanelExpanded && !cardPanelExpanded
                    && !checkPanelExpanded && credit)) {
                SaleCashPayment cashPayment = new SaleCashPayment();
                cashPayment.setCashPaid(0);
                cashPayment.setPaymentDate(strPaymentDate);

                List<SaleCashPayment> cashPaymentList = new ArrayList<SaleCashPayment>();
                cashPaymentList.add(cashPayment);

                addSale.setCashPayment(cashPaymentList);
            }

            // The optional receipt email is checked against a minimum length of 5 and the email
            // input type, then stored as the alternate recipient.
            final String email = checkInputFieldIfNotEmpty(
                    R.id.emailEditText,
                    R.string.email, 5, DEFAULT_INPUT_LENGTH, TYPE_INPUT_EMAIL);

            double dueTotal = 0;

            // Sum of the open panels only; closed panels left their value at 0.
            final double paidTotal = paidCash + paidCheck + paidCard;
            // A credit sale must have a tagged customer and must leave a balance. For example, a
            // total of 900 with 300 paid gives 600 due, while paying 900 or more is rejected. This
            // compares against the full total, not a remaining balance.
            if (credit) {
                if (Globals.getTaggedCustomer() == null) {
                    throw new Exception(
                            getString(R.string.all_invoices_require_a_customer));
                } else if (paidTotal >= mTotalValueD) {
                    throw new Exception(getString(R.string.full_payment_is_being_made));
                } else {
                    dueTotal = mTotalValueD - paidTotal;
                }
            } else {
                // A payment on a credit sale must match what is still due, as shown to pay.
                final double toPayD = Globals.getCreditSale() != null
                        ? mTotalValueD - Globals.getCreditSale().getAmtPaid() : mTotalValueD;
                // For example, with 600 to pay, 500 paid gives the "less" error and 700 gives the
                // "greater" error. Only an exact match proceeds.
                if (paidTotal < toPayD) {
                    throw new Exception(
                            getString(R.string.value_of_payments_made_is_less));
                } else if (paidTotal > toPayD) {
                    throw new Exception(
                            getString(R.string.value_of_payments_made_is_greater));
                }
            }

            // Copies the cart into SaleProduct rows, with quantity and quantity sold both set to
            // the sold quantity.
            List<SaleProduct> products = new ArrayList<SaleProduct>();
            for (final Product product : Globals.getProductsToSell()) {
                final double qty = product.getProductQuantitySold();

                SaleProduct sp = new SaleProduct();
                sp.setProductId(product.getProductId());
                sp.setProductCode(product.getProductCode());
                sp.setProductDescription(product.getProductDescription());
                sp.setProductPrice(product.getProductPrice());
                sp.setProductQuantity(qty);
                sp.setProductQuantitySold(qty);
                sp.setProductDiscount(product.getProductDiscount());
                sp.setTotalAmount(product.getTotalAmount());

                products.add(sp);
            }

            addSale.setProduct(products);

            // saleCustomer is always created and later saved, even without a tagged customer; in
            // that case its fields are simply left unset.
            final SaleCustomer saleCustomer = new SaleCustomer();
            final Customer customer = Globals.getTaggedCustomer();
            if (customer != null) {
                saleCustomer.setCustomerId(customer.getCustomerId());
                saleCustomer.setCustomerCode(customer.getCustomerCode());
                saleCustomer.setContactFirstName(customer
                        .getContactFirstName());
                saleCustomer.setContactLastName(customer.getContactLastName());
            }

            addSale.setDatePurchased(strPaymentDate);
            addSale.setOrderDate(strPaymentDate);
            addSale.setCustomer(saleCustomer);
            addSale.setAlternateEmailRecipient(email);
            addSale.setMerchantId(Globals.getMerchant().getMerchantId());
            addSale.setOrderType(credit ? 6 : 0);
            // amtDue stays 0 for a normal sale, because it is only set on the credit branch.
            addSale.setAmtPaid(paidTotal);
            addSale.setAmtDue(dueTotal);
            addSale.setOrderTotal(mTotalValueD);
            addSale.setOrderSubTotal(mSubtotalValueD);

            final AddSale creditSale = Globals.getCreditSale();
            // Paying a credit sale reuses the original order id and code and goes straight to the
            // server command. Nothing is saved locally on this path, and the method returns before
            // the local save.
            if (creditSale != null) {
                // This is a payment for a credit sale
                showWait();

                addSale.setOrderId(creditSale.getOrderId());
                addSale.setOrderCode(creditSale.getOrderCode());

                new EditOrdersInvoiceCommand(this, h, addSale,
                        new CommandListener<Object>() {
                            @Override
                            public void onError(final String message,
                                    final Object details) {
                                hideWait();
                                showErrorMessage(message);
                            }

                            @Override
                            public void onSuccess(final Object object) {
                                // Only on success are the cart, discount and customer cleared and
                                // the dashboard flagged for refresh. On an error the cart stays
                                // intact for another attempt.
                                hideWait();
                                Globals.getProductsToSell().clear();
                                Globals.setDefaultDiscount(0);
                                Globals.setTaggedCustomer(null);
                                Globals.setRefreshDashboard(true);

                                showConfirmation(R.string.credit_sales_updated, false, false);
                            }

                            @Override
                            public void cancelled() {
                                hideWait();
                            }
                        }).execute();
                return;
            }

            // When editing a saved sale, the stock update runs with the old id before that sale's
            // child rows are deleted. The header is then re-saved under the same internal id, and
            // fresh child rows are written below.
            if (Globals.getEditedSaleId() != 0) {
                // Editing an existing sale: drop its previously saved lines
                final int internalSaleId = Globals.getEditedSaleId();
                Utils.updateStock(internalSaleId, null, true);

                addSale.setInternalId(internalSaleId);

                SaleProduct.sql().delete("internalSaleId = ?",
                        new String[] { String.valueOf(internalSaleId) });
                SaleCustomer.sql().delete("internalSaleId = ?",
                        new String[] { String.valueOf(internalSaleId) });
                SaleCashPayment.sql().delete("internalSaleId = ?",
                        new String[] { String.valueOf(internalSaleId) });
                SaleCheckPayment.sql().delete("internalSaleId = ?",
                        new String[] { String.valueOf(internalSaleId) });
                SaleCreditPayment.sql().delete("internalSaleId = ?",
                        new String[] { String.valueOf(internalSaleId) });
            }

            // The header is saved first, and each child row saved afterwards takes
            // addSale.getInternalId() as its link.
            AddSale.sql().save(addSale);

            if (addSale.getProduct() != null) {
                for (final SaleProduct product : addSale.getProduct()) {
                    product.setInternalSaleId(addSale.getInternalId());
                    SaleProduct.sql().save(product);
                }

                // The stock update for the new lines runs after they are saved; the edit path
                // above made the matching call with true.
                Utils.updateStock(addSale.getInternalId(),
                        addSale.getProduct(), false);
            }

            if (saleCustomer != null) {
                saleCustomer.setInternalSaleId(addSale.getInternalId());
                SaleCustomer.sql().save(saleCustomer);
            }

            if (addSale.getCashPayment() != null) {
                for (SaleCashPayment payment : addSale.getCashPayment()) {
                    payment.setInternalSaleId(addSale.getInternalId());
                    SaleCashPayment.sql().save(payment);
                }
            }

            if (addSale.getCheckPayment() != null) {
                for (SaleCheckPayment payment : addSale.getCheckPayment()) {
                    payment.setInternalSaleId(addSale.getInternalId());
                    SaleCheckPayment.sql().save(payment);
                }
            }

            if (addSale.getCreditPayment() != null) {
                for (SaleCreditPayment payment : addSale.getCreditPayment()) {
                    payment.setInternalSaleId(addSale.getInternalId());
                    SaleCreditPayment.sql().save(payment);
                }
            }

            // The cart is cleared once the local save is done, so an upload failure below does not
            // lose the sale; it remains in storage.
            Globals.getProductsToSell().clear();
            Globals.setDefaultDiscount(0);
            Globals.setTaggedCustomer(null);

            // When online, the sale is uploaded. On error the app switches to offline and reports
            // the sale as cached. On success the dashboard is flagged for refresh, and the order
            // code is shown through h, with the screen closing when that dialog is dismissed.
            if (Globals.isOnline()) {
                showWait();
                Globals.getDataUpdater().addSale(addSale,
                        new CommandListener<Object>() {
                            @Override
                            public void onError(final String message,
                                    final Object details) {
                                setOnline(false);
                                noInternetConnectionMessage(
                                        R.string.sale_was_cached_while_offline,
                                        true);
                            }

                            @Override
                            public void onSuccess(final Object object) {
                                Globals.setRefreshDashboard(true);
                                // Skips UI work once the activity is finishing, so no dialog is
                                // attached to a closing screen.
                                if (!isFinishing()) {
                                    h.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideWait();
                                            final CustomerOrder order = (CustomerOrder) object;
                                            final String message = String.format(
                                                    getString(R.string.sales_completed),
                                                    order.getOrderCode());
                                            new MessageDialog(
                                                    CheckoutActivity.this,
                                                    message) {
                                                @Override
                                                public void reject() {
                                                    CheckoutActivity.this.finish();
                                                }
                                            };
                                        }
                                    });
                                }
                            }

                            @Override
                            public void cancelled() {
                                if (!isFinishing()) {
                                    h.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideWait();
                                        }
                                    });
                                }
                            }
                        });

            } else {
                cachedWhileOfflineMessage(R.string.sale_was_cached_while_offline);
            }
        } catch (final Exception e) {
            // Shows the message of any exception from above, including each validation error, in a
            // plain dialog.
            new MessageDialog(this, e.getMessage()) {
            };
        }
    }

    private void clear() {
        ((EditText) findViewById(R.id.searchEditText)).setText("");
        // The tagged customer row is kept while a credit sale is being paid, although the global
        // customer is still cleared further down.
        if (Globals.getCreditSale() == null) {
            hideCustomer();
        }
        // Unchecking fires onCheckedChanged, which collapses extra panels before all three are
        // collapsed below.
        mSplitPaymentCheckbox.setChecked(false);

        ((EditText) findViewById(R.id.emailEditText)).setText("");
        ((EditText) findViewById(R.id.cashAmountEditText)).setText("");

        ((EditText) findViewById(R.id.checkNoAmountEditText)).setText("");
        ((EditText) findViewById(R.id.checkNoEditText)).setText("");
        ((EditText) findViewById(R.id.routingNoEditText)).setText("");

        ((EditText) findViewById(R.id.cardAmountEditText)).setText("");
        schemeSpinner.setSelection(0);
        ((EditText) findViewById(R.id.lastFourDigitsEditText)).setText("");

        mCashPanel.collapseImm();
        mCheckPanel.collapseImm();
        mCardPanel.collapseImm();

        // Empties the shared cart, discount and customer so the next checkout starts fresh, then
        // closes the screen.
        Globals.getProductsToSell().clear();
        Globals.setDefaultDiscount(0);
        Globals.setTaggedCustomer(null);
        finish();
    }
}
