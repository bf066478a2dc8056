/*
 * Keeps the app's shared state in static fields: the application context, a Settings wrapper
 * around SharedPreferences, one SQLite database per user name, cached SQLite and JSON handlers per
 * entity class, and lazily loaded in-memory copies of entity lists. initialize must run first,
 * because almost every other method reads mSettings or mAppContext. initDatabase, called directly
 * or through setUserSession or getUserSession, opens the user's database and resets the
 * per-database maps. Most persisted list getters load rows on first call and keep the list until a
 * setter replaces it. Most list setters save each element, or delete every row when given null.
 * Flag-like values such as online, freemium and the generated image id are mirrored into Settings
 * and read back lazily.
 */
package com.mivivik.retailpay.singletons;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.data.SQLiteHelper;
import com.mivivik.retailpay.data.entities.AccountBalance;
import com.mivivik.retailpay.data.entities.AddCostGrade;
import com.mivivik.retailpay.data.entities.AddSale;
import com.mivivik.retailpay.data.entities.Bank;
import com.mivivik.retailpay.data.entities.BusinessUnit;
import com.mivivik.retailpay.data.entities.Category;
import com.mivivik.retailpay.data.entities.CostGrade;
import com.mivivik.retailpay.data.entities.Customer;
import com.mivivik.retailpay.data.entities.CustomerOrder;
import com.mivivik.retailpay.data.entities.GradeTitle;
import com.mivivik.retailpay.data.entities.GradeTitleType;
import com.mivivik.retailpay.data.entities.Merchant;
import com.mivivik.retailpay.data.entities.MerchantBank;
import com.mivivik.retailpay.data.entities.Product;
import com.mivivik.retailpay.data.entities.Referral;
import com.mivivik.retailpay.data.entities.SaleCashPayment;
import com.mivivik.retailpay.data.entities.SaleCheckPayment;
import com.mivivik.retailpay.data.entities.SaleCreditPayment;
import com.mivivik.retailpay.data.entities.SaleCustomer;
import com.mivivik.retailpay.data.entities.SaleProduct;
import com.mivivik.retailpay.data.entities.Subscription;
import com.mivivik.retailpay.data.entities.SubscriptionPackage;
import com.mivivik.retailpay.data.entities.UserSession;
import com.mivivik.retailpay.helpers.DataUpdater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Globals {
    /**
     * Filled with the user name in initDatabase, so user name "demo" gives the file
     * "retailpay.demo.sqlite" and each user gets a separate database file.
     */
    private static final String DATABASE_NAME_TEMPLATE = "retailpay.%s.sqlite";
    public static final int DATABASE_VERSION = 17;

    private static Context mAppContext;
    private static Settings mSettings;
    private static SQLiteHelper mSQLiteHelper;
    /**
     * One handler per entity class, each built from the writable database of the helper current at
     * creation time; initDatabase replaces this map so no handler outlives the database it was
     * built on.
     */
    private static HashMap<Class<?>, SQLiteHandler> mSQLiteHandlers;
    /**
     * Created once in initialize and never reset by initDatabase or logout, so JSON handlers
     * survive user switches.
     */
    private static HashMap<Class<?>, JSONHandler> mJSONHandlers;
    private static UserSession mUserSession;
    private static List<Merchant> mMerchants;
    private static Merchant mMerchant;
    private static List<Category> mCategories;
    /**
     * Keyed by the search string passed to getProductIds, including null and "", with lists of
     * primary keys as values; the same layout holds for the two maps below.
     */
    private static HashMap<String, List<Integer>> mProductIds;
    private static HashMap<String, List<Integer>> mProductAndVariantIds;
    private static HashMap<String, List<Integer>> mCustomerIds;
    private static boolean mRefreshProductList;
    private static boolean mRefreshCustomerList;
    private static boolean mRefreshDashboard;
    private static boolean mRefreshProductDetails;
    private static List<Product> mProductsToSell;
    private static double mDefaultDiscount;
    private static Customer mTaggedCustomer;
    private static List<Referral> mReferrals;
    private static Product mMostPopularProduct;
    private static Product mLeastPopularProduct;
    private static AccountBalance mAccountBalance;
    private static List<SubscriptionPackage> mSubscriptionPackages;
    private static List<Subscription> mSubscriptions;
    private static List<Bank> mBanks;
    private static List<MerchantBank> mMerchantBanks;
    private static List<BusinessUnit> mBusinessUnitsByMerchant;
    private static List<GradeTitleType> mGradeTitleTypes;
    private static List<GradeTitle> mGradeTitles;
    /**
     * Cost grade lists keyed by gradeTitleId, filled one grade title at a time by getCostGrades.
     */
    private static HashMap<Integer, List<CostGrade>> mCostGrades;
    private static AddCostGrade mCostGradeRef;
    private static List<AddCostGrade> mNewCostGrades;
    private static List<String> mAttributes;
    private static List<Product> mVariants;
    private static Product mVariant;
    private static List<AddSale> mCreditSales;
    private static AddSale mEditedSale;
    private static AddSale mCreditSale;
    private static int mEditedSaleId;
    private static boolean mPaused;
    private static DataUpdater mDataUpdater;
    /**
     * Zero means the value has not yet been read from Settings in this process.
     */
    private static int mGeneratedImageId;
    /**
     * Boxed so that null can mean "not yet read from Settings"; mFreemium uses the same convention
     * and mLastSyncDate uses null the same way.
     */
    private static Boolean mOnline;
    private static String mLastSyncDate;
    private static Boolean mFreemium;

    /**
     * Entity classes handed to SQLiteHelper each time a database is opened; an entity class
     * missing here is not passed to the helper.
     */
    public static final Class<?>[] TABLES =
    {
        UserSession.class,
        Merchant.class,
        Category.class,
        Product.class,
        Customer.class,
        CustomerOrder.class,
        Referral.class,
        SubscriptionPackage.class,
        Subscription.class,
        Bank.class,
        MerchantBank.class,
        GradeTitleType.class,
        GradeTitle.class,
        CostGrade.class,
        AddSale.class,
        SaleProduct.class,
        SaleCustomer.class,
        SaleCashPayment.class,
        SaleCheckPayment.class,
        SaleCreditPayment.class
    };

    /**
     * Does not open any database; it only sets what later calls depend on, so getSettings or
     * getUserSession before this call would find mSettings null.
     */
    public static void initialize(Context appContext, SharedPreferences sharedPreferences){
        mAppContext = appContext;
        mSettings = new Settings(sharedPreferences);
        mJSONHandlers = new HashMap<Class<?>, JSONHandler>();
    }

    /**
     * Closes the previous helper first so two users' databases are never open through this class
     * at once. The handler map and the id and cost grade caches are rebuilt because they describe
     * the old database. Lists such as merchants or categories are not reset here; logout does
     * that.
     */
    public static void initDatabase(String userName){
        String databaseName = String.format(DATABASE_NAME_TEMPLATE, userName);
        if (mSQLiteHelper != null) mSQLiteHelper.close();
        mSQLiteHelper = new SQLiteHelper(mAppContext, TABLES, databaseName, DATABASE_VERSION);
        mSQLiteHandlers = new HashMap<Class<?>, SQLiteHandler>();
        mProductIds = new HashMap<String, List<Integer>>();
        mProductAndVariantIds = new HashMap<String, List<Integer>>();
        mCustomerIds = new HashMap<String, List<Integer>>();
        mCostGrades = new HashMap<Integer, List<CostGrade>>();
        mDataUpdater = new DataUpdater();
    }

    public static Settings getSettings(){
        return mSettings;
    }

    public static Context getAppContext(){
        return mAppContext;
    }

    public static SQLiteHelper getSQLiteHelper(){
        return mSQLiteHelper;
    }

    /**
     * Precondition: initDatabase must have run, otherwise mSQLiteHandlers is null. On a cache miss
     * the handler is bound to the current helper's writable database and stored for later calls
     * with the same class.
     */
    public static SQLiteHandler getSQLiteHandler(Class<?> clazz){
        SQLiteHandler handler;
        if(mSQLiteHandlers.containsKey(clazz))
            handler = mSQLiteHandlers.get(clazz);
        else{
            SQLiteHelper helper = getSQLiteHelper();
            handler = new SQLiteHandler(helper.getWritableDatabase(), clazz);
            mSQLiteHandlers.put(clazz, handler);
        }
        return handler;
    }

    /**
     * Same as the two-argument form with no parsed types.
     */
    public static JSONHandler getJSONHandler(Class<?> clazz){
        return getJSONHandler(clazz, null);
    }

    /**
     * The cache is keyed by class alone, so parsedTypes only matters on the first call for a
     * class; a later call with different parsedTypes gets the handler built by that first call.
     */
    public static JSONHandler getJSONHandler(Class<?> clazz, Class<?>[] parsedTypes){
        JSONHandler handler;
        if(mJSONHandlers.containsKey(clazz))
            handler = mJSONHandlers.get(clazz);
        else{
            handler = new JSONHandler(clazz, parsedTypes);
            mJSONHandlers.put(clazz, handler);
        }
        return handler;
    }

    /**
     * Restores a session lazily: if no database is open but Settings still holds a user name, that
     * user's database is opened and its first UserSession row is used. A null result is not
     * cached, so each call retries until a session row exists.
     */
    public static UserSession getUserSession(){
        if(mUserSession == null){
            if(getSQLiteHelper() == null){
                if(mSettings.getUserName() != null)
                    initDatabase(mSettings.getUserName());
            }
            if(getSQLiteHelper() != null){
                List<Object> userSessions = UserSession.sql().load();
                if(userSessions.size() > 0)
                    mUserSession = (UserSession)userSessions.get(0);
            }
        }
        return mUserSession;
    }

    /**
     * With null, the stored session rows are deleted only if a database is open, and the stored
     * user name is cleared. Otherwise the user name is stored, then that user's database is
     * opened, and only then is the session saved, so the row lands in the new user's file rather
     * than the previous one.
     */
    public static void setUserSession(UserSession userSession){
        if(userSession == null){
            if(getSQLiteHelper() != null)
                UserSession.sql().deleteAll();
            mSettings.setUserName(null);
        }
        else{
            mSettings.setUserName(userSession.getUserName());
            initDatabase(userSession.getUserName());
            UserSession.sql().save(userSession);
        }
        mUserSession = userSession;
    }

    /**
     * Loads all rows once and copies them into a typed list. An empty table gives an empty list
     * that stays cached. The cached list itself is returned, so callers that modify it change the
     * cache.
     */
    public static List<Merchant> getMerchants(){
        if(mMerchants == null){
            List<Object> merchants = Merchant.sql().load();
            mMerchants = new ArrayList<Merchant>();
            for(Object obj : merchants){
                Merchant merch = (Merchant)obj;
                mMerchants.add(merch);
            }
        }
        return mMerchants;
    }

    /**
     * Saves each merchant in the list but does not delete rows missing from it; only a null
     * argument deletes all merchant rows. The cache becomes the caller's list object.
     */
    public static void setMerchants(List<Merchant> merchants){
        if(merchants == null){
            Merchant.sql().deleteAll();
        }
        else{
            for(Merchant merch : merchants)
                Merchant.sql().save(merch);
        }
        mMerchants = merchants;
    }

    /**
     * setUserSession(null) runs while the database is still open, so the session rows are deleted
     * from the current user's file. The product id maps are set to null rather than emptied, and
     * initDatabase recreates them on the next login.
     */
    public static void logout(){
        setOnline(false);
        mFreemium = null;
        mSettings.setCurrentSubscriptionEndDate(null);
        setUserSession(null);
        mMerchant = null;
        mMerchants = null;
        mCategories = null;
        mProductIds = null;
        mProductAndVariantIds = null;
        mProductsToSell = null;
        mReferrals = null;
        mAccountBalance = null;
        mSubscriptionPackages = null;
        mSubscriptions = null;
        mBanks = null;
        mMerchantBanks = null;
        mGradeTitleTypes = null;
        mGradeTitles = null;
        mCostGrades = null;
    }

    /**
     * Linear scan returning the first merchant with a matching domain id, or null when none
     * matches.
     */
    public static Merchant getMerchantByDomain(int domainId){
        List<Merchant> merchants = getMerchants();
        for(Merchant merch : merchants){
            if(merch.getDomainId() == domainId)
                return merch;
        }
        return null;
    }

    /**
     * Replaces the entry with the same merchantId, or appends when none matches, then saves the
     * whole list through setMerchants. For example, with cached ids [3, 5], adding id 5 replaces
     * index 1, while adding id 7 appends it and all three merchants are saved again.
     */
    public static void addMerchant(Merchant merchant){
        List<Merchant> merchants = getMerchants();
        boolean foundMatch = false;
        for(int i = 0;i < merchants.size();i++){
            Merchant merch = merchants.get(i);
            if(merch.getMerchantId() == merchant.getMerchantId()){
                foundMatch = true;
                merchants.set(i, merchant);
                setMerchants(merchants);
                break;
            }
        }
        if(!foundMatch){
            merchants.add(merchant);
            setMerchants(merchants);
        }
    }

    public static List<Category> getCategories(){
        if(mCategories == null){
            List<Object> categories = Category.sql().load();
            mCategories = new ArrayList<Category>();
            for(Object obj : categories){
                Category cat = (Category)obj;
                mCategories.add(cat);
            }
        }
        return mCategories;
    }

    public static void setCategories(List<Category> categories){
        if(categories == null)
            Category.sql().deleteAll();
        else{
            for(Category cat : categories){
                Category.sql().save(cat);
            }
        }
        mCategories = categories;
    }

    /**
     * Derived from the session's domain id. A null result is not cached, so it is looked up again
     * until both a session and a matching merchant exist.
     */
    public static Merchant getMerchant(){
        if(mMerchant == null){
            UserSession userSession = getUserSession();
            if(userSession != null)
                mMerchant = getMerchantByDomain(userSession.getDomainId());
        }
        return mMerchant;
    }

    /**
     * Results are cached per search string until clearProductIds or initDatabase. Null and "" are
     * separate keys but both run the unfiltered query. Only top-level, non-deleted products match.
     * Precondition: initDatabase has run, since mProductIds is null before it and after logout.
     */
    public static List<Integer> getProductIds(String searchVal){
        if(!mProductIds.containsKey(searchVal)){
            if(searchVal == null || searchVal.length() == 0){
                mProductIds.put(searchVal,
                                Product.sql()
                                       .loadPks("parentProductId = 0 AND status <> ?",
                                                new String[] {Constants.STATUS_DELETED},
                                                null,
                                                null,
                                                "productDescription"));
            }
            else{
                // The search text is wrapped in percent signs for a substring match, so "tea"
                // becomes "%tea%" and matches "Green Tea"; it is bound as a query argument rather
                // than pasted into the SQL.
                mProductIds.put(searchVal,
                Product.sql()
                        .loadPks("parentProductId = 0 AND status <> ? AND productDescription LIKE ?",
                                new String[] {Constants.STATUS_DELETED, "%" + searchVal + "%"},
                                null,
                                null,
                                "productDescription"));
            }
        }
        return mProductIds.get(searchVal);
    }

    /**
     * Runs or reuses the same cached query as getProductIds and returns 0 when the list is null.
     */
    public static int getProductCount(String searchVal){
        List<Integer> products = getProductIds(searchVal);
        return products != null ? products.size() : 0;
    }

    /**
     * Lists the items that can be sold directly: top-level products with no variants plus every
     * variant row, leaving out deleted rows. A parent with variants is left out so it appears only
     * through its variants, so a shirt with numberOfVariants 2 contributes its two variant rows,
     * not itself.
     */
    public static List<Integer> getProductAndVariantIds(String searchVal){
        if(!mProductAndVariantIds.containsKey(searchVal)){
            if(searchVal == null || searchVal.length() == 0){
                mProductAndVariantIds.put(searchVal,
                Product.sql()
                        .loadPks("(parentProductId = 0 AND numberOfVariants = 0 AND status <> ?) OR (parentProductId <> 0 AND status <> ?)",
                                new String[] {Constants.STATUS_DELETED, Constants.STATUS_DELETED},
                                null,
                                null,
                                "productDescription"));
            }
            else{
                // Same variant rules, narrowed by a substring match on productDescription.
                mProductAndVariantIds.put(searchVal,
                Product.sql()
                        .loadPks("((parentProductId = 0 AND numberOfVariants = 0 AND status <> ?) OR (parentProductId <> 0 AND status <> ?)) AND productDescription LIKE ?",
                                new String[] {Constants.STATUS_DELETED, Constants.STATUS_DELETED, "%" + searchVal + "%"},
                                null,
                                null,
                                "productDescription"));
            }
        }
        return mProductAndVariantIds.get(searchVal);
    }

    /**
     * Falls back to 0 when the id list is null, as the other count methods do.
     */
    public static int getProductAndVariantCount(String searchVal){
        List<Integer> productVariants = getProductAndVariantIds(searchVal);
        return productVariants != null ? productVariants.size() : 0;
    }

    /**
     * Cached per search string like the product ids, but cleared through clearCustomerIds or
     * initDatabase.
     */
    public static List<Integer> getCustomerIds(String searchVal){
        if(!mCustomerIds.containsKey(searchVal)){
            if(searchVal == null || searchVal.length() == 0){
                mCustomerIds.put(searchVal,
                Customer.sql()
                        .loadPks("status <> ?",
                                new String[] {Constants.STATUS_DELETED},
                                null,
                                null,
                                "contactFirstName, contactLastName"));
            }
            else{
                // The search is matched against first and last name joined by a space, so "n L"
                // matches "Ann Lee" even though neither name contains it on its own.
                mCustomerIds.put(searchVal,
                                 Customer.sql()
                                         .loadPks("status <> ? AND (contactFirstName || \" \" || contactLastName) LIKE ?",
                                                  new String[] {Constants.STATUS_DELETED, "%" + searchVal + "%"},
                                                  null,
                                                  null,
                                                  "contactFirstName, contactLastName"));
            }

        }
        return mCustomerIds.get(searchVal);
    }

    public static int getCustomerCount(String searchVal){
        List<Integer> customers = getCustomerIds(searchVal);
        return customers != null ? customers.size() : 0;
    }

    /**
     * Setting true drops the cached customer ids so the next getCustomerIds queries again; setting
     * false only changes the flag.
     */
    public static void setRefreshCustomerList(boolean refreshCustomerList){
        mRefreshCustomerList = refreshCustomerList;
        if(mRefreshCustomerList)
            clearCustomerIds();
    }

    /**
     * Replaces the map instead of clearing it in place, so a map reference taken earlier keeps its
     * old contents.
     */
    public synchronized static void clearCustomerIds(){
        mCustomerIds = new HashMap<String, List<Integer>>();
    }

    public static boolean getRefreshCustomerList(){
        return mRefreshCustomerList;
    }

    public static boolean getRefreshProductList(){
        return mRefreshProductList;
    }

    /**
     * Both product id caches come from the Product table, so both are dropped together when a
     * refresh is requested.
     */
    public static void setRefreshProductList(boolean refreshProductList){
        mRefreshProductList = refreshProductList;
        if(mRefreshProductList){
            clearProductIds();
            clearProductAndVariantIds();
        }
    }

    /**
     * Like clearCustomerIds, installs a fresh map instead of clearing the old one.
     */
    public synchronized static void clearProductIds(){
        mProductIds = new HashMap<String, List<Integer>>();
    }

    public synchronized static void clearProductAndVariantIds(){
        mProductAndVariantIds = new HashMap<String, List<Integer>>();
    }

    public static boolean getRefreshProductDetails(){
        return mRefreshProductDetails;
    }

    public static void setRefreshProductDetails(boolean refreshProductDetails){
        mRefreshProductDetails = refreshProductDetails;
    }

    public static boolean getRefreshDashboard(){
        return mRefreshDashboard;
    }

    public static void setRefreshDashboard(boolean refreshDashboard){
        mRefreshDashboard = refreshDashboard;
    }

    /**
     * Memory only: products picked for a sale are never written to the database by this class.
     */
    public static List<Product> getProductsToSell(){
        return mProductsToSell;
    }

    public static void setProductsToSell(List<Product> productsToSell){
        mProductsToSell = productsToSell;
    }

    /**
     * Memory only, reset only when the process restarts, not by logout.
     */
    public static void setDefaultDiscount(double defaultDiscount){
        mDefaultDiscount = defaultDiscount;
    }

    public static double getDefaultDiscount(){
        return mDefaultDiscount;
    }

    public static Customer getTaggedCustomer(){
        return mTaggedCustomer;
    }

    public static void setTaggedCustomer(Customer taggedCustomer){
        mTaggedCustomer = taggedCustomer;
    }

    /**
     * Same lazy load and write-through pattern as getMerchants, applied to Referral rows.
     */
    public static List<Referral> getReferrals(){
        if(mReferrals == null){
            List<Object> referrals = Referral.sql().load();
            mReferrals = new ArrayList<Referral>();
            for(Object obj : referrals){
                Referral referral = (Referral)obj;
                mReferrals.add(referral);
            }
        }
        return mReferrals;
    }

    /**
     * A null argument deletes every referral row; otherwise rows are saved one by one without
     * removing rows absent from the list.
     */
    public static void setReferrals(List<Referral> referrals){
        if(referrals == null){
            Referral.sql().deleteAll();
        }
        else{
            for(Referral referral : referrals){
                Referral.sql().save(referral);
            }
        }
        mReferrals = referrals;
    }

    public static Product getMostPopularProduct(){
        return mMostPopularProduct;
    }

    public static void setMostPopularProduct(Product mostPopularProduct){
        mMostPopularProduct = mostPopularProduct;
    }

    public static Product getLeastPopularProduct(){
        return mLeastPopularProduct;
    }

    public static void setLeastPopularProduct(Product leastPopularProduct){
        mLeastPopularProduct = leastPopularProduct;
    }

    /**
     * Never returns null: when no balance has been set, an empty AccountBalance is created and
     * kept.
     */
    public static AccountBalance getAccountBalance(){
        if(mAccountBalance == null)
            mAccountBalance = new AccountBalance();
        return mAccountBalance;
    }

    public static void setAccountBalance(AccountBalance accountBalance){
        mAccountBalance = accountBalance;
    }

    /**
     * Unlike the other loaders, this one checks for an open database, so it can be called before
     * login. If called then, the empty list stays cached and is not reloaded after login until
     * setSubscriptionPackages replaces it.
     */
    public static List<SubscriptionPackage> getSubscriptionPackages(){
        if(mSubscriptionPackages == null){
            mSubscriptionPackages = new ArrayList<SubscriptionPackage>();
            if(mSQLiteHelper != null){
                List<Object> packages = SubscriptionPackage.sql().load();
                for(Object obj : packages){
                    SubscriptionPackage subPackage = (SubscriptionPackage)obj;
                    mSubscriptionPackages.add(subPackage);
                }
            }
        }
        return mSubscriptionPackages;
    }

    /**
     * Persists only when a database is open, but updates the cache in every case.
     */
    public static void setSubscriptionPackages(List<SubscriptionPackage> subPackages){
        if(mSQLiteHelper != null){
            if(subPackages == null){
                SubscriptionPackage.sql().deleteAll();
            }
            else{
                for(SubscriptionPackage subscriptionPackage : subPackages){
                    SubscriptionPackage.sql().save(subscriptionPackage);
                }
            }
        }
        mSubscriptionPackages = subPackages;
    }

    /**
     * Same lazy load pattern as getMerchants, applied to Subscription rows.
     */
    public static List<Subscription> getSubscriptions(){
        if(mSubscriptions == null){
            List<Object> subscriptions = Subscription.sql().load();
            mSubscriptions = new ArrayList<Subscription>();
            for(Object obj : subscriptions){
                Subscription subscription = (Subscription)obj;
                mSubscriptions.add(subscription);
            }
        }
        return mSubscriptions;
    }

    public static void setSubscriptions(List<Subscription> subscriptions){
        if(subscriptions == null){
            Subscription.sql().deleteAll();
        }
        else{
            for(Subscription subscription : subscriptions){
                Subscription.sql().save(subscription);
            }
        }
        mSubscriptions = subscriptions;
    }

    /**
     * Sorted by bank name with String.compareTo, which is case-sensitive, so "Zeta" sorts before
     * "alpha" because uppercase letters come first.
     */
    public static List<Bank> getBanks(){
        if(mBanks == null){
            List<Object> banks = Bank.sql().load();
            mBanks = new ArrayList<Bank>();
            for(Object obj : banks){
                Bank bank = (Bank)obj;
                mBanks.add(bank);
            }
            Collections.sort(mBanks, new Comparator<Bank>(){
                @Override
                public int compare(Bank a, Bank b){
                    return a.getBankName().compareTo(b.getBankName());
                }
            });
        }
        return mBanks;
    }

    /**
     * Saves the banks first, then sorts the caller's list in place, so the caller's own list order
     * changes too. A null argument deletes all bank rows.
     */
    public static void setBanks(List<Bank> banks){
        if(banks != null){
            for(Bank bank : banks){
                Bank.sql().save(bank);
            }
            Collections.sort(banks, new Comparator<Bank>(){
                @Override
                public int compare(Bank a, Bank b){
                    return a.getBankName().compareTo(b.getBankName());
                }
            });
        }
        else{
            Bank.sql().deleteAll();
        }
        mBanks = banks;
    }

    /**
     * Loaded and cached in database order; unlike getBanks, no sort is applied.
     */
    public static List<MerchantBank> getMerchantBanks(){
        if(mMerchantBanks == null){
            List<Object> banks = MerchantBank.sql().load();
            mMerchantBanks = new ArrayList<MerchantBank>();
            for(Object obj : banks){
                MerchantBank bank = (MerchantBank)obj;
                mMerchantBanks.add(bank);
            }
        }
        return mMerchantBanks;
    }

    public static void setMerchantBanks(List<MerchantBank> merchantBanks){
        if(merchantBanks == null){
            MerchantBank.sql().deleteAll();
        }
        else{
            for(MerchantBank merchantBank : merchantBanks){
                MerchantBank.sql().save(merchantBank);
            }
        }
        mMerchantBanks = merchantBanks;
    }

    /**
     * Memory only: business units are neither loaded from nor saved to the database here.
     */
    public static List<BusinessUnit> getBusinessUnitsByMerchant(){
        return mBusinessUnitsByMerchant;
    }

    public static void setBusinessUnitsByMerchant(List<BusinessUnit> businessUnitsByMerchant) {
        mBusinessUnitsByMerchant = businessUnitsByMerchant;
    }

    /**
     * Same lazy load pattern as getMerchants, applied to GradeTitleType rows.
     */
    public static List<GradeTitleType> getGradeTitleTypes(){
        if(mGradeTitleTypes == null){
            List<Object> gradeTitleTypes = GradeTitleType.sql().load();
            mGradeTitleTypes = new ArrayList<GradeTitleType>();
            for(Object obj : gradeTitleTypes){
                GradeTitleType gradeTitleType = (GradeTitleType)obj;
                mGradeTitleTypes.add(gradeTitleType);
            }
        }
        return mGradeTitleTypes;
    }

    public static void setGradeTitleTypes(List<GradeTitleType> gradeTitleTypes){
        if(gradeTitleTypes == null){
            GradeTitleType.sql().deleteAll();
        }
        else{
            for(GradeTitleType gradeTitleType : gradeTitleTypes){
                GradeTitleType.sql().save(gradeTitleType);
            }
        }
        mGradeTitleTypes = gradeTitleTypes;
    }

    /**
     * Same lazy load pattern, applied to GradeTitle rows.
     */
    public static List<GradeTitle> getGradeTitles(){
        if(mGradeTitles == null){
            List<Object> gradeTitles = GradeTitle.sql().load();
            mGradeTitles = new ArrayList<GradeTitle>();
            for(Object obj : gradeTitles){
                GradeTitle gradeTitle = (GradeTitle)obj;
                mGradeTitles.add(gradeTitle);
            }
        }
        return mGradeTitles;
    }

    public static void setGradeTitles(List<GradeTitle> gradeTitles){
        if(gradeTitles == null){
            GradeTitle.sql().deleteAll();
        }
        else{
            for(GradeTitle gradeTitle : gradeTitles){
                GradeTitle.sql().save(gradeTitle);
            }
        }
        mGradeTitles = gradeTitles;
    }

    /**
     * Loads only the rows for this grade title and caches the list even when it is empty, so an
     * empty result is not queried again. Precondition: mCostGrades is null after logout until
     * initDatabase runs.
     */
    public static List<CostGrade> getCostGrades(int gradeTitleId){
        List<CostGrade> costGrades = mCostGrades.get(gradeTitleId);
        if(costGrades == null){
            List<Object> objects = CostGrade.sql().load("gradeTitleId = ?", new String[]{String.valueOf(gradeTitleId)}, null, null, null);
            costGrades = new ArrayList<CostGrade>();
            for(Object obj : objects){
                CostGrade costGrade = (CostGrade)obj;
                costGrades.add(costGrade);
            }
            mCostGrades.put(gradeTitleId, costGrades);
        }
        return costGrades;
    }

    /**
     * Replace semantics, unlike the other setters: every stored row for this grade title is
     * deleted before the new list is saved. With null, no rows remain and the cache entry is
     * dropped, so the next get queries again and finds an empty list. The gradeTitleId field of
     * each saved cost grade is not checked against the argument.
     */
    public static void setCostGrades(int gradeTitleId, List<CostGrade> costGrades){
        CostGrade.sql().delete("gradeTitleId = ?", new String[]{String.valueOf(gradeTitleId)});
        if(costGrades != null){
            for(CostGrade costGrade : costGrades){
                CostGrade.sql().save(costGrade);
            }
            mCostGrades.put(Integer.valueOf(gradeTitleId), costGrades);
        }
        else
            mCostGrades.remove(gradeTitleId);
    }

    /**
     * Empties both the in-memory map for every grade title and all cost grade rows.
     */
    public static void clearCostGrades(){
        mCostGrades.clear();
        CostGrade.sql().deleteAll();
    }

    /**
     * Memory-only working state from here down to isPaused; none of it is saved or cleared by
     * logout.
     */
    public static AddCostGrade getCostGradeRef(){
        return mCostGradeRef;
    }

    public static void setCostGradeRef(AddCostGrade costGradeRef){
        mCostGradeRef = costGradeRef;
    }

    public static List<AddCostGrade> getNewCostGrades(){
        return mNewCostGrades;
    }

    public static void setNewCostGrades(List<AddCostGrade> newCostGrades){
        mNewCostGrades = newCostGrades;
    }

    public static List<String> getAttributes(){
        return mAttributes;
    }

    public static void setAttributes(List<String> attributes){
        mAttributes = attributes;
    }

    public static List<Product> getVariants(){
        return mVariants;
    }

    public static void setVariants(List<Product> variants){
        mVariants = variants;
    }

    public static Product getVariant(){
        return mVariant;
    }

    public static void setVariant(Product variant){
        mVariant = variant;
    }

    public static List<AddSale> getCreditSales(){
        return mCreditSales;
    }

    public static void setCreditSales(List<AddSale> creditSales){
        mCreditSales = creditSales;
    }

    public static AddSale getEditedSale(){
        return mEditedSale;
    }

    public static void setEditedSale(AddSale editedSale){
        mEditedSale = editedSale;
    }

    public static int getEditedSaleId(){
        return mEditedSaleId;
    }

    public static void setEditedSaleId(int editedSaleId){
        mEditedSaleId = editedSaleId;
    }

    public static AddSale getCreditSale(){
        return mCreditSale;
    }

    public static void setCreditSale(AddSale creditSale){
        mCreditSale = creditSale;
    }

    public static void setPaused(boolean paused){
        mPaused = paused;
    }

    public static boolean isPaused(){
        return mPaused;
    }

    /**
     * Returns the instance created by the latest initDatabase, or null if no database has been
     * opened yet.
     */
    public static DataUpdater getDataUpdater(){
        return mDataUpdater;
    }

    /**
     * Writes to Settings too, so the counter survives a restart.
     */
    public static void setGeneratedImageId(int generatedImageId){
        mGeneratedImageId = generatedImageId;
        mSettings.setGeneratedImageId(mGeneratedImageId);
    }

    /**
     * Reads Settings only while the in-memory value is 0, so a stored 0 is read again on each
     * call.
     */
    public static int getGeneratedImageId(){
        if(mGeneratedImageId == 0)
            mGeneratedImageId = mSettings.getGeneratedImageId();
        return mGeneratedImageId;
    }

    // Locally generated image ids count downwards
    public static int generateImageId(){
        // Decrements and persists before returning, so each call yields a new id. Starting from a
        // stored 0, ids run -1, -2, -3.
        int generatedImageId = getGeneratedImageId() - 1;
        setGeneratedImageId(generatedImageId);
        return generatedImageId;
    }

    /**
     * Updates memory and Settings together; isOnline reads Settings only once per process, so
     * changes made to Settings directly are not seen afterwards.
     */
    public static void setOnline(boolean online){
        mOnline = online;
        mSettings.setOnline(online);
    }

    public static boolean isOnline(){
        if(mOnline == null)
            mOnline = mSettings.isOnline();
        return mOnline;
    }

    /**
     * logout resets mFreemium to null, so the next isFreemium reads Settings again.
     */
    public static void setFreemium(boolean freemium){
        mFreemium = freemium;
        mSettings.setFreemium(freemium);
    }

    public static boolean isFreemium(){
        if(mFreemium == null)
            mFreemium = mSettings.isFreemium();
        return mFreemium;
    }

    /**
     * Passing null clears the memory copy, so the next getLastSyncDate reads whatever Settings
     * then returns.
     */
    public static void setLastSyncDate(String lastSyncDateStr){
        mLastSyncDate = lastSyncDateStr;
        mSettings.setLastSyncDate(lastSyncDateStr);
    }

    public static String getLastSyncDate(){
        if(mLastSyncDate == null)
            mLastSyncDate = mSettings.getLastSyncDate();
        return mLastSyncDate;
    }
}
