/*
 * Runs the point-of-sale basket screen, where lines are added, edited, discounted and sent to
 * checkout, or a saved credit sale is loaded by searching. All sale state lives in Globals and is
 * shared with other activities: the product list, the tagged customer, the default discount, the
 * credit sale, and the edited sale and its id. onCreate builds that state first, either empty or
 * from an edited sale, and then binds a list adapter that reads the Globals list on every draw.
 * After each change the code calls mLv.invalidateViews() and updateValues(), in that order, so the
 * rows and the three totals stay in step.
 */
package com.mivivik.retailpay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AddSale;
import com.mivivik.retailpay.data.entities.Customer;
import com.mivivik.retailpay.data.entities.Product;
import com.mivivik.retailpay.data.entities.SaleCustomer;
import com.mivivik.retailpay.data.entities.SaleProduct;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetOrdersInvoiceCommand;
import com.mivivik.retailpay.singletons.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Sell activity
 */
public class SellActivity extends BaseActivity implements View.OnClickListener{
	public static final String SEARCH_STRING = "search_string";
	/**
	 * The total, discount and subtotal text views, written only by updateValues().
	 */
	private TextView mTotalValue;
	private TextView mDiscountValue;
	private TextView mSubtotalValue;
	private ListView mLv;
	/**
	 * Also shows whether a credit sale is loaded: updateValues() switches its text between the
	 * credit sale and add product strings.
	 */
	private TextView mAddProduct;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.sell_title);
		enableSideMenu(savedInstanceState);
		/* Create the bottom bar buttons */
		this.createBottomBar(new BottomBarButtonDAO[]{
			new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this),
			new BottomBarButtonDAO(R.id.clear_button, getString(R.string.clear), R.drawable.icon_clear, this),
			new BottomBarButtonDAO(R.id.checkout_button, getString(R.string.checkout), R.drawable.icon_checkout, this),
			new BottomBarButtonDAO(R.id.discount_button, getString(R.string.discount_caps), R.drawable.icon_discount, this),
		});
		
		// Inflated with no parent; it is attached to the content container at the end of onCreate,
		// once every view has been set up.
		View v = getLayoutInflater().inflate(R.layout.sell_content, null);

		this.mTotalValue = (TextView) v.findViewById(R.id.totalTextView);
		this.mDiscountValue = (TextView) v.findViewById(R.id.discountTextView);
		this.mSubtotalValue = (TextView) v.findViewById(R.id.subtotalTextView);
		
		/* Initialize the product to be sold */
		if (Globals.getProductsToSell() == null){
			// The list is created once and then reused, so every later step can call
			// getProductsToSell() without a null check.
			Globals.setProductsToSell(new ArrayList<Product>());
		}
		
		/* If we are coming from a credit sale make sure to clear sale text */
		if (Globals.getCreditSale() != null){
			// These four resets are the same ones clear() does, except that the search box is left
			// alone.
			Globals.setCreditSale(null);
			Globals.getProductsToSell().clear();
			Globals.setTaggedCustomer(null);
			Globals.setDefaultDiscount(0f);
		} 
		
		/* See if we need to set us up as an edit for sale operation */
		if (Globals.getEditedSale() != null){
			/* Make sure we are clear on normal parameters */
			Globals.setCreditSale(null);
			Globals.getProductsToSell().clear();
			Globals.setTaggedCustomer(null);
			Globals.setDefaultDiscount(0f);
			/* Do setup */
			AddSale addSale = Globals.getEditedSale();
			List<SaleProduct> products = addSale.getProduct();
			// Each saved line is loaded again by product id through Utils.loadProduct, and then
			// the saved quantity sold and discount are set on it before its total is recalculated.
			for(SaleProduct p : products){
				Product product = Utils.loadProduct(p.getProductId());
				product.setProductQuantitySold(p.getProductQuantitySold());
				product.setProductDiscount(p.getProductDiscount());
				Utils.recalculateTotal(product);
				Globals.getProductsToSell().add(product);
			}
			/* Handle the tagged customer */
			SaleCustomer sc = addSale.getCustomer();
			if (sc != null){
				Customer c = Utils.loadCustomer(sc.getCustomerId());
				Globals.setTaggedCustomer(c);
			}
			// The id is kept and the edited sale itself is cleared, so the sale is loaded only
			// once; coming back to this activity later does not rebuild the list from it.
			Globals.setEditedSaleId(addSale.getInternalId());
			Globals.setEditedSale(null);
		} else {
			// An id of 0 marks a new sale rather than an edit.
			Globals.setEditedSaleId(0);
		}
		
		this.mAddProduct = (TextView) v.findViewById(R.id.addProduct);
		
		v.findViewById(R.id.magGlassButton).setOnClickListener(this);
		v.findViewById(R.id.xButton).setOnClickListener(this);
		v.findViewById(R.id.buttonPull).setOnClickListener(this);
		this.mAddProduct.setOnClickListener(this);
		
		EditText searchET = (EditText) v.findViewById(R.id.searchEditText);
		// Only the keyboard's search action starts a search. Returning false lets the default
		// editor handling run as well.
		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					hideSoftKeyboard();
					EditText et = (EditText) findViewById(R.id.searchEditText);
					String s = et.getText().toString();
					doSearch(s);
				}
				return false;
			}
		});
		this.mLv = (ListView)v.findViewById(R.id.listView);
		// The adapter holds no copy of the data: every call reads Globals.getProductsToSell(), so
		// any change to that list shows after invalidateViews().
		this.mLv.setAdapter(new BaseAdapter(){
			@Override
			public int getCount() {
				return Globals.getProductsToSell().size();
			}

			@Override
			public Object getItem(int position) {
				return Globals.getProductsToSell().get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View cv,
					ViewGroup parent) {
				if (cv == null){
					// Recycled rows are reused, but all three click listeners are set again on
					// each bind, so they always act on the product now at this position.
					cv = getLayoutInflater().inflate(R.layout.x_label_label_label_label_label, null);
				}
				final Product product = (Product) getItem(position);
				TextView tv = (TextView) cv.findViewById(R.id.total);
				tv.setText(Utils.formatNairaAmountNoException(product.getTotalAmount()));
				tv = (TextView) cv.findViewById(R.id.unit_price);
				tv.setText(Utils.formatNairaAmountNoException(product.getProductPrice()));
				tv = (TextView) cv.findViewById(R.id.disc_percent);
				// Despite the id, this shows the per-unit discount as a currency amount, not a
				// percentage.
				tv.setText(Utils.formatNairaAmountNoException(product.getProductDiscount()));
				tv = (TextView) cv.findViewById(R.id.product);
				tv.setText(product.getProductDescription());
				setEllipsize(cv, R.id.product);
				tv = (TextView) cv.findViewById(R.id.qty);
				tv.setText(Utils.formatQuantity(product.getProductQuantitySold()));
				cv.findViewById(R.id.qty).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						showUpdateQuantityPopup(product);
					}
				});
				cv.findViewById(R.id.disc_percent).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						showUpdateDiscountPopup(product);
					}
				});
				cv.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						deleteProduct(product);
					}
				});
				return cv;
			}
		});
		
		// Fills the totals before the view is attached, so the first frame already shows correct
		// values.
		this.updateValues();
		
		this.getContentContainer().addView(v);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The shared list may have changed while another activity was in front, so both the rows
		// and the totals are refreshed.
		this.mLv.invalidateViews();
		this.updateValues();
	}

	/**
	 * Update the 3 values
	 */
	private void updateValues(){
		// Sums each line from quantity, price and per-unit discount. Example: quantity 2, price
		// 500 and discount 50 give subtotal 1000, discount 100 and total 900. An empty list gives
		// zero for all three.
		double totalValueD = 0;
		double discountValueD = 0;
		double subtotalValueD = 0;
		for (Product product: Globals.getProductsToSell()){
			double quantity = product.getProductQuantitySold();
			double unitDiscount = product.getProductDiscount();
			double price = product.getProductPrice();
			double discountValue = quantity * unitDiscount;
			double total = quantity * (price - unitDiscount);
			double subTotal = quantity * price;
			subtotalValueD += subTotal;
			discountValueD += discountValue;
			totalValueD += total;
		}
		this.mTotalValue.setText(Utils.formatNairaAmountNoException(totalValueD));
		this.mDiscountValue.setText(Utils.formatNairaAmountNoException(discountValueD));
		this.mSubtotalValue.setText(Utils.formatNairaAmountNoException(subtotalValueD));
		
		// While a credit sale is loaded, the add-product label reads as credit sale, and clicking
		// it does nothing (see the addProduct case).
		if (Globals.getCreditSale() != null){
			this.mAddProduct.setText(R.string.credit_sale);
		} else {
			this.mAddProduct.setText(R.string.add_product);
		}
	}
	
	/**
	 * Clear the sell list etc.
	 */
	private void clear(){
		// The search text is cleared too, unlike the resets in onCreate.
		EditText etSearch = (EditText)this.findViewById(R.id.searchEditText);
		etSearch.setText("");
		
		Globals.setCreditSale(null);
		Globals.getProductsToSell().clear();
		Globals.setTaggedCustomer(null);
		Globals.setDefaultDiscount(0f);
		/* Reset list view and update values */
		this.mLv.invalidateViews();
		this.updateValues();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.clear_button:
				this.clear();
				break;
			case R.id.checkout_button:
				// Every line must have a quantity sold above 0 and no greater than
				// getProductQuantity(). For example, with a quantity of 5, selling 6 or 0 blocks
				// checkout, while selling 5 passes.
				if (Globals.getProductsToSell().size() > 0) {
					boolean verified = true;
					for (Product product: Globals.getProductsToSell()){
						if ((product.getProductQuantitySold() <= 0) || (product.getProductQuantitySold() > product.getProductQuantity())){
							verified = false;
							break;
						}
					}
					if (verified){
						Intent i = new Intent(this, CheckoutActivity.class);
						this.startActivity(i);
					} else {
						this.showErrorMessage(R.string.ensure_number_of_products);
					}
				} else {
					showErrorMessage(R.string.please_select_product_to_sell);
				}
				break;
			case R.id.discount_button:
				// Applies one percentage to every line. The dialog opens with the last default
				// discount filled in.
				if (Globals.getProductsToSell().size() > 0) {
					new MessageDialog(
							this, 
							R.string.discount_percent_, 
							Utils.formatQuantity(Globals.getDefaultDiscount())) {
						// The default discount is stored only after the input passes
						// checkInputValue and parseAmount. If either throws, its message is shown
						// and no line is changed.
						public void accept(Object value) {
							double dp=0;
							try {
								String s = SellActivity.this.checkInputValue(
										value.toString(), 
										R.string.discount_percent, 
										1, 
										DEFAULT_INPUT_LENGTH, 
										TYPE_INPUT_PERCENT);
								dp = Utils.parseAmount(s);
								Globals.setDefaultDiscount(dp);
							} catch (Exception e){
								new MessageDialog(SellActivity.this, e.getMessage()){};
								return;
							}
							for (Product product: Globals.getProductsToSell()){
								// The percentage becomes a per-unit amount. Example: price 500 at
								// 10 percent gives 50 per unit, replacing any discount set on that
								// line before.
								double unitDiscount = (product.getProductPrice() * dp) / 100;
								product.setProductDiscount(unitDiscount);
								Utils.recalculateTotal(product);
							}
							mLv.invalidateViews();
							updateValues();
						}
					};
				} else {
					showErrorMessage(R.string.please_select_product_for_discount);
				}
				break;
			
			// Both buttons search with the text currently in the box.
			case R.id.magGlassButton:
			case R.id.buttonPull:
				EditText et = (EditText) findViewById(R.id.searchEditText);
				String s = et.getText().toString();
				doSearch(s);
				break;
			case R.id.xButton:
				et = (EditText) findViewById(R.id.searchEditText);
				et.setText("");
				break;
			case R.id.addProduct:
				if (Globals.getCreditSale() == null){
					this.startActivity(AddProductToSellActivity.class);
				}
				break;
			default:
				// Ids not handled here, such as back_button, go to BaseActivity.onClick.
				super.onClick(v);
				break;
		}
	}
	
	/**
	 * Accepts either an amount or a percentage and stores the result as a per-unit discount
	 * amount. The current discount is filled in as the starting value.
	 */
	private void showUpdateDiscountPopup(final Product product){
		String discount = Utils.formatQuantity(product.getProductDiscount());
		new MessageDialog(this, R.string.discount_amount_or_percent_, InputType.TYPE_CLASS_TEXT, discount){
			@Override
			public void accept(Object value) {
				double unitDiscount=0;
				try {
					String s = SellActivity.this.checkInputValue(
							value.toString(), 
							R.string.discount_amount_or_percent, 
							1, 
							DEFAULT_INPUT_LENGTH, 
							TYPE_INPUT_DECIMAL_OR_PERCENT);
					unitDiscount = Utils.parseAmount(s);
					/* A trailing percent sign means the value is a percentage of the price */
					boolean isPercent = value.toString().endsWith("%");
					if (isPercent){
						unitDiscount = (product.getProductPrice() * unitDiscount) / 100;
					}
					// The check runs after any percentage is converted, so "150%" on any positive
					// price is refused, and so is 300 on a price of 200.
					if (unitDiscount > product.getProductPrice()){
						throw new Exception(SellActivity.this.getString(R.string.please_enter_correct_amount));
					}
				} catch (Exception e){
					// Dismissing the error dialog opens the discount popup again for the same
					// product, so the user can retry.
					new MessageDialog(SellActivity.this, e.getMessage()){
						@Override
						public void reject() {
							SellActivity.this.showUpdateDiscountPopup(product);
						}
					};
					return;
				}
				product.setProductDiscount(unitDiscount);
				Utils.recalculateTotal(product);
				mLv.invalidateViews();
				updateValues();
			}
		};
	}
	
	private void showUpdateQuantityPopup(final Product product){
		String qty = Utils.formatQuantity(product.getProductQuantitySold());
		new MessageDialog(this, R.string.quantity_, qty){
			@Override
			public void accept(Object value) {
				double q=0;
				try {
					// If parsing fails, q stays 0 and the line is set to zero quantity. Checkout
					// then refuses it until the quantity is fixed.
					q = Utils.parseAmount(value.toString());
				} catch (Exception e){}
				product.setProductQuantitySold(q);
				Utils.recalculateTotal(product);
				mLv.invalidateViews();
				updateValues();
			}
		};
	}
	
	/**
	 * Removes the product instance that was bound to the row, then redraws the rows and totals.
	 */
	private void deleteProduct(Product product){
		Globals.getProductsToSell().remove(product);
		this.mLv.invalidateViews();
		this.updateValues();
	}
	
	/**
	 * An empty search is refused before any request is made. Otherwise the command is run with the
	 * merchant id, and the wait indicator is hidden on error, success or cancel.
	 */
	private void doSearch(String searchString){
		if (searchString.length() == 0){
			showErrorMessage(R.string.please_enter_mobile_phone_no);
		} else {
			this.showWait();
			new GetOrdersInvoiceCommand(this, h, Globals.getMerchant().getMerchantId(), searchString, new CommandListener<Object>(){
				@Override
				public void onError(String message, Object data) {
					SellActivity.this.hideWait();
					SellActivity.this.showErrorMessage(message);
				}

				@Override
				public void onSuccess(Object object) {
					SellActivity.this.hideWait();
					// Results are read from Globals.getCreditSales(), not from the object passed
					// to onSuccess.
					final List<AddSale> creditSales = Globals.getCreditSales();
					if (creditSales.size() == 0){
						SellActivity.this.showErrorMessage(SellActivity.this.getString(R.string.sorry_there_is_no_credit) + " " + searchString);
					} else {
						// The matching sales are shown in a picker, one row per sale, each showing
						// its purchase date and the amount due.
						new MessageDialog(SellActivity.this, R.string.select_an_invoice, new BaseAdapter(){
							@Override
							public int getCount() {
								return creditSales.size();
							}

							@Override
							public Object getItem(int position) {
								return creditSales.get(position);
							}

							@Override
							public long getItemId(int position) {
								return 0;
							}

							@Override
							public View getView(int position, View cv,
									ViewGroup parent) {
								if (cv == null) {
									cv = SellActivity.this.getLayoutInflater().inflate(R.layout.popup_list_item, parent, false);
								}
								AddSale creditSale = (AddSale)this.getItem(position);
								// If the date cannot be parsed, the row keeps an empty date but
								// still shows the amount due.
								String date = "";
								if (creditSale != null){
									try {
										date = SellActivity.getStringFromDate(SellActivity.getDateFromServerString(creditSale.getDatePurchased()));
									} catch(Exception e){
										e.printStackTrace();
									}
									date += " - " + Utils.formatNairaAmountNoException(creditSale.getAmtDue());
								}
								TextView tv = (TextView)cv.findViewById(R.id.label);
								tv.setText(date);
								return cv;
							}
						}, -1){
							// Choosing a sale replaces the whole basket. Each line is built from
							// the sale's own fields rather than loaded from the product store, and
							// the customer is copied into a new Customer that is tagged.
							public void accept(Object value) {
								AddSale creditSale = (AddSale) value;
								/* If this is for credit sale set it up */
								Globals.setCreditSale(creditSale);
								Globals.getProductsToSell().clear();
								List<SaleProduct> products = creditSale.getProduct();
								for (SaleProduct sp : products){
									Product p = new Product();
									p.setProductId(sp.getProductId());
									p.setProductCode(sp.getProductCode());
									p.setProductBarCode(sp.getProductCode());
									p.setProductDescription(sp.getProductDescription());
									p.setTotalAmount(sp.getTotalAmount());
									p.setProductDiscount(sp.getProductDiscount());
									p.setProductQuantity(sp.getProductQuantity());
									p.setProductQuantitySold(sp.getProductQuantitySold());
									p.setProductPrice(sp.getProductPrice());
									Globals.getProductsToSell().add(p);
								}
								Customer c = new Customer();
								SaleCustomer customer = creditSale.getCustomer();
								c.setCustomerId(customer.getCustomerId());
								c.setCustomerCode(customer.getCustomerCode());
								c.setContactFirstName(customer.getContactFirstName());
								c.setContactLastName(customer.getContactLastName());
								Globals.setTaggedCustomer(c);
								// Only per-line discounts from the saved sale apply, so the
								// default discount is reset to 0.
								Globals.setDefaultDiscount(0f);
								mLv.invalidateViews();
								updateValues();
							}

							@Override
							public void accept() {
								
							}
						};
					}
				}
				
				@Override
				public void cancelled() {
					SellActivity.this.hideWait();
				}
			}).execute();
		}
	}
}
