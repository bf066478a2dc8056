/*
 * Lets the user pick one of six share channels for one or more products and edit a generated
 * message before previewing or sharing it. onCreate reads product ids from the intent and builds
 * the channel radio buttons and their icons in a fixed index order. It then starts an image load
 * for each product and composes the default text. onClick either hands the text, ids and chosen
 * channel index to ShareProductPreviewActivity, or shares directly through the inherited post
 * methods using the images fetched during onCreate.
 */
package com.mivivik.retailpay.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.Product;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.helpers.ImageFetcher;
import com.mivivik.retailpay.helpers.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShareProductActivity extends BaseShareActivity implements View.OnClickListener
{
	private EditText mEditText;
	/**
	 * One entry per product id, at the same index. An entry stays null when its product could not
	 * be loaded, so readers skip nulls.
	 */
	private ImageView mProductsImageView[];
	private String mProductsIds[];
	private RadioButton mRadioButtons[];
	private ImageView mIcons[];
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.share_products_title);
		
		enableSideMenu(savedInstanceState);
		mProductsIds = getIntent().getStringArrayExtra("product_ids");
		createBottomBar(new BottomBarButtonDAO[]{
				new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this),
				new BottomBarButtonDAO(R.id.preview_button, getString(R.string.preview), R.drawable.icon_preview, this),
				new BottomBarButtonDAO(R.id.share_button, getString(R.string.share), R.drawable.icon_share, this)
		});
		View root = getLayoutInflater().inflate(R.layout.share_product_content, null);
		getContentContainer().addView(root);
		mEditText = (EditText) findViewById(R.id.text);		
		mProductsImageView = new ImageView[mProductsIds.length];
		
		// The index order here is the channel code: 0 Facebook, 1 Google+, 2 Twitter, 3 Instagram,
		// 4 email, 5 SMS. mIcons follows the same order, and the share_type switch in
		// ShareProductPreviewActivity relies on it.
		mRadioButtons = new RadioButton[]{(RadioButton) findViewById(R.id.facebook_radio), (RadioButton) findViewById(R.id.google_plus_radio), 
				(RadioButton) findViewById(R.id.twitter_radio), (RadioButton) findViewById(R.id.instagram_radio), (RadioButton) findViewById(R.id.email_radio), 
				(RadioButton) findViewById(R.id.sms_radio)};
		
		mIcons = new ImageView[]{(ImageView) findViewById(R.id.facebook_icon), (ImageView) findViewById(R.id.google_plus_icon), 
				(ImageView) findViewById(R.id.twitter_icon), (ImageView) findViewById(R.id.instagram_icon), (ImageView) findViewById(R.id.email_icon), 
				(ImageView) findViewById(R.id.sms_icon)};
		
		// Each radio routes to onClick, which checks only the clicked button and unchecks the
		// rest.
		for (int i=0; i<mRadioButtons.length; i++) {			
			mRadioButtons[i].setOnClickListener(this);
		}
		
		// if more than one product chosen, then only share over email is possible,
		// so checking email by default and disabling other options.
		if (mProductsIds.length > 1) {
			for (int i=0; i<mRadioButtons.length; i++) {			
				if (mRadioButtons[i].getId() == R.id.email_radio) {
					mRadioButtons[i].setChecked(true);
				}
				else {
					mRadioButtons[i].setEnabled(false);
					mIcons[i].setEnabled(false);
					mIcons[i].setAlpha(0.25f);
				}
			}
		}
		else {
			// single product: the first option is checked by default.
			mRadioButtons[0].setChecked(true);
		}
		setupUI(null);
		String text = getString(R.string.share_message_prefix); 
		
		// building default share text
		for (int i=0; i<mProductsIds.length; i++) {
			// Each id must parse as an integer; a non-numeric one throws here.
			int id = Integer.valueOf(mProductsIds[i]);
			Product p = Utils.loadProductWithVariants(id);
			if (p != null) {
				int imageId = p.getImageId();
				// A product with no image of its own falls back to its parent product's image, if
				// that parent loads.
				if (imageId == 0 && p.getParentProductId() != 0) {
					Product parent = Utils.loadProduct((int) p.getParentProductId());
					if (parent != null)
						imageId = parent.getImageId();
				}				
				// This image view is never added to the layout; it only holds the fetched drawable
				// for sharing.
				ImageView iv = new ImageView(this);
				new ImageFetcher(imageId, iv).start();
				mProductsImageView[i] = iv;			
				List<Product> variants = p.getVariants();
				// The quoted price is the highest of the product and its variants, e.g. a product
				// at 500 with variants at 450 and 700 is quoted at 700.
				double maxPrice = p.getProductPrice();
				if (variants != null) {
					for (Product variant : variants) {
						if (variant.getProductPrice() > maxPrice)
							maxPrice = variant.getProductPrice();
					}				
				}
				// Separators produce a natural list: with products A, B and C the text reads
				// prefix + " A, B and C", and the last item gets the localized "and".
				if (i == 0) {
					text += " ";
				}
				else if (i+1 >= mProductsIds.length) {
					text += " " + getString(R.string.and) + " ";
				}
				else {
					text += ", ";					
				}			
				// The product format string takes the description first, then the naira-formatted
				// maximum price.
				text += String.format(getString(R.string.share_message_product), p.getProductDescription(), Utils.formatNairaAmountNoException(maxPrice));
			}
		}
		
		text+= getString(R.string.share_message_postfix);
		mEditText.setText(text);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also saves the UI helper's state so it survives activity recreation.
		mUiHelper.onSaveInstanceState(outState);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.preview_button:
				// Empty text blocks both preview and share with a required-field dialog;
				// whitespace-only text passes.
				String text = mEditText.getText().toString();
				if (text.length() == 0) {
					new MessageDialog(this, getString(R.string.message_) + " " + getString(R.string.this_field_is_required)) {
						
					};
					return;
				}
				Intent intent = new Intent(this, ShareProductPreviewActivity.class);
				intent.putExtra("share_text", mEditText.getEditableText().toString());
				intent.putExtra("product_ids", mProductsIds);
				// The index of the first checked radio becomes share_type, defaulting to 0 when
				// none is checked.
				int type = 0;
				for (int i=0; i<mRadioButtons.length; i++) {		
					if (mRadioButtons[i].isChecked()) {
						type = i;
						break;
					}
				}				
				intent.putExtra("share_type", type);
				startActivity(intent);
				break;

			case R.id.share_button:
				text = mEditText.getText().toString();						
				if (text.length() == 0) {
					new MessageDialog(this, getString(R.string.message_) + " " + getString(R.string.this_field_is_required)) {
						
					};
					return;
				}
				// Single-image channels use only the first product's drawable, which stays null
				// when that product did not load.
				BitmapDrawable bd = null;
				if (mProductsImageView.length > 0 && mProductsImageView[0] != null) {
					bd = (BitmapDrawable) mProductsImageView[0].getDrawable();
				}
				if (mRadioButtons[0].isChecked()) {
					postToFacebook(text, bd);
				}
				else if (mRadioButtons[1].isChecked()) {
					postByGooglePlus(text, bd);
				}
				else if (mRadioButtons[2].isChecked()) {
					doTwitterStuff(text, bd);
				}
				else if (mRadioButtons[3].isChecked()) {
					postByInstagram(text, bd);
				}
				else if (mRadioButtons[4].isChecked()) {
					// Email is the only channel that attaches every product image, skipping
					// products with no view or no drawable yet.
					ArrayList<BitmapDrawable> bds = new ArrayList<BitmapDrawable>();
					for (ImageView imv : mProductsImageView) {
						if (imv == null)
							continue;
						bd = (BitmapDrawable) imv.getDrawable();
						if (bd != null)			
							bds.add(bd);
					}
					postByMail(text, bds);
				}
				else if (mRadioButtons[5].isChecked()) {
					postBySMS(text);
				}
				break;
				
			case R.id.cancel_button:
				break;
				
			case R.id.facebook_radio:
			case R.id.google_plus_radio:
			case R.id.twitter_radio:
			case R.id.instagram_radio:
			case R.id.email_radio:
			case R.id.sms_radio:
				// Checking only the clicked radio makes the six behave as one exclusive group.
				for (int i=0; i<mRadioButtons.length; i++) {		
					mRadioButtons[i].setChecked(mRadioButtons[i].getId() == v.getId());
				}
				break;
			
			default: super.onClick(v); break;
		}
	}
	
	/**
	 * A tap on a channel icon is routed through onClick with the matching radio button, so the
	 * icon selects that channel.
	 */
	public void onIconClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.facebook_icon: onClick(mRadioButtons[0]); break;
			case R.id.google_plus_icon: onClick(mRadioButtons[1]); break;
			case R.id.twitter_icon: onClick(mRadioButtons[2]); break;
			case R.id.instagram_icon: onClick(mRadioButtons[3]); break;
			case R.id.email_icon: onClick(mRadioButtons[4]); break;
			case R.id.sms_icon: onClick(mRadioButtons[5]); break;
		}
	}
}
