/*
 * Keeps the local product, customer, category and sale tables in step with the server through one
 * chained, asynchronous pass. sync starts a pass that first pushes local changes one row at a time
 * (new, edited and deleted products, then customers, then queued sales), then downloads products,
 * customers and recent transactions page by page, and finally categories. Each step issues one
 * command and the next step runs from that command's success callback, so the steps of one pass
 * never overlap and always run in this order. Errors and cancellations end the pass through
 * updateFailed or updateCanceled, while updateFinished reports a full pass. The public add, update
 * and delete methods can also be called alone with their own callback; the result then goes to
 * that callback and no further step follows.
 */
package com.mivivik.retailpay.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;
import android.util.Pair;
import android.widget.ImageView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AddCustomer;
import com.mivivik.retailpay.data.entities.AddProduct;
import com.mivivik.retailpay.data.entities.AddSale;
import com.mivivik.retailpay.data.entities.Category;
import com.mivivik.retailpay.data.entities.Customer;
import com.mivivik.retailpay.data.entities.Merchant;
import com.mivivik.retailpay.data.entities.Product;
import com.mivivik.retailpay.data.entities.SaleCashPayment;
import com.mivivik.retailpay.data.entities.SaleCheckPayment;
import com.mivivik.retailpay.data.entities.SaleCreditPayment;
import com.mivivik.retailpay.data.entities.SaleCustomer;
import com.mivivik.retailpay.data.entities.SaleProduct;
import com.mivivik.retailpay.service.AddCustomerCommand;
import com.mivivik.retailpay.service.AddProductCommand;
import com.mivivik.retailpay.service.AddSaleCommand;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.DeleteCustomerCommand;
import com.mivivik.retailpay.service.DeleteProductCommand;
import com.mivivik.retailpay.service.EditCustomerCommand;
import com.mivivik.retailpay.service.EditProductCommand;
import com.mivivik.retailpay.service.GetCategoriesCommand;
import com.mivivik.retailpay.service.GetCustomersCommand;
import com.mivivik.retailpay.service.GetLastTransactionsCommand;
import com.mivivik.retailpay.service.GetProductCommand;
import com.mivivik.retailpay.service.GetProductsCommand;
import com.mivivik.retailpay.singletons.Constants;
import com.mivivik.retailpay.singletons.Globals;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One instance holds the state of the running pass (merchant id, busy flag, listener), so callers
 * should share a single instance rather than create one per sync.
 */
public class DataUpdater {
	
	/**
	 * Error codes passed to the listener's onError as the first element of a Pair. The second
	 * element is the local id of the item that failed (product id, customer id or a sale's
	 * internalId), or 0 for download failures.
	 */
	public static final int NO_ERROR = 0;
	public static final int ERROR_RETRIEVING_DATA = 1;
	public static final int ERROR_CREATING_PRODUCT = 2;
	public static final int ERROR_UPDATING_PRODUCT = 3;
	public static final int ERROR_DELETING_PRODUCT = 4;
	public static final int ERROR_CREATING_CUSTOMER = 5;
	public static final int ERROR_UPDATING_CUSTOMER = 6;
	public static final int ERROR_DELETING_CUSTOMER = 7;
	public static final int ERROR_CREATING_SALE = 8;
	public static final int ERROR_TERMINATED = 9;
	public static final int ERROR_CANCELLED = 10;
	
	/**
	 * Page size for the paged product, customer and transaction downloads; it is also the step
	 * used to work out whether another page is left.
	 */
	private static final int PAGE_SIZE									= 100;
	private static final int SUCCESS_UPDATER_PERIOD		= (60 * 60 * 1000); 
	private static final int FAILURE_UPDATER_PERIOD		= (60 * 1000); 
	private static final int UPDATER_SLEEP					= (5 * 1000);

	/**
	 * Only sync sets RUNNING here; every pass step checks for STOPPED before it issues its
	 * command.
	 */
	public static enum State { STOPPED, RUNNING, PAUSED }
	
	private Thread						mThread;
	/**
	 * Starts as STOPPED, so no step runs until sync has switched the state to RUNNING.
	 */
	private State							mState						= State.STOPPED;
	private boolean						mKeepAlive					= true;
	private int								mMerchantId					= 0;
	/**
	 * True from the start of a pass until one of updateFailed, updateCanceled, updateTerminated or
	 * updateFinished clears it; while it is set, sync does not start a second pass.
	 */
	private boolean						mUpdating;
	/**
	 * Receives the final outcome of a pass: one onError, cancelled or onSuccess(null) call. When
	 * it is null, the pass ends without telling anyone.
	 */
	private CommandListener<Object> mCommandListener		= null;
	/**
	 * Set to true only by updateFinished; every other way of ending a pass resets it to false.
	 */
	private boolean						mLastUpdateSucceeded			= false;
	private long							mLastUpdate;

	/**
	 * The listener is replaced even while a pass is already running. In that case no new pass
	 * starts, but the running pass reports its end to the newest listener, not to the one that
	 * started it.
	 */
	public void sync(final CommandListener<Object> commandListener) {
		mCommandListener = commandListener;
		mState = State.RUNNING;
		// The merchant id is read from Globals once and then cached. If no merchant is set yet, it
		// stays 0, nothing starts and no callback fires, so the caller gets no reply at all.
		if (mMerchantId == 0) {
			Merchant merchant = Globals.getMerchant();
			if (merchant != null) {
				mMerchantId = merchant.getMerchantId();
			}
		}
		// The pass always begins with the push side (addProducts); the download side runs only
		// after every push queue has been emptied.
		if (!mUpdating && ((mMerchantId != 0) && (mState == State.RUNNING))) {
			mUpdating = true;
			addProducts();
		}
	}

