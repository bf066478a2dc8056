/*
 * Lets the user tick several products in a searchable table and adds them, each with quantity 1,
 * to the shared sale list in Globals, then returns to SellActivity. ProductVector stores no rows:
 * its size and rows are recomputed from Globals for the current search text on every call.
 * Refreshing the table therefore only needs mSearch changed and the adapter notified. Ticked
 * products are kept in mSelectedProducts, keyed by product id, and CustomTable reads and changes
 * them through the Selectable callbacks. A new search clears the selection because row positions
 * then point at other products.
 */
package com.mivivik.retailpay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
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

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SelectMultipleActivity extends BaseActivity implements View.OnClickListener {

    private FieldProportions mFieldProportions;
    private ProductVector mProducts;
    private RelativeLayout mTableContainer;
    private String mSearch = "";
    /**
     * Keyed by product id, so a product can be selected at most once, whatever row it appears on.
     */
    private HashMap<Integer, Product> mSelectedProducts = new HashMap<Integer, Product>();
    private ListView mLv;
    private TextView mNoProductsFoundText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.add_product_to_sell);
        enableSideMenu(savedInstanceState);
        createBottomBar(new BottomBarButtonDAO[]{new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this),
                new BottomBarButtonDAO(R.id.add_button, getString(R.string.add), R.drawable.icon_add_new, this)});
        View v = getLayoutInflater().inflate(R.layout.add_multiple_to_sell_content, null);

        v.findViewById(R.id.magGlassButton).setOnClickListener(this);
        v.findViewById(R.id.xButton).setOnClickListener(this);
        ((EditText) v.findViewById(R.id.searchEditText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard();
                    String searchString = ((EditText) findViewById(R.id.searchEditText)).getText().toString();
                    doSearch(searchString);
                }
                return false;
            }
        });

        // The four fractions add up to 1.0. The first column has no title (resource 0) and a null
        // cell in every row, leaving 0.15 of the width for whatever CustomTable draws there.
        mFieldProportions = new FieldProportions(new double[]{0.15, 0.4, 0.3, 0.15});
        mProducts = new ProductVector();
        FieldLabels titleLabels = new FieldLabels(new int[]{0, R.string.product_name, R.string.unit_price, R.string.qty}, this);
        RowData titleData = new RowData(titleLabels, mFieldProportions);
        mTableContainer = (RelativeLayout) v.findViewById(R.id.tableContainer);
        mTableContainer.addView(new CustomTable(this, new CustomTable.Selectable() {
            @Override
            public boolean isSelected(int i) {
                Product p = mProducts.getItem(i);
                // Positions past the end of the id list have no product and report unselected.
                return p != null ? mSelectedProducts.containsKey(p.getProductId()) : false;
            }

            @Override
            public void setSelected(int i, boolean selected) {
                Product p = mProducts.getItem(i);
                if (p != null) {
                    // Removing before the optional put lets one call handle both tick and untick,
                    // and repeating either call leaves the map as it is.
                    mSelectedProducts.remove(p.getProductId());
                    if (selected) {
                        mSelectedProducts.put(p.getProductId(), p);
                    }
                }
            }
        }).getView(titleData, mProducts));

        mLv = (ListView) v.findViewById(R.id.rows);
        mNoProductsFoundText = (TextView) v.findViewById(R.id.noProductsFound);
        getContentContainer().addView(v);

        if (getIntent().hasExtra("search_string")) {
            // Only mSearch and the text field are set here. Since doSearch acts only when the text
            // differs from mSearch, a later search for this same text does nothing.
            mSearch = getIntent().getStringExtra("search_string");
            ((EditText) v.findViewById(R.id.searchEditText)).setText(mSearch);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_button:
                if (mSelectedProducts.size() > 0) {
                    boolean added = false;
                    List<Product> productsToSell = Globals.getProductsToSell();
                    for (Product productToSell : productsToSell) {
                        for (Integer selectedProductId : mSelectedProducts.keySet()) {
                            // Both sides unbox to int, so this compares id values. If any selected
                            // product is already in the sale list, one toast is shown and none of
                            // the selection is added.
                            if (selectedProductId == productToSell.getProductId()) {
                                showToast(getString(R.string.product_already_added));
                                added = true;
                                break;
                            }
                        }
                        if (added) {
                            break;
                        }
                    }
                    if (!added) {
                        for (Integer selectedProductId : mSelectedProducts.keySet()) {
                            Product product = mSelectedProducts.get(selectedProductId);
                            // Each added product starts at quantity 1, and its total is recomputed
                            // before it joins the list.
                            product.setProductQuantitySold(1.0);
                            Utils.recalculateTotal(product);
                            Globals.getProductsToSell().add(product);
                        }
                        showToast(getText(R.string.products_successfully_added).toString());
                        finish();
                        Intent intent = new Intent(this, SellActivity.class);
                        // CLEAR_TOP brings back an existing SellActivity and drops the screens
                        // above it instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else {
                    showErrorMessage(R.string.please_select_product_to_sell);
                }
                break;
            case R.id.magGlassButton:
                String searchString = ((EditText) findViewById(R.id.searchEditText)).getText().toString();
                doSearch(searchString);
                // The search buttons return here, so BaseActivity never sees them. The add button
                // and any other id, such as back, go on to super.onClick.
                return;
            case R.id.xButton:
                ((EditText) findViewById(R.id.searchEditText)).setText("");
                doSearch("");
                return;
        }

        super.onClick(v);
    }

    private void doSearch(String searchString) {
        // Same text does nothing, so repeating a search keeps the ticks. Example: searching "rice"
        // twice keeps whatever was ticked after the first search.
        if (!searchString.equals(mSearch)) {
            mSearch = searchString;
            mSelectedProducts.clear();
            ((BaseAdapter) mLv.getAdapter()).notifyDataSetChanged();

            int productCount = Globals.getProductAndVariantCount(mSearch);
            // With zero matches the table is hidden and the message shows. For "rice" the message
            // is the no-products text, then the postfix, then "rice" in quotes; for an empty
            // search it is only the no-products text.
            mTableContainer.setVisibility(productCount > 0 ? View.VISIBLE : View.GONE);
            mNoProductsFoundText.setVisibility(productCount > 0 ? View.GONE : View.VISIBLE);
            mNoProductsFoundText.setText(mSearch.length() > 0 ?
                    String.format("%s %s \"%s\"", getString(R.string.no_products_found), getString(R.string.for_postfix), mSearch) :
                    getString(R.string.no_products_found));
        }
    }

    /**
     * Inherited Vector storage stays empty. size, get and getItem read Globals on each call
     * instead.
     */
    private class ProductVector extends Vector<RowData> {
        @Override
        public synchronized int size() {
            return Globals.getProductAndVariantCount(mSearch);
        }

        @Override
        public RowData get(int location) {
            Product p = getItem(location);
            // Placeholder used while no product is loaded for the position, giving a "..." row
            // priced at 0.
            String name = "...";
            double price = 0;
            double qty = 0;
            if (p != null) {
                name = p.getProductDescription();
                price = p.getProductPrice();
                qty = p.getProductQuantity();
            }
            FieldLabels rowLabels = new FieldLabels(new CharSequence[]{null, name, Utils.formatNairaAmountNoException(price), Utils.formatQuantity(qty)});
            return new RowData(rowLabels, mFieldProportions);
        }

        public Product getItem(int position) {
            List<Integer> productIds = Globals.getProductAndVariantIds(mSearch);
            // Ids are fetched again on every call. A position at or past the list size yields null
            // instead of an exception.
            return productIds != null && position < productIds.size() ? Utils.loadProduct(productIds.get(position)) : null;
        }
    }
}
