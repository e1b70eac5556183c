/*
 * Gathers every server address as a constant built by adding a route to BASE_URL. The constants
 * are worked out once, when the class first loads, so changing the system property after that has
 * no effect. Callers pass these strings straight to their requests.
 */
package tormetra.mobile.apps.gncc.endpoints;

/**
 * The society's server addresses. The base is read from the system property {@code gncc.server}.
 */
public class EndPoints {

    /**
     * Falls back to a local address on port 8080 when the property is unset. The fallback ends in
     * "/" and the routes below have no leading slash, so a property value without a trailing slash
     * would join to, for example, that value immediately followed by "signin".
     */
    public static final String BASE_URL = System.getProperty("gncc.server", "http://127.0.0.1:8080/");

    /**
     * Ends in "phone=", so the caller must append the number itself.
     */
    public static final String ACCOUNT_URL = BASE_URL + "account?phone=";
    public static final String SIGN_IN_URL = BASE_URL + "signin";
    public static final String SIGN_UP_URL = BASE_URL + "signup";
    public static final String DEVICE_CHECK_URL = BASE_URL + "device/check";
    public static final String CONFIRM_APP_VERSION_URL = BASE_URL + "version/check";
    public static final String CONFIRM_PHONE_URL = BASE_URL + "recovery/phone";
    public static final String VERIFY_DETAILS_URL = BASE_URL + "device/verify";
    public static final String CONFIRM_PIN_URL = BASE_URL + "pin/confirm";
    public static final String SEND_RESET_PIN_URL = BASE_URL + "pin/reset/send";
    /**
     * A separate route from SEND_RESET_PIN_URL, used for the device variant of the reset.
     */
    public static final String SEND_RESET_PIN_URL_DEVICE = BASE_URL + "pin/reset/send-device";
    public static final String RESET_PIN_URL = BASE_URL + "pin/reset";
    public static final String CHECK_AMOUNT_URL = BASE_URL + "loans/amount";
    public static final String CHECK_EXISTING_LOANS_URL = BASE_URL + "loans/existing";
    public static final String CHECK_PREQUALIFY_URL = BASE_URL + "loans/prequalify";
    public static final String CHECK_SHOPPING_LOAN_URL = BASE_URL + "shopping/check";
    public static final String SALARY_LOAN_TYPE_URL = BASE_URL + "loans/types";
    public static final String SALARY_PRODUCTS_URL = BASE_URL + "loans/salary-products";
    public static final String REDUCING_SCHEDULE_URL = BASE_URL + "loans/estimate";
    public static final String BORROW_SALARY_URL = BASE_URL + "loans/borrow";
    public static final String LOAN_STATEMENT_URL = BASE_URL + "loans/statement";
    public static final String SCHEDULE_URL = BASE_URL + "loans/schedule";
    public static final String PAY_LOAN_URL = BASE_URL + "loans/pay";
    public static final String FETCH_AMOUNT_URL = BASE_URL + "qualify/amount";
    public static final String INSERT_PREBORROW_URL = BASE_URL + "qualify/apply";
    public static final String SUPERMARKETS_URL = BASE_URL + "shopping/supermarkets";
    public static final String SHOP_STAT_URL = BASE_URL + "shopping/statement";
    /**
     * Ends in "?", so the caller appends the whole query string.
     */
    public static final String SHARES_URL = BASE_URL + "shares?";
    public static final String PROF_UPDATE_URL = BASE_URL + "profile/update";
    public static final String UPLOAD_IMAGE_URL = BASE_URL + "images/upload";
    public static final String GET_MESSAGES = BASE_URL + "messages";
    public static final String SEND_MESSAGES = BASE_URL + "messages/send";
    public static final String BRIDGE_URL = BASE_URL + "kin";
}