	/**
	 * Does the same merchant lookup and start check as sync, but keeps the current listener and
	 * state.
	 */
	private void update() {
		if (mMerchantId == 0) {
			Merchant merchant = Globals.getMerchant();
			if (merchant != null) {
				mMerchantId = merchant.getMerchantId();
			}
		}
		if (!mUpdating && ((mMerchantId != 0) && (mState == State.RUNNING))) {
			mUpdating = true;
			addProducts();
		}
	}

	/**
	 * Shortcut for download failures: the error code is ERROR_RETRIEVING_DATA and the item id is
	 * 0.
	 */
	private void updateFailed(String errorMessage) {
		updateFailed(errorMessage, ERROR_RETRIEVING_DATA, 0);
	}

	/**
	 * Ends the pass as failed. The row that failed stays queued in its table, so the next sync
	 * tries it again before anything queued after it.
	 */
	private void updateFailed(String errorMessage, int err, int itemId) {
		mUpdating = false;
		mLastUpdateSucceeded = false;
		// The list and dashboard refresh flags are raised on every way a pass ends, because
		// earlier steps may already have changed local rows before the failure.
		Globals.setRefreshProductList(true);
		Globals.setRefreshCustomerList(true);
		Globals.setRefreshDashboard(true);
		if (mCommandListener != null) {
			// The Pair lets the listener tell which operation failed (err) and which local row it
			// concerned (itemId), without parsing the message.
			Pair<Integer, Integer> obj = new Pair<Integer, Integer>(err, itemId);
			Context context = Globals.getAppContext();
			// A localized heading is put in front of the server message. The download error uses a
			// plain line break; the item errors add a colon first, for example
			// "<error_creating_product>:\n<server text>".
			switch (err) {
				case DataUpdater.ERROR_RETRIEVING_DATA:
					errorMessage = context.getString(R.string.sync_not_successful) + "\n" + errorMessage;
					break;
				case DataUpdater.ERROR_CREATING_PRODUCT:
					errorMessage = context.getString(R.string.error_creating_product) + ":\n" + errorMessage;
					break;
				case DataUpdater.ERROR_UPDATING_PRODUCT:
					errorMessage = context.getString(R.string.error_updating_product) + ":\n" + errorMessage;
					break;
				case DataUpdater.ERROR_DELETING_PRODUCT:
					errorMessage = context.getString(R.string.error_deleting_product) + ":\n" + errorMessage;
					break;
				case DataUpdater.ERROR_CREATING_CUSTOMER:
					errorMessage = context.getString(R.string.error_creating_customer) + ":\n" + errorMessage;
					break;
				case DataUpdater.ERROR_UPDATING_CUSTOMER:
					errorMessage = context.getString(R.string.error_updating_customer) + ":\n" + errorMessage;
					break;
				case DataUpdater.ERROR_DELETING_CUSTOMER:
					errorMessage = context.getString(R.string.error_deleting_customer) + ":\n" + errorMessage;
					break;
				case DataUpdater.ERROR_CREATING_SALE:
					errorMessage = context.getString(R.string.error_creating_sale) + ":\n" + errorMessage;
					break;
				// Codes with no heading here, such as ERROR_TERMINATED, ERROR_CANCELLED or
				// NO_ERROR, pass the message through unchanged.
				default:
					break;
			}
			mCommandListener.onError(errorMessage, obj);
		}
	}

	/**
	 * Ends the pass when a command reports cancellation. The listener gets cancelled() and no
	 * error code.
	 */
	private void updateCanceled() {
		mUpdating = false;
		mLastUpdateSucceeded = false;
		Globals.setRefreshProductList(true);
		Globals.setRefreshCustomerList(true);
		Globals.setRefreshDashboard(true);
		if (mCommandListener != null) {
			mCommandListener.cancelled();
		}
	}

	/**
	 * Ends the pass when a step finds the state STOPPED. To the listener this looks exactly like a
	 * cancellation.
	 */
	private void updateTerminated() {
		mUpdating = false;
		mLastUpdateSucceeded = false;
		Globals.setRefreshProductList(true);
		Globals.setRefreshCustomerList(true);
		Globals.setRefreshDashboard(true);
		if (mCommandListener != null) {
			mCommandListener.cancelled();
		}
	}

	/**
	 * The only place a pass counts as successful; it is reached only from getCategories, the last
	 * download step.
	 */
	private void updateFinished() {
		mUpdating = false;
		mLastUpdateSucceeded = true;
		Globals.setRefreshProductList(true);
		Globals.setRefreshCustomerList(true);
		Globals.setRefreshDashboard(true);
		if (mCommandListener != null) {
			mCommandListener.onSuccess(null);
		}
	}

	/**
	 * First download step; it is reached only after addSales finds no queued sale left, so every
	 * unsent local product has been pushed or has ended the pass before rows are marked stale.
	 */
	private void getProducts() {
		if (mState != State.STOPPED) {
			// Mark all rows as stale; rows not refreshed by the download are removed afterwards
			ContentValues values = new ContentValues();
			values.put("versionNo", -1);
			Product.sql().update(values, null, null);
			getProductsPage(mMerchantId, 1);
		} else {
			updateTerminated();
		}
	}

