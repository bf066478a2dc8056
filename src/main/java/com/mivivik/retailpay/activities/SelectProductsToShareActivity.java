/*
 * Lets the user tick products in a searchable list and opens ShareProductActivity with the ticked
 * ids. A header shows the most and least popular products. The list adapter reads Globals for the
 * current search text on every call, so a new search only needs mSearch updated and a data-change
 * notification. Ticked products are tracked by id in mCheckedProducts, which is cleared whenever
 * the search text changes. The popularity labels are filled once from what Globals already holds
 * and again after GetPopularityRankingCommand succeeds, so they must be bound before either
 * updateRanking call.
 */
package com.mivivik.retailpay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.Product;
import com.mivivik.retailpay.helpers.ImageFetcher;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetPopularityRankingCommand;
import com.mivivik.retailpay.singletons.Globals;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SelectProductsToShareActivity extends BaseActivity implements View.OnClickListener {

    private TextView mMostPopular;
    private TextView mLeastPopular;
    private TextView mPromotion;
    private String mSearch = "";
    private ListView mLv;
    /**
     * Ticked ids in the order they were ticked; the shared id array keeps that order.
     */
    private List<Integer> mCheckedProducts = new ArrayList<Integer>();
    private TextView mNoProductsFoundText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_products_to_share_title);
        enableSideMenu(savedInstanceState);
        createBottomBar(new BottomBarButtonDAO[]{new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this),
                new BottomBarButtonDAO(R.id.share_button, getString(R.string.share), R.drawable.icon_share, this)});
        View v = getLayoutInflater().inflate(R.layout.select_products_to_share_content, null);

        mMostPopular = ((TextView) v.findViewById(R.id.mostPopular));
        mLeastPopular = ((TextView) v.findViewById(R.id.leastPolupar));
        mPromotion = ((TextView) v.findViewById(R.id.promotion));
        // Fills the labels from data Globals already has, so something shows before the ranking
        // request returns.
        updateRanking();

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

        mLv = (ListView) v.findViewById(R.id.listView);
        mNoProductsFoundText = (TextView) v.findViewById(R.id.noProductsFound);

        mLv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Count and items are recomputed from Globals each time; the adapter keeps no copy
                // of the list.
                return Globals.getProductAndVariantCount(mSearch);
            }

            @Override
            public Object getItem(int i) {
                List<Integer> productIds = Globals.getProductAndVariantIds(mSearch);
                // A position beyond the id list yields null, which getView shows as a loading row.
                return productIds != null && i < productIds.size() ? Utils.loadProduct(productIds.get(i)) : null;
            }

            @Override
            public long getItemId(int i) {
                // Every row reports id 0; rows are told apart by position only.
                return 0;
            }

            @Override
            public View getView(final int i, View view, ViewGroup viewGroup) {
                View row;
                final Product product = (Product) getItem(i);
                if (product != null) {
                    // A fresh row is inflated on each call; the recycled view argument is not
                    // reused.
                    row = getLayoutInflater().inflate(R.layout.checkbox_image_label, null);
                    ((TextView) row.findViewById(R.id.label)).setText(product.getProductDescription());
                    ImageView imgView = (ImageView) row.findViewById(R.id.imageView);
                    int imgId = product.getImageId();
                    // A variant without its own image uses its parent's, and a product with
                    // neither shows no image. Example: a variant with image 0 whose parent has
                    // image 40 fetches image 40.
                    if (imgId == 0 && product.getParentProductId() != 0) {
                        Product parent = Utils.loadProduct((int) product.getParentProductId());
                        if (parent != null) {
                            imgId = parent.getImageId();
                        }
                    }
                    if (imgId != 0) {
                        new ImageFetcher(imgId, imgView).start();
                    }
                    CheckBox chb = ((CheckBox) row.findViewById(R.id.checkbox));
                    // Tick state comes from mCheckedProducts rather than from the row view, so a
                    // row rebuilt while scrolling shows the right tick.
                    chb.setChecked(mCheckedProducts.contains(product.getProductId()));

                    View.OnClickListener checkToggle = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The product is looked up again by position when clicked, not taken
                            // from the one captured when the row was built.
                            Product p = (Product) mLv.getAdapter().getItem(i);
                            if (p != null) {
                                boolean isChecked = mCheckedProducts.contains(p.getProductId());
                                if (isChecked) {
                                    // The cast selects List.remove(Object), removing the id value.
                                    // Without it, the int would be taken as an index.
                                    mCheckedProducts.remove((Integer) p.getProductId());
                                } else {
                                    mCheckedProducts.add(p.getProductId());
                                }
                                ((CheckBox) v).setChecked(!isChecked);
                            }
                        }
                    };

                    // The toggle is attached to the checkbox view only.
                    row.findViewById(R.id.checkbox).setOnClickListener(checkToggle);
                } else {
                    // A position with no loadable product gets a placeholder row.
                    row = getLayoutInflater().inflate(R.layout.item_being_loaded, null);
                }

                return row;
            }
        });

        // Asks for fresh rankings after the labels exist. On success updateRanking redraws them.
        loadRanking();

        getContentContainer().addView(v);
    }

    @Override
    public void onClick(View v) {
        String searchString;
        switch (v.getId()) {
            case R.id.share_button:
                shareClicked();
            default:
                super.onClick(v);
                break;
            case R.id.magGlassButton:
                searchString = ((EditText) findViewById(R.id.searchEditText)).getText().toString();
                doSearch(searchString);
                break;
            case R.id.xButton:
                ((EditText) findViewById(R.id.searchEditText)).setText("");
                doSearch("");
                break;
        }
    }

    private void doSearch(String searchString) {
        // Same text does nothing, so repeating a search keeps the ticks. Changed text clears them
        // because positions now map to other products.
        if (!searchString.equals(mSearch)) {
            mCheckedProducts.clear();
            mSearch = searchString;
            ((BaseAdapter) mLv.getAdapter()).notifyDataSetChanged();

            int productCount = Globals.getProductAndVariantCount(mSearch);
            // Zero matches hide the list and show the message. The message quotes the search text
            // when there is one, for example the no-products text, the postfix and "soap".
            mLv.setVisibility(productCount > 0 ? View.VISIBLE : View.GONE);
            mNoProductsFoundText.setVisibility(productCount > 0 ? View.GONE : View.VISIBLE);
            mNoProductsFoundText.setText(mSearch.length() > 0 ?
                    String.format("%s %s \"%s\"", getString(R.string.no_products_found), getString(R.string.for_postfix), mSearch) :
                    getString(R.string.no_products_found));
        }
    }

    private void updateRanking() {
        Product mostPopular = Globals.getMostPopularProduct();
        Product leastPopular = Globals.getLeastPopularProduct();

        mMostPopular.setText(mostPopular != null ? mostPopular.getProductDescription() : getString(R.string.none_yet));
        mLeastPopular.setText(leastPopular != null ? leastPopular.getProductDescription() : getString(R.string.none_yet));
        // The promotion label always shows the none-yet text.
        mPromotion.setText(getString(R.string.none_yet));
    }

    private void loadRanking() {
        // The request is made for the merchant id held in Globals.
        new GetPopularityRankingCommand(this, h, Globals.getMerchant().getMerchantId(), new CommandListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                updateRanking();
            }

            @Override
            public void onError(String s, Object errorObject) {
                //DO NOTHING
            }

            @Override
            public void cancelled() {
                //DO NOTHING
            }
        }).execute();
    }

    private void shareClicked() {
        // With nothing ticked an error is shown and no activity starts.
        if (mCheckedProducts.size() > 0) {
            Vector<String> ids = new Vector<String>();
            for (Integer id : mCheckedProducts) {
                ids.add(String.valueOf(id));
            }
            Intent shareProductIntent = new Intent(this, ShareProductActivity.class);
            // Ids go as a String array under "product_ids". For example, ticking 5 then 9 sends
            // {"5", "9"}.
            shareProductIntent.putExtra("product_ids", ids.toArray(new String[ids.size()]));
            startActivity(shareProductIntent);
        } else {
            showErrorMessage(R.string.please_select_products_to_share);
        }
    }
}
