/*
 * Holds the string constants the rest of the app shares: a base address for the API, server call
 * names, key strings for stored or passed values, date patterns, month names and two static bitmap
 * lists. Nested classes group keys by topic, while Methods and AppConstant repeat several
 * top-level values with identical text, so either reference gives the same string. Final String
 * literals are compile-time constants copied into the code that reads them. The lists, formatters
 * and arrays are single objects, created when their class is first initialized and shared by every
 * caller.
 */
package com.torvavel.accounts.android.constant;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Every member is static, so fields are read as Constant.NAME without creating an instance.
 */
public class Constant {

    /**
     * Ends in a slash, so a relative call name from Methods or from the top-level call names below
     * can be appended directly. AppConstant.BASE_URL holds the same text.
     */
    public static final String BASE_URL = "http://203.0.113.10/~demo/SampleApp/public/api/";
    public static final String demStatic = "";
    /**
     * Key strings from here on: the value is the exact lookup text, so whatever writes and
     * whatever reads a value must use the same constant, and two keys with different text never
     * see each other's data.
     */
    public static final String USERID = "userid";
    public static final String LOGINTOKEN = "logintoken";
    public static final String CUSTOMER_CLICK = "customerclick";
    public static final String ITEM_CLICK = "itemclick";
    public static final String CHECK_GOODS = "check_goods";
    public static final String UPDATE_INVOICE_CLICK = "update_invoice_click";
    public static final String COMAPNY_ID = "comapny_id";
    public static final String OFFLINE_GOODS = "offline_goods";
    public static final String INVOICENUMBERPURCHASE = "invoicenumberpurchase";
    public static final String LOGGEDUSERSTATE = "state";
    /**
     * These keys are upper-case while most others are lower-case; lookups compare text exactly, so
     * case is part of the key.
     */
    public static final String CUSTID = "CUSTOMERID";
    public static final String CUSTUSERDETAILS = "USERDETAILS";
    public static final String CUSTCOMAPNYINFO = "COMAPNYINFO";
    public static final String CUSTDEFAULTSHIPCITY = "DEFAULTSHIPCITY";
    public static final String REGDEFALUTCITYINFO = "DEFAULTSHIPCITYINFO1";
    public static final String REGDEFAULTSHIPCITYINFOYES = "DEFAULTSHIPCITYINFOYES";
    public static final String SHOW_FILTER = "Show_Filter";
    public static final String PRODUCT_CODE = "product_code";
    public static final String PRODUCT_CODE_ALPHA = "product_code_Alpha";
    /**
     * Holds a web address ending in '#', not a key; any text placed after the '#' becomes the page
     * fragment.
     */
    public static final String HSN_SAC_CODE = "https://www.indiafilings.com/find-gst-rate#";
    /**
     * Not final, so any code can reassign it, and every later reader in the process sees the new
     * text.
     */
    public static String SELECTED_EXPENSES_ITEM_POSITION = "e_position";

    /**
     * Process-wide list shared by every caller; each bitmap it holds stays referenced, with its
     * memory, until code removes it or clears the list.
     */
    public static ArrayList<Bitmap> lstBitmap = new ArrayList<Bitmap>();
    /**
     * A separate list from lstBitmap, so filling or clearing one leaves the other untouched.
     */
    public static ArrayList<Bitmap> lstBitmapSalePrint = new ArrayList<Bitmap>();

    public static final String PASSWORD = "password";
    public static final String ACCOUNT_NUMBER = "account_number";
    public static final String BANK_NAME = "bank_name";
    public static final String BANK_STATUS = "bank_status";
    public static final String IFSC_CODE = "ifsc_code";
    public static final String MOBILE_NUMBER = "mobile_number";
    public static final String USER_NAME = "user_name";
    /**
     * From here the values are server call names rather than keys. Several match a Methods
     * constant: GET_CATEGORY and Methods.GET_CATEGORY are both getCategory, and GET_ALL_CUSTOMER
     * has the same text as Methods.GET_USERS_BY_USER_ID.
     */
    public static final String APPROVE_DENY = "approveDenyChildUser";
    public static final String GET_CATEGORY = "getCategory";
    public static final String GET_SUMMARY_SALE_CA = "getSellInvoiceAccordingToGstRatio";
    public static final String GET_SUMMARY_PURCHASE_CA = "getPurchaseInvoiceAccordingToGstRatio";
    public static final String GET_MONTHLY_EXPENSES = "getExpensesMonthlyList";
    public static final String GET_ALL_CUSTOMER = "getChildUsersByUserId";
    public static final String GET_SUMMARY_EXPESES_CA = "getExpensesAccordingToGstRatio";
    public static final String SEARCH_EXPENSES_MONTHTLY = "searchExpensesMonthWise";
    public static final String GET_MONTHLY_EXPENSES_DETAILS = "getExpensesMonthlyDetail";
    public static final String GET_SALE_INVOICE_MONTHLY_DETAILS= "getSellInvoicesMonthlyDetail";
    public static final String GET_PURCHASE_MONTHLY_DETAILS= "getPurchaseMonthlyDetail";
    public static final String GET_ALL_SALE_INVOICE_DETAILS= "getAllInvoiceWiseTotal";
    public static final String GET_ALL_PURCHASE_INVOICE_DETAILS= "getAllInvoiceWisePurchaseTotal";