	/**
	 * Requests one page and, from the success callback, either asks for the next page or moves on
	 * to customers. Pages are therefore fetched strictly one after another, starting at page 1.
	 */
	private void getProductsPage(final int merchantId, final int pageNumber) {
		new GetProductsCommand(Globals.getAppContext(), null, merchantId, null, pageNumber, PAGE_SIZE, new CommandListener<Object>() {
			@Override
			public void onError(String errorMessage, Object err) {
				updateFailed(errorMessage);
			}
			@Override
			public void onSuccess(Object obj) {
				// The command reports the total number of products on the server, not the size of
				// this page.
				int count = ((Integer)obj).intValue();
				// For example, with 250 products: page 1 leaves 150, page 2 leaves 50, and page 3
				// leaves -50, which stops the paging. With exactly 200, page 2 leaves 0 and stops.
				// With 0 products, page 1 leaves -100 and stops at once.
				int remainingProducts = count - (pageNumber * PAGE_SIZE);
				if (remainingProducts > 0) {
					getProductsPage(merchantId, pageNumber + 1);
				} else {
					// Rows still marked -1 were not returned by any page, so they are removed once
					// the last page is in.
					Product.sql().delete("versionNo = -1", null);
					getCustomers();
				}
			}
			@Override
			public void cancelled() {
				updateCanceled();
			}
		}).execute();
	}

	/**
	 * Uses the same stale-mark, download and sweep scheme as getProducts, applied to the customer
	 * table.
	 */
	private void getCustomers() {
		if (mState != State.STOPPED) {
			ContentValues values = new ContentValues();
			values.put("versionNo", -1);
			// Marks every customer row stale before page 1 is fetched; rows not returned by any
			// page keep -1 and are deleted after the last page.
			Customer.sql().update(values, null, null);
			getCustomersPage(mMerchantId, 1);
		} else {
			updateTerminated();
		}
	}

	/**
	 * Pages through customers exactly as getProductsPage does, with the same remaining-count test,
	 * and continues to the transaction download after the last page.
	 */
	private void getCustomersPage(final int merchantId, final int pageNumber) {
		new GetCustomersCommand(Globals.getAppContext(), null, merchantId, null, pageNumber, PAGE_SIZE, new CommandListener<Object>() {
			@Override
			public void onError(String errorMessage, Object err) {
				updateFailed(errorMessage);
			}
			@Override
			public void onSuccess(Object obj) {
				int count = ((Integer)obj).intValue();
				// Worked the same way as for products, for example 130 customers: page 1 leaves
				// 30, page 2 leaves -70, and paging stops.
				int remainingCustomers = count - (pageNumber * PAGE_SIZE);
				if (remainingCustomers > 0) {
					getCustomersPage(merchantId, pageNumber + 1);
				} else {
					// The sweep runs only after the final page, so an error on a middle page
					// leaves rows marked -1 in place until a later full download.
					Customer.sql().delete("versionNo = -1", null);
					getCustomersTransactions();
				}
			}
			@Override
			public void cancelled() {
				updateCanceled();
			}
		}).execute();
	}

	/**
	 * Transactions are only fetched: no rows are marked stale and nothing is swept afterwards.
	 */
	private void getCustomersTransactions() {
		if (mState != State.STOPPED) {
			getCustomersTransactionsPage(mMerchantId, 1);
		} else {
			update();
		}
	}

	/**
	 * Pages through recent transactions with the same remaining-count test as products and
	 * customers, then hands over to getCategories.
	 */
	private void getCustomersTransactionsPage(final int merchantId, final int pageNumber) {
		new GetLastTransactionsCommand(Globals.getAppContext(), null, merchantId, null, pageNumber, PAGE_SIZE, new CommandListener<Object>() {
			@Override
			public void onError(String errorMessage, Object err) {
				updateFailed(errorMessage);
			}
			@Override
			public void onSuccess(Object obj) {
				int count = ((Integer)obj).intValue();
				// For example, a total of 100 gives 0 after page 1, so only one page is requested.
				int remainingTransactions = count - (pageNumber * PAGE_SIZE);
				if (remainingTransactions > 0) {
					getCustomersTransactionsPage(merchantId, pageNumber + 1);
				} else {
					getCategories();
				}
			}
			@Override
			public void cancelled() {
				updateCanceled();
			}
		}).execute();
	}
	
	private void getCategories() {
		if (mState != State.STOPPED) {
			ContentValues values = new ContentValues();
			values.put("versionNo", -1);
			Category.sql().update(values, null, null);
			// Category rows were marked stale above; the fetch saves the current ones again, so
			// the rows still stale afterwards are gone from the server. A successful fetch ends
			// the whole pass.
			new GetCategoriesCommand(Globals.getAppContext(), null, mMerchantId, new CommandListener<Object>() {
				@Override
				public void onError(String errorMessage, Object err) {
					updateFailed(errorMessage);
				}
				@Override
				public void onSuccess(Object obj) {
					Category.sql().delete("versionNo = -1", null);
					updateFinished();
				}
				@Override
				public void cancelled() {
					updateCanceled();
				}
			}).execute();
		} else {
			updateTerminated();
		}
	}
	
	/**
	 * Sends locally created products one per command. A negative productId marks a row the server
	 * has not assigned an id to yet.
	 */
	private void addProducts() {
		if (mState != State.STOPPED) {
			// DESC on negative ids takes the one closest to zero first, for example -1 before -2
			// before -5. LIMIT 1 means one product per round; the success chain calls back in here
			// until no row matches.
			List<Object> productsLst = Product.sql().load("productId < 0 AND status = ?", new String[] { Constants.STATUS_DIRTY }, null, null, "productId DESC LIMIT 1");
			if (productsLst.size() > 0) {
				Product product = (Product) productsLst.get(0);
				addProduct(product);
			} else {
				updateProducts();
			}
		} else {
			updateTerminated();
		}
	}

