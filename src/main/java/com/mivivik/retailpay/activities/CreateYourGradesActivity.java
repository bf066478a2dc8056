/*
 * Lets the user split a reference cost and quantity into grades, and checks that the split adds up
 * before moving on. The grade list lives in Globals.getNewCostGrades and is read directly by the
 * list adapter. AddGradeActivity is opened from here to add a grade, or with an index extra to
 * edit one. updateNumbers rebuilds the summary table from that list and the reference in
 * Globals.getCostGradeRef on each resume and after each delete. The Next button opens
 * SaveYourGradesActivity only when the assigned quantity and cost both equal the reference values.
 */
package com.mivivik.retailpay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AddCostGrade;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.CustomTable;
import com.mivivik.retailpay.ui.FieldLabels;
import com.mivivik.retailpay.ui.FieldProportions;
import com.mivivik.retailpay.ui.RowData;

import java.util.List;
import java.util.Vector;

public class CreateYourGradesActivity extends BaseActivity implements View.OnClickListener
{
	private ListView mLv;
	private RelativeLayout mTableContainer;

	/**
	 * Totals recomputed from zero by updateNumbers; the Next check calls it first so the
	 * comparison uses current values.
	 */
	private double mTotalCost;
	private double mTotalCostAssigned;
	private double mTotalCostUnassigned;
	private double mQuantityOfItems;
	private double mQuantityOfItemsAssigned;
	private double mQuantityOfItemsUnassigned;

	/**
	 * Summary labels, indexed in the same order that updateNumbers adds its six rows.
	 */
	private static final int[] LABELS =
	{ R.string.total_cost_bold_, R.string.total_cost_assigned_, R.string.total_cost_unassigned_, R.string.quantity_of_items_,
			R.string.quantity_of_items_assigned_, R.string.quantity_of_items_unassigned_ };

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		enableSideMenu( savedInstanceState );

		setTitle( R.string.create_your_grades_title );
		createBottomBar( new BaseActivity.BottomBarButtonDAO[]
		{
				new BottomBarButtonDAO( R.id.back_button, getString( R.string.back ), R.drawable.icon_back, this ),
				new BottomBarButtonDAO( R.id.next_button, getString( R.string.next ), R.drawable.icon_next, this )
		} );

		View v = getLayoutInflater().inflate( R.layout.create_your_grades_content, null );
		mTableContainer = ( RelativeLayout ) v.findViewById( R.id.tableContainer );
		getContentContainer().addView( v );

		mLv = ( ListView ) v.findViewById( R.id.listView );
		// The adapter keeps no copy of the data; every call reads Globals.getNewCostGrades, so
		// invalidateViews is enough to show changes made by other screens.
		mLv.setAdapter( new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				List< AddCostGrade > gradeList = Globals.getNewCostGrades();
				return gradeList != null ? gradeList.size() : 0;
			}

			@Override
			public Object getItem( int i )
			{
				List< AddCostGrade > gradeList = Globals.getNewCostGrades();
				return gradeList != null ? gradeList.get( i ) : null;
			}

			@Override
			public long getItemId( int i )
			{
				return 0;
			}

			@Override
			public View getView( final int position, View convertView, ViewGroup arg2 )
			{
				// A recycled row view is reused when one is given; its texts are overwritten below
				// for the new position.
				if ( convertView == null )
				{
					convertView = getLayoutInflater().inflate( R.layout.grade_row, null );
				}

				TextView gradeTextView = ( TextView ) convertView.findViewById( R.id.grade );
				TextView qtyTextView = ( TextView ) convertView.findViewById( R.id.qty );
				TextView gradeTotalTextView = ( TextView ) convertView.findViewById( R.id.grade_total );
				TextView costPerProductTextView = ( TextView ) convertView.findViewById( R.id.cost_per_product );

				ImageView deleteImageView = ( ImageView ) convertView.findViewById( R.id.delete );

				final AddCostGrade costGrade = ( AddCostGrade ) getItem( position );

				String grade = "";
				double qty = 0;
				double gradeTotal = 0;
				double costPerProduct = 0;
				if ( costGrade != null )
				{
					// The grade label comes from matching gradeId against AddGradeActivity.GRADES;
					// with no match the label stays empty.
					for ( GradeDAO gradeDao : AddGradeActivity.GRADES )
					{
						if ( gradeDao.getValue() == costGrade.getGradeId() )
						{
							grade = gradeDao.toString();
							break;
						}
					}

					qty = costGrade.getQuantityOfProducts();
					gradeTotal = costGrade.getCost();
					// A zero quantity gives a cost per product of 0 instead of dividing by zero;
					// for example, a cost of 500 over quantity 4 gives 125.
					if ( qty != 0 )
					{
						costPerProduct = gradeTotal / qty;
					}
					else
					{
						costPerProduct = 0;
					}

					// Tapping any text cell edits the row by its position, while the delete icon
					// removes the grade by object.
					View.OnClickListener editGradeListener = new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							editGrade( position );
						}
					};

