/*
 * First step of creating grades: the user names a grade, picks a date and classification, and
 * enters five cost components and a quantity of items. The classification list loads from the
 * server at start, and the spinner adapter reads it from Globals on every call. Leaving any cost
 * field re-parses all five and updates the total label as the user types. On Next the inputs are
 * validated and packed into an AddCostGrade stored in Globals, and CreateYourGradesActivity is
 * started to continue from it.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AddCostGrade;
import com.mivivik.retailpay.data.entities.GradeTitleType;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetGradeTitleTypesCommand;
import com.mivivik.retailpay.singletons.Globals;

import java.util.Date;
import java.util.List;

public class AddCostAnalysisActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Edit texts whose focus loss triggers recalculation of the total; these are the same five
	 * fields parsed by parseCosts.
	 */
	private static final int[] COST_FIELDS = { 
		R.id.transportationEditText, 
		R.id.accommodationEditText, 
		R.id.freightsEditText,
		R.id.miscellanousEditText, 
		R.id.othersEditText };

	private Date mDate;

	private double mQuantityOfItems;
	private double mTotalCost;
	private TextView mCostTextView;

	/**
	 * Cost parts from the last parse; fields not reached when a parse fails keep earlier values,
	 * which still go into mTotalCost.
	 */
	private double mTransportation;
	private double mAccommodation;
	private double mFreightsAndDuties;
	private double mMiscellaneous;
	private double mOthers;
	
	private String mGradeTitle;
	
	private Spinner mSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		enableSideMenu(savedInstanceState);

		setTitle(R.string.add_cost_analysis_title);

		createBottomBar(new BottomBarButtonDAO[] {
				new BottomBarButtonDAO(R.id.back_button, getString(R.string.back),R.drawable.icon_back, this),
				new BottomBarButtonDAO(R.id.next_button, getString(R.string.next),R.drawable.icon_next, this)});

		final View v = getLayoutInflater().inflate(R.layout.add_cost_analysis_content, null);
		
		mSpinner = (Spinner) v.findViewById(R.id.selectClassificationDropdown);
		mSpinner.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.dropdown_item, parent, false);
				
				final GradeTitleType item = (GradeTitleType)getItem(position);
				if(item!=null) {
					final TextView label = (TextView) view.findViewById(R.id.label);
					label.setText(item.getGradeTitleType());
				}
				return view;
			}
			
			// Items have no ids; selection goes by position and getItem.
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				final List<GradeTitleType> list = Globals.getGradeTitleTypes();
				return list!=null ? list.get(position) : null;
			}
			
			@Override
			public int getCount() {
				final List<GradeTitleType> list = Globals.getGradeTitleTypes();
				return list!=null ? list.size() : 0;
			}
		});
		
	  	mCostTextView = (TextView)v.findViewById(R.id.totalCostTextView);
	  	// Starts at zero before any cost has been parsed.
	  	mCostTextView.setText(Utils.formatNairaAmountNoException(0.0));

		getContentContainer().addView(v);

		setupDateField(R.id.dateBox, null);
		setupUI(null);
		
		for(int i:COST_FIELDS) setupAutoParse(i);
		
		loadGradeTitleTypes();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_button:
			final GradeTitleType classification = (GradeTitleType) mSpinner.getSelectedItem();
			// With no classification selected, for example before the list loads, Next does
			// nothing visible.
			if(classification==null) {
				System.out.println("nothing selected");
			} else  try {
				parse();
				
				// Both checks run after parse, so the total label is already updated; a zero total
				// or quantity stops here with a dialog.
				if(mTotalCost<=0.0) throw new Exception(getString(R.string.total_cost_cannot_be_0));
				if(mQuantityOfItems<=0.0) throw new Exception(getString(R.string.quantity_of_items_cannot_be_0));

				final AddCostGrade costGradeRef = new AddCostGrade();
				costGradeRef.setCost(mTotalCost);
				costGradeRef.setQuantityOfProducts(mQuantityOfItems);
				costGradeRef.setGradeTypeId(classification.getId());
				costGradeRef.setGradeTitle(mGradeTitle);
				costGradeRef.setGradeTitleDate(getStringFromDate(mDate));
				
				Globals.setCostGradeRef(costGradeRef);
				
				startActivity(CreateYourGradesActivity.class);

			} catch (Exception e) {
				new MessageDialog(this, e.getMessage()) {
				};
				e.printStackTrace();
			}
			break;
		// Accepted but ignored; the bottom bar here only has back and next buttons.
		case R.id.cancel_button:
			break;
		default:
			super.onClick(v);
		}
	}
	
	/**
	 * The exception is held rather than thrown so the total and its label are always recomputed
	 * from the fields parsed so far. E.g. transportation 100 and accommodation invalid: the
	 * remaining fields are not re-read, the total uses 100 plus their previous values, then the
	 * error is rethrown.
	 */
	private void parseCosts() throws Exception {
		Exception ex = null;
		try {
			final String strTransportation = checkInputField(R.id.transportationEditText,R.string.transportation, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PRICE);
			final String strAccommodation = checkInputField(R.id.accommodationEditText,R.string.accommodation,1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PRICE);
			final String strFreightsAndDuties = checkInputField(R.id.freightsEditText,R.string.freights_and_duties,1,DEFAULT_INPUT_LENGTH, TYPE_INPUT_PRICE);
			final String strMiscellaneous = checkInputField(R.id.miscellanousEditText,R.string.miscellanous,1,DEFAULT_INPUT_LENGTH,TYPE_INPUT_PRICE);
			final String strOthers = checkInputField(R.id.othersEditText,R.string.others,1,DEFAULT_INPUT_LENGTH, TYPE_INPUT_PRICE);
			
			mTransportation = Utils.parseAmount(strTransportation);
			mAccommodation = Utils.parseAmount(strAccommodation);
			mFreightsAndDuties = Utils.parseAmount(strFreightsAndDuties);
			mMiscellaneous = Utils.parseAmount(strMiscellaneous);
			mOthers = Utils.parseAmount(strOthers);
		} catch(Exception e) {
			ex = e;
		}
		mTotalCost = mTransportation + mAccommodation + mFreightsAndDuties
		+ mMiscellaneous + mOthers;
		mCostTextView.setText(Utils.formatNairaAmountNoException(mTotalCost));
		if(ex!=null) throw ex;
	}

	/**
	 * Checks run in screen order, name, date, costs, quantity, so the first invalid field is the
	 * one reported.
	 */
	private void parse() throws Exception {
		mGradeTitle = checkInputField(R.id.nameEditText, R.string.name, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
		mDate = getDateFromDateInput(R.id.dateBox);

		parseCosts();


		final String strQuantityOfItems = checkInputField(R.id.quantityOfItemsEditText,R.string.quantity_of_items,1,DEFAULT_INPUT_LENGTH, TYPE_INPUT_DECIMAL);
		mQuantityOfItems = Utils.parseAmount(strQuantityOfItems);
	}
	
	private void setupAutoParse(int resourceId) {
		final EditText textBox = (EditText) findViewById(resourceId);
		textBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only on losing focus; errors are swallowed here and reported when Next runs
				// parse again.
				if(!hasFocus) {
					try {
						parseCosts();
					} catch (Exception e) {
						
					}
				}
				
			}
		});
	}
	
	/**
	 * On success the spinner is redrawn so it picks up the list from Globals; on error the message
	 * is shown.
	 */
	private void loadGradeTitleTypes() {
		showWait();
		
		new GetGradeTitleTypesCommand(this, h, new CommandListener<Object>() {
			
			@Override
			public void onSuccess(Object object) {
				hideWait();
				((BaseAdapter)mSpinner.getAdapter()).notifyDataSetChanged();
			}
			
			@Override
			public void onError(String error, Object errorObject) {
				hideWait();
				showErrorMessage(error);
			}
			
			@Override
			public void cancelled() {
				hideWait();
			}
		}).execute();
	}
}
