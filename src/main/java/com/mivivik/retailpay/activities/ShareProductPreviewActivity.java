/*
 * Shows the composed share text above a grid of product images and shares it through the channel
 * chosen on the previous screen. The intent supplies product_ids, share_text and share_type. The
 * grid adapter loads each product's image into the cell views and records them in mImageViews by
 * position. onClick reads those views back to get drawables for the post methods inherited from
 * BaseShareActivity.
 */
package com.mivivik.retailpay.activities;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.Product;
import com.mivivik.retailpay.helpers.ImageFetcher;
import com.mivivik.retailpay.helpers.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class ShareProductPreviewActivity extends BaseShareActivity implements View.OnClickListener
{	
	private GridView gridView;	
	/**
	 * Sized to the product count with null slots. A slot holds the view currently bound to that
	 * position, or null if none is bound.
	 */
	private Vector<ImageView> mImageViews;
	private Vector<String> productsIds;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.share_products_title);
		
		enableSideMenu(savedInstanceState);
		
		createBottomBar(new BottomBarButtonDAO[]{
				new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this),
				new BottomBarButtonDAO(R.id.share_button, getString(R.string.share), R.drawable.icon_share, this)
		});

		View root = getLayoutInflater().inflate(R.layout.share_product_preview_content, null);
		getContentContainer().addView(root);
		
		TextView tv = (TextView) findViewById(R.id.text);
		String productIds[] = getIntent().getStringArrayExtra("product_ids");
		productsIds = new Vector<String>(Arrays.asList(productIds));
		mImageViews = new Vector<ImageView>(productsIds.size());
		// setSize pads with nulls so that set(position, ...) in getView never goes out of range.
		mImageViews.setSize(productsIds.size());
		
		tv.setText(getIntent().getStringExtra("share_text"));
		
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new BaseAdapter() {			
			@Override
			public long getItemId(int position) { return 0; }			
			@Override
			public Object getItem(int position) { return productsIds.get(position); }			
			@Override
			public int getCount() { return productsIds.size(); }
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) convertView = getLayoutInflater().inflate(R.layout.product_image, null);
				// Records the view last bound to this position; shared later by index. A recycled
				// view no longer shows its old position, so that position is cleared.
				int oldPosition = mImageViews.indexOf(convertView);
				if (oldPosition != -1) mImageViews.set(oldPosition, null);
				mImageViews.set(position, (ImageView) convertView);
				// The placeholder stays until the product's image is fetched, and remains if it
				// never is.
				mImageViews.get(position).setImageResource(R.drawable.no_photo);

				int productId = 0;
				// A non-numeric id leaves productId at 0, so that cell keeps the placeholder.
				try {
					productId = Integer.valueOf((String) getItem(position));
				}
				catch (NumberFormatException nfe) { }

				if (productId > 0) {
					Product p = Utils.loadProduct(productId);
					if (p != null) {
						int imageId = p.getImageId();
						if (imageId == 0 && p.getParentProductId() != 0) {
							Product parentProduct = Utils.loadProduct((int) p.getParentProductId());
 							if (parentProduct != null)
								imageId = parentProduct.getImageId();
						}
						new ImageFetcher(imageId, mImageViews.get(position)).start();						
					}
				}
				return convertView;
			}
		});
		
		refreshGrid();
	}
	
	private void refreshGrid() {
		int size = productsIds.size();		
		// The column count grows with the product count: 1 product gives 1 column, 2 to 4 give 2,
		// and 5 or more give 3.
		if (size == 1) {
			gridView.setNumColumns(1);
		}
		else if (size < 5) {
			gridView.setNumColumns(2);
		}
		else {
			gridView.setNumColumns(3);
		}		
		gridView.invalidateViews();
	}
	
	@Override
	public void onClick(View v) {
		BitmapDrawable bd = null;
		int type = 0;
		switch (v.getId()) {
			case R.id.share_button:
				String text = getIntent().getStringExtra("share_text");
				// Single-image channels use the view at position 0, which is null if that cell is
				// not currently bound.
				ImageView iv = mImageViews.get(0);
				if (iv != null) {
					bd = (BitmapDrawable) iv.getDrawable();
				}
				// share_type follows the radio index order of ShareProductActivity: 0 Facebook, 1
				// Google+, 2 Twitter, 3 Instagram, 4 email, 5 SMS. Any other value shares nothing.
				type = getIntent().getIntExtra("share_type", 0);
				switch (type) {
					case 0: postToFacebook(text, bd); break;
					case 1: postByGooglePlus(text, bd); break;
					case 2: doTwitterStuff(text, bd); break;
					case 3: postByInstagram(text, bd); break;
					case 4:
						ArrayList<BitmapDrawable> bds = new ArrayList<BitmapDrawable>();
						// Only cells currently holding a view contribute images to the email.
						for (ImageView imv : mImageViews) {
							if (imv != null) {
								bd = (BitmapDrawable) imv.getDrawable();
								if (bd != null)			
									bds.add(bd);
							}
						}
						postByMail(text, bds); break;
					case 5: postBySMS(text); break;
				}
				break;
				
			case R.id.cancel_button: break;
			
			default: super.onClick(v); break;
		}
	}
}
