/*
 * Edits the variant held in Globals.getVariant(), either a new one (product id 0) or an existing
 * one. On save it writes the entered values back into that object and adds it to
 * Globals.getVariants() if it isn't there already. Each attribute name from
 * Globals.getAttributes() gets its own text field, prefilled from the variant's attribute map. The
 * selling price is the cost price, or the total cost when the overhead panel is expanded, plus a
 * flat or percentage markup. The overhead comes from two linked spinners. A grade title picked in
 * the classification spinner selects the cost grades listed in the grade spinner, which are cached
 * in Globals and fetched from the service when none are cached.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.CostGrade;
import com.mivivik.retailpay.data.entities.GradeTitle;
import com.mivivik.retailpay.data.entities.Product;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetCostGradesCommand;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.ExpandablePanel;

import java.util.HashMap;
import java.util.List;

public class AddVariantActivity extends BaseActivity {
	
    /**
     * Maps each attribute name to its input field. It is filled in onCreate in
     * Globals.getAttributes() order and read back in the same order by saveVariant.
     */
    private HashMap<String, EditText> mAttributes;
    private Spinner mClassificationSpinner;
    private Spinner mGradeSpinner;
    private EditText mOverheadEditText;
    private EditText mTotalCostEditText;
    private EditText mMarkupEditText;
    private EditText mSellingPriceEditText;
    private EditText mCostPriceEditText;
    /**
     * Whether this panel is expanded decides which cost the selling price builds on. It is hidden
     * for freemium merchants.
     */
    private ExpandablePanel mOverheadPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableSideMenu(savedInstanceState);
		Product variant = Globals.getVariant();
		// A product id of 0 marks a variant not yet saved, which picks the add title rather than
		// the update title.
		setTitle(variant.getProductId() == 0 ? R.string.add_product_variant_title : 
		    R.string.update_product_variant_title);
		createBottomBar(new BottomBarButtonDAO[]{
			new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this),
			new BottomBarButtonDAO(R.id.save_button, getString(R.string.save), R.drawable.icon_save, this),
		});
        View v = getLayoutInflater().inflate(R.layout.add_variant_content, null);	
        mOverheadPanel = (ExpandablePanel) v.findViewById(R.id.overheadPanel);
        if (Globals.isFreemium())
            mOverheadPanel.setVisibility(View.GONE);
        LinearLayout container = (LinearLayout)v.findViewById(R.id.attributesContainer);
        List<String> attrs = Globals.getAttributes();
        ((EditText)v.findViewById(R.id.productNameEditText)).setText(variant.getParentProductDescription());
        mAttributes = new HashMap<String, EditText>();
        // One labelled row per attribute. A value missing from the variant's map, or a null map,
        // leaves the field empty.
        for (String attribute : attrs) {
            View newAttribute = getLayoutInflater().inflate(R.layout.attribute_item, null);
            ((TextView)newAttribute.findViewById(R.id.label)).setText(attribute + ":");
            EditText et = (EditText)newAttribute.findViewById(R.id.value);
            mAttributes.put(attribute, et);
            String valueString = "";
            if (variant.getAttributes() != null && variant.getAttributes().containsKey(attribute))
                valueString = variant.getAttributes().get(attribute);
            et.setText(valueString);
            container.addView(newAttribute);
        }
        mCostPriceEditText = (EditText)v.findViewById(R.id.costPriceEditText);
        // Leaving the cost price field recomputes the total cost and the selling price. The
        // markup field recomputes the selling price too.
        mCostPriceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                // Only losing focus triggers this, not each keystroke. With a grade selected and
                // the panel expanded, updateOverheadCost already recalculates the selling price,
                // so the direct call is limited to a collapsed panel.
                if (!hasFocus) {
                    updateOverheadCost((CostGrade)mGradeSpinner.getSelectedItem());
                    if (!mOverheadPanel.isExpanded())
                        calculateSellingPrice();
                }
            }
        });
        mClassificationSpinner = (Spinner) v.findViewById(R.id.classificationSpinner);
        mGradeSpinner = (Spinner) v.findViewById(R.id.gradeSpinner);
        mClassificationSpinner.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                // Both spinner adapters read Globals on every call instead of holding a list, so
                // notifyDataSetChanged is enough to show newly cached titles or grades.
                List<GradeTitle> titles = Globals.getGradeTitles();
                return titles != null ? titles.size() : 0;
            }

            @Override
            public Object getItem(int i) {
                List<GradeTitle> titles = Globals.getGradeTitles();
                return titles != null && i < titles.size() ? titles.get(i) : null;
            }

            @Override
            public long getItemId(int arg0) {
                // Item ids aren't used by this screen; every item reports 0.
                return 0;
            }

            @Override
            public View getView(int i, View recycleView, ViewGroup arg2) {
                // A recycled view is reused as is; if the item is null, its label keeps whatever
                // text it had.
                if (recycleView == null)
                    recycleView = getLayoutInflater().inflate(R.layout.dropdown_item, arg2, false);
                GradeTitle gt = (GradeTitle)getItem(i);
                if (gt != null) {
                    TextView label = (TextView)recycleView.findViewById(R.id.label);
                    label.setText(gt.getGradeTitle());
                }
                return recycleView;
            }
            
        });
        mClassificationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // Changing or clearing the classification re-syncs the grade spinner and the
                // overhead.
                loadCostGradesIfNeeded();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                loadCostGradesIfNeeded();
            }
        });
        mGradeSpinner.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                int ret = 0;
                // The grade list depends on the current classification, looked up again on every
                // call by its grade title id.
                GradeTitle gt = (GradeTitle)mClassificationSpinner.getSelectedItem();
                if (gt != null) {
                    List<CostGrade> grades = Globals.getCostGrades(gt.getGradeTitleId());
                    if (grades != null)
                        ret = grades.size();
                }
                return ret;
            }

            @Override
            public Object getItem(int i) {
                CostGrade ret = null;
                GradeTitle gt = (GradeTitle)mClassificationSpinner.getSelectedItem();
                if (gt != null) {
                    List<CostGrade> grades = Globals.getCostGrades(gt.getGradeTitleId());
                    if (grades != null && i < grades.size())
                        ret = grades.get(i);
                }
                return ret;
            }

            @Override
            public long getItemId(int arg0) {
                return 0;
            }

            @Override
            public View getView(int i, View recycleView, ViewGroup arg2) {
                if (recycleView == null)
                    recycleView = getLayoutInflater().inflate(R.layout.dropdown_item, arg2, false);
                CostGrade cg = (CostGrade)getItem(i);
                if (cg != null) {
                    TextView label = (TextView)recycleView.findViewById(R.id.label);
                    label.setText(cg.getGradeName());
                }
                return recycleView;
            }
            
        });
        mGradeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // A new grade changes the overhead and total cost.
                updateOverheadCost((CostGrade)mGradeSpinner.getSelectedItem());
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // With no grade selected, overhead and total cost go back to 0.00.
                updateOverheadCost(null);
            }
        });
        mOverheadEditText = (EditText)v.findViewById(R.id.overheadEditText);
        mTotalCostEditText = (EditText)v.findViewById(R.id.totalCostEditText);
        // Overhead and total cost start at 0.00 and are disabled, since only updateOverheadCost
        // writes them.
        mOverheadEditText.setText("0.00");
        mTotalCostEditText.setText("0.00");
        mOverheadEditText.setEnabled(false);
        mTotalCostEditText.setEnabled(false);
        mMarkupEditText = (EditText)v.findViewById(R.id.markupEditText);
        mMarkupEditText.setText("0.00");
        mMarkupEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (!hasFocus)
                    calculateSellingPrice();
            }
        });
        mSellingPriceEditText = (EditText)v.findViewById(R.id.sellingPriceEditText);
        ((EditText)v.findViewById(R.id.quantityToStockEditText)).setText("0");
        // Cost price is prefilled from the variant's transfer cost and selling price from its
        // product price, the same two fields saveVariant writes them back to.
        mCostPriceEditText.setText(Utils.formatAmountNoException(variant.getTransferCost()));
        mSellingPriceEditText.setText(Utils.formatAmountNoException(variant.getProductPrice()));
        getContentContainer().addView(v);
        setupUI(null);
	}
	/**
	 * Writes a selling price built from the cost and markup fields. Any exception raised while
	 * checking or parsing them is caught and its message shown in a MessageDialog, leaving the
	 * selling price unchanged.
	 */
	private void calculateSellingPrice() {
	    try {
	        String costPrice = checkInputField(R.id.costPriceEditText, R.string.cost_price, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PRICE);
            String markup = checkInputField(R.id.markupEditText, R.string.markup, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_DECIMAL_OR_PERCENT);
            double cost = Utils.parseAmount(costPrice);
            // With the overhead panel expanded, the base is the total cost instead of the bare
            // cost price; the cost price field is still checked first.
            if (mOverheadPanel.isExpanded()) {
                String totalCost = checkInputField(R.id.totalCostEditText, R.string.total_cost, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PRICE);
                cost = Utils.parseAmount(totalCost);
            }
			double mark = Utils.parseAmount(markup);
			// A markup ending in % is a percentage of the base: cost 200 with 10% gives 200 + 20 =
			// 220. Without %, it is a flat amount: 200 with 10 gives 210.
			boolean isPercent = mMarkupEditText.getText().toString().endsWith("%");
			double sellingPrice;
			if (isPercent) {
			    sellingPrice = cost + cost * mark / 100;
			} else {
			    sellingPrice = cost + mark; 
			}
            mSellingPriceEditText.setText(Utils.formatAmountNoException(sellingPrice));
        } catch (Exception e) {
		    new MessageDialog(this, e.getMessage()) {};
        }
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.save_button:
			saveVariant();
			break;		
		default:
			super.onClick(v);
		}
	}
	/**
	 * Keeps the grade spinner in step with the selected classification, fetching its cost grades
	 * from the service when none are cached yet.
	 */
	private void loadCostGradesIfNeeded() {
	    GradeTitle gt = (GradeTitle)mClassificationSpinner.getSelectedItem();
	    // No classification means the grade adapter reports 0 items.
	    if (gt == null) {
	        ((BaseAdapter)mGradeSpinner.getAdapter()).notifyDataSetChanged();
	    } else {
	        List<CostGrade> grades = Globals.getCostGrades(gt.getGradeTitleId());
	        // An empty cached list starts a fetch. Its onSuccess ignores the returned data and
	        // refreshes the spinner and overhead from what Globals then holds.
	        if (grades.size() == 0) {
	            new GetCostGradesCommand(this, h, Globals.getMerchant().getMerchantId(), 
	                    gt.getGradeTitleId(), new CommandListener<Object>() {
                    @Override
                    public void onError(String message, Object details) {
                        showErrorMessage(message);
                    }
                    @Override
                    public void onSuccess(Object data) {
                        ((BaseAdapter)mGradeSpinner.getAdapter()).notifyDataSetChanged();
                        updateOverheadCost((CostGrade)mGradeSpinner.getSelectedItem());
                    }
                    @Override
                    public void cancelled() {
                                                    
                    }
	            }).execute();
	        }
	        ((BaseAdapter)mGradeSpinner.getAdapter()).notifyDataSetChanged();
	        // Runs at once whether or not a fetch started, so the spinner and overhead reflect
	        // what is cached now. With no grades yet, the selection is null and both costs reset
	        // to 0.00.
	        updateOverheadCost((CostGrade)mGradeSpinner.getSelectedItem());
        }
    }
	
	/**
	 * Shows the grade's cost as overhead and its sum with the cost price as total cost: grade cost
	 * 50 and cost price 200 give 250.
	 */
	private void updateOverheadCost(CostGrade cg) {
	    if (cg != null) {
            mOverheadEditText.setText(Utils.formatAmountNoException(cg.getCost()));
            double costPrice = Utils.parseAmountNoException(mCostPriceEditText.getText().toString());
            mTotalCostEditText.setText(Utils.formatAmountNoException(cg.getCost() + costPrice));
            // Only the expanded panel builds on total cost, so only then does a grade change alter
            // the selling price.
            if (mOverheadPanel.isExpanded())
                calculateSellingPrice();
        } else {
            mOverheadEditText.setText("0.00");
            mTotalCostEditText.setText("0.00");
        }
	}
    
	/**
	 * Every field is checked before the variant is touched. A failed check, shown as a message
	 * dialog, leaves the variant and the variant list as they were.
	 */
	private void saveVariant() {
	    try {
			List<String> attrs = Globals.getAttributes();
			Product variant = Globals.getVariant();
			String variantName = variant.getParentProductDescription();
			HashMap<String, String> attrsCol = new HashMap<String, String> ();
			for (String attr : attrs) {
				EditText et = mAttributes.get(attr);
				String valueString = checkInputField(et, attr, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
				attrsCol.put(attr, valueString);
				// The name is the parent description followed by each attribute value in attribute
				// order, joined with '-': parent Shirt with values Red and L becomes Shirt-Red-L.
				variantName = variantName + "-" + valueString;
			}
			String costPrice = checkInputField(R.id.costPriceEditText, R.string.cost_price, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PRICE);
	        // Total cost and markup are checked but not stored; the saved price is whatever the
	        // selling price field holds at this moment.
	        checkInputField(R.id.totalCostEditText, R.string.total_cost, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PRICE);
            checkInputField(R.id.markupEditText, R.string.markup, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_DECIMAL_OR_PERCENT);
            String sellingPrice = checkInputField(R.id.sellingPriceEditText, R.string.selling_price, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PRICE);
            String quantityToStock = checkInputField(R.id.quantityToStockEditText, R.string.quantity_to_stock, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_DECIMAL);
            variant.setProductDescription(variantName);
			variant.setAttributes(attrsCol);
			variant.setProductPrice(Utils.parseAmount(sellingPrice));
			// setProductMrsp gets the same value as the selling price.
			variant.setProductMrsp(variant.getProductPrice());
			// The entered quantity is added to both transfer quantity and product quantity:
			// entering 3 raises each by 3, so an existing 5 becomes 8.
			variant.setTransferQuantity(variant.getTransferQuantity() + Utils.parseAmount(quantityToStock));
            variant.setProductQuantity(variant.getProductQuantity() + Utils.parseAmount(quantityToStock));
            variant.setTransferCost(Utils.parseAmount(costPrice));
			List<Product> variants = Globals.getVariants();
			// contains keeps a variant that is already in the list, as when editing one, from
			// being added a second time.
			if (!variants.contains(variant)) {
				variants.add(variant);
			}
	        finish();
		} catch (Exception e) {
		    new MessageDialog(this, e.getMessage()) {};
        }		
	}

}