	/**
	 * Sends edited products that already have a server id, one per round, looping through
	 * updateProduct's success callback.
	 */
	private void updateProducts() {
		if (mState != State.STOPPED) {
			// The loop ends because a successful edit sets the row's status to STATUS_NEW, so the
			// row no longer matches this query.
			List<Object> productsLst = Product.sql().load("productId > 0 AND status = ?", new String[] { Constants.STATUS_DIRTY }, null, null, "productId DESC LIMIT 1");
			if (productsLst.size() > 0) {
				Product product = (Product) productsLst.get(0);
				updateProduct(product);
			} else {
				deleteProducts();
			}
		} else {
			updateTerminated();
		}
	}

	/**
	 * Sends product deletions one per round. Both branches of deleteProduct remove the local row
	 * on success, which is what lets this query move on.
	 */
	private void deleteProducts() {
		if (mState != State.STOPPED) {
			// No id condition here, so rows marked deleted are picked whether their ids are local
			// (negative) or server ids.
			List<Object> productsLst = Product.sql().load("status = ?", new String[] { Constants.STATUS_DELETED }, null, null, "productId DESC LIMIT 1");
			if (productsLst.size() > 0) {
				Product product = (Product) productsLst.get(0);
				deleteProduct(product);
			} else {
				addCustomers();
			}
		} else {
			updateTerminated();
		}
	}

	/**
	 * Sends locally created customers (negative customerId) one per round, in the same pattern as
	 * addProducts.
	 */
	private void addCustomers() {
		if (mState != State.STOPPED) {
			// As with products, DESC LIMIT 1 on negative ids picks the id nearest zero first. The
			// loop ends because addCustomer deletes the local row when the server accepts it.
			List<Object> customersLst = Customer.sql().load("customerId < 0 AND status = ?", new String[] { Constants.STATUS_DIRTY }, null, null, "customerId DESC LIMIT 1");
			if (customersLst.size() > 0) {
				Customer customer = (Customer) customersLst.get(0);
				addCustomer(customer);
			} else {
				updateCustomers();
			}
		} else {
			updateTerminated();
		}
	}

	/**
	 * Sends edited customers with server ids; a successful edit sets the status to STATUS_NEW,
	 * which drops the row from this query.
	 */
	private void updateCustomers() {
		if (mState != State.STOPPED) {
			List<Object> customersLst = Customer.sql().load("customerId > 0 AND status = ?", new String[] { Constants.STATUS_DIRTY }, null, null, "customerId DESC LIMIT 1");
			if (customersLst.size() > 0) {
				Customer customer = (Customer) customersLst.get(0);
				updateCustomer(customer);
			} else {
				deleteCustomers();
			}
		} else {
			updateTerminated();
		}
	}

	/**
	 * Sends customer deletions one per round, then moves on to queued sales.
	 */
	private void deleteCustomers() {
		if (mState != State.STOPPED) {
			List<Object> customersLst = Customer.sql().load("status = ?", new String[] { Constants.STATUS_DELETED }, null, null, "customerId DESC LIMIT 1");
			if (customersLst.size() > 0) {
				Customer customer = (Customer) customersLst.get(0);
				deleteCustomer(customer);
			} else {
				addSales();
			}
		} else {
			updateTerminated();
		}
	}

	/**
	 * Queued sales are sent only after the customer steps, so sale customers pointing at local ids
	 * have already been moved to server ids by addCustomer.
	 */
	private void addSales() {
		if (mState != State.STOPPED) {
			// Ascending internalId sends the oldest queued sale first. A sale that fails ends the
			// pass, and the sales queued after it wait until it goes through.
			List<Object> salesLst = AddSale.sql().load(null, null, null, null, "internalId LIMIT 1");
			if (salesLst.size() > 0) {
				AddSale sale = (AddSale) salesLst.get(0);
				addSale(sale);
			} else {
				getProducts();
			}
		} else {
			updateTerminated();
		}
	}

	private void addProduct(final Product product) {
		addProduct(product, null);
	}

