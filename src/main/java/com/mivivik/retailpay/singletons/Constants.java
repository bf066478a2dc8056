/*
 * Gathers compile-time constants shared across the app: result and error codes with their
 * user-facing messages, date and time patterns, freemium limits, record status labels, transfer
 * field values and service addresses. Every member is static final, and the primitive and String
 * ones set from literals are inlined into the classes that read them, so a changed value here
 * takes effect only once those readers are recompiled. The codes are plain ints rather than an
 * enum, so the same number can appear in more than one group.
 */
package com.mivivik.retailpay.singletons;

public class Constants {
	/**
	 * The STATUS_CODE_* and RESPONSE_CODE_* groups reuse HTTP status numbers, and 200 appears in
	 * both groups under different names.
	 */
	public static final int STATUS_CODE_OK = 200;
	public static final int STATUS_CODE_EXPECTATION_FAILED = 417;
	public static final int RESPONSE_CODE_SUCCESS = 200;
	public static final int RESPONSE_CODE_BAD_REQUEST = 400;
	public static final int RESPONSE_CODE_UNAUTHORIZED = 401;
	public static final int RESPONSE_CODE_FORBIDDEN = 403;
	/**
	 * These small codes overlap the ERROR_CODE_USER_* group below. For example, 1 means "object
	 * exists" here but "login failed" there, so a bare number can only be read if you know which
	 * group produced it.
	 */
	public static final int RESPONSE_CODE_OBJECT_EXISTS = 1;
	public static final int RESPONSE_CODE_OBJECT_DOES_NOT_EXIST = 2;
	public static final int RESPONSE_CODE_DATA_FORMAT_EXCEPTION = 3;
	public static final int RESPONSE_CODE_INTERNAL_SERVER_ERROR = 500;
	public static final String RESPONSE_MESSAGE_BAD_REQUEST = "Bad request.";
	public static final String RESPONSE_MESSAGE_UNAUTHORIZED = "The username or password you entered is invalid.";
	public static final String RESPONSE_MESSAGE_FORBIDDEN = "Forbidden.";
	public static final String RESPONSE_MESSAGE_OBJECT_EXISTS = "This data may already exist. Please enter the correct information.";
	public static final String RESPONSE_MESSAGE_OBJECT_DOES_NOT_EXIST = "Object does not exist.";
	public static final String RESPONSE_MESSAGE_DATA_FORMAT_EXCEPTION = "Data format exception.";
	public static final String RESPONSE_MESSAGE_INTERNAL_SERVER_ERROR = "Internal server error.";
	
	public static final String STATUS_MESSAGE_EXPECTATION_FAILED = "User does not exist, please check your account details.";

	/**
	 * Error codes fall in bands by area: 1 to 5 for user accounts, 100 for subscriptions, 201 to
	 * 208 for products, 300 to 301 for customers, and 900 for system failure.
	 */
	public static final String ERROR_MESSAGE_SYSTEM_FAILURE = "System failure";
	public static final int ERROR_CODE_SYSTEM_FAILURE = 900;
	/**
	 * Holds the same text as RESPONSE_MESSAGE_UNAUTHORIZED, but as a separate literal, so
	 * rewording one leaves the other unchanged.
	 */
	public static final String ERROR_MESSAGE_USER_LOGIN_FAILED = "The username or password you entered is invalid.";
	public static final int ERROR_CODE_USER_LOGIN_FAILED = 1;
	public static final String ERROR_MESSAGE_MERCHANT_SUBSCRIPTION_INVALID = "Merchant subscription invalid";
	public static final int ERROR_CODE_MERCHANT_SUBSCRIPTION_INVALID = 100;
	/**
	 * Refers to Constants.RESEND_PLACEHOLDER by its qualified name because that field is declared
	 * further down, and a simple-name forward reference in a static initialiser does not compile.
	 * Both are constants, so the message is folded at compile time and its second line reads
	 * "Click to RESEND your verification email."
	 */
	public static final String ERROR_MESSAGE_USER_VERIFICATION_NOTDONE = "You need to verify" +
			" your registration. Please check your mail and follow the instruction.\nClick to " +
			Constants.RESEND_PLACEHOLDER + " your verification email.";
	public static final int ERROR_CODE_USER_VERIFICATION_NOTDONE = 2;	
	public static final String ERROR_MESSAGE_USER_ACCOUNT_INVALID = "User account invalid";
	public static final int ERROR_CODE_USER_ACCOUNT_INVALID = 3;	
	public static final String ERROR_MESSAGE_USER_SESSION_INVALID = "User session invalid";
	public static final int ERROR_CODE_USER_SESSION_INVALID = 4;	
	public static final String ERROR_MESSAGE_USER_EXISTS = "This email has already been registered";
	public static final int ERROR_CODE_USER_EXISTS = 5;	

	public static final String ERROR_MESSAGE_PRODUCT_CREATE_LIMIT_REACHED = "Product create limit reached";
	public static final int ERROR_CODE_PRODUCT_CREATE_LIMIT_REACHED = 201;
	public static final String ERROR_MESSAGE_PRODUCT_VARIANT_CREATION_FAILED = "Product variant creation failed";
	public static final int ERROR_CODE_PRODUCT_VARIANT_CREATION_FAILED = 202;
	public static final String ERROR_MESSAGE_PRODUCT_CREATION_FAILED = "Product creation failed";
	public static final int ERROR_CODE_PRODUCT_CREATION_FAILED = 203;
	public static final String ERROR_MESSAGE_PRODUCT_ALREADY_EXISTS = "Product already exists";
	public static final int ERROR_CODE_PRODUCT_ALREADY_EXISTS = 204;
	public static final String ERROR_MESSAGE_PRODUCT_DOES_NOT_EXIST = "Product does not exist";
	public static final int ERROR_CODE_PRODUCT_DOES_NOT_EXIST = 205;
	public static final String ERROR_MESSAGE_PRODUCT_VARIANT_ALREADY_EXISTS = "Product variant already exists";
	public static final int ERROR_CODE_PRODUCT_VARIANT_ALREADY_EXISTS = 206;
	public static final String ERROR_MESSAGE_PRODUCT_VARIANT_UPDATE_FAILED = "Product variant update failed";
	public static final int ERROR_CODE_PRODUCT_VARIANT_UPDATE_FAILED = 207;
	public static final String ERROR_MESSAGE_PRODUCT_ATTRIBUTE_ALREADY_EXISTS = "Product attribute already exists";
	public static final int ERROR_CODE_PRODUCT_ATTRIBUTE_ALREADY_EXISTS = 208;
	
