/*
 * Models one product line within a sale: product identity, price, discount, quantities and a
 * total. The fields are plain stored values with @Data names, and internalId and internalSaleId
 * carry jsonIgnore. sql() and json() hand back the handlers that Globals keeps for this class. No
 * method computes anything, so related amounts stay consistent only if callers set them together.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

@SuppressWarnings("WeakerAccess")
public class SaleProduct {

    /**
     * Auto-increment primary key; it is 0 on a new object until assigned.
     */
    @Data(name = "internalId", primaryKey = true, autoIncrement = true, jsonIgnore = true)
    private int mInternalId;

    /**
     * Stays at 0 unless a caller sets it when saving the line.
     */
    @Data(name = "internalSaleId", jsonIgnore = true)
    private int mInternalSaleId;

    @Data(name = "productId")
    private int mProductId;

    @Data(name = "productDescription")
    private String mProductDescription;

    @Data(name = "productCode")
    private String mProductCode;

    /**
     * A double stored as given; nothing here applies it to the price or total.
     */
    @Data(name = "productDiscount")
    private double mProductDiscount;

    /**
     * Quantities are doubles, so fractional amounts such as 1.5 are kept as is.
     */
    @Data(name = "productQuantity")
    private double mProductQuantity;

    /**
     * Stored apart from productQuantity; nothing here relates the two values.
     */
    @Data(name = "productQuantitySold")
    private double mProductQuantitySold;

    @Data(name = "productPrice")
    private double mProductPrice;

    /**
     * Not derived from price, quantity or discount here, so set it again when any of those change.
     * For example, a price of 2.50 and a quantity of 4 give a total of 10.00 only if the caller
     * stores 10.00.
     */
    @Data(name = "totalAmount")
    private double mTotalAmount;

    public static SQLiteHandler sql() {
        return Globals.getSQLiteHandler(SaleProduct.class);
    }

    public static JSONHandler json() {
        return Globals.getJSONHandler(SaleProduct.class);
    }

    public int getInternalId() {
        return mInternalId;
    }

    public void setInternalId(int internalId) {
        mInternalId = internalId;
    }

    public int getInternalSaleId() {
        return mInternalSaleId;
    }

    public void setInternalSaleId(int internalSaleId) {
        mInternalSaleId = internalSaleId;
    }

    public int getProductId() {
        return mProductId;
    }

    public void setProductId(int productId) {
        mProductId = productId;
    }

    public String getProductDescription() {
        return mProductDescription;
    }

    public void setProductDescription(String productDescription) {
        mProductDescription = productDescription;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public void setProductCode(String productCode) {
        mProductCode = productCode;
    }

    public double getProductDiscount() {
        return mProductDiscount;
    }

    public void setProductDiscount(double productDiscount) {
        mProductDiscount = productDiscount;
    }

    public double getProductQuantity() {
        return mProductQuantity;
    }

    public void setProductQuantity(double productQuantity) {
        mProductQuantity = productQuantity;
    }

    public double getProductQuantitySold() {
        return mProductQuantitySold;
    }

    public void setProductQuantitySold(double productQuantitySold) {
        mProductQuantitySold = productQuantitySold;
    }

    public double getProductPrice() {
        return mProductPrice;
    }

    public void setProductPrice(double productPrice) {
        mProductPrice = productPrice;
    }

    public double getTotalAmount() {
        return mTotalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        mTotalAmount = totalAmount;
    }
}