	/**
	 * With callback null this is a pass step: errors end the pass and success continues the
	 * product loop. With a callback, the outcome goes only to the caller.
	 */
	public void addProduct(final Product product, final CommandListener<Object> callback) {
		AddProduct newProduct = new AddProduct();
		newProduct.setProductCode(product.getProductCode());
		newProduct.setProductCategory(product.getProductCategory());
		newProduct.setProductDescription(product.getProductDescription());
		newProduct.setProductPrice(product.getProductPrice());
		newProduct.setProductMrsp(product.getProductMrsp());
		newProduct.setProductReorderLevel(product.getProductReorderLevel());
		newProduct.setProductMessage(product.getProductMessage());
		newProduct.setMerchantId(product.getMerchantId());
		newProduct.setProductBarCode(product.getProductBarCode());
		// A negative imageId marks an image held only on the device; it is read through
		// ImageFetcher and sent inline as Base64 with mime type "jpeg". Any other value is sent as
		// a reference to an existing image id.
		if (product.getImageId() < 0) {
			ImageFetcher fetcher = new ImageFetcher(product.getImageId(), new ImageView(Globals.getAppContext()));
			byte[] buffer = fetcher.readBitmap();
			String base64 = Base64.encodeToString(buffer, Base64.DEFAULT);
			newProduct.setImageBinary(base64);
			newProduct.setMimeType("jpeg");
		} else {
			newProduct.setImageId(product.getImageId());
		}
		newProduct.setTaxInclusive(product.getTaxInclusive());
		newProduct.setUnitId(product.getUnitId());
		newProduct.setTransferQuantity(product.getTransferQuantity());
		newProduct.setProductType(product.getProductType());
		newProduct.setTransferCost(product.getTransferCost());
		newProduct.setStatus(Constants.STATUS_NEW);
		newProduct.setAttributes(product.getAttributes());
		List<AddProduct> variants = new ArrayList<AddProduct>();
		// Variants are local rows whose parentProductId equals this product's id, here still the
		// negative local id. They go up together with the parent in one command.
		List<Object> products = Product.sql().load("parentProductId = ?", new String[] { String.valueOf(product.getProductId()) }, null, null, null);
		for (Object obj : products) {
			Product variant = (Product) obj;
			variants.add(prepareVariant(newProduct, variant));
		}
		newProduct.setVariants(variants);
		new AddProductCommand(Globals.getAppContext(), null, newProduct, new CommandListener<Object>() {
			@Override
			public void onError(String errorMessage, Object err) {
				if (callback != null) {
					callback.onError(errorMessage, err);
				} else {
					updateFailed(errorMessage, ERROR_CREATING_PRODUCT, product.getProductId());
				}
			}
			@Override
			public void onSuccess(Object obj) {
				// The command's result is read as the server id of the new product.
				int newProductId = ((Integer)obj).intValue();
				ContentValues values = new ContentValues();
				values.put("parentProductId", newProductId);
				// Variant rows are moved to the new parent id, then the product row itself is
				// renumbered. For example, a local -3 that the server stores as 57 makes variants
				// with parentProductId -3 point to 57, and the row itself becomes 57. With a
				// positive id it no longer matches addProducts' query, so the loop advances.
				Product.sql().update(values, "parentProductId = ?",  new String[] { String.valueOf(product.getProductId()) });
				values = new ContentValues();
				values.put("productId", newProductId);
				Product.sql().update(values, "productId = ?",  new String[] { String.valueOf(product.getProductId()) });
				// The caller's callback, or the next addProducts round, runs only after the server
				// copy has been fetched under the new id.
				getProduct(newProductId, callback);
			}
			@Override
			public void cancelled() {
				if (callback != null) {
					callback.cancelled();
				} else {
					updateCanceled();
				}
			}
		}).execute();
	}
		
