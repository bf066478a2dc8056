/*
 * Describes one product: identity and category, prices, tax, stock and sold quantities, image
 * data, transfer figures and status. For products with variants, it also holds a nested list of
 * further AddProduct objects plus a map of attributes. Each field carries a @Data key name equal
 * to its name without the m prefix, and json() returns the JSONHandler that Globals supplies for
 * this class. It is a plain bean: no setter reads, checks or changes any other field, so derived
 * figures such as the variant count must be kept in step by the caller.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

import java.util.HashMap;
import java.util.List;

public class AddProduct {

    /**
     * Obtained from Globals by the class literal on each call, so no AddProduct instance is needed
     * to reach it.
     */
    public static JSONHandler json() {
        return Globals.getJSONHandler(AddProduct.class);
    }

    /**
     * The id is an int while mParentProductId is a long. Copying a product's id into a variant's
     * parent field therefore widens without loss, but going the other way needs a cast that drops
     * the high bits of any value above Integer.MAX_VALUE.
     */
    @Data(name = "productId")
    private int mProductId;

    @Data(name = "productCode")
    private String mProductCode;

    @Data(name = "productCategory")
    private int mProductCategory;

    @Data(name = "productDescription")
    private String mProductDescription;

    @Data(name = "productMrsp")
    private double mProductMrsp;

    /**
     * Stored alongside mProductMrsp, mUnitPrice and mVariantPrice as separate doubles, none
     * derived from another. Setting one leaves the rest unchanged, e.g. setProductPrice(10.0) does
     * not touch mProductMrsp.
     */
    @Data(name = "productPrice")
    private double mProductPrice;

    @Data(name = "productReorderBy")
    private int mProductReorderBy;

    @Data(name = "productReorderLevel")
    private double mProductReorderLevel;

    @Data(name = "productMessage")
    private String mProductMessage;

    @Data(name = "merchantId")
    private int mMerchantId;

    @Data(name = "imageId")
    private int mImageId;

    @Data(name = "productTaxId")
    private int mProductTaxId;

    /**
     * Kept apart from mProductTaxId: setting the id does not fill in this amount, and the amount
     * is stored as given.
     */
    @Data(name = "productTax")
    private double mProductTax;

    @Data(name = "productBarCode")
    private String mProductBarCode;

    /**
     * Held as a String together with mMimeType and mImageId. The three are set independently, and
     * nothing here ties them together.
     */
    @Data(name = "imageBinary")
    private String mImageBinary;

    @Data(name = "mimeType")
    private String mMimeType;

    /**
     * This field and mIsVirtualProduct are ints rather than booleans, so they default to 0 and
     * accept any int; this class gives no meaning to particular values.
     */
    @Data(name = "taxInclusive")
    private int mTaxInclusive;

    @Data(name = "currencyId")
    private int mCurrencyId;

    @Data(name = "unitId")
    private int mUnitId;

    @Data(name = "productQuantity")
    private double mProductQuantity;

    /**
     * Quantities are doubles and start at 0.0. No code here subtracts the sold quantity from
     * mProductQuantity or otherwise links the two.
     */
    @Data(name = "productQuantitySold")
    private double mProductQuantitySold;

    @Data(name = "unitPrice")
    private double mUnitPrice;

    @Data(name = "productType")
    private String mProductType;

    @Data(name = "isVirtualProduct")
    private int mIsVirtualProduct;

    @Data(name = "transferCost")
    private double mTransferCost;

    @Data(name = "transferQuantity")
    private double mTransferQuantity;

    /**
     * Each variant is a full AddProduct, so variants can hold their own variants and attributes to
     * any depth. The list starts null, not empty, until setVariants runs.
     */
    @Data(name = "variants")
    private List<AddProduct> mVariants;

    /**
     * Declared as the concrete HashMap, so a caller must pass a HashMap or a subclass, not just
     * any Map. It starts null until set.
     */
    @Data(name = "attributes")
    private HashMap<String, String> mAttributes;

    @Data(name = "parentProductId")
    private long mParentProductId;

    /**
     * Nothing here keeps this equal to mVariants.size(). A product with three variants in the list
     * may still report 0 here until this setter is called.
     */
    @Data(name = "numberOfVariants")
    private int mNumberOfVariants;

    @Data(name = "variantPrice")
    private double mVariantPrice;

    @Data(name = "variantQuantity")
    private double mVariantQuantity;

    /**
     * These variant price, quantity and transfer cost fields are separate from the product-level
     * figures above, and this class does not sum them from mVariants.
     */
    @Data(name = "variantTransferCost")
    private double mVariantTransferCost;

    @Data(name = "productDiscount")
    private double mProductDiscount;

    @Data(name = "lastUpdatedOn")
    private String mLastUpdatedOn;

    @Data(name = "status")
    private String mStatus;

    @Data(name = "domainId")
    private int mDomainId;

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

    public int getProductReorderBy() {
        return mProductReorderBy;
    }

    public void setProductReorderBy(int productReorderBy) {
        mProductReorderBy = productReorderBy;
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

    public int getProductTaxId() {
        return mProductTaxId;
    }

    public void setProductTaxId(int productTaxId) {
        mProductTaxId = productTaxId;
    }

    public double getProductTax() {
        return mProductTax;
    }

    public void setProductTax(double productTax) {
        mProductTax = productTax;
    }

    public String getProductBarCode() {
        return mProductBarCode;
    }

    public void setProductBarCode(String productBarCode) {
        mProductBarCode = productBarCode;
    }

    public String getImageBinary() {
        return mImageBinary;
    }

    public void setImageBinary(String imageBinary) {
        mImageBinary = imageBinary;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public int getTaxInclusive() {
        return mTaxInclusive;
    }

    public void setTaxInclusive(int taxInclusive) {
        mTaxInclusive = taxInclusive;
    }

    public int getCurrencyId() {
        return mCurrencyId;
    }

    public void setCurrencyId(int currencyId) {
        mCurrencyId = currencyId;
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

    public double getProductQuantitySold() {
        return mProductQuantitySold;
    }

    public void setProductQuantitySold(double productQuantitySold) {
        mProductQuantitySold = productQuantitySold;
    }

    public double getUnitPrice() {
        return mUnitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        mUnitPrice = unitPrice;
    }

    public String getProductType() {
        return mProductType;
    }

    public void setProductType(String productType) {
        mProductType = productType;
    }

    public int getIsVirtualProduct() {
        return mIsVirtualProduct;
    }

    public void setIsVirtualProduct(int isVirtualProduct) {
        mIsVirtualProduct = isVirtualProduct;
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

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes entries changes
     * this product's variants directly.
     */
    public List<AddProduct> getVariants() {
        return mVariants;
    }

    public void setVariants(List<AddProduct> variants) {
        mVariants = variants;
    }

    /**
     * Likewise returns the stored map itself, so edits by the caller show up in this object.
     */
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

    public double getVariantPrice() {
        return mVariantPrice;
    }

    public void setVariantPrice(double variantPrice) {
        mVariantPrice = variantPrice;
    }

    public double getVariantQuantity() {
        return mVariantQuantity;
    }

    public void setVariantQuantity(double variantQuantity) {
        mVariantQuantity = variantQuantity;
    }

    public double getVariantTransferCost() {
        return mVariantTransferCost;
    }

    public void setVariantTransferCost(double variantTransferCost) {
        mVariantTransferCost = variantTransferCost;
    }

    public double getProductDiscount() {
        return mProductDiscount;
    }

    public void setProductDiscount(double productDiscount) {
        mProductDiscount = productDiscount;
    }

    public String getLastUpdatedOn() {
        return mLastUpdatedOn;
    }

    public void setLastUpdatedOn(String lastUpdatedOn) {
        mLastUpdatedOn = lastUpdatedOn;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public int getDomainId() {
        return mDomainId;
    }

    public void setDomainId(int domainId) {
        mDomainId = domainId;
    }

}
