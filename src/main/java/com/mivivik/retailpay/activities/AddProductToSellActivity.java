/*
 * Lists the shop's products, filtered by a search string, and lets the user pick one for the
 * current sale. The table rows come from ProductVector, which stores nothing itself: its size and
 * rows are read from Globals on each call using mSearch, so a new search only needs mSearch
 * changed and the list adapter notified. Tapping a product without variants adds it with quantity
 * 1 to Globals.getProductsToSell() and closes the screen. A product with variants opens
 * SelectVariantActivity instead. The bottom bar offers back and a switch to
 * SelectMultipleActivity.
 */
package com.mivivik.retailpay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.Product;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.CustomTable;
import com.mivivik.retailpay.ui.FieldLabels;
import com.mivivik.retailpay.ui.FieldProportions;
import com.mivivik.retailpay.ui.RowData;

import java.util.List;
import java.util.Vector;

public class AddProductToSellActivity extends BaseActivity implements View.OnClickListener {
   
	private FieldProportions mFieldProportions;	
    private ProductVector mProducts;
    private RelativeLayout mTableContainer;
    private TextView mNoProductsFoundText;
    /**
     * Filter shared by ProductVector and doSearch. It starts empty and may be replaced from the
     * "search_string" extra in onCreate.
     */
    private String mSearch = "";
    private ListView mLv;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitle(R.string.add_product_to_sell);
		enableSideMenu(savedInstanceState);
		createBottomBar(new BottomBarButtonDAO[]{
			new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this),
			new BottomBarButtonDAO(R.id.select_multiple_button, getString(R.string.select_multiple), R.drawable.icon_multiselect, this),
		});
        View v = getLayoutInflater().inflate(R.layout.add_product_to_sell_content, null);
        v.findViewById(R.id.magGlassButton).setOnClickListener(this);
        v.findViewById(R.id.xButton).setOnClickListener(this);
        EditText et = ((EditText)v.findViewById(R.id.searchEditText));
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
				// Only the keyboard's search action runs a search; other editor actions do nothing
				// here.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideSoftKeyboard();
					String searchString = ((EditText)findViewById(R.id.searchEditText)).getText().toString();
                    doSearch(searchString); 
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the search.
				return false;
			}
		});
		// Column shares for name, price and quantity, adding up to 1.0. The header and every row
		// ProductVector builds reuse this one object.
		mFieldProportions = new FieldProportions(new double[] { 0.4, 0.4, 0.2 });
		mProducts = new ProductVector();
		RowData titleData = new RowData(new FieldLabels(new int[] { R.string.product_name, R.string.unit_price,
                R.string.qty }, this), mFieldProportions);
		mTableContainer = (RelativeLayout)v.findViewById(R.id.tableContainer);
		// The table is given the header row and ProductVector as its row source, so refreshing the
		// list adapter re-reads Globals through the vector.
		mTableContainer.addView(new CustomTable(this).getView(titleData, mProducts));
        mLv = (ListView)v.findViewById(R.id.rows);
        mNoProductsFoundText = (TextView)v.findViewById(R.id.noProductsFound);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                // getItem does the full load with variants, unlike the partial load used to draw
                // rows. Past the end of the id list it yields null.
                Product product = mProducts.getItem(position);
                if (!product.hasVariants()) {
                    boolean added = false;
                    // A product already in the sale, matched by product id, is refused with a
                    // toast and the screen stays open.
                    List<Product> productsToSell = Globals.getProductsToSell(); 
                    for (Product currentProduct : productsToSell) {
                        if (currentProduct.getProductId() == product.getProductId()) {
                            showToast(getString(R.string.product_already_added));
                            added = true;
                            break;
                        }
                    }
                    if (!added)
                    {
                        // A new sale line starts at quantity 1. recalculateTotal runs after the
                        // quantity is set and before the product joins the shared list.
                        product.setProductQuantitySold(1);
                        Utils.recalculateTotal(product);
                        Globals.getProductsToSell().add(product);
                        showToast(getText(R.string.product_successfully_added).toString());
                        finish();
                    }
                } else {
                    // Products with variants go to SelectVariantActivity, which receives only the
                    // product id; this screen stays open underneath.
                    Intent i = new Intent(AddProductToSellActivity.this, SelectVariantActivity.class);
                    i.putExtra("product_id", product.getProductId());
                    startActivity(i);
                }
                
            }
        });
		getContentContainer().addView(v);
		// The vector reads mSearch whenever the list asks for data, so setting it here filters the
		// first listing without going through doSearch.
		if (getIntent().hasExtra("search_string")) {
		    mSearch = getIntent().getStringExtra("search_string");
		    ((EditText)v.findViewById(R.id.searchEditText)).setText(mSearch);
		}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
        case R.id.select_multiple_button:
                startActivity(SelectMultipleActivity.class);
            break;
        case R.id.magGlassButton:
            {
                String searchString = ((EditText)findViewById(R.id.searchEditText)).getText().toString();
                doSearch(searchString);
            }
            break;
        // Clearing empties the box and searches for ""; if mSearch is already empty, doSearch
        // returns at once.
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
        // Repeating the current search does nothing, so pressing search twice with the same text
        // doesn't reload the list.
        if (searchString.equals(mSearch)) return;
        mSearch = searchString;
        ((BaseAdapter) mLv.getAdapter()).notifyDataSetChanged();
        int count = Globals.getProductCount(mSearch);
        // Exactly one of the table and the no-results text is visible: a count of 0 hides the
        // table and shows the message.
        mTableContainer.setVisibility((count > 0) ? View.VISIBLE : View.GONE);
        mNoProductsFoundText.setVisibility((count > 0) ? View.GONE : View.VISIBLE);
        // With search text, the message names it. Searching shoe gives the no-products string, the
        // for-postfix string and "shoe" in quotes. An empty search shows the plain message.
        mNoProductsFoundText.setText(mSearch.length() > 0 ? 
                String.format("%s %s \"%s\"", getString(R.string.no_products_found), getString(R.string.for_postfix), mSearch) :
                    getString(R.string.no_products_found));
    }

    
	/**
	 * Acts as the table's row list without storing rows. size and get go to Globals for the
	 * current mSearch, so the vector's own storage stays empty.
	 */
	private class ProductVector extends Vector<RowData> {
		public synchronized int size() {
		    return Globals.getProductCount(mSearch);
		}
        @Override
        public RowData get(int location) {
            // Rows use the lighter partial load. An index past the id list gives a row of "..."
            // with zero price and quantity.
            Product p = getPartialItem(location);
            String prodName = "...";
            double productPrice = 0;
            double productQuantity = 0;
            if (p != null) {
                prodName = p.getProductDescription();
                List<Product> variants = p.getVariants();
                productPrice = p.getProductPrice();
                double maxPrice = productPrice;
                if (variants != null && variants.size() > 0) {
                    for (Product child : variants) {
                        if (child.getProductPrice() > maxPrice)
                            maxPrice = child.getProductPrice();
                        productQuantity += child.getProductQuantity();
                    }
                } else {
                    productQuantity = p.getProductQuantity();
                }
                productPrice = maxPrice;
            }
            return new RowData(new FieldLabels(new CharSequence[] {
                    prodName,
                    Utils.formatNairaAmountNoException(productPrice), 
                    Utils.formatQuantity(productQuantity)
            }), mFieldProportions);
        }
        /**
         * Both loaders fetch the id list for mSearch on every call and return null for an index
         * beyond it.
         */
        public Product getItem(int i) {
            Product ret = null;
            List<Integer> ids = Globals.getProductIds(mSearch);
            if (ids != null && i < ids.size())
            {
                ret = Utils.loadProductWithVariants(ids.get(i));
            }
            return ret;
        }
        public Product getPartialItem(int i) {
            Product ret = null;
            List<Integer> ids = Globals.getProductIds(mSearch);
            if (ids != null && i < ids.size())
            {
                ret = Utils.loadPartialProductWithVariants(ids.get(i));
            }
            return ret;
        }
    }

}