	/**
	 * Fetches one product by its server id. Without a callback, success goes back to addProducts
	 * for the next local product; errors use the plain download message with item id 0.
	 */
	private void getProduct(int productId, final CommandListener<Object> callback) {
		new GetProductCommand(Globals.getAppContext(), null, productId, new CommandListener<Object>() {
			@Override
			public void onError(String errorMessage, Object err) {
				if (callback != null) {
					callback.onError(errorMessage, err);
				} else {
					updateFailed(errorMessage);
				}
			}
			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					callback.onSuccess(obj);
				} else {
					addProducts();
				}
			}
			@Override
			public void cancelled() {
				if (callback != null) {
					callback.cancelled();
				} else {
					updateCanceled();
				}
			}
		}).execute();
	}

	/**
	 * Builds the request for one variant. Category, merchant, unit and type come from the parent
	 * request, while description, price, quantities, cost and attributes come from the variant
	 * row.
	 */
	private AddProduct prepareVariant(AddProduct newProduct, Product variant) {
		AddProduct newVariant = new AddProduct();

		// A variant with a positive server id keeps it; a local negative id is sent as 0.
		newVariant.setProductId((variant.getProductId() > 0) ? variant.getProductId() : 0);
		// A variant without a code gets a random UUID with its dashes removed (32 hex characters).
		// The bar code is then set to the same value.
		newVariant.setProductCode(variant.getProductCode() != null ? variant.getProductCode() : UUID.randomUUID().toString().replace("-", ""));
		newVariant.setProductCategory(newProduct.getProductCategory());
		newVariant.setProductDescription(variant.getProductDescription());
		// The variant's price is sent as both MRSP and price.
		newVariant.setProductMrsp(variant.getProductPrice());
		newVariant.setProductPrice(variant.getProductPrice());
		newVariant.setMerchantId(newProduct.getMerchantId());
		newVariant.setUnitId(newProduct.getUnitId());
		newVariant.setProductQuantity(variant.getProductQuantity());
		newVariant.setProductBarCode(newVariant.getProductCode());
		newVariant.setProductType(newProduct.getProductType());
		newVariant.setTransferCost(variant.getTransferCost());
		newVariant.setTransferQuantity(variant.getTransferQuantity());
		newVariant.setAttributes(variant.getAttributes());
		newVariant.setStatus((variant.getStatus() != null) ? variant.getStatus() : Constants.STATUS_NEW);

		return newVariant;
	}

	private void updateProduct(final Product product) {
		updateProduct(product, null);
	}

	/**
	 * Builds a full replacement of the product, including its current variants and image, and
	 * sends it to the server under the existing productId.
	 */
	public void updateProduct(final Product product, final CommandListener<Object> callback) {
		AddProduct updProduct = new AddProduct();
		updProduct.setProductId(product.getProductId());
		updProduct.setProductCode(product.getProductCode());
		updProduct.setProductBarCode(product.getProductBarCode());
		updProduct.setProductType(product.getProductType());
		updProduct.setProductCategory(product.getProductCategory());
		updProduct.setProductDescription(product.getProductDescription());
		updProduct.setProductPrice(product.getProductPrice());
		updProduct.setProductMrsp(product.getProductMrsp());
		updProduct.setProductReorderLevel(product.getProductReorderLevel());
		updProduct.setProductMessage(product.getProductMessage());
		updProduct.setMerchantId(product.getMerchantId());
		if (product.getImageId() < 0) {
			ImageFetcher fetcher = new ImageFetcher(product.getImageId(), new ImageView(Globals.getAppContext()));
			byte[] buffer = fetcher.readBitmap();
			String base64 = Base64.encodeToString(buffer, Base64.DEFAULT);
			updProduct.setImageBinary(base64);
			updProduct.setMimeType("jpeg");
		} else {
			updProduct.setImageId(product.getImageId());
		}
		updProduct.setTaxInclusive(product.getTaxInclusive());
		updProduct.setUnitId(product.getUnitId());
		updProduct.setTransferQuantity(product.getTransferQuantity());
		updProduct.setTransferCost(product.getTransferCost());
		// The payload status is always STATUS_NEW, whatever the local row's status is.
		updProduct.setStatus(Constants.STATUS_NEW);
		updProduct.setAttributes(product.getAttributes());
		List<AddProduct> variants = new ArrayList<AddProduct>();
		List<Object> products = Product.sql().load("parentProductId = ?", new String[] { String.valueOf(product.getProductId()) }, null, null, null);
		for (Object obj : products) {
			Product variant = (Product) obj;
			variants.add(prepareVariant(updProduct, variant));
		}
		updProduct.setVariants(variants);
		new EditProductCommand(Globals.getAppContext(), null, updProduct.getProductId(), updProduct, new CommandListener<Object>() {
			@Override
			public void onError(String errorMessage, Object err) {
				if (callback != null) {
					callback.onError(errorMessage, err);
				} else {
					updateFailed(errorMessage, ERROR_UPDATING_PRODUCT, product.getProductId());
				}
			}
			@Override
			public void onSuccess(Object obj) {
				ContentValues values = new ContentValues();
				// Clearing the dirty status locally is what stops updateProducts from picking this
				// row again; without it the pass would resend the same product forever.
				values.put("status", Constants.STATUS_NEW);
				Product.sql().update(values, "productId = ?",  new String[] { String.valueOf(product.getProductId()) });
				if (callback != null) {
					callback.onSuccess(obj);
				} else {
					updateProducts();
				}
			}
			@Override
			public void cancelled() {
				if (callback != null) {
					callback.cancelled();
				} else {
					updateCanceled();
				}
			}
		}).execute();
	}
	
	private void deleteProduct(final Product product) {
		deleteProduct(product, null);
	}

	/**
	 * Deletes a product both on the server and locally, or only locally when the server never had
	 * it.
	 */
	public void deleteProduct(final Product product, final CommandListener<Object> callback) {
		// A negative id was never sent to the server, so the row is just removed locally. The next
		// step then runs at once on the same call stack, with no command in between.
		if (product.getProductId() < 0) {
			Product.sql().delete("productId = ?", new String[] { String.valueOf(product.getProductId()) });
			if (callback != null) {
				callback.onSuccess(null);
			} else {
				deleteProducts();
			}
		} else {
			// Server deletion comes first; the local row is removed only after the server
			// confirms. On error the row stays marked deleted and is retried on the next sync.
			new DeleteProductCommand(Globals.getAppContext(), null, product.getProductId(), new CommandListener<Object>() {
				@Override
				public void onError(String errorMessage, Object err) {
					if (callback != null) {
						callback.onError(errorMessage, err);
					} else {
						updateFailed(errorMessage, ERROR_DELETING_PRODUCT, product.getProductId());
					}
				}
				@Override
				public void onSuccess(Object obj) {
					Product.sql().delete("productId = ?", new String[] { String.valueOf(product.getProductId()) });
					if (callback != null) {
						callback.onSuccess(obj);
					} else {
						deleteProducts();
					}
				}
				@Override
				public void cancelled() {
					if (callback != null) {
						callback.cancelled();
					} else {
						updateCanceled();
					}
				}
			}).execute();
		}
	}
	
	private void addCustomer(final Customer customer) {
		addCustomer(customer, null);
	}

	/**
	 * Sends a locally created customer. On success the local row under its negative id is dropped,
	 * and any queued sale customers pointing at it are moved to the id the server returned.
	 */
	public void addCustomer(final Customer customer, final CommandListener<Object> callback) {
		AddCustomer newCustomer = new AddCustomer();
		newCustomer.setMerchantId(customer.getMerchantId());
		newCustomer.setCustomerCategoryId(customer.getCustomerCategoryId());
		newCustomer.setValue(customer.getValue());
		newCustomer.setGenerateCode(customer.getGenerateCode());
		newCustomer.setContactFirstName(customer.getContactFirstName());
		newCustomer.setContactLastName(customer.getContactLastName());
		newCustomer.setBirthDate(customer.getBirthDate());
		newCustomer.setContactAddressLine1(customer.getContactAddressLine1());
		newCustomer.setContactAddressLine2(customer.getContactAddressLine2());
		newCustomer.setContactCity(customer.getContactCity());
		newCustomer.setContactState(customer.getContactState());
		newCustomer.setContactCountry(customer.getContactCountry());
		newCustomer.setContactPhone(customer.getContactPhone());
		newCustomer.setContactMobilePhone(customer.getContactMobilePhone());
		newCustomer.setContactEmail(customer.getContactEmail());
		// The customer code is not copied; only the generate-code flag from the local row is sent.
		newCustomer.setStatus(Constants.STATUS_NEW);
		new AddCustomerCommand(Globals.getAppContext(), null, newCustomer, new CommandListener<Object>() {
			@Override
			public void onError(String errorMessage, Object err) {
				if (callback != null) {
					callback.onError(errorMessage, err);
				} else {
					updateFailed(errorMessage, ERROR_CREATING_CUSTOMER, customer.getCustomerId());
				}
			}
			@Override
			public void onSuccess(Object obj) {
				// The command's result is read as the saved Customer, and its customerId is the
				// server id.
				Customer savedCustomer = (Customer)obj;
				// Deleting the row with the negative id is what ends addCustomers' loop for this
				// customer.
				Customer.sql().delete("customerId = ?", new String[] { String.valueOf(customer.getCustomerId()) });
				ContentValues values = new ContentValues();
				values.put("customerId", savedCustomer.getCustomerId());
				// Queued sale customers are rewritten here, before addSales runs, so the sales are
				// sent with the server's customer id. For example, a sale customer with customerId
				// -4 becomes 812 if the server returns 812.
				SaleCustomer.sql().update(values, "customerId = ?",  new String[] { String.valueOf(customer.getCustomerId()) });
				if (callback != null) {
					callback.onSuccess(obj);
				} else {
					addCustomers();
				}
			}
			@Override
			public void cancelled() {
				if (callback != null) {
					callback.cancelled();
				} else {
					updateCanceled();
				}
			}
		}).execute();
	}
		
	private void updateCustomer(final Customer customer) {
		updateCustomer(customer, null);
	}

	/**
	 * Unlike addCustomer, this sends the existing customerId and customerCode so the server
	 * updates the record it already holds.
	 */
	public void updateCustomer(final Customer customer, final CommandListener<Object> callback) {
		AddCustomer updCustomer = new AddCustomer();
		updCustomer.setCustomerId(customer.getCustomerId());
		updCustomer.setMerchantId(customer.getMerchantId());
		updCustomer.setCustomerCategoryId(customer.getCustomerCategoryId());
		updCustomer.setValue(customer.getValue());
		updCustomer.setCustomerCode(customer.getCustomerCode());
		updCustomer.setContactFirstName(customer.getContactFirstName());
		updCustomer.setContactLastName(customer.getContactLastName());
		updCustomer.setBirthDate(customer.getBirthDate());
		updCustomer.setContactAddressLine1(customer.getContactAddressLine1());
		updCustomer.setContactAddressLine2(customer.getContactAddressLine2());
		updCustomer.setContactCity(customer.getContactCity());
		updCustomer.setContactState(customer.getContactState());
		updCustomer.setContactCountry(customer.getContactCountry());
		updCustomer.setContactPhone(customer.getContactPhone());
		updCustomer.setContactMobilePhone(customer.getContactMobilePhone());
		updCustomer.setContactEmail(customer.getContactEmail());
		updCustomer.setStatus(Constants.STATUS_NEW);
		new EditCustomerCommand(Globals.getAppContext(), null, updCustomer, new CommandListener<Object>() {
			@Override
			public void onError(String errorMessage, Object err) {
				if (callback != null) {
					callback.onError(errorMessage, err);
				} else {
					updateFailed(errorMessage, ERROR_UPDATING_CUSTOMER, customer.getCustomerId());
				}
			}
			@Override
			public void onSuccess(Object obj) {
				// Setting the status to STATUS_NEW removes the row from updateCustomers' dirty
				// query and lets that loop advance.
				ContentValues values = new ContentValues();
				values.put("status", Constants.STATUS_NEW);
				Customer.sql().update(values, "customerId = ?",  new String[] { String.valueOf(customer.getCustomerId()) });
				if (callback != null) {
					callback.onSuccess(obj);
				} else {
					updateCustomers();
				}
			}
			@Override
			public void cancelled() {
				if (callback != null) {
					callback.cancelled();
				} else {
					updateCanceled();
				}
			}
		}).execute();
	}
	
	private void deleteCustomer(final Customer customer) {
		deleteCustomer(customer, null);
	}

	/**
	 * Follows the same two branches as deleteProduct: negative ids are only removed locally;
	 * server ids are deleted remotely first and locally after confirmation.
	 */
	public void deleteCustomer(final Customer customer, final CommandListener<Object> callback) {
		// Local-only customers skip the network; the next deleteCustomers round runs directly on
		// the same call stack.
		if (customer.getCustomerId() < 0) {
			Customer.sql().delete("customerId = ?", new String[] { String.valueOf(customer.getCustomerId()) });
			if (callback != null) {
				callback.onSuccess(null);
			} else {
				deleteCustomers();
			}
		} else {
			new DeleteCustomerCommand(Globals.getAppContext(), null, customer.getCustomerId(), new CommandListener<Object>() {
				@Override
				public void onError(String errorMessage, Object err) {
					if (callback != null) {
						callback.onError(errorMessage, err);
					} else {
						updateFailed(errorMessage, ERROR_DELETING_CUSTOMER, customer.getCustomerId());
					}
				}
				@Override
				public void onSuccess(Object obj) {
					Customer.sql().delete("customerId = ?", new String[] { String.valueOf(customer.getCustomerId()) });
					if (callback != null) {
						callback.onSuccess(obj);
					} else {
						deleteCustomers();
					}
				}
				@Override
				public void cancelled() {
					if (callback != null) {
						callback.cancelled();
					} else {
						updateCanceled();
					}
				}
			}).execute();
		}
	}
	
	private void addSale(final AddSale sale) {
		addSale(sale, null);
	}

	/**
	 * Puts together the full sale from its child tables (all linked by internalSaleId and read in
	 * internalId order), sends it, and on success removes the sale and all its child rows.
	 */
	public void addSale(final AddSale sale, final CommandListener<Object> callback) {
		// Only the first sale customer row is attached; a sale carries at most one customer here.
		List<Object> customerLst = SaleCustomer.sql()
				.load("internalSaleId = ?", new String[] { String.valueOf(sale.getInternalId()) }, null, null, "internalId");
		// Each list is set on the sale only when rows exist. Otherwise the sale keeps whatever
		// value that field already had.
		if (customerLst.size() > 0) {
			SaleCustomer customer = (SaleCustomer) customerLst.get(0);
			sale.setCustomer(customer);
		}
		List<Object> productsLst = SaleProduct.sql()
				.load("internalSaleId = ?", new String[] { String.valueOf(sale.getInternalId()) }, null, null, "internalId");
		// Product lines are collected in internalId order, with local product ids resolved before
		// they are added.
		if (productsLst.size() > 0) {
			List<SaleProduct> products = new ArrayList<SaleProduct>();
			for (Object obj : productsLst) {
				SaleProduct product = (SaleProduct) obj;
				// A line that still holds a local negative product id is resolved through its
				// product code. By now addProducts has moved the product to its server id. If no
				// product matches, the negative id is sent as is. The resolved id is stored too, so
				// a sale the server refuses can still be opened for editing.
				if (product.getProductId() < 0) {
					List<Object> dbProduct = Product.sql().load("productCode = ?", new String[] { product.getProductCode() }, null, null, null);
					if (dbProduct.size() > 0) {
						Product newProduct = (Product) dbProduct.get(0);
						product.setProductId(newProduct.getProductId());
						SaleProduct.sql().save(product);
					}
				}
				products.add(product);
			}
			sale.setProduct(products);
		}
		// Cash, check and credit payments are gathered in three separate passes of the same shape,
		// each into its own list on the sale.
		List<Object> paymentsLst = SaleCashPayment.sql()
				.load("internalSaleId = ?", new String[] { String.valueOf(sale.getInternalId()) }, null, null, "internalId");
		if (paymentsLst.size() > 0) {
			List<SaleCashPayment> cashPayments = new ArrayList<SaleCashPayment>();
			for (Object obj : paymentsLst) {
				SaleCashPayment cashPayment = (SaleCashPayment) obj;
				cashPayments.add(cashPayment);
			}
			sale.setCashPayment(cashPayments);
		}
		paymentsLst = SaleCheckPayment.sql()
				.load("internalSaleId = ?", new String[] { String.valueOf(sale.getInternalId()) }, null, null, "internalId");
		if (paymentsLst.size() > 0) {
			List<SaleCheckPayment> checkPayments = new ArrayList<SaleCheckPayment>();
			for (Object obj : paymentsLst) {
				SaleCheckPayment checkPayment = (SaleCheckPayment) obj;
				checkPayments.add(checkPayment);
			}
			sale.setCheckPayment(checkPayments);
		}
		paymentsLst = SaleCreditPayment.sql()
				.load("internalSaleId = ?", new String[] { String.valueOf(sale.getInternalId()) }, null, null, "internalId");
		if (paymentsLst.size() > 0) {
			List<SaleCreditPayment> creditPayments = new ArrayList<SaleCreditPayment>();
			for (Object obj : paymentsLst) {
				SaleCreditPayment creditPayment = (SaleCreditPayment) obj;
				creditPayments.add(creditPayment);
			}
			sale.setCreditPayment(creditPayments);
		}
		// A failed sale reports ERROR_CREATING_SALE with its internalId as the item id, and leaves
		// every row in place for a retry.
		new AddSaleCommand(Globals.getAppContext(), null, sale, new CommandListener<Object>() {
			@Override
			public void onError(String errorMessage, Object err) {
				if (callback != null) {
					callback.onError(errorMessage, err);
				} else {
					updateFailed(errorMessage, ERROR_CREATING_SALE, sale.getInternalId());
				}
			}
			@Override
			public void onSuccess(Object obj) {
				// Child rows are removed before the sale row itself. Removing the AddSale row is
				// what lets addSales' "internalId LIMIT 1" query move on to the next queued sale.
				SaleProduct.sql().delete("internalSaleId = ?", new String[] { String.valueOf(sale.getInternalId()) });
				SaleCustomer.sql().delete("internalSaleId = ?", new String[] { String.valueOf(sale.getInternalId()) });
				SaleCashPayment.sql().delete("internalSaleId = ?", new String[] { String.valueOf(sale.getInternalId()) });
				SaleCheckPayment.sql().delete("internalSaleId = ?", new String[] { String.valueOf(sale.getInternalId()) });
				SaleCreditPayment.sql().delete("internalSaleId = ?", new String[] { String.valueOf(sale.getInternalId()) });
				AddSale.sql().delete(sale.getInternalId());
				if (callback != null) {
					callback.onSuccess(obj);
				} else {
					addSales();
				}
			}
			@Override
			public void cancelled() {
				if (callback != null) {
					callback.cancelled();
				} else {
					updateCanceled();
				}
			}
		}).execute();
	}
}
