/*
 * Shows the variants of one product, chosen by the "product_id" extra, in a table filtered by a
 * case-insensitive name search. A tapped variant is added to the shared sale list. The variants
 * are loaded once into mAllVariants and filtered in memory. filterVariants rebuilds
 * mFilteredVariants, and VariantVector reads that list on every call. A tap reads its variant by
 * position from the same filtered list, so the table and the tap handler always agree.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SelectVariantActivity extends BaseActivity implements View.OnClickListener {

    private FieldProportions mFieldProportions;
    private VariantVector mVariantVector;
    private RelativeLayout mTableContainer;
    private String mSearch = "";
    private Product mProduct;
    private ListView mLv;
    private TextView mNoVariantsFoundText;
    /**
     * May be null when the product has no variants; filterVariants then yields an empty list.
     */
    private List<Product> mAllVariants;
    /**
     * Current search result. Each filter run replaces it as a whole rather than editing it in
     * place.
     */
    private List<Product> mFilteredVariants;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_variant_title);
        enableSideMenu(savedInstanceState);
        createBottomBar(new BottomBarButtonDAO[]{new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this)});
        // A missing extra gives id 0.
        int productId = getIntent().getIntExtra("product_id", 0);
        mProduct = Utils.loadProductWithVariants(productId);
        mAllVariants = mProduct.getVariants();
        View v = getLayoutInflater().inflate(R.layout.select_variant_content, null);

        ((TextView) v.findViewById(R.id.productName)).setText(mProduct.getProductDescription());

        v.findViewById(R.id.magGlassButton).setOnClickListener(this);
        v.findViewById(R.id.xButton).setOnClickListener(this);
        ((EditText) v.findViewById(R.id.searchEditText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard();
                    // mSearch must be set first because filterVariants reads it instead of taking
                    // a parameter.
                    mSearch = ((EditText) findViewById(R.id.searchEditText)).getText().toString();
                    filterVariants();
                }
                return false;
            }
        });

        mFieldProportions = new FieldProportions(new double[]{0.4, 0.4, 0.2});
        mVariantVector = new VariantVector();
        FieldLabels titleLabels = new FieldLabels(new int[]{R.string.product_name, R.string.unit_price, R.string.qty}, this);
        RowData titleData = new RowData(titleLabels, mFieldProportions);
        mTableContainer = (RelativeLayout) v.findViewById(R.id.tableContainer);
        // No Selectable is passed, so this table has no selection column. The three fractions add
        // up to 1.0.
        mTableContainer.addView(new CustomTable(this).getView(titleData, mVariantVector));

        mLv = (ListView) v.findViewById(R.id.rows);
        mNoVariantsFoundText = (TextView) v.findViewById(R.id.noVariantsFound);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is a position in the filtered list, matching the rows shown for the current
                // search.
                Product product = mFilteredVariants.get(i);
                boolean added = false;
                List<Product> productsToSell = Globals.getProductsToSell();
                for (Product productToSell : productsToSell) {
                    // A variant already in the sale list, matched by product id, is not added
                    // twice; only the toast is shown.
                    if (productToSell.getProductId() == product.getProductId()) {
                        showToast(getString(R.string.product_already_added));
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    // The new entry starts at quantity 1, and its total is recomputed before it is
                    // appended.
                    product.setProductQuantitySold(1.0);
                    Utils.recalculateTotal(product);
                    Globals.getProductsToSell().add(product);
                    showToast(getText(R.string.product_successfully_added).toString());
                    finish();
                    Intent intent = new Intent(SelectVariantActivity.this, SellActivity.class);
                    // CLEAR_TOP returns to an existing SellActivity and removes the screens above
                    // it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // Runs once at creation so the table starts with every variant and the empty message is
        // set.
        filterVariants();

        getContentContainer().addView(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.magGlassButton:
                mSearch = ((EditText) findViewById(R.id.searchEditText)).getText().toString();
                filterVariants();
                break;
            case R.id.xButton:
                ((EditText) findViewById(R.id.searchEditText)).setText("");
                // Clearing resets mSearch directly, so the empty filter keeps all variants.
                mSearch = "";
                filterVariants();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void filterVariants() {
        List<Product> filteredVariants = new ArrayList<Product>();
        if (mAllVariants != null) {
            // Both sides are lower-cased, making this a case-insensitive substring match: "red"
            // finds "Large Red Shirt" but not "Blue Shirt". An empty search keeps every variant.
            String search = mSearch.toLowerCase();
            for (Product p : mAllVariants) {
                if (search.length() > 0) {
                    String name = p.getProductDescription().toLowerCase();
                    if (name.contains(search)) {
                        filteredVariants.add(p);
                    }
                } else {
                    filteredVariants.add(p);
                }
            }
        }
        // Swapped in before notifying, so the table redraws from the new list.
        mFilteredVariants = filteredVariants;

        ((BaseAdapter) mLv.getAdapter()).notifyDataSetChanged();

        int variantCount = mFilteredVariants.size();
        // When nothing matches, the table is hidden and the message shows. The message quotes the
        // search text when there is one.
        mTableContainer.setVisibility(variantCount > 0 ? View.VISIBLE : View.GONE);
        mNoVariantsFoundText.setVisibility(variantCount > 0 ? View.GONE : View.VISIBLE);
        mNoVariantsFoundText.setText(mSearch.length() > 0 ?
                String.format("%s %s \"%s\"", getString(R.string.no_variants_found), getString(R.string.for_postfix), mSearch) :
                getString(R.string.no_variants_found));
    }

    private class VariantVector extends Vector<RowData> {
        @Override
        public synchronized int size() {
            // Zero before the first filter run.
            return mFilteredVariants != null ? mFilteredVariants.size() : 0;
        }

        @Override
        public RowData get(int location) {
            Product p = getItem(location);
            // Placeholder text, used only when there is no filtered list.
            String name = "...";
            double price = 0;
            double qty = 0;
            if (p != null) {
                name = p.getProductDescription();
                price = p.getProductPrice();
                qty = p.getProductQuantity();
            }
            FieldLabels rowLabels = new FieldLabels(new CharSequence[]{name, Utils.formatNairaAmountNoException(price), Utils.formatQuantity(qty)});
            return new RowData(rowLabels, mFieldProportions);
        }

        public Product getItem(int position) {
            return mFilteredVariants != null ? mFilteredVariants.get(position) : null;
        }
    }
}
