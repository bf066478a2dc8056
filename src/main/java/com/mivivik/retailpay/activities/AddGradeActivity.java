/*
 * Adds or edits one grade entry that takes a share of a cost split into grades. The total cost
 * comes from the global cost grade reference, and a grade being edited is taken from the global
 * new-cost-grades list by an index passed in the intent. Whenever the quantity or cost-or-percent
 * field is committed, updateNumbers recomputes the grade total and the cost per product into
 * fields and two labels. Saving re-runs that calculation and rejects zero values. It then copies
 * the type and title from the reference, and either appends a new entry to the global list or
 * changes the edited entry in place before finishing.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AddCostGrade;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.singletons.Globals;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/******************************************************************************
 * Description :  Represents class for Add Grade screen
 *
 ******************************************************************************/

public class AddGradeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra holding the position of the grade in Globals.getNewCostGrades(); an absent
     * extra reads as -1 and means a new grade.
     */
    public static final String EDITED_GRADE_INDEX_KEY = "edited_grade_index";

    /**
     * Spinner choices; each entry's value is the grade id written to the saved grade, shown with
     * its letter label.
     */
    public static final GradeDAO GRADES[] = { new GradeDAO(1, "A"),
            new GradeDAO(2, "B"),
            new GradeDAO(3, "C"),
            new GradeDAO(4, "D"),
            new GradeDAO(5, "E"),
            new GradeDAO(6, "F"),
            new GradeDAO(7, "G"),
            new GradeDAO(8, "H"),
            new GradeDAO(9, "I"),
            new GradeDAO(10, "J") };

    private Spinner mGradeSpinner;
    private TextView mGradeTotalTextView, mCostPerProductTextView;
    private EditText mQuantityEditText, mCostOrPercentPerGradeEditText;
    /**
     * These hold the results of the last updateNumbers call and are reset to 0 at its start; save
     * reads them right after calling it.
     */
    private double mQuantity = 0;
    private double mGradeTotal = 0;
    private double mCostPerProduct = 0;

    /**
     * Raw text of the cost field, kept with any % sign so the saved entry records whether it was a
     * percentage.
     */
    private String mCostOrPercent;
    /**
     * The whole reference cost, used as the base for percentage grades. It stays 0 when no
     * reference is set, so any percentage then gives a total of 0, which save rejects.
     */
    private double mTotalCost = 0;
    private AddCostGrade mEditedGrade = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        enableSideMenu(savedInstanceState);

        int editedGradeIndex = getIntent().getIntExtra(EDITED_GRADE_INDEX_KEY, -1);
        // The entry is the list element itself, so the changes made on save alter the global list
        // directly.
        mEditedGrade = editedGradeIndex != -1 ? Globals.getNewCostGrades().get(editedGradeIndex) : null;

        setTitle(mEditedGrade != null ? R.string.edit_grade : R.string.add_grade);

        createBottomBar(new BottomBarButtonDAO[] {
                new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this),
                new BottomBarButtonDAO(R.id.save_button, getString(R.string.save), R.drawable.icon_save, this),
        });

        View view = getLayoutInflater().inflate(R.layout.add_grade_content, null);

        mGradeSpinner = (Spinner) view.findViewById(R.id.gradeDropdown);
        mGradeSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.dropdown_item, GRADES));

        mGradeTotalTextView = (TextView) view.findViewById(R.id.gradeTotalTextView);
        mGradeTotalTextView.setText(Utils.formatNairaAmountNoException(0));

        mCostPerProductTextView = (TextView) view.findViewById(R.id.costPerProductTextView);
        mCostPerProductTextView.setText(Utils.formatNairaAmountNoException(0));

        mQuantityEditText = (EditText) view.findViewById(R.id.quantityEditText);
        // Recalculates when focus leaves the field or on an editor action; errors are swallowed
        // here, and only save reports them.
        mQuantityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    updateNumbersNoException();
            }
        });
        mQuantityEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                updateNumbersNoException();
                // Returning false lets the keyboard's default action, such as moving focus, still
                // run.
                return false;
            }
        });

        mCostOrPercentPerGradeEditText = (EditText) view.findViewById(R.id.costOrPercentPerGradeEditText);
        mCostOrPercentPerGradeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    updateNumbersNoException();
            }
        });
        mCostOrPercentPerGradeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                updateNumbersNoException();
                return false;
            }
        });

        if (mEditedGrade != null) {
            mQuantityEditText.setText(Utils.formatQuantity(mEditedGrade.getQuantityOfProducts()));
            // The stored text keeps its % sign, so the field shows a percentage the way it was
            // typed.
            mCostOrPercentPerGradeEditText.setText(mEditedGrade.getCostOrPercent());
            // GRADES holds the ids 1 to 10 in order, so the edited grade's id gives its position.
            mGradeSpinner.setSelection(mEditedGrade.getGradeId() - 1);
        }

        AddCostGrade costGradeRef = Globals.getCostGradeRef();
        if (costGradeRef != null)
            mTotalCost = costGradeRef.getCost();

        getContentContainer().addView(view);

        setupUI(null);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.save_button:
                int merchantId = Globals.getMerchant().getMerchantId();

                try {
                    GradeDAO gradeSelected = (GradeDAO) mGradeSpinner.getSelectedItem();

                    // Recomputing here picks up a value typed without leaving the field; an
                    // invalid field throws at this point and is shown in the dialog.
                    updateNumbers();

                    if (mQuantity == 0)
                        throw new Exception(getString(R.string.quantity_of_products_cannot_be_0));

                    if (mGradeTotal == 0)
                        throw new Exception(getString(R.string.cost_of_grade_cannot_be_0));

                    AddCostGrade costGradeRef = Globals.getCostGradeRef();
                    AddCostGrade gradeItem;
                    boolean addingNewGrade = mEditedGrade == null;

                    // In edit mode the entry already sits in the global list, so only new entries
                    // are appended below.
                    if (!addingNewGrade)
                        gradeItem = mEditedGrade;
                    else
                        gradeItem = new AddCostGrade();

                    gradeItem.setMerchantId(merchantId);
                    // The reference supplies the grade type, title and title date, and each grade
                    // saved here copies them.
                    gradeItem.setGradeTypeId(costGradeRef.getGradeTypeId());
                    gradeItem.setGradeTitle(costGradeRef.getGradeTitle());
                    gradeItem.setGradeTitleDate(costGradeRef.getGradeTitleDate());
                    gradeItem.setGradeId(gradeSelected.getValue());
                    gradeItem.setQuantityOfProducts(mQuantity);
                    gradeItem.setCost(mGradeTotal);
                    gradeItem.setCostOrPercent(mCostOrPercent);

                    if (addingNewGrade) {
                        List<AddCostGrade> newCostGrades = Globals.getNewCostGrades();
                        // The list is created on first use and then set back into Globals.
                        if (newCostGrades == null)
                            newCostGrades = new ArrayList<>();
                        newCostGrades.add(gradeItem);
                        Globals.setNewCostGrades(newCostGrades);
                    }

                    finish();

                } catch (Exception e) {
                    new MessageDialog(this, e.getMessage()) { };
                    e.printStackTrace();
                }
                break;
            case R.id.cancel_button:
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Used by the focus and editor listeners; on error the labels keep their previous text,
     * because setText runs only after both fields parse.
     */
    private void updateNumbersNoException() {
        try {
            updateNumbers();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Example: with a total cost of 20000, an input of 15% gives a grade total of 3000, and a
     * quantity of 60 then gives 50 per product. A plain 3000 gives the same total whatever the
     * reference cost is.
     */
    private void updateNumbers() throws Exception {
        mQuantity = 0;
        mGradeTotal = 0;
        mCostPerProduct = 0;

        String quantityString = checkInputField(R.id.quantityEditText, R.string.quantity, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_DECIMAL);
        String costOrPercentPerGrade = checkInputField(R.id.costOrPercentPerGradeEditText, R.string.cost_or_percent_per_grade, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_DECIMAL_OR_PERCENT);

        // Locale.US parsing treats the comma as grouping and the period as the decimal point, so
        // 1,500.5 reads as 1500.5. Parsing stops at the first character it cannot use, which is
        // how 15% yields 15.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);

        mQuantity = nf.parse(quantityString).doubleValue();
        double cost = nf.parse(costOrPercentPerGrade).doubleValue();

        mCostOrPercent = mCostOrPercentPerGradeEditText.getText().toString();

        // Only a trailing % marks the value as a percentage.
        boolean isPercent = mCostOrPercent.endsWith("%");

        if (isPercent)
            mGradeTotal = mTotalCost * cost / 100;
        else
            mGradeTotal = cost;

        // Guards the division against a zero quantity; save rejects a zero quantity in any case.
        double quantityDivisor = mQuantity != 0 ? mQuantity : 1;
        mCostPerProduct = mGradeTotal / quantityDivisor;

        mGradeTotalTextView.setText(Utils.formatNairaAmountNoException(mGradeTotal));
        mCostPerProductTextView.setText(Utils.formatNairaAmountNoException(mCostPerProduct));
    }
}