	public static final String ERROR_MESSAGE_CUSTOMER_CREATE_LIMIT_REACHED = "Customer create limit reached";
	public static final int ERROR_CODE_CUSTOMER_CREATE_LIMIT_REACHED = 300;
	public static final String ERROR_MESSAGE_CUSTOMER_ALREADY_EXISTS = "Customer already exists";
	public static final int ERROR_CODE_CUSTOMER_ALREADY_EXISTS = 301;
	

	/**
	 * These are SimpleDateFormat-style patterns. MM is the month and mm the minute. HH is the
	 * 24-hour clock, while hh pairs with the aa AM/PM marker in DASHBOARD_TIME_FORMAT. MMM gives
	 * the short month name.
	 */
	public static final String DATE_FORMAT = "dd/MM/yyyy";
	public static final String TIME_DATE_FORMAT = "HH:mm dd/MM/yyyy";
	public static final String HOUR_TIME_FORMAT = "HH:mm:ss";
	public static final String MONTH_DAY_FORMAT = "MMM dd";
	/**
	 * This pattern runs from year down to second with fixed-width fields, so its strings sort
	 * chronologically as plain text, unlike the day-first display patterns above.
	 */
	public static final String DATABASE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DASHBOARD_TIME_FORMAT = "dd MMM yyyy hh:mm aa";
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	public static final String TWITPIC_API_KEY = "YOUR_TWITPIC_API_KEY";
	public static final String RESEND_PLACEHOLDER = "RESEND";
	public static final int FREEMIUM_PRODUCT_LIMIT = 15;
	public static final int FREEMIUM_CUSTOMER_LIMIT = 30;
	public static final int FREEMIUM_VARIANT_LIMIT = 3;
	public static final int DASHBOARD_DATE_DIFF = 0;
	public static final int ADULT_CUSTOMER_AGE = 18;
	
	public static final String FREEMIUM = "Freemium";
	public static final String[] PRODUCT_ATTRIBUTES = {"Size", "Colour", "Weight", "Quality"};
	/**
	 * This cap is a separate number, not derived from the four-entry PRODUCT_ATTRIBUTES array, so
	 * adding or removing names there does not change it.
	 */
	public static final int MAX_PRODUCT_ATTRIBUTES = 3;
	public static final String PRODUCT_TYPE_SIMPLE = "Simple";
	
	public static final String STATUS_NEW = "New";
	public static final String STATUS_DIRTY = "Dirty";
	public static final String STATUS_DELETED = "Deleted";
	
	public final static int PAGE_SIZE = 10;
	public static final String TRANSFER_CODE_PREFIX = "1129";
	public static final String TRANSFER_INITIATING_ENTITY_CODE = "RPT";
	public static final String TRANSFER_CURRENCY_CODE = "566";
	public static final String TRANSFER_INITIATING_PAYMENT_METHOD_CODE = "CA";
	public static final String TRANSFER_TERMINATING_PAYMENT_METHOD_CODE = "AC";
	public static final String TRANSFER_COUNTRY_CODE = "NG";
	
	public static final int ENTERING_BACKGROUND_DELAY = 5000; // 5 seconds
	
	/**
	 * Base of every backend request; Settings.getServerUrl overrides it.
	 */
	public final static String SERVER_URL = "https://api.retailpay.example/v1/";

	/**
	 * A single fixed address that is not picked from a _TEST/_LIVE pair like the payment values
	 * below.
	 */
	public final static String QT_SERVICE_URL  = "https://stageserv.interswitchng.com/uat_quicktellerservice/QuickTeller.svc";

	public final static String PAYMENT_SITE_TEST = "172.25.20.72";
	public final static String PAYMENT_SITE_LIVE = "retail.quickteller.com";
	public final static String PAYMENT_URL_TEST = "https://qa.interswitchng.com/paywithquickteller";
	public final static String PAYMENT_URL_LIVE = "https://paywith.quickteller.com/";
	/**
	 * PAYMENT_URL, PAYMENT_SITE, PAYMENT_CODE_BASIC and PAYMENT_CODE_PREMIUM each take the _LIVE
	 * member of their pair by direct assignment, so changing environment means changing these four
	 * assignments.
	 */
	public final static String PAYMENT_URL  = PAYMENT_URL_LIVE;

	public final static String PAYMENT_SITE  = PAYMENT_SITE_LIVE;
	public final static String PAYMENT_CODE_BASIC_TEST = "9511494";
	public final static String PAYMENT_CODE_BASIC_LIVE = "99201";
	public final static String PAYMENT_CODE_BASIC  = PAYMENT_CODE_BASIC_LIVE;
	public final static String PAYMENT_CODE_PREMIUM_TEST = "9511495";
	public final static String PAYMENT_CODE_PREMIUM_LIVE = "?";
	public final static String PAYMENT_CODE_PREMIUM  = PAYMENT_CODE_PREMIUM_LIVE;
	
	public final static boolean TEST_MODE = false;
    
}
