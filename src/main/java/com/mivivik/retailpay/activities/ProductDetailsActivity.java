/*
 * Shows one product's stock, price, variant count, variant list, image, name and message, and
 * offers edit and share actions. The product id arrives as an intent extra, and onCreate loads the
 * product with its variants. Once the content layout is attached, updateView fills it. onResume
 * reloads the product and redraws only when the global product-details refresh flag is set. Edit
 * and share start other activities and pass them the product id.
 */
package com.mivivik.retailpay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.Product;
import com.mivivik.retailpay.helpers.ImageFetcher;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;
import java.util.Locale;

public class ProductDetailsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the product id. ProductsActivity uses it to open this screen, and
	 * onClick reuses it when starting AddProductActivity.
	 */
	protected static final String PRODUCT_ID = "product_id";
	
	private int mProductId;
	private Product mProduct;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Defaults to 0 when the extra is absent.
		mProductId = getIntent().getIntExtra(PRODUCT_ID, 0);
		mProduct = Utils.loadProductWithVariants(mProductId);
		
		enableSideMenu(savedInstanceState);
		setTitle(R.string.product_details_title); 
        createBottomBar(new BottomBarButtonDAO[] {
        		new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this),
        		new BottomBarButtonDAO(R.id.edit_button, getString(R.string.edit), R.drawable.icon_edit, this),
        		new BottomBarButtonDAO(R.id.share_button, getString(R.string.share), R.drawable.icon_share, this)
        });
		
		// The layout must be attached before updateView, which looks up its views by id through
		// the activity.
		View root = getLayoutInflater().inflate(R.layout.product_details_content, null);
		getContentContainer().addView(root);
		
		updateView();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		if (Globals.getRefreshProductDetails()){
			// The flag is cleared before reloading, so a later resume redraws only if the flag is
			// set again.
			Globals.setRefreshProductDetails(false);
			mProduct = Utils.loadProductWithVariants(mProductId);
			updateView(); 
		}
	}
	
	/**
	 * Uses the variants when there are any: stock is the sum of the variant quantities, and price
	 * is the highest of the parent's and the variants' prices. For example, a parent at 500 with
	 * variants at 400 (qty 2) and 650 (qty 3) shows price 650 and stock 5. Without variants, the
	 * parent's own quantity is shown.
	 */
	private void updateView() {
		List<Product> variantList = mProduct.getVariants();
		double quantity = 0;
		double maxPrice = mProduct.getProductPrice();
		
		if (variantList != null && variantList.size() > 0){
			for (Product variant : variantList){
				if (variant.getProductPrice() > maxPrice){
					maxPrice = variant.getProductPrice();
				}
				quantity += variant.getProductQuantity();
			}
		} else {
			quantity = mProduct.getProductQuantity();
		}
		
		String stock = Utils.formatQuantity(quantity);
		String price = Utils.formatNairaAmountNoException(maxPrice);
		String variants = String.format(Locale.US, "%d", mProduct.getNumberOfVariants());

		
		LinearLayout ll = (LinearLayout) findViewById(R.id.tableContainer); 
		// Clearing first keeps repeated calls from onResume from appending duplicate rows.
		ll.removeAllViews();
		ll.addView(getDetailsCell(getString(R.string.stock_), stock));
		ll.addView(getDetailsCell(getString(R.string.price_), price));
		ll.addView(getDetailsCell(getString(R.string.variants_), variants));
		if (variantList != null){
			for (int i = 0; i < variantList.size(); i++){
				ll.addView(getDetailsCellVariant(variantList.get(i).getProductDescription()));
			}
		}
		
		
		ImageView iv = (ImageView) findViewById(R.id.productImage);
		int imageId = mProduct.getImageId();
		// An image id of 0 means there is no image to fetch.
		if(imageId != 0) new ImageFetcher(imageId, iv).start();
		
		TextView tvName = (TextView) findViewById(R.id.productName);
		tvName.setText(mProduct.getProductDescription());
		TextView tvDesc = (TextView) findViewById(R.id.productDescription);
		tvDesc.setText(mProduct.getProductMessage());
	}
	
	private View getDetailsCell(CharSequence label, CharSequence value) {
		View v = getLayoutInflater().inflate(R.layout.product_details_cell, null);
		TextView labelView = (TextView) v.findViewById(R.id.label1);
		labelView.setText(label);
		TextView valueView = (TextView) v.findViewById(R.id.label2);
		valueView.setText(value);
		return v;
	}
	
	private View getDetailsCellVariant(CharSequence description) {
		View v = getLayoutInflater().inflate(R.layout.product_details_cell_variant, null);
		TextView labelView = (TextView) v.findViewById(R.id.label1);
		labelView.setText(description);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.edit_button:
				Intent i = new Intent(this, AddProductActivity.class);
				i.putExtra(PRODUCT_ID, mProduct.getProductId());
				startActivity(i);
			    break;
			case R.id.delete_button:
				break;
			case R.id.share_button:
			    i = new Intent(this, ShareProductActivity.class);
				// The share screen takes an array of ids as strings; here it gets a one-element
				// array.
				i.putExtra("product_ids", new String[] { mProduct.getProductId() + "" });
				startActivity(i);
			    break;
			default:
				// Ids not handled here, such as the back button, go to the base class.
				super.onClick(v);
		}
	}	
}
