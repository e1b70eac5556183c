/*
 * Keeps the preferences file name and the key strings in one place, so screens read and write the
 * same entries through shared constants instead of repeated literals. The values are the actual
 * stored key names. Changing one leaves data already saved under the old key unreachable.
 */
package tormetra.mobile.apps.gncc.preferences;

public class StoredPreferences {
    /**
     * Name of the private preferences file that WebViewTest opens. Renaming it makes the app start
     * from an empty store.
     */
    public static final String SHARED_PREF_NAME = "counterone";

    public static final String KEY_FIRST_TIME_OPEN = "firsttimeopen";
    public static final String KEY_SHOW_WELCOME = "showelcome";
    public static final String KEY_USER_LOGGEN_INS = "loginstatus";
    public static final String KEY_SOCIAL_LOGGED_IN = "socialloggedin";

    public static final String KEY_STATEMENT_TYPE = "historytype";

    public static final String KEY_MESSAGEPAGE_FROM = "fromwhere";
    public static final String KEY_MESSAGEPAGE_TO ="towhere";
    public static final String KEY_RESETPINPAGE_FROM ="resetfrompage";

    public static  final String KEY_OTP="otp";
    public static  final String KEY_OFFER_AMOUNT="offeramount";

    public static   final String KEY_SHOPPI_ONLY_ADVICED="advicers";
    public static  final String SUPER_BRANCH="superbranch";
    public static  final String SELECTED_SUPA="supermarket";
    public static  final String KEY_TOTAL_COST_SHOPO="totalcostshopo";

    /**
     * WebViewTest reads this after a successful post to choose the next screen. "ShoppingOffer"
     * and "LoanTypes" open those screens, ignoring case. An empty, missing or other value opens
     * Home.
     */
    public static  final String KEY_AM_FROM_RETURN="emanation";

    public static  final String KEY_TOTAL_COST="totalcost";
    public static  final String KEY_ORIGIN="origin";

    public static  final String KEY_MAP_DATA="savedData";

    public static  final String KEY_MAP_DATA_SHOPPINGONLY="savedDataSHOPPINGONLY";

    public static  final String KEY_SHOP_FROM="shoppinghadid";

    public static  final String KEY_SHOPPING_TYPE="shoppingtype";

    /**
     * Package-private; ShoppingOffer reads the same key as a literal. WebViewTest writes the posted
     * amount here.
     */
    static  final String KEY_PREQUALIFIED_AMOUNT="preamount";




    public static  final  String MICRO_LOAN_NAME ="microloan";





}
