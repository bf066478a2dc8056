/*
 * Builds the screen for creating or editing a product, with spinners for category, grade
 * classification and cost grade, price and stock fields, an image picker, and lists of attributes
 * and variants. The spinner adapters read their lists from Globals on every call, so the code
 * calls notifyDataSetChanged after a category is added or cost grades are fetched. Attribute and
 * variant lists live in Globals: onCreate resets them, fills them from the product when a
 * "product_id" extra is present, and updateAttributes redraws them on each resume. Leaving the
 * cost price or markup field, or picking a grade, recomputes overhead, total cost and selling
 * price. saveProduct validates the form, saves the product and its variants locally, then sends
 * the product through the data updater when online.
 */
package com.mivivik.retailpay.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AddCategory;
import com.mivivik.retailpay.data.entities.Category;
import com.mivivik.retailpay.data.entities.CostGrade;
import com.mivivik.retailpay.data.entities.GradeTitle;
import com.mivivik.retailpay.data.entities.Product;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.helpers.ImageFetcher;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.AddCategoryCommand;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetCostGradesCommand;
import com.mivivik.retailpay.singletons.Constants;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.ExpandablePanel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AddProductActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request code passed to the gallery picker; onActivityResult only handles results that carry
	 * this value.
	 */
	public static final int PICK_IMAGE_REQUEST_CODE = 61422;
	private Spinner mSpinner;
	private Spinner mClassificationSpinner;
	private Spinner mGradeSpinner;
	/**
	 * Product being edited, loaded when the "product_id" extra is present; saveProduct takes the
	 * update path when this is non-null and the create path when it is null.
	 */
	private Product mProduct;
	/**
	 * Points at the processed "tmp.jpg" in the files directory, but only after an image pick
	 * succeeds; while null, saving leaves the product's image id unchanged.
	 */
	private File mSelectedImage;
	private EditText mCostPriceEditText;
	private EditText mOverheadEditText;
	private EditText mTotalCostEditText;
	private EditText mMarkupEditText;
	private EditText mSellingPriceEditText;
	private EditText mReorderLevelEditText;
	private ExpandablePanel mVariantsPanel;
	private ExpandablePanel mOverheadPanel;
	private LinearLayout mAttributesContainer;
	private LinearLayout mVariantsContainer;
	private TextView mButtonAddVariant;
	private TextView mButtonAddAttribute;
	private RelativeLayout mAddAttributeContainer;
	private LinearLayout mVariantsSection;
	private LinearLayout mNoVariantsContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableSideMenu(savedInstanceState);
		setTitle(R.string.add_product_title);

		createBottomBar(new BottomBarButtonDAO[] { 
			new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this),
			new BottomBarButtonDAO(R.id.save_button, getString(R.string.save), R.drawable.icon_save, this) 
		});

		View root = getLayoutInflater().inflate(R.layout.add_product_content, null);
		
		mNoVariantsContent = (LinearLayout)root.findViewById(R.id.noVariantsContent);
		
		mOverheadPanel = (ExpandablePanel)root.findViewById(R.id.overheadPanel);
		// Freemium accounts never see the overhead panel, so for them the panel is never expanded
		// and the selling price is always based on the plain cost price.
		if (Globals.isFreemium()){
			mOverheadPanel.setVisibility(View.GONE);
		}
		mSpinner = (Spinner) root.findViewById(R.id.selectCategoryDropdown);
		mClassificationSpinner = (Spinner) root.findViewById(R.id.classificationSpinner);
		
		mVariantsPanel = (ExpandablePanel)root.findViewById(R.id.variantsPanel);
		
		mAttributesContainer = (LinearLayout)root.findViewById(R.id.attributesContainer);
		mAddAttributeContainer = (RelativeLayout)root.findViewById(R.id.addAttributeContainer);
		mButtonAddAttribute = (TextView)root.findViewById(R.id.buttonAddAttribute);
		mButtonAddAttribute.setOnClickListener(this);
		mVariantsContainer = (LinearLayout)root.findViewById(R.id.variantsContainer);
		mVariantsSection = (LinearLayout)root.findViewById(R.id.variantsSection);
		
		// The shared attribute and variant lists start empty on every creation, so entries left
		// from an earlier product screen do not carry over.
		Globals.setAttributes(new ArrayList<String>());
		Globals.setVariants(new ArrayList<Product>());
		
		mButtonAddVariant = (TextView)root.findViewById(R.id.buttonAddVariant);
		mButtonAddVariant.setOnClickListener(this);
		
		mGradeSpinner = (Spinner) root.findViewById(R.id.gradeSpinner);

		// Each adapter call reads the current list from Globals, so refreshing the adapter is
		// enough to show a changed list; a null list counts as empty, and an out-of-range position
		// gives a null item that getView leaves unlabelled.
		mSpinner.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				List<Category> categories = Globals.getCategories();
				return categories != null? categories.size() : 0;
			}

			@Override
			public Object getItem(int location) {
				List<Category> categories = Globals.getCategories();
				return categories != null && location < categories.size() ? categories.get(location) : null;
			}

			@Override
			public long getItemId(int position) {
				// All items report id 0; the code looks items up by position instead.
				return 0;
			}

			@Override
			public View getView(int location, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.dropdown_item, parent, false);
				}
				Category category = (Category) getItem(location);
				if (category != null) {
					TextView label = (TextView) convertView.findViewById(R.id.label);
					label.setText(category.getCategoryName());
				}
				return convertView;
			}
		});

		
		// Classification spinner lists the grade titles from Globals; its selection decides which
		// cost grades the grade spinner shows.
		mClassificationSpinner.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				List<GradeTitle> gradeTitles = Globals.getGradeTitles();
				return gradeTitles != null? gradeTitles.size() : 0;
			}

			@Override
			public Object getItem(int location) {
				List<GradeTitle> gradeTitles = Globals.getGradeTitles();
				return gradeTitles != null && location < gradeTitles.size() ? gradeTitles.get(location) : null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int location, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.dropdown_item, parent, false);
				}
				GradeTitle gradeTitle = (GradeTitle) getItem(location);
				if (gradeTitle != null) {
					TextView label = (TextView) convertView.findViewById(R.id.label);
					label.setText(gradeTitle.getGradeTitle());
				}
				return convertView;
			}
		});
		
		// A new or cleared classification sends the grade spinner to loadCostGradesIfNeeded, which
		// refreshes the list and the overhead figures.
		mClassificationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				loadCostGradesIfNeeded();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				loadCostGradesIfNeeded();				
			}
		});
		
		// Cost grades are looked up by the grade title id currently selected in the classification
		// spinner, so with no classification selected the list is empty; any change to that
		// selection needs a notifyDataSetChanged on this adapter.
		mGradeSpinner.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				GradeTitle gradeTitle = (GradeTitle)mClassificationSpinner.getSelectedItem();
				if(gradeTitle != null){
					List<CostGrade> costGrades = Globals.getCostGrades(gradeTitle.getGradeTitleId());
					return costGrades != null? costGrades.size() : 0;
				} else {
					return 0;
				}
			}

			@Override
			public Object getItem(int location) {
				GradeTitle gradeTitle = (GradeTitle)mClassificationSpinner.getSelectedItem();
				if(gradeTitle != null){
					List<CostGrade> costGrades = Globals.getCostGrades(gradeTitle.getGradeTitleId());
					return costGrades != null && location < costGrades.size() ? costGrades.get(location) : null;
				} else {
					return null;
				}
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int location, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.dropdown_item, parent, false);
				}
				CostGrade costGrade = (CostGrade) getItem(location);
				if (costGrade != null) {
					TextView label = (TextView) convertView.findViewById(R.id.label);
					label.setText(costGrade.getGradeName());
				}
				return convertView;
			}
		});
		
		// A chosen grade fills the overhead and total cost fields; clearing the selection resets
		// both to 0.00.
		mGradeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				updateOverheadCost((CostGrade)mGradeSpinner.getSelectedItem());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				updateOverheadCost(null);				
			}
		});
		
		mSelectedImage = null;
		getContentContainer().addView(root);
		findViewById(R.id.addNewCategory).setOnClickListener(this);
		findViewById(R.id.pickImageButton).setOnClickListener(this);
		
		mCostPriceEditText = (EditText)findViewById(R.id.costPriceEditText);
		mCostPriceEditText.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean focused) {
				// Recalculates only when focus leaves the field, so values are not recomputed
				// while the user is still typing.
				if(!focused){
					// The total cost follows the cost price; with the panel expanded this also
					// recomputes the selling price.
					updateOverheadCost((CostGrade)mGradeSpinner.getSelectedItem());
					// With the panel collapsed, updateOverheadCost does not touch the selling
					// price, so it is recalculated here from the plain cost price.
					if(!mOverheadPanel.isExpanded()){
						calculateSellingPrice();
					}
				}
			}
		});
		
		mOverheadEditText = (EditText) findViewById(R.id.overheadEditText);
		mTotalCostEditText = (EditText) findViewById(R.id.totalCostEditText);
		
		// Overhead and total cost are disabled and only set by updateOverheadCost, never typed in
		// by the user.
		mOverheadEditText.setText("0.00");
		mTotalCostEditText.setText("0.00");
		mOverheadEditText.setEnabled(false);
		mTotalCostEditText.setEnabled(false);
		
		mMarkupEditText = (EditText)findViewById(R.id.markupEditText);
		mMarkupEditText.setText("0.00");
		mMarkupEditText.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean focused) {
				if(!focused){
					calculateSellingPrice();
				}
			}
		});
		
		mSellingPriceEditText = (EditText)findViewById(R.id.sellingPriceEditText);
		
		EditText quantityToStockEditText = (EditText)findViewById(R.id.quantityToStockEditText);
		quantityToStockEditText.setText("0");
		
		mReorderLevelEditText = (EditText)findViewById(R.id.reorderLevelEditText);
		
		// Edit mode: the extra's int id (0 if missing) loads the product with its variants, and
		// the form is filled from it.
		if (getIntent().hasExtra("product_id")) {
			setTitle(R.string.update_product_title);
			int productId = getIntent().getIntExtra("product_id", 0);
			
			mProduct = Utils.loadProductWithVariants(productId);
			
			// The category is selected only when its id is among the loaded categories; if it is
			// not, the spinner keeps its default selection.
			int catIndex = getCategoryIndexForId(mProduct.getProductCategory());
			if (catIndex != -1) {
				mSpinner.setSelection(catIndex);
			}
			((EditText)findViewById(R.id.productNameEditText)).setText(mProduct.getProductDescription());
			mCostPriceEditText.setText(Utils.formatAmountNoException(mProduct.getTransferCost()));
			mSellingPriceEditText.setText(Utils.formatAmountNoException(mProduct.getProductPrice()));
			((EditText)findViewById(R.id.descriptionEditText)).setText(mProduct.getProductMessage());
			// Reorder level shows with one decimal in US format, so 5 becomes "5.0" whatever the
			// device locale.
			mReorderLevelEditText.setText(String.format(Locale.US, "%1.1f", mProduct.getProductReorderLevel()));
			((CheckBox)findViewById(R.id.checkbox)).setChecked(mProduct.getTaxInclusive() != 0);
			int imageId = mProduct.getImageId();
			// An image id of 0 means the product has no image, so nothing is fetched.
			if (imageId != 0){
				ImageView productImage = (ImageView)findViewById(R.id.productImage);
				new ImageFetcher(imageId, productImage).start();
			}
			
			// Only the attribute names (the map keys) are kept; their values are dropped here, and
			// saveProduct stores each name with an empty value.
			HashMap<String, String> attributes = mProduct.getAttributes();
			if(attributes != null){
				for(String key : attributes.keySet()){
					Globals.getAttributes().add(key);
				}
			}

			List<Product> variants = mProduct.getVariants();
			if(variants != null){
				Globals.getVariants().addAll(variants);
			}
		} else {
			// New product: price fields start at 0.00 and the reorder level at 0.0, the same
			// formats edit mode produces.
			mCostPriceEditText.setText("0.00");
			mSellingPriceEditText.setText("0.00");
			mReorderLevelEditText.setText("0.0");
		}
		setupUI(null);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		updateAttributes();
	}
	
	/**
	 * Selling price equals base cost plus markup. The base is the cost price, or the total cost
	 * when the overhead panel is expanded. A markup ending in "%" is a percentage of the base. For
	 * example, with a base of 80 and a markup of 25, "25%" gives 80 + 80*25/100 = 100.00, and a
	 * plain "25" gives 105.00.
	 */
	private void calculateSellingPrice(){
		try{
			String costPriceStr = checkInputField(R.id.costPriceEditText, R.string.cost_price, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PRICE);
			String markupStr = checkInputField(R.id.markupEditText, R.string.markup, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_DECIMAL_OR_PERCENT);
			
			double costPrice = Utils.parseAmount(costPriceStr);
			// Both fields are still validated first, so an invalid cost price stops the
			// calculation even when the total cost would be used.
			if(mOverheadPanel.isExpanded()){
				String totalCostStr = checkInputField(R.id.totalCostEditText, R.string.total_cost, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PRICE);
				costPrice = Utils.parseAmount(totalCostStr);
			}
			double markup = Utils.parseAmount(markupStr);

			
			double sellingPrice = 0;
			boolean isPercentage = mMarkupEditText.getText().toString().endsWith("%");
			if(isPercentage){
				sellingPrice = costPrice + costPrice * markup/100;
			} else{
				sellingPrice = costPrice + markup;
			}
			mSellingPriceEditText.setText(Utils.formatAmountNoException(sellingPrice));
		} catch(Exception ex){
			// Any validation or parse failure ends the calculation, and its message is passed to a
			// MessageDialog; the selling price field keeps its previous value.
			new MessageDialog(this, ex.getMessage()){};
		}
	}
	
	/**
	 * Finds the first category whose toString text matches the name ignoring case, or returns -1;
	 * used to avoid creating a duplicate category.
	 */
	private int getCategoryIndexForName(String name) {
		for (int i = 0; i < mSpinner.getAdapter().getCount(); i++) {
			String n = mSpinner.getAdapter().getItem(i).toString();
			if (name.compareToIgnoreCase(n) == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds the first category whose code matches ignoring case, skipping null categories and null
	 * codes, or returns -1.
	 */
	private int getCategoryIndexForCode(String categoryCode){
		for (int i = 0; i < mSpinner.getAdapter().getCount(); i++) {
			Category category = (Category)mSpinner.getAdapter().getItem(i);
			if (category != null && category.getCategoryCode() != null && category.getCategoryCode().compareToIgnoreCase(categoryCode) == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds the position of the category with this id, or returns -1 when none is loaded.
	 */
	private int getCategoryIndexForId(int categoryId){
		for (int i = 0; i < mSpinner.getAdapter().getCount(); i++) {
			Category category = (Category)mSpinner.getAdapter().getItem(i);
			if (category != null && category.getCategoryId() == categoryId) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_button:
			saveProduct();
			break;
		// These ids are handled here without any action, so they never reach super.onClick.
		case R.id.cancel_button:
		case R.id.more_button:
			break;
		case R.id.addNewCategory:
			showAddCategoryDialog("");
			break;
		case R.id.buttonAddAttribute:
			addAttribute();
			break;
		case R.id.buttonAddVariant:
			// Freemium accounts are limited to three variants: when three already exist, the
			// fourth is refused with an error and the variant screen is not opened.
			if(Globals.isFreemium() && Globals.getVariants().size() >= 3){
				showErrorMessage(R.string.you_cannot_create_more_variants);
				return;
			}
			addVariant();
			break;
		case R.id.pickImageButton:
			pickPhoto();
			break;
		default:
			super.onClick(v);
			break;
		}

	}

	/**
	 * Asks for a category name, pre-filled with enteredValue so the dialog can be shown again
	 * after a blank entry.
	 */
	private void showAddCategoryDialog(String enteredValue) {
		new MessageDialog(this, R.string.enter_category_name, enteredValue, InputType.TYPE_CLASS_TEXT) {
			@Override
			public void accept(Object value) {
				String name = value.toString().trim();
				
				// Names are trimmed and cut to 64 characters; if a category with that name already
				// exists, it is selected and no new category is created.
				if (name.length() > 0) {
					if (name.length() > 64)
						name = name.substring(0, 64);
					int catIndex = getCategoryIndexForName(name);
					if (catIndex != -1) {
						mSpinner.setSelection(catIndex);
					}
					else {
						addCategory(name);
					}
				}
				else {
					// A blank name shows an error and reopens the same dialog.
					showErrorMessage(R.string.category_name_cannot_be_blank);
					showAddCategoryDialog(name);
				}
			};
		};
	}
	
	/**
	 * Starts picking a photo from the gallery.
	 */
	public void pickPhoto() {
		// Opens any app that can pick an image; the result comes back in onActivityResult with
		// PICK_IMAGE_REQUEST_CODE.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, PICK_IMAGE_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.out("onActivityResult " + requestCode + " " + resultCode);
		// Cancelled picks and other request codes are ignored, so the previous selection stays.
		if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			Uri selectedImage = data.getData();
			try {
				// The picked image is processed into "tmp.jpg" and shown in the preview.
				// mSelectedImage is set only after that succeeds, and a failure just prints the
				// stack trace.
				Bitmap b = Utils.correct(this, selectedImage, "tmp.jpg", false, 200, 75);
				((ImageView)findViewById(R.id.productImage)).setImageBitmap(b);
				mSelectedImage = new File(getFilesDir(), "tmp.jpg");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates a category remotely with a random 32-character hex code (a UUID without dashes). The
	 * wait indicator shown before the call is hidden in the error, success and cancel callbacks
	 * alike.
	 */
	private void addCategory(String name) {
		AddCategory params = new AddCategory();
		params.setCategoryCode(UUID.randomUUID().toString().replace("-", ""));
		params.setCategoryName(name);
		params.setMerchantId(Globals.getMerchant().getMerchantId());
		showWait();
		new AddCategoryCommand(this, h, params, new CommandListener<Object>() {

			@Override
			public void onError(String message, Object details) {
				hideWait();
				showErrorMessage(message);
			}

			@Override
			public void onSuccess(Object object) {
				hideWait();
				((BaseAdapter) mSpinner.getAdapter()).notifyDataSetChanged();
				// The new category is selected, on a new product and on an edited one.
				int catIndex = getCategoryIndexForId(((Category) object).getCategoryId());
				if (catIndex != -1) {
					mSpinner.setSelection(catIndex);
				}
			}
			
			@Override
			public void cancelled() {
				hideWait();				
			}
		}).execute();
	}
	
	/**
	 * Makes sure cost grades for the selected classification are cached. When the cached list is
	 * empty, they are fetched, and on success the grade list and overhead are refreshed again.
	 * Either way, the spinner is refreshed at once from the cache, so until the fetch finishes an
	 * empty cache gives no grade and overhead reads 0.00.
	 */
	private void loadCostGradesIfNeeded(){
		GradeTitle gradeTitle = (GradeTitle)mClassificationSpinner.getSelectedItem();
		// No classification means the grade adapter has nothing to list; refreshing it clears the
		// grade spinner.
		if(gradeTitle == null){
			((BaseAdapter)mGradeSpinner.getAdapter()).notifyDataSetChanged();
		} else {
			//Check to see if it has been loaded
			List<CostGrade> costGrades = Globals.getCostGrades(gradeTitle.getGradeTitleId());
			// An empty cached list counts as not yet loaded, so a classification with no grades is
			// fetched again each time it is selected.
			if(costGrades.size() == 0){
				new GetCostGradesCommand(this, h, Globals.getMerchant().getMerchantId(), gradeTitle.getGradeTitleId(), new CommandListener<Object>() {

					@Override
					public void onError(String message, Object details) {
						showErrorMessage(message);
					}

					@Override
					public void onSuccess(Object object) {
						((BaseAdapter)mGradeSpinner.getAdapter()).notifyDataSetChanged();
						updateOverheadCost((CostGrade)mGradeSpinner.getSelectedItem());
					}
					
					@Override
					public void cancelled() {}
				}).execute();
			}
			((BaseAdapter)mGradeSpinner.getAdapter()).notifyDataSetChanged();
			// Runs right away with whatever grade is now selected, before any fetch has returned.
			updateOverheadCost((CostGrade)mGradeSpinner.getSelectedItem());
		}
	}
	
	/**
	 * Overhead is the grade's cost, and total cost is that cost plus the cost price field, which
	 * is parsed without throwing. For example, a cost price of 80.00 and a grade cost of 20 give
	 * an overhead of 20.00 and a total of 100.00. The selling price follows only when the overhead
	 * panel is expanded.
	 */
	private void updateOverheadCost(CostGrade costGrade){
		if (costGrade != null){
			mOverheadEditText.setText(Utils.formatAmountNoException(costGrade.getCost()));
			double costPrice = Utils.parseAmountNoException(mCostPriceEditText.getText().toString());
			mTotalCostEditText.setText(Utils.formatAmountNoException(costGrade.getCost() + costPrice));
			if(mOverheadPanel.isExpanded()){
				calculateSellingPrice();
			}
		} else {
			// With no grade, both derived fields go back to 0.00 and the selling price is left as
			// it is.
			mOverheadEditText.setText("0.00");
			mTotalCostEditText.setText("0.00");
		}
	}
	
	/**
	 * Rebuilds the attribute and variant rows from the shared Globals lists. It runs on resume and
	 * after every add or delete, so the views always match the lists.
	 */
	private void updateAttributes(){
		final List<String> attributes = Globals.getAttributes();
		final List<Product> variants = Globals.getVariants();
		// The add-attribute control disappears once Constants.MAX_PRODUCT_ATTRIBUTES attributes
		// are chosen, and variants can only be added after at least one attribute exists.
		mAddAttributeContainer.setVisibility(attributes.size() < Constants.MAX_PRODUCT_ATTRIBUTES? View.VISIBLE : View.GONE);
		
		mVariantsSection.setVisibility(attributes.size() > 0? View.VISIBLE : View.GONE);
		mAttributesContainer.removeAllViews();
		for(final String attribute: attributes){
			RelativeLayout attributeRow = (RelativeLayout)getLayoutInflater().inflate(R.layout.attribute_row, null);
			((TextView)attributeRow.findViewById(R.id.attribute)).setText(attribute);
			
			// Once any variant exists, attributes can no longer be deleted: the delete control is
			// hidden and the label takes its space through weight 1.
			if(variants.size() > 0){
				attributeRow.findViewById(R.id.delete).setVisibility(View.GONE);
				((TextView)attributeRow.findViewById(R.id.attribute)).setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
			} else {
				// Deleting removes the attribute from the shared list and redraws everything,
				// which also updates the add-attribute and variants-section visibility.
				attributeRow.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						attributes.remove(attribute);
						updateAttributes();
					}
				});
			}
			
			mAttributesContainer.addView(attributeRow);
		}
		
		// Each variant row shows name, selling price, quantity and cost, and tapping any of the
		// four opens that variant in the editor.
		mVariantsContainer.removeAllViews();
		for(final Product variant: variants){
			RelativeLayout variantRow = (RelativeLayout)getLayoutInflater().inflate(R.layout.variant_row, null);
			
			OnClickListener variantClickListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editVariant(variant);
				}
			};
			
			((TextView)variantRow.findViewById(R.id.title)).setText(variant.getProductDescription());
			((TextView)variantRow.findViewById(R.id.sellingPrice)).setText(Utils.formatNairaAmountNoException(variant.getProductPrice()));
			((TextView)variantRow.findViewById(R.id.quantity)).setText(Utils.formatQuantity(variant.getProductQuantity()));
			((TextView)variantRow.findViewById(R.id.costPrice)).setText(Utils.formatNairaAmountNoException(variant.getTransferCost()));
			
			variantRow.findViewById(R.id.title).setOnClickListener(variantClickListener);
			variantRow.findViewById(R.id.sellingPrice).setOnClickListener(variantClickListener);
			variantRow.findViewById(R.id.quantity).setOnClickListener(variantClickListener);
			variantRow.findViewById(R.id.costPrice).setOnClickListener(variantClickListener);
			
			// Deleting a variant first asks for confirmation; on yes, it leaves the shared list
			// and disappears from the database on the next save, when the stored variants are
			// replaced.
			variantRow.findViewById(R.id.delete).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					new MessageDialog(AddProductActivity.this, 0, R.string.delete_variant_question, R.string.yes, R.string.no){

						@Override
						public void reject() {}

						@Override
						public void accept() {
							variants.remove(variant);
							updateAttributes();
						}
						
					};
				}
			});
			
			mVariantsContainer.addView(variantRow);
		}
		
		// Refreshes the expandable panel after its rows change.
		mVariantsPanel.refresh();
		
		// The placeholder shows only when there are no variants.
		mNoVariantsContent.setVisibility(variants.size() > 0? View.GONE : View.VISIBLE);
		
	}
	
	/**
	 * Offers only the attributes from Constants.PRODUCT_ATTRIBUTES that are not yet chosen, so the
	 * same attribute cannot be added twice; at the limit nothing opens.
	 */
	private void addAttribute(){
		final List<String> attributes = Globals.getAttributes();
		if(attributes.size() < Constants.MAX_PRODUCT_ATTRIBUTES){
			List<String> remainingAttributes = new ArrayList<String>();
			for(final String attribute: Constants.PRODUCT_ATTRIBUTES){
				if(!attributes.contains(attribute)){
					remainingAttributes.add(attribute);
				}
			}
			// The picked entry arrives in accept(Object) as a String; the no-argument accept does
			// nothing.
			new MessageDialog(this, R.string.select_an_attribute, new ArrayAdapter<String>(this, R.layout.popup_list_item, remainingAttributes), -1){
				
				@Override
				public void accept() {}
				
				@Override
				public void accept(Object tag) {
					String attribute = (String)tag;
					attributes.add(attribute);
					updateAttributes();
				}
			};
		}
	}
	
	/**
	 * The product name must pass validation before a variant can be added; the new variant carries
	 * it as its parent description and is handed to AddVariantActivity through Globals.setVariant.
	 */
	private void addVariant(){
		try{
			String productName = checkInputField(R.id.productNameEditText, R.string.product_name, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
			
			Product variant = new Product();
			variant.setParentProductDescription(productName);
			
			// The new Product is only handed over here; this method does not add it to
			// Globals.getVariants().
			Globals.setVariant(variant);
			startActivity(AddVariantActivity.class);
		} catch(Exception ex){
			new MessageDialog(this, ex.getMessage()){};
		}
		
	}

	/**
	 * Same hand-off as addVariant, but it passes the existing list entry itself, with its parent
	 * description refreshed from the current product name.
	 */
	private void editVariant(Product variant){
		try{
			String productName = checkInputField(R.id.productNameEditText, R.string.product_name, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
			variant.setParentProductDescription(productName);
			Globals.setVariant(variant);
			startActivity(AddVariantActivity.class);
		} catch(Exception ex){
			new MessageDialog(this, ex.getMessage()){};
		}
		
	}
	/**
	 * Saves the form as a new product or as an update to mProduct, depending on whether mProduct
	 * is set.
	 */
	private void saveProduct() {
		Category category = (Category)mSpinner.getSelectedItem();
		// A missing category is reported on its own, before any other field is checked.
		if(category == null){
			System.out.println("nothing selected");
			new MessageDialog(this, getString(R.string.product_category) + ": " + getString(R.string.this_field_is_required)){};
		} else {
			// Fields are checked in order, and the first invalid one throws; the catch at the end
			// shows its message and nothing is saved.
			try{
				String productName = checkInputField(R.id.productNameEditText, R.string.product_name, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
				String costPriceStr = checkInputField(R.id.costPriceEditText, R.string.cost_price, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PRICE);
				checkInputField(R.id.totalCostEditText, R.string.total_cost, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PRICE);
				checkInputField(R.id.markupEditText, R.string.markup, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_DECIMAL_OR_PERCENT);
				String sellingPrice = checkInputField(R.id.sellingPriceEditText, R.string.selling_price, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PRICE);
				String quantityToStock = checkInputField(R.id.quantityToStockEditText, R.string.quantity_to_stock, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_DECIMAL);
				String description = checkInputField(R.id.descriptionEditText, R.string.description, 0, LONG_INPUT_LENGTH, TYPE_INPUT_TEXT);
				String reorderLevel = checkInputField(R.id.reorderLevelEditText, R.string.stock_reorder_level, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_DECIMAL);
				boolean tax = ((CheckBox)findViewById(R.id.checkbox)).isChecked();
				
				 // Update path: overwrites the loaded product's fields, keeping its id, code and
				 // barcode.
				 if (mProduct != null){
					 //Update Product
					 mProduct.setProductType(Constants.PRODUCT_TYPE_SIMPLE);
					 mProduct.setProductCategory(category.getCategoryId());
					 mProduct.setProductDescription(productName);
					 mProduct.setProductPrice(Utils.parseAmount(sellingPrice));
					 // The MRSP is always set equal to the new selling price.
					 mProduct.setProductMrsp(mProduct.getProductPrice());
					 mProduct.setProductReorderLevel(Utils.parseAmount(reorderLevel));
					 mProduct.setProductMessage(description);
					 mProduct.setMerchantId(Globals.getMerchant().getMerchantId());
					 // A newly picked image is stored under a fresh image id; without a new pick,
					 // the existing image id stays.
					 if(mSelectedImage != null){
						byte[] bytes = Utils.getFileAsByteArray(mSelectedImage);
						int imageId = Globals.generateImageId();
						ImageFetcher fetcher = new ImageFetcher(imageId, new ImageView(this));
						fetcher.saveBitmap(bytes);
						mProduct.setImageId(imageId);
					 }
					 mProduct.setTaxInclusive(tax?1:0);
					 mProduct.setUnitId(1);
					 mProduct.setTransferCost(Utils.parseAmount(costPriceStr));
					mProduct.setStatus(Constants.STATUS_DIRTY);
					// Attributes are saved as names mapped to empty values.
					HashMap<String, String> attributes = new HashMap<String, String>();
					for(String attribute: Globals.getAttributes()){
						attributes.put(attribute, "");
					}
					mProduct.setAttributes(attributes);
					// Stock added by this save: with variants, it is the sum of their transfer
					// quantities added to the stock on hand. For example, on-hand 10 with variant
					// transfers of 3 and 4 gives 17. Without variants, the quantity-to-stock field
					// is added to both quantity and transfer quantity, so on-hand 10 plus 5 gives
					// 15.
					double stock = 0.0;
					List<Product> variants = new ArrayList<Product>();
					for(Product variant : Globals.getVariants()){
						variants.add(prepareVariant(mProduct, variant));
						stock += variant.getTransferQuantity();
					}
					if(variants.size() > 0){
						mProduct.setProductQuantity(mProduct.getProductQuantity() + stock);
					} else {
						// Without variants the quantity-to-stock field is parsed here.
						stock = Utils.parseAmount(quantityToStock);
						mProduct.setProductQuantity( mProduct.getProductQuantity() + stock);
						mProduct.setTransferQuantity( mProduct.getTransferQuantity() + stock);
					}
					// The variant flag and count come from the prepared list, which has one entry
					// per variant in Globals.
					mProduct.setHasVariants(variants.size() > 0);
					mProduct.setNumberOfVariants(variants.size());
					// The parent is saved first. Then every stored variant of it is deleted and
					// the prepared ones are saved again, so variants removed on screen also leave
					// the database.
					Product.sql().save(mProduct);
					
					//Delete old variants
					Product.sql().delete("parentProductId = ?", new String[]{String.valueOf(mProduct.getProductId())});
					
					//Add all variants
					for(Product variant : variants){
						// Variants that already existed keep their ids; new ones, with id 0, get a
						// generated id.
						if(variant.getProductId() == 0)
							variant.setProductId(Product.sql().generateId());
						variant.setParentProductId(mProduct.getProductId());
						Product.sql().save(variant);
					}
					
					// Flags the product list and details for refresh before the remote call, so
					// they refresh even when the product is only cached offline.
					Globals.setRefreshProductList(true);
					Globals.setRefreshProductDetails(true);
					// Online, the product is sent with a wait indicator and the command listener;
					// offline, the user is told it was cached.
					if(Globals.isOnline()){
						showWait();
						Globals.getDataUpdater().updateProduct(mProduct, getCommandListener(R.string.product_was_cached_while_offline));
					} else {
						cachedWhileOfflineMessage(R.string.product_was_cached_while_offline);
					}
				 } else {
					 //Create Product
					 Product newProduct = new Product();
					 // Create path: a new local id, and a random 32-character hex code that also
					 // serves as the barcode.
					 newProduct.setProductId(Product.sql().generateId());
					 newProduct.setProductCode(UUID.randomUUID().toString().replace("-", ""));
					 newProduct.setProductCategory(category.getCategoryId());
					 newProduct.setProductDescription(productName);
					 newProduct.setProductPrice(Utils.parseAmount(sellingPrice));
					 newProduct.setProductMrsp(newProduct.getProductPrice());
					 newProduct.setProductReorderLevel(Utils.parseAmount(reorderLevel));
					 newProduct.setProductMessage(description);
					 newProduct.setMerchantId(Globals.getMerchant().getMerchantId());
					 newProduct.setProductBarCode(newProduct.getProductCode());
	
					 if(mSelectedImage != null){
						byte[] bytes = Utils.getFileAsByteArray(mSelectedImage);
						int imageId = Globals.generateImageId();
						ImageFetcher fetcher = new ImageFetcher(imageId, new ImageView(this));
						fetcher.saveBitmap(bytes);
						newProduct.setImageId(imageId);
					 }
					 newProduct.setTaxInclusive(tax?1:0);
					 newProduct.setUnitId(1);
					 // For a new product without variants, the quantity on hand equals the
					 // quantity to stock; with variants, it is the sum of the variants' transfer
					 // quantities.
					 newProduct.setTransferQuantity(Utils.parseAmount(quantityToStock));
					 newProduct.setProductType(Constants.PRODUCT_TYPE_SIMPLE);
					 newProduct.setTransferCost(Utils.parseAmount(costPriceStr));
					 newProduct.setStatus(Constants.STATUS_DIRTY);
					 
					HashMap<String, String> attributes = new HashMap<String, String>();
					for(String attribute: Globals.getAttributes()){
						attributes.put(attribute, "");
					}
					newProduct.setAttributes(attributes);
					
					double stock = 0.0;					
					List<Product> variants = new ArrayList<Product>();
					for(Product variant : Globals.getVariants()){
						variants.add(prepareVariant(newProduct, variant));
						stock += variant.getTransferQuantity();
					}
					if(variants.size() > 0){
						newProduct.setProductQuantity(stock);
					} else {
						newProduct.setProductQuantity(newProduct.getTransferQuantity());
					}
					newProduct.setHasVariants(variants.size() > 0);
					newProduct.setNumberOfVariants(variants.size());
					
					Product.sql().save(newProduct);
					
					//Delete old variants
					Product.sql().delete("parentProductId = ?", new String[]{String.valueOf(newProduct.getProductId())});
					
					//Add all variants
					for(Product variant : variants){
						// Every variant of a new product gets a fresh id, whatever id it carried
						// before.
						variant.setProductId(Product.sql().generateId());
						variant.setParentProductId(newProduct.getProductId());
						Product.sql().save(variant);
					}

					Globals.setRefreshProductList(true);
					Globals.setRefreshProductDetails(true);
					if(Globals.isOnline()){
						showWait();
						Globals.getDataUpdater().addProduct(newProduct, getCommandListener(R.string.product_was_cached_while_offline));
					} else {
						cachedWhileOfflineMessage(R.string.product_was_cached_while_offline);
					}
					
				 }
			} catch(final Exception ex) {
				// Any validation or save failure is reported through a MessageDialog with the
				// exception's message.
				new MessageDialog(this, ex.getMessage()){};
			}
		}
	}
	
	/**
	 * Builds a new Product from a variant entry. Category, merchant, unit and product type come
	 * from the parent, so these must be set on the parent before this is called, as both save
	 * paths do. Name, prices, quantities, cost and attributes come from the entry.
	 */
	private Product prepareVariant(Product parent, Product tempVariant){
		Product variant = new Product();
		variant.setProductId(tempVariant.getProductId());
		// A variant without a code gets a random 32-character hex one, which is also used as its
		// barcode.
		variant.setProductCode(tempVariant.getProductCode() != null? tempVariant.getProductCode() : UUID.randomUUID().toString().replace("-", ""));
		variant.setProductCategory(parent.getProductCategory());
		variant.setProductDescription(tempVariant.getProductDescription());
		variant.setProductMrsp(tempVariant.getProductPrice());
		variant.setProductPrice(tempVariant.getProductPrice());
		variant.setMerchantId(parent.getMerchantId());
		variant.setUnitId(parent.getUnitId());
		// The variant screen has already added the quantity to stock to the stock on hand.
		variant.setProductQuantity(tempVariant.getProductQuantity());
		variant.setProductBarCode(variant.getProductCode());
		variant.setProductType(parent.getProductType());
		variant.setTransferCost(tempVariant.getTransferCost());
		variant.setTransferQuantity(tempVariant.getTransferQuantity());
		variant.setAttributes(tempVariant.getAttributes());
		// Entries without a status are marked STATUS_NEW; existing statuses are kept.
		variant.setStatus(tempVariant.getStatus() != null ? tempVariant.getStatus() : Constants.STATUS_NEW);
		return variant;
	}
	
}
