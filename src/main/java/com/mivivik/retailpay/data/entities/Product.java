package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

import java.util.HashMap;
import java.util.List;

/**
 * A product or one of its variants, as a local SQLite row and as the server's product JSON. The
 * keys are those of AddProduct, the upload form of the same resource.
 */
public class Product {

    /**
     * Only key, never autoincremented: local products get negative ids from generateId() until
     * the upload renames the row to the server id.
     */
    @Data(name = "productId", primaryKey = true)
    private int mProductId;

    @Data(name = "productCode")
    private String mProductCode;

    @Data(name = "productCategory")
    private int mProductCategory;

    @Data(name = "productDescription")
    private String mProductDescription;

    @Data(name = "productMrsp")
    private double mProductMrsp;

    @Data(name = "productPrice")
    private double mProductPrice;

    @Data(name = "productReorderLevel")
    private double mProductReorderLevel;

    @Data(name = "productMessage")
    private String mProductMessage;

    @Data(name = "merchantId")
    private int mMerchantId;

    @Data(name = "imageId")
    private int mImageId;

    @Data(name = "productBarCode")
    private String mProductBarCode;

    @Data(name = "taxInclusive")
    private int mTaxInclusive;

    @Data(name = "unitId")
    private int mUnitId;

    @Data(name = "productQuantity")
    private double mProductQuantity;

    @Data(name = "productType")
    private String mProductType;

    @Data(name = "transferCost")
    private double mTransferCost;

    @Data(name = "transferQuantity")
    private double mTransferQuantity;

    @Data(name = "attributes")
    private HashMap<String, String> mAttributes;

    /**
     * 0 for a top-level product; a variant holds its parent's productId.
     */
    @Data(name = "parentProductId")
    private long mParentProductId;

    /**
     * 0 means the product is sold directly rather than through its variants.
     */
    @Data(name = "numberOfVariants")
    private int mNumberOfVariants;

    /**
     * "Dirty" (not yet uploaded), "New" (in step with the server) or "Deleted". Lists filter on
     * status <> 'Deleted', so a row must never keep a NULL status.
     */
    @Data(name = "status")
    private String mStatus;

    /**
     * Set to -1 on every row before a download; rows the download does not refresh are dropped.
     */
    @Data(name = "versionNo")
    private int mVersionNo;

    /**
     * Travels in JSON only; variant rows are found in the table by parentProductId.
     */
    @Data(name = "variants", sqlIgnore = true)
    private List<Product> mVariants;

    /**
     * Cart and screen state only: neither stored nor sent.
     */
    private double mProductQuantitySold;
    private double mProductDiscount;
    private double mTotalAmount;
    private String mParentProductDescription;
    private boolean mHasVariants;

    public static SQLiteHandler sql() {
        return Globals.getSQLiteHandler(Product.class);
    }

    public static JSONHandler json() {
        return Globals.getJSONHandler(Product.class);
    }

    public int getProductId() {
        return mProductId;
    }

    public void setProductId(int productId) {
        mProductId = productId;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public void setProductCode(String productCode) {
        mProductCode = productCode;
    }

    public int getProductCategory() {
        return mProductCategory;
    }

    public void setProductCategory(int productCategory) {
        mProductCategory = productCategory;
    }

    public String getProductDescription() {
        return mProductDescription;
    }

    public void setProductDescription(String productDescription) {
        mProductDescription = productDescription;
    }

    public double getProductMrsp() {
        return mProductMrsp;
    }

    public void setProductMrsp(double productMrsp) {
        mProductMrsp = productMrsp;
    }

    public double getProductPrice() {
        return mProductPrice;
    }

    public void setProductPrice(double productPrice) {
        mProductPrice = productPrice;
    }

    public double getProductReorderLevel() {
        return mProductReorderLevel;
    }

    public void setProductReorderLevel(double productReorderLevel) {
        mProductReorderLevel = productReorderLevel;
    }

    public String getProductMessage() {
        return mProductMessage;
    }

    public void setProductMessage(String productMessage) {
        mProductMessage = productMessage;
    }

    public int getMerchantId() {
        return mMerchantId;
    }

    public void setMerchantId(int merchantId) {
        mMerchantId = merchantId;
    }

    public int getImageId() {
        return mImageId;
    }

    public void setImageId(int imageId) {
        mImageId = imageId;
    }

    public String getProductBarCode() {
        return mProductBarCode;
    }

    public void setProductBarCode(String productBarCode) {
        mProductBarCode = productBarCode;
    }

    public int getTaxInclusive() {
        return mTaxInclusive;
    }

    public void setTaxInclusive(int taxInclusive) {
        mTaxInclusive = taxInclusive;
    }

    public int getUnitId() {
        return mUnitId;
    }

    public void setUnitId(int unitId) {
        mUnitId = unitId;
    }

    public double getProductQuantity() {
        return mProductQuantity;
    }

    public void setProductQuantity(double productQuantity) {
        mProductQuantity = productQuantity;
    }

    public String getProductType() {
        return mProductType;
    }

    public void setProductType(String productType) {
        mProductType = productType;
    }

    public double getTransferCost() {
        return mTransferCost;
    }

    public void setTransferCost(double transferCost) {
        mTransferCost = transferCost;
    }

    public double getTransferQuantity() {
        return mTransferQuantity;
    }

    public void setTransferQuantity(double transferQuantity) {
        mTransferQuantity = transferQuantity;
    }

    public HashMap<String, String> getAttributes() {
        return mAttributes;
    }

    public void setAttributes(HashMap<String, String> attributes) {
        mAttributes = attributes;
    }

    public long getParentProductId() {
        return mParentProductId;
    }

    public void setParentProductId(long parentProductId) {
        mParentProductId = parentProductId;
    }

    public int getNumberOfVariants() {
        return mNumberOfVariants;
    }

    public void setNumberOfVariants(int numberOfVariants) {
        mNumberOfVariants = numberOfVariants;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public List<Product> getVariants() {
        return mVariants;
    }

    public void setVariants(List<Product> variants) {
        mVariants = variants;
    }

    public double getProductQuantitySold() {
        return mProductQuantitySold;
    }

    public void setProductQuantitySold(double productQuantitySold) {
        mProductQuantitySold = productQuantitySold;
    }

    public double getProductDiscount() {
        return mProductDiscount;
    }

    public void setProductDiscount(double productDiscount) {
        mProductDiscount = productDiscount;
    }

    public double getTotalAmount() {
        return mTotalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        mTotalAmount = totalAmount;
    }

    public String getParentProductDescription() {
        return mParentProductDescription;
    }

    public void setParentProductDescription(String parentProductDescription) {
        mParentProductDescription = parentProductDescription;
    }

    /**
     * True when the product was saved with variants, or when a download or load gave it some.
     */
    public boolean hasVariants() {
        return mHasVariants || mNumberOfVariants > 0 || (mVariants != null && !mVariants.isEmpty());
    }

    public void setHasVariants(boolean hasVariants) {
        mHasVariants = hasVariants;
    }

}
