/*
 * ReportInventory extends Report with an inventory payload held in the nested InventoryData class,
 * which keeps product details as four separate arrays.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

public class ReportInventory extends Report {

    @Data(name = "data")
    protected ReportInventory.InventoryData mData;

    /**
     * InventoryData.class is passed alongside ReportInventory.class, so the handler obtained from
     * Globals is given the nested payload type as well as the outer type.
     */
    public static JSONHandler json() {
        return Globals.getJSONHandler(ReportInventory.class, new Class[]{InventoryData.class});
    }

    public InventoryData getData() {
        return mData;
    }

    public void setData(InventoryData data) {
        mData = data;
    }

    /**
     * Nothing here ties the four arrays to the same length. Getters return the stored arrays
     * themselves and setters keep the caller's array, so a change made to an array on either side
     * shows up in this object.
     */
    public static class InventoryData {
        @Data(name = "product_description")
        private String[] mProductDescription;
        @Data(name = "product_code")
        private String[] mProductCode;
        @Data(name = "product_price")
        private double[] mProductPrice;
        /**
         * Quantities are doubles, so fractional amounts such as 2.5 can be stored.
         */
        @Data(name = "product_quantity")
        private double[] mProductQuantity;

        public String[] getProductDescription() {
            return mProductDescription;
        }

        public void setProductDescription(String[] productDescription) {
            this.mProductDescription = productDescription;
        }

        public String[] getProductCode() {
            return mProductCode;
        }

        public void setProductCode(String[] productCode) {
            this.mProductCode = productCode;
        }

        public double[] getProductPrice() {
            return mProductPrice;
        }

        public void setProductPrice(double[] productPrice) {
            this.mProductPrice = productPrice;
        }

        public double[] getProductQuantity() {
            return mProductQuantity;
        }

        public void setProductQuantity(double[] productQuantity) {
            this.mProductQuantity = productQuantity;
        }
    }

}
