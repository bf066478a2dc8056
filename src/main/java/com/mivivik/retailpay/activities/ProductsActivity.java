/*
 * Lists the merchant's products, filtered by a search string, with a popularity ranking, per-row
 * delete, share and add actions. The adapter stores no data: getCount and getItem ask Globals on
 * every call using mSearch. Changing mSearch and calling notifyDataSetChanged is therefore how the
 * list refreshes. doSearch is the only place that sets a new filter. onCreate and onResume set
 * mSearch to null before calling it, so an empty search always runs. The ranking text is filled
 * from Globals at once and filled again when the ranking command succeeds.
 */
package com.mivivik.retailpay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.Product;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.helpers.ImageFetcher;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetPopularityRankingCommand;
import com.mivivik.retailpay.singletons.Constants;
import com.mivivik.retailpay.singletons.Globals;

import java.util.ArrayList;
import java.util.List;

public class ProductsActivity extends BaseActivity implements View.OnClickListener {
	private ListView mLv;
	private TextView mNoProductsFoundText;
	private TextView mMostPopular;
	private TextView mLeastPopular;
	private TextView mPromotion;
	@SuppressWarnings("all")
	private boolean mLoading = false;
	/**
	 * Current filter. Null means no search has run yet, which forces the next doSearch to run.
	 */
	private String mSearch = "";
	/**
	 * Product ids handed to the sell action. Cleared on every new search.
	 */
	private List<Integer> mCheckedProducts = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.products_title);
		
		enableSideMenu(savedInstanceState);
		createBottomBar(new BottomBarButtonDAO[] {
        		new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this),
        		new BottomBarButtonDAO(R.id.share_button, getString(R.string.share), R.drawable.icon_share, this),
        		new BottomBarButtonDAO(R.id.add_button, getString(R.string.add), R.drawable.icon_add_new, this)
        });
        
		View v = getLayoutInflater().inflate(R.layout.products_content, null);
		
        mMostPopular = (TextView) v.findViewById(R.id.mostPopular);
        mLeastPopular = (TextView) v.findViewById(R.id.leastPolupar);
        mPromotion = (TextView) v.findViewById(R.id.promotion);
        // Shows whatever ranking Globals already holds. loadRanking refreshes it later.
        updateRanking();
        
        v.findViewById(R.id.magGlassButton).setOnClickListener(this);
        v.findViewById(R.id.xButton).setOnClickListener(this);
        
        ((EditText) v.findViewById(R.id.searchEditText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideSoftKeyboard();
					String searchString = ((EditText)findViewById(R.id.searchEditText)).getText().toString();
		            doSearch(searchString);
		        }
		        return false;
		    }
		});
        
		mLv = (ListView) v.findViewById(R.id.listView);
        mNoProductsFoundText = (TextView) v.findViewById(R.id.noProductsFound);
        
		mLv.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int i, View view, ViewGroup parent) {
				// A null product means the position is past the loaded id list, so a loading row
				// is shown instead.
				final Product product = (Product) getItem(i);
				View row;
				if (product != null) {
		        	row = getLayoutInflater().inflate(R.layout.checkbox_image_label_x_arrow, null);
		        	TextView label = (TextView) row.findViewById(R.id.label);
					label.setText(product.getProductDescription());
					setEllipsize(row, R.id.label);
					row.findViewById(R.id.deleteView).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The product is deleted only when the user accepts the dialog.
							new MessageDialog(ProductsActivity.this, 0, R.string.delete_product_question, R.string.yes, R.string.no) {
								@Override public void reject() {}
								@Override public void accept() {
									deleteProduct(product);
								}
							};
						}
					});
					ImageView imageView = (ImageView) row.findViewById(R.id.imageView);
					int imageId = product.getImageId();
					if(imageId != 0) new ImageFetcher(imageId, imageView).start();
		        } else {
		        	row = getLayoutInflater().inflate(R.layout.item_being_loaded, null);
		        }
		        return row;
			}
			
			@Override
			public long getItemId(int position) {
				// Every row reports id 0, so the click handler locates the product by position.
				return 0;
			}
			
			@Override
			public Object getItem(int i) {
				// Re-reads the filtered id list on each call and loads the product for position i.
				List<Integer> productIds = Globals.getProductIds(mSearch); 
				return productIds != null && i < productIds.size() ? 
						Utils.loadProduct(productIds.get(i)) :
							null;
			}
			
			@Override
			public int getCount() {
				return Globals.getProductCount(mSearch);
			}
		});
		
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Product product = (Product)((BaseAdapter)mLv.getAdapter()).getItem(position);
				// A row still loading has no product to open.
				if (product == null) return;
				Intent intent = new Intent(ProductsActivity.this, ProductDetailsActivity.class);
				intent.putExtra(ProductDetailsActivity.PRODUCT_ID, product.getProductId());
				startActivity(intent);
			}
		});
		
		// "".equals(null) is false, so doSearch("") is not skipped.
		mSearch = null;
		doSearch("");
		
		loadRanking();
		
		getContentContainer().addView(v);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		if (Globals.getRefreshProductList()){
			Globals.setRefreshProductList(false);
			((EditText)findViewById(R.id.searchEditText)).setText("");
			mSearch = null;
			doSearch("");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.sell_button:
				// Each checked product that still loads gets a sold quantity of 1 and a
				// recalculated total. Ids that no longer load are skipped, and the list is passed
				// to SellActivity through Globals.
				List<Product> productsToSell = new ArrayList<Product>();
			
				for (Integer productId : mCheckedProducts){
					Product product = Utils.loadProduct(productId);
					if (product != null){
						product.setProductQuantitySold(1);
						Utils.recalculateTotal(product);
						productsToSell.add(product);
					}
				}
				
				Globals.setProductsToSell(productsToSell);
				Intent intent = new Intent(this, SellActivity.class);
				startActivity(intent);
			
				break;
				
			case R.id.add_button:
				// Can not add more than 15 products in the freemium version
				if (Globals.isFreemium() && Globals.getProductIds("").size() >= 15){
					showErrorMessage(R.string.you_cannot_create_more_products);
					break;
				}
				startActivity(AddProductActivity.class);
				break;
				
			case R.id.share_button:
				startActivity(SelectProductsToShareActivity.class);
				break;
				
			case R.id.magGlassButton:
				String searchString = ((EditText)findViewById(R.id.searchEditText)).getText().toString();
				doSearch(searchString);
				break;
				
			case R.id.xButton:
				((EditText)findViewById(R.id.searchEditText)).setText("");
				doSearch("");
				break;
				
			default:
				super.onClick(v);
				break;
		}	
	}
	
	private void doSearch(String searchString) {
		// Searching for the current string does nothing, so repeated taps do not reset the checked
		// products or the list.
		if (!searchString.equals(mSearch)) {
			mSearch = searchString;
			mCheckedProducts.clear();
			((BaseAdapter) mLv.getAdapter()).notifyDataSetChanged();
			int count = Globals.getProductCount(mSearch);
			mLv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			mNoProductsFoundText.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
			// For a search of "tea", this shows the no-products text, then the "for" text, then
			// "tea" in quotes.
			mNoProductsFoundText.setText(mSearch.length() > 0 ?
				String.format("%s %s \"%s\"", getString(R.string.no_products_found), getString(R.string.for_postfix), mSearch) :
					getString(R.string.no_products_found));
		}
	}
	
	private void deleteProduct(Product product) {
		// Removes the variants from the local store by parent id. The parent itself is marked
		// deleted and saved instead of removed. Clearing the cached id lists makes the adapter
		// re-query. The delete is sent to the server when online; otherwise the user is told it
		// was cached.
		Product.sql().delete("parentProductId = ?", new String[] {String.valueOf(product.getProductId())});
		product.setStatus(Constants.STATUS_DELETED);
		Product.sql().save(product);
		Globals.clearProductIds();
		Globals.clearProductAndVariantIds();
		if (Globals.isOnline()) {
			showWait();
			Globals.getDataUpdater().deleteProduct(product, getCommandListener(R.string.product_was_cached_while_offline));
		}
		else cachedWhileOfflineMessage(R.string.product_was_cached_while_offline);
		((BaseAdapter)mLv.getAdapter()).notifyDataSetChanged();
	}
	
	private void updateRanking() {
		Product mostPopular = Globals.getMostPopularProduct(); 
		Product leastPopular = Globals.getLeastPopularProduct();
		mMostPopular.setText(mostPopular != null ? mostPopular.getProductDescription() : getString(R.string.none_yet));
		mLeastPopular.setText(leastPopular != null ? leastPopular.getProductDescription() : getString(R.string.none_yet));
		// The promotion always shows the "none yet" text.
		mPromotion.setText(getString(R.string.none_yet));
	}
	
	private void loadRanking() {
		// Errors and cancellation are ignored, leaving the ranking as shown.
		new GetPopularityRankingCommand(this, h, Globals.getMerchant().getMerchantId(), new CommandListener<Object>() {
			
			@Override
			public void onSuccess(Object object) {
				updateRanking();
			}
			
			@Override public void onError(String message, Object details) {}
			@Override public void cancelled() {}
		}).execute();
	}
	
}
