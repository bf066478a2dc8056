/*
 * Shows the merchant's grade titles in a four-column table and lets the user narrow them by a date
 * range and a name search. onCreate builds the table over GradeTitleVector, which reads its rows
 * from mTitles whenever it is asked. Any change to mTitles followed by notifyDataSetChanged on the
 * rows list therefore redraws the table. mTitles starts from the cached list in Globals and is
 * replaced when GetGradeTitlesCommand succeeds. filter() replaces it again, each time starting
 * from the full cached list rather than the rows currently shown, and switches between the table
 * and a "no items" message.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.GradeTitle;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetGradeTitlesCommand;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.CustomTable;
import com.mivivik.retailpay.ui.FieldLabels;
import com.mivivik.retailpay.ui.FieldProportions;
import com.mivivik.retailpay.ui.RowData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class CostAnalysisActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Rows currently shown, either the full cached list or a filtered copy; null is treated as
	 * zero rows.
	 */
	private List<GradeTitle> mTitles = null;
	private FieldProportions mFieldProportions;
	private GradeTitleVector mGradeTitleVector;
	private RelativeLayout mTableContainer;
	private TextView mNoItemsFoundText;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		enableSideMenu( savedInstanceState );

		setTitle( R.string.cost_analysis_title );
		createBottomBar( new BaseActivity.BottomBarButtonDAO[]
		{
				new BottomBarButtonDAO( R.id.back_button, getString( R.string.back ), R.drawable.icon_back, this ),
				new BottomBarButtonDAO( R.id.add_new_button, getString( R.string.add_new ), R.drawable.icon_add_new, this )
		} );

		View v = getLayoutInflater().inflate( R.layout.cost_analysis_content, null );

		// Column widths as fractions of the row width, summing to 1.0; the four values line up
		// with the four header labels and the four cells GradeTitleVector.get builds.
		mFieldProportions = new FieldProportions( new double[]
				{ 0.15, 0.35, 0.25, 0.25 } );

		mGradeTitleVector = new GradeTitleVector();
		RowData titleData = new RowData( new FieldLabels( new int[]
				{ R.string.number_short, R.string.classification, R.string.date, R.string.name }, this ), mFieldProportions );
		mTableContainer = ( RelativeLayout ) v.findViewById( R.id.tableContainer );
		// The table is built once; later refreshes only notify the list adapter instead of
		// rebuilding the view.
		mTableContainer.addView( new CustomTable( this ).getView( titleData, mGradeTitleVector ) );
		mNoItemsFoundText = ( TextView ) v.findViewById( R.id.noItemsFound );

		getContentContainer().addView( v );

		v.findViewById( R.id.searchButton ).setOnClickListener( this );
		v.findViewById( R.id.magGlassButton ).setOnClickListener( this );
		( ( EditText ) v.findViewById( R.id.searchEditText ) ).setOnEditorActionListener( new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction( TextView textView, int actionId, KeyEvent keyEvent )
			{
				// Only the keyboard's search action runs the filter; other editor actions do
				// nothing here.
				if ( actionId == EditorInfo.IME_ACTION_SEARCH )
				{
					hideSoftKeyboard();
					filter();
				}
				// Returning false means the event is not consumed, so the default handling for the
				// action still runs.
				return false;
			}
		} );
		v.findViewById( R.id.xButton ).setOnClickListener( this );

		setupDateField( R.id.dateBoxFrom, null );
		setupDateField( R.id.dateBoxTo, null );
		setupUI( null );

		mTitles = Globals.getGradeTitles(); // Use cached value until the fresh list loads.
		loadGradeTitles();
	}

	// Row source for the table, backed by mTitles.
	public class GradeTitleVector extends Vector< RowData >
	{
		/**
		 * Row count comes from mTitles, not from the Vector's own storage. Replacing mTitles and
		 * notifying the list's adapter is enough to refresh the table.
		 */
		@Override
		public synchronized int size()
		{
			return mTitles != null ? mTitles.size() : 0;
		}

		@Override
		public RowData get( final int location )
		{
			// Blank cells are returned when location is past the list or reading the title fails,
			// so an index left over after mTitles shrinks gives an empty row instead of an
			// exception.
			String number = "";
			String classification = "";
			String date = "";
			String name = "";
			GradeTitle title;
			if ( mTitles != null && location < mTitles.size() )
			{
				try
				{
					title = mTitles.get( location );
					// The number is the 1-based position in the current, possibly filtered, list;
					// for example, the third visible row shows "3".
					number = String.valueOf( location + 1 );
					classification = title.getGradeTitleType();
					// The server date string is parsed and then reformatted for display; if either
					// step throws, number and classification are already set while date and name
					// stay blank.
					date = getStringFromDate( getDateFromServerString( title.getDateCreated() ) );
					name = title.getGradeTitle();
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}

			return new RowData( new FieldLabels( new CharSequence[]
					{ number, classification, date, name } ), mFieldProportions );
		}
	}

	@Override
	public void onClick( View v )
	{
		switch ( v.getId() )
		{
			case R.id.add_new_button:
				// Clears the shared grade list before the add flow starts.
				Globals.setNewCostGrades( null );
				startActivity( AddCostAnalysisActivity.class );
            default:
                super.onClick(v);
                break;
			case R.id.xButton:
				( ( EditText ) findViewById( R.id.searchEditText ) ).setText( "" );
				break;
			case R.id.magGlassButton:
			case R.id.searchButton:
				filter();
				break;
		}
	}

	private void loadGradeTitles()
	{
		// Each of the three listener outcomes hides the wait indicator again.
		showWait();
		new GetGradeTitlesCommand( this, h, Globals.getMerchant().getMerchantId(), new CommandListener< Object >()
		{
			@Override
			public void onError( String message, Object details )
			{
				hideWait();
				showErrorMessage( message );
			}

			@Override
			public void onSuccess( Object object )
			{
				hideWait();
				// The result is read back from Globals rather than from the callback argument, and
				// the full list replaces any filtered one.
				mTitles = Globals.getGradeTitles();
				( ( BaseAdapter ) ( ( ListView ) findViewById( R.id.rows ) ).getAdapter() ).notifyDataSetChanged();
			}

			@Override
			public void cancelled()
			{
				hideWait();
			}
		} ).execute();
	}

	private void filter()
	{
		try
		{
			Date from = getDateFromDateInput( R.id.dateBoxFrom );
			Date to = getDateFromDateInput( R.id.dateBoxTo );

			// A reversed range becomes an exception so that the catch below shows its message;
			// equal dates pass.
			if ( to.before( from ) )
			{
				throw new Exception( getString( R.string.date_from_must_be_set_before_to_date ) );
			}

			final String orgSearchString = ( ( EditText ) findViewById( R.id.searchEditText ) ).getText().toString();
			// Lower-casing both sides makes the name match case-insensitive; an empty search
			// matches every title.
			String searchString = orgSearchString.toLowerCase();

			List< GradeTitle > allTitles = Globals.getGradeTitles();
			if ( allTitles != null )
			{
				List< GradeTitle > titles = new ArrayList< GradeTitle >();

				boolean filterOut;
				String name;
				for ( GradeTitle theTitle : allTitles )
				{
					filterOut = false;

					Date d = getDateFromServerString( theTitle.getDateCreated() );
					// Date.before and Date.after are strict, so a title dated exactly at from or
					// to is kept.
					if ( d.before( from ) || d.after( to ) )
					{
						filterOut = true;
					}

					name = theTitle.getGradeTitle().toLowerCase();
					if ( searchString.length() > 0 && name.contains( searchString ) == false )
					{
						filterOut = true;
					}

					if ( !filterOut )
					{
						titles.add( theTitle );
					}
				}

				mTitles = titles;
			}
			else
			{
				mTitles = null;
			}

			( ( BaseAdapter ) ( ( ListView ) findViewById( R.id.rows ) ).getAdapter() ).notifyDataSetChanged();

			int count = mTitles != null ? mTitles.size() : 0;

			// Exactly one of the table and the "no items" text is visible.
			mTableContainer.setVisibility( count > 0 ? View.VISIBLE : View.GONE );
			mNoItemsFoundText.setVisibility( count > 0 ? View.GONE : View.VISIBLE );

			// With a search such as "rice", the text is no_items_found, for_postfix, "rice" in
			// quotes, then in_given_period; with no search, the postfix and the quoted part are
			// left out.
			mNoItemsFoundText
					.setText( orgSearchString.length() > 0 ? String.format( "%s %s \"%s\" %s", getString( R.string.no_items_found ),
							getString( R.string.for_postfix ), orgSearchString, getString( R.string.in_given_period ) ) : String.format(
							"%s %s", getString( R.string.no_items_found ), getString( R.string.in_given_period ) ) );
		}
		catch ( Exception e )
		{
			// Any failure while filtering, including the date-order check, is shown in a
			// MessageDialog built from the exception message.
			new MessageDialog( this, e.getMessage() )
			{
			};
			e.printStackTrace();
		}
	}
}
