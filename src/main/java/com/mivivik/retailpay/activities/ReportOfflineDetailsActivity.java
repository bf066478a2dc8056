/*
 * Shows the line items of one sale stored on the device, found by the internal_sale_id intent
 * extra. renderReport loads the sale and its products from the local database, then adds one table
 * row per product, each carrying the sale's purchase date. It also sums quantity and amount into
 * the two summary rows beneath the table.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AddSale;
import com.mivivik.retailpay.data.entities.SaleProduct;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.ui.CustomTable;
import com.mivivik.retailpay.ui.FieldLabels;
import com.mivivik.retailpay.ui.FieldProportions;
import com.mivivik.retailpay.ui.RowData;

import java.util.List;
import java.util.Vector;

public class ReportOfflineDetailsActivity extends BaseActivity {

	private FieldProportions fp;
	private RowData titleData;
	private Vector<RowData> rd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		enableSideMenu(savedInstanceState);
		renderReport();
	}
	
	private void renderReport() {
		// Defaults to 0 when the extra is missing.
		int internalSaleId = getIntent().getIntExtra("internal_sale_id", 0);
		setTitle(R.string.offline_report );

		createBottomBar(new BottomBarButtonDAO[] {
				new BottomBarButtonDAO(R.id.back_button,
						getString(R.string.back),
						R.drawable.icon_back, this),					
		});
				
		// Reset on each render, so the rows start empty.
		fp = null;
		rd = new Vector<RowData>();
		titleData = null;
		
		View v = getLayoutInflater().inflate(R.layout.report_list_content, null);
		
		TextView tvReportHeader = (TextView) v.findViewById(R.id.reportHeader);
		tvReportHeader.setText(R.string.sales_details);
		tvReportHeader.setVisibility(View.VISIBLE);
		
		TextView firstRowLabel = (TextView) v.findViewById(R.id.firstRowLabel);
		TextView firstRowValue = (TextView) v.findViewById(R.id.firstRowValue);
		TextView secondRowLabel = (TextView) v.findViewById(R.id.secondRowLabel);
		TextView secondRowValue = (TextView) v.findViewById(R.id.secondRowValue);
		
		// Four column widths summing to 1.0, in the same order as the title labels and each row's
		// cells.
		fp = new FieldProportions(new double[] {0.2, 0.4, 0.15, 0.25});
				
		titleData = new RowData(new FieldLabels(new int[] { R.string.purchase_date, 
											R.string.product_name, R.string.qty, R.string.amount }, this), fp);

		firstRowLabel.setText(R.string.total_quantity_);
		secondRowLabel.setText(R.string.total_amount_);
		
		v.findViewById(R.id.secondRowContainer).setVisibility(View.VISIBLE);
		
		double totalQty = 0, totalAmount = 0;
		
		// Every row reuses this sale's purchase date; the products come from a separate query that
		// passes internalSaleId as a string parameter.
		AddSale addSale = (AddSale) AddSale.sql().load(internalSaleId);
		
		List<Object> products = SaleProduct.sql().load("internalSaleId = ?", new String[] { String.valueOf(internalSaleId) }, null, null, null);
		for (Object obj : products) {
			SaleProduct product = (SaleProduct) obj;
			
			rd.add(new RowData(new FieldLabels(new CharSequence[] {
					addSale.getDatePurchased(), product.getProductDescription(), Utils.formatQuantity(product.getProductQuantity()), Utils.formatNairaAmountNoException(product.getTotalAmount()) }), fp));
			
			// Totals add the raw numbers and are formatted only when written to the summary rows.
			totalQty += product.getProductQuantity();
			totalAmount += product.getTotalAmount();
		}
		
		
		RelativeLayout tc = (RelativeLayout) v.findViewById(R.id.tableContainer);
		CustomTable t = new CustomTable(this);
		tc.addView(t.getView(titleData, rd));
		
		firstRowValue.setText(Utils.formatQuantity(totalQty));
		secondRowValue.setText(Utils.formatNairaAmountNoException(totalAmount));
		
		// Cleared first so the container holds only this report view.
		getContentContainer().removeAllViews();
		getContentContainer().addView(v);
	}

}