    public static final String UPLOAD_IMAGE = "setprofilePictureUploding";
    public static final String SET_CATEGORY = "setCategory";
    public static final String SETEXPENSES= "setExpenses";
    public static final String GET_EXPENSES_ITEMS = "getExpenses";
    public static final String GET_EXPENSES_ITEMS_BY_ID = "getExpensesByExpensesId";
    public static final String UPDATE_EXPENSES_ITEMS_BY_ID = "updateExpensesByExpensesId";
    public static final String SALE_PDF_BY_INVOICE_ID = "getSellInviceByinvoiceId";
    public static final String PURCHASE_PDF_BY_INVOICE_ID = "getPurchaseByinvoiceId";

    public static final String PARENTID = "PARENTID";
    public static final String PARENTNAME = "PARENTNAME";



    /**
     * Sale and purchase keys come in pairs with distinct text, so a sale value and a purchase
     * value kept side by side never overwrite each other.
     */
    public static class InvoiceInfo {
        public static final String SALE_PURCHASE_CUSTOMER_TYPE= "sale_purchase_customer_type";
        public static final String SALE_EDIT_INVOCICE_NUMBER = "sale_edit_invoice_number";
        public static final String SALE_PRINT_INVOICE_ID = "sale_print_invoice_id";
        public static final String PURCHASE_PRINT_INVOICE_ID = "purchase_print_invoice_id";
        public static final String LAST_SALE_INVOICE_NUMBER = "last_sale_invocie_number";
        public static final String LAST_PURCHASE_INVOICE_NUMBER = "last_purchase_invocie_number";
        public static final String SALE_DETAILS_OBJECT = "sale_details_object";
        public static final String PURCHASE_DETAILS_OBJECT = "purchase_details_object";
    }

    public static class Transaction {
        public static final String TRANSACTION_DETAILS_OBJECT = "transaction_details_object";
    }
    public static class Product {
        public static final String PRODUCT_DETAILS_OBJECT = "product_details_object";
    }

    public static class Expenses {
        public static final String SELECT_MONTH_YEAR = "selected_month_year";
        public static final String FILTER_CATEGORY = "filter_category";
        public static final String FILTER_APPLY = "filter_apply";
        public static final String FILTER_FROM_DATE= "filter_from_date";
        public static final String FILTER_TO_DATE= "filter_to_date";
    }

    public static class DateFormateApplication {
        /**
         * Matches day-month-year with a one- or two-digit day and month and a year from 1900 to
         * 2099: '7-3-2021' and '07-03-2021' match, '00-03-2021' and '07-13-2021' do not. Each
         * field is range-checked on its own, so '31-02-2021' also matches. The doubled backslash
         * in the Java string is a single \d in the regex.
         */
        public static final String DATE_PATTERN ="(0?[1-9]|[12][0-9]|3[01])-(0?[1-9]|1[012])-((19|20)\\d\\d)";
        /**
         * One shared formatter for dd-MM-yyyy, e.g. 5 March 2021 becomes '05-03-2021'. It keeps
         * the default locale and time zone in effect when the class was initialized.
         */
        public static final SimpleDateFormat SIMPLE_DATE_FORMATE = new SimpleDateFormat("dd-MM-yyyy") ;
        /**
         * Two-digit-year form, e.g. '05-03-21'. When parsing, SimpleDateFormat places a yy year
         * within 80 years before and 20 years after the moment this formatter was created.
         */
        public static final SimpleDateFormat SIMPLE_DATE_FORMATE_INVOICE = new SimpleDateFormat("dd-MM-yy") ;
    }


    public static class Customer {
        public static final String SET_CUSTOMER_REG_STATE = "customer_reg_state";
        public static final String CUSTOMER_DETAIL_OBJECT = "customer_detail_object";
        public static final String CUSTOMER_PROFILE_DETAIL = "customer_profile_detail";
        public static final String CUSTOMER_ADD_UPDATE= "customer_add_update";

    }

    public static class User {
        public static final String SET_REGISTRATION_STATE = "set_reg_state";
        public static final String SET_SHIP_STATE = "set_ship_state";
        public static final String SET_SHIP_CITY = "set_ship_city";
        public static final String LANGUAGE = "language";
        public static final String USER_DETAILS_OBJECT = "user_details_object";
        public static final String USER_PROFILE_DETAILS = "user_profile_details";
        public static final String DATE_EXPIRE_LOGIN= "date_expire_login";
        public static final String USER_AUTH_TOKEN = "user_auth_token";
    }