					View.OnClickListener deleteGradeListener = new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							deleteGrade( costGrade );
						}
					};

					gradeTextView.setOnClickListener( editGradeListener );
					qtyTextView.setOnClickListener( editGradeListener );
					gradeTotalTextView.setOnClickListener( editGradeListener );
					costPerProductTextView.setOnClickListener( editGradeListener );
					deleteImageView.setOnClickListener( deleteGradeListener );
				}

				gradeTextView.setText( grade );
				qtyTextView.setText( Utils.formatQuantity( qty ) );
				gradeTotalTextView.setText( Utils.formatNairaAmountNoException( gradeTotal ) );
				costPerProductTextView.setText( Utils.formatNairaAmountNoException( costPerProduct ) );

				return convertView;
			}
		} );

		v.findViewById( R.id.addGrade ).setOnClickListener( this );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Recomputed on every return, since the shared list may have changed on the add or edit
		// screen.
		updateNumbers();
		mLv.invalidateViews();
	}

	@Override
	public void onClick( View v )
	{
		switch ( v.getId() )
		{
			case R.id.next_button:
				updateNumbers();
				// Quantity is checked before cost, and only the first mismatch is reported;
				// quantities are compared as raw doubles.
				if ( mQuantityOfItemsAssigned > mQuantityOfItems )
				{
					showToast( getString( R.string.quantity_assigned_is_greater ) );
				}
				else if ( mQuantityOfItemsAssigned < mQuantityOfItems )
				{
					showToast( getString( R.string.quantity_assigned_is_less ) );
				}
				// Costs are compared in kobo, so the rounding of summed doubles is no mismatch.
				else if ( Math.round( mTotalCostAssigned * 100 ) > Math.round( mTotalCost * 100 ) )
				{
					showToast( getString( R.string.total_cost_assigned_is_greater ) );
				}
				else if ( Math.round( mTotalCostAssigned * 100 ) < Math.round( mTotalCost * 100 ) )
				{
					showToast( getString( R.string.total_cost_assigned_is_less ) );
				}
				else
				{
					// Reached only when the quantities match and the costs agree to the kobo.
					startActivity( SaveYourGradesActivity.class );
				}
				break;

			case R.id.addGrade:
				startActivity( AddGradeActivity.class );
				break;
            default:
                super.onClick(v);
                break;
		}
	}

	private void updateNumbers()
	{
		// Two columns: label at 70% of the width, value at 30%.
		FieldProportions fp = new FieldProportions( new double[]
				{ 0.7, 0.3 } );
		Vector< RowData > rd = new Vector< RowData >();

		mTotalCost = 0;
		mTotalCostAssigned = 0;
		mTotalCostUnassigned = 0;
		mQuantityOfItems = 0;
		mQuantityOfItemsAssigned = 0;
		mQuantityOfItemsUnassigned = 0;

		// When there is no reference, total cost and total quantity stay 0 while the assigned sums
		// are still counted.
		AddCostGrade costGradeRef = Globals.getCostGradeRef();

		List< AddCostGrade > gradeList = Globals.getNewCostGrades();
		if ( gradeList != null )
		{
			for ( AddCostGrade cg : gradeList )
			{
				mTotalCostAssigned += cg.getCost();
				mQuantityOfItemsAssigned += cg.getQuantityOfProducts();
			}
		}

		if ( costGradeRef != null )
		{
			mTotalCost = costGradeRef.getCost();
			// Unassigned can be negative when grades exceed the reference; for example, a total of
			// 1000 with grades of 600 and 500 shows -100.
			mTotalCostUnassigned = mTotalCost - mTotalCostAssigned;
			mQuantityOfItems = costGradeRef.getQuantityOfProducts();
			mQuantityOfItemsUnassigned = mQuantityOfItems - mQuantityOfItemsAssigned;
		}

		rd.add( new RowData( new FieldLabels( new CharSequence[]
				{ getText( LABELS[ 0 ] ), Utils.formatNairaAmountNoException( mTotalCost ) } ), fp ) );
		rd.add( new RowData( new FieldLabels( new CharSequence[]
				{ getText( LABELS[ 1 ] ), Utils.formatNairaAmountNoException( mTotalCostAssigned ) } ), fp ) );
		rd.add( new RowData( new FieldLabels( new CharSequence[]
				{ getText( LABELS[ 2 ] ), Utils.formatNairaAmountNoException( mTotalCostUnassigned ) } ), fp ) );
		rd.add( new RowData( new FieldLabels( new CharSequence[]
				{ getText( LABELS[ 3 ] ), Utils.formatQuantity( mQuantityOfItems ) } ), fp ) );
		rd.add( new RowData( new FieldLabels( new CharSequence[]
				{ getText( LABELS[ 4 ] ), Utils.formatQuantity( mQuantityOfItemsAssigned ) } ), fp ) );
		rd.add( new RowData( new FieldLabels( new CharSequence[]
				{ getText( LABELS[ 5 ] ), Utils.formatQuantity( mQuantityOfItemsUnassigned ) } ), fp ) );

		// The summary is rebuilt from scratch each time, so the previous table is removed first.
		mTableContainer.removeAllViews();
		// A row height of 30dp is converted to pixels for this device's screen density.
		int dipHeight = ( int ) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics() );
		mTableContainer.addView( new CustomTable( this, dipHeight ).getView( null, rd, true ) );
	}

	private void editGrade( int costGradeIndex )
	{
		Intent intent = new Intent( this, AddGradeActivity.class );
		// The index points into Globals.getNewCostGrades, and the receiving screen looks it up by
		// this key.
		intent.putExtra( "edited_grade_index", costGradeIndex );
		startActivity( intent );
	}

	private void deleteGrade( AddCostGrade costGrade )
	{
		List< AddCostGrade > gradeList = Globals.getNewCostGrades();
		// List.remove(Object) drops the first element equal to costGrade; the totals and rows are
		// redrawn right after.
		gradeList.remove( costGrade );

		updateNumbers();
		mLv.invalidateViews();
	}
}