    /**
     * Method's
     */

    public static class Methods {
        /**
         * Server call names, joined onto BASE_URL. DELETE_GOODS, RESEND_OTP and
         * CONTINUE_WITH_OLD_ACCOUNT end in a slash, so on their own they are prefixes for a
         * further path segment. ADD_GOODS, UPDATE_GOODS and DELETE_GOODS share the goodsDetails
         * path.
         */
        public static final String LOGIN = "login";
        public static final String PROFILE = "profile";
        public static final String REGISTER = "register";
        public static final String REGISTER_mPIN = "registermPIN";
        public static final String ADD_CUSTOMER_MANUALLY = "addChildUserInfo";
        public static final String UPDATE_CHILD_USER = "updateChildUserInfo";
        public static final String GET_USERS_PROFILE= "getUserProfileData";
        public static final String GET_USERS_BY_USER_ID = "getChildUsersByUserId";
        public static final String GET_MONTHLY_EXPENSES = "getExpensesMonthlyList";
        public static final String GET_MONTHLY_EXPENSES_DETAILS = "getExpensesMonthlyDetail";
        public static final String GET_TRANSCATION_SUMMARY = "getMonthlySummary";
        public static final String GET_TRANSCATION_SUMMARY_DETAILS = "getMonthlySummaryDetails";
        public static final String GET_CUSTOMER_INFO_BY_MOBILE = "getUserInfo";
        public static final String GET_CATEGORY = "getCategory";
        public static final String ADD_GOODS = "goodsDetails";
        public static final String GET_ALL_GOODS = "getProductByUserId";
        public static final String UPDATE_GOODS = "goodsDetails/update";
        /**
         * Identical to ADD_GOODS except for the trailing slash, so the two differ only by what
         * follows it.
         */
        public static final String DELETE_GOODS = "goodsDetails/";
        public static final String ADD_SALE_INVOICE = "setSellInvoice";
        public static final String ADD_PURCHASE_INVOICE = "setPurchases";
        public static final String UPDATE_SALE_INVOICE = "updateSellInvoice";
        public static final String UPDATE_PURCHASE_INVOICE = "updatePurchaseInvoice";
        public static final String UPDATE_LOGGED_USER = "updateLoggedinUserCompanyInfo";
        public static final String GET_PURCHASE_MONTHLY = "getPurchaseMonthlyList";
        public static final String SEARCH_EXPENSES_MONTHTLY = "searchExpensesMonthWise";
        public static final String GET_INVOICE_MONTHLY = "getSellInvoicesMonthlyList";
        public static final String LOGOUT = "logout";
        public static final String COMAPNY_INFO = "saveCompanyInfo";
        public static final String DELETE_ACCOUNT = "deleteAccount";
        public static final String TRANSACTION_MONTHLY_LIST = "getPaymentStatusMonthlyList";
        public static final String GET_MONTHLY_TRANSACTION = "getMonthlyTracation";
        public static final String GET_MONTHLY_TRANSACTION_DETAILS = "getMonthlyTracationDetail";
        public static final String ADD_CHILD_USER = "addChildUser";
        public static final String FORGOT_PASSWORD = "forgotPassword";
        public static final String CHANGE_PASSWORD = "changePassword";
        public static final String VERIFY_OTP = "verifyOtp";
        public static final String RESEND_OTP = "resendOTP/";
        public static final String GET_IMAGE = "getprofilePictureUploding";
        public static final String CONTINUE_WITH_OLD_ACCOUNT = "enableAccount/";
        public static final String FEEDBACK = "postFeedback";
        public static final String COMPLAIN = "postComplains";
        public static final String GET_COMPLAIN = "getComplains";
        public static final String ADD_SUB_TRANSACTION_DETAILS = "addSubTracationDetail";



    }

    /**
     * Static Constant
     */
    public static class AppConstant {
        /**
         * Same text as the top-level BASE_URL, but a separate constant: changing one leaves code
         * that reads the other on the old address.
         */
        public static final String BASE_URL = "http://203.0.113.10/~demo/SampleApp/public/api/";
        public static final int MY_PERMISSIONS = 111;
        public static final String ANDROID = "android";
        /**
         * Index 0 is January, so a 0-based month such as Calendar.MONTH indexes it directly, while
         * a month from 1 to 12 needs one subtracted first: month 3 gives month_list[2], 'March'.
         * The array is not final and its entries can be overwritten.
         */
        public static String[] month_list = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        /**
         * Parallel to month_list: the same index gives the three-letter form, e.g. index 8 gives
         * 'Sep' here and 'September' there.
         */
        public static String[] month_short_list = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        public static final String IS_LOGIN = "is_login";
        public static final String BACK_PRESS = "back_press";
        public static final String FCM_TOKEN = "fcm_token_notification";
    }


}
