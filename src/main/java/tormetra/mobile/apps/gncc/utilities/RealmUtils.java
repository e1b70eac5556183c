/*
 * Keeps the app's locally stored profile, loan product settings and session flags as fields of one
 * Account object in the default Realm, with a static getter and, for most fields, a setter for
 * each. Every method first gets the calling thread's instance from getRealm and then queries the
 * first Account. Getters never write, so when no row exists they return an empty string, false, or
 * the field value of a fresh unsaved Account. Setters and updateAccount create the row on their
 * first write, so on a clean install the row appears with whichever setter runs first.
 * updateAccount merges a fetched copy field by field, each under its own rule.
 */
package tormetra.mobile.apps.gncc.utilities;

import io.realm.Realm;

import tormetra.mobile.apps.gncc.models.Account;

/**
 * Reads and writes a single Account row. Every method acts on whatever findFirst returns, so any
 * other Account rows are never touched. Each call uses the calling thread's Realm (getRealm), and
 * writes commit synchronously there.
 */
public class RealmUtils {

    /**
     * Returns an empty string instead of null when no Account row exists yet, so callers can
     * compare or display the result without a null check. A null phone stored inside an existing
     * row is still returned as null.
     */
    public static String getPhoneNumber() {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account != null) {
            return account.realmGet$phone();
        } else {
            return "";
        }
    }

    /**
     * Every setter follows the same steps: find the row, or build an unmanaged Account if there is
     * none, then change it inside a transaction and pass it to copyToRealmOrUpdate. A managed
     * object may only be changed inside a write transaction, which is why beginTransaction comes
     * before the setter call. In the unmanaged case, copyToRealmOrUpdate is what inserts the new
     * object as a row.
     */
    public static void setPhoneNumber(String phone) {//update or create phone number
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        // The other fields of a freshly built Account are saved with whatever defaults Account
        // gives them.
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$phone(phone);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    /**
     * A missing row counts as not yet welcomed, so the result stays false until setWelcomed(true)
     * has been stored.
     */
    public static boolean welcomed() {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account != null) {
            return account.realmGet$welcomed();
        } else {
            return false;
        }
    }

    /**
     * Inverts loggedIn, but only when a row exists. No row gives false, a row with loggedIn true
     * gives false, and a row with loggedIn false gives true. A clean install with no stored
     * Account is therefore not reported as logged out.
     */
    public static boolean loggedOut() {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account != null) {
            return !account.realmGet$loggedIn();
        } else {
            return false;
        }
    }

    /**
     * As in getPhoneNumber, the empty string covers only a missing row, not a null deviceId inside
     * an existing row.
     */
    public static String getDeviceId() {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account != null) {
            return account.realmGet$deviceId();
        } else {
            return "";
        }
    }

    public static void setDeviceId(String devId) {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$deviceId(devId);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static String getRecoveryPhone() {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account != null) {
            return account.realmGet$recoveryPhone();
        } else {
            return "";
        }
    }

    public static void setRecoveryPhone(String recovery) {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$recoveryPhone(recovery);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();

    }

    public static String getRecoveryQuestion() {

        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account != null) {
            return account.realmGet$recoveryQuestion();
        } else {
            return "";
        }
    }

    public static void setRecoveryQuestion(String question) {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$recoveryQuestion(question);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();

    }

    /**
     * Reads deviceUniqId, which setDeviceUniqueId writes. It is a separate field from the deviceId
     * read by getDeviceId.
     */
    public static String getDeviceUniqueId() {

        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account != null) {
            return account.realmGet$deviceUniqId();
        } else {
            return "";
        }
    }

    /**
     * Writes deviceUniqId only and leaves deviceId as it was.
     */
    public static void setDeviceUniqueId(String uniqueID) {

        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$deviceUniqId(uniqueID);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();

    }

    /**
     * The other methods declare their own local variable named realm that hides this field. Only
     * getRealm reads or writes the field directly.
     */
    private static final ThreadLocal<Realm> realm = new ThreadLocal<>();

    /**
     * Realm.getDefaultInstance needs a default configuration set up beforehand. It returns an
     * instance bound to the calling thread, and objects read through it may only be used on that
     * thread. Most calls run on the main thread, but Volley calls getParams, and so some of these
     * methods, on its own threads. Each thread keeps the one instance opened on its first call,
     * for the app's life, instead of each call opening another reference that is never closed.
     */
    public static Realm getRealm() {
        //return a realm instance
        if (realm.get() == null) {
            realm.set(Realm.getDefaultInstance());
        }
        return realm.get();

    }

    /**
     * Returns the live managed row, or null when none exists. Unlike the getters it has no
     * fallback, and the object may only be used on the calling thread and changed inside a
     * transaction.
     */
    public static Account getAccount(){
        Realm realm = RealmUtils.getRealm();
        return realm.where(Account.class).findFirst();
    }

    /**
     * Merges fetched account details into the stored row. newAccount must not be null. status,
     * loanLimit, shareContibution, totalshares and Officer are always overwritten, even with null. The three
     * image URLs change only when the incoming value is non-null. name, idNumber, email and
     * accountNo are filled only while still null locally, so values already stored win over
     * incoming ones.
     */
    public static void updateAccount(Account newAccount) {
        Realm realm = RealmUtils.getRealm();
        Account realmAccount = realm.where(Account.class).findFirst();
        if (realmAccount == null) {
            // When nothing is stored yet, the merge starts from a blank Account, so every
            // null-guarded field below takes the incoming value.
            realmAccount = new Account();
        }
        realm.beginTransaction();

        //update fields that resulting from retrieving the users account details
        realmAccount.realmSet$status(newAccount.realmGet$status());
        // These copies run whatever the incoming value is, so if the fetched account has no loan
        // limit, a stored limit of "5000" becomes null.
        realmAccount.realmSet$loanLimit(newAccount.realmGet$loanLimit());
        realmAccount.realmSet$shareContibution(newAccount.realmGet$shareContibution());
        realmAccount.realmSet$totalshares(newAccount.realmGet$totalshares());
        realmAccount.realmSet$Officer(newAccount.realmGet$Officer());


        // The incoming fields photo, idPhoto and idPhotoBack are stored into profileURL,
        // idFrontURL and idBackURL, which getProfileURL, getIdFrontURL and getIdBackURL read. A
        // null incoming URL leaves the stored one as it was.
        if (newAccount.realmGet$photo()!=null) {
            realmAccount.realmSet$profileURL(newAccount.realmGet$photo());
        }
        if (newAccount.realmGet$idPhoto()!=null) {
            realmAccount.realmSet$idFrontURL(newAccount.realmGet$idPhoto());
        }
        if (newAccount.realmGet$idPhotoBack()!=null) {
            realmAccount.realmSet$idBackURL(newAccount.realmGet$idPhotoBack());
        }

        //check if fields are null, if that is so, then set them with the new one as a fallback measure
        if (realmAccount.realmGet$name()==null){
            // For example, a stored name "X" with an incoming "Y" keeps "X", and a stored null
            // takes "Y". An empty string counts as filled here, so it is not replaced.
            realmAccount.realmSet$name(newAccount.realmGet$name());
        }
        if (realmAccount.realmGet$idNumber()==null){
            realmAccount.realmSet$idNumber(newAccount.realmGet$idNumber());
        }
        if (realmAccount.realmGet$email()==null){
            realmAccount.realmSet$email(newAccount.realmGet$email());
        }
        if (realmAccount.realmGet$accountNo()==null){
            realmAccount.realmSet$accountNo(newAccount.realmGet$accountNo());
        }
        // All of the merge's changes commit together in one transaction, so another reader sees
        // either none of them or all of them.
        realm.copyToRealmOrUpdate(realmAccount);
        realm.commitTransaction();
    }


    //methods for profile image url
    public static String getProfileURL() {
        // The blank Account is only read, never saved. A null URL becomes the empty string.
        Account account = RealmUtils.getRealm().where(Account.class).findFirst();
        if (account == null) account = new Account();
        return account.realmGet$profileURL() == null ? "" : account.realmGet$profileURL();
    }

    /**
     * Null may be stored here, and getProfileURL then returns the empty string.
     */
    public static void setProfileURL(String profileURL) {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$profileURL(profileURL);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    //methods for id front url
    public static String getIdFrontURL() {
        Account account = RealmUtils.getRealm().where(Account.class).findFirst();
        if (account == null) account = new Account();
        return account.realmGet$idFrontURL() == null ? "" : account.realmGet$idFrontURL();
    }

    public static void setIdFrontURL(String idFrontURL) {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$idFrontURL(idFrontURL);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    //methods for id back url
    public static String getIdBackURL() {
        Account account = RealmUtils.getRealm().where(Account.class).findFirst();
        if (account == null) account = new Account();
        return account.realmGet$idBackURL() == null ? "" : account.realmGet$idBackURL();
    }

    public static void setIdBackURL(String idBackURL) {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$idBackURL(idBackURL);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    //methods for wifiId
    public static String getWifiId() {
        // Unlike getProfileURL, this does not turn null into an empty string, so callers can
        // receive null.
        Account account = RealmUtils.getRealm().where(Account.class).findFirst();
        if (account == null) account = new Account();
        return account.realmGet$wifiId();
    }

    public static void setWifiId(String wifiId) {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$wifiId(wifiId);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    //methods for shopping advance admin fees
    public static String getShoppingAdvanceAdminFee() {
        // Returns the stored string unchanged and leaves any number parsing to the caller. Without
        // a row, the result is a blank Account's default for this field.
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        return account.realmGet$shoppingAdvanceAdminFee();
    }

    public static void setShoppingAdvanceAdminFee(String adminFee) {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$shoppingAdvanceAdminFee(adminFee);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    //methods for shopping advance interest rates
    public static String getShoppingAdvanceInterestRate() {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        return account.realmGet$shoppingAdvanceInterestRate();
    }

    public static void setShoppingAdvanceInterestRate(String interestRate) {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$shoppingAdvanceInterestRate(interestRate);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    //methods for cash advance interest rates
    public static String getCashAdvanceInterestRate() {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        return account.realmGet$cashAdvanceInterestRate();
    }

    public static void setCashAdvanceInterestRate(String interestRate) {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$cashAdvanceInterestRate(interestRate);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    //methods for cash advance adminfees
    public static String getCashAdvanceAdminFee() {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        return account.realmGet$cashAdvanceAdminFee();
    }

    public static void setCashAdvanceAdminFee(String adminFee) {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$cashAdvanceAdminFee(adminFee);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }


    /**
     * Like getWifiId, this does no null conversion.
     */
    public static String getFbProfile() {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        return account.realmGet$fbProfile();
    }

    public static void setFbProfile(String fbProfile) {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$fbProfile(fbProfile);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    /**
     * Turns null into an empty string like getProfileURL. fullName is a different field from the
     * name that updateAccount fills.
     */
    public static String getFullName() {
        Account account = RealmUtils.getRealm().where(Account.class).findFirst();
        if (account == null) account = new Account();
        return account.realmGet$fullName() == null ? "" : account.realmGet$fullName();
    }

    public static void setFullName(String name) {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$fullName(name);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    /**
     * Storing false creates the row if needed, and loggedOut() then reports true.
     */
    public static void setLoggedIn(boolean status) {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$loggedIn(status);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static void setWelcomed(boolean status) {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$welcomed(status);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    /**
     * Without a stored row, the answer is a blank Account's default for firstTime. The first
     * setter call of any kind saves that same default into the row.
     */
    public static boolean isFirstTime() {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        return account.realmGet$firstTime();
    }

    public static void setFirstTime(boolean status) {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$firstTime(status);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();

    }

    /**
     * Reads only the boolean flag that setPassCode stores.
     */
    public static boolean isPassCodeSet() {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        return account.realmGet$passCodeSet();

    }

    /**
     * Stores only whether a passcode exists, in passCodeSet.
     */
    public static void setPassCode(boolean status) {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$passCodeSet(status);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();

    }

    public static String getCode() {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        return account.realmGet$code();
    }

    /**
     * Returns the loanLimit that updateAccount overwrites on every merge, so it reflects the most
     * recently fetched account, including a null value.
     */
    public static String getLoanLimit() {
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        return account.realmGet$loanLimit();

    }
    // Stores the basic parameters of a loan product
    public static void setBasics(String code, String type, String af, String crb,
                                 String mip, String rate, String max, String min){
        // Each argument goes to a field named differently from the parameter: rate to hr, code to
        // loancode, and max and min to maxloan and minloan. af, crb and mip go to fields of the
        // same names. All eight change in a single transaction.
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null){
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$maxloan(max);
        account.realmSet$minloan(min);
        account.realmSet$af(af);
        account.realmSet$loancode(code);
        account.realmSet$loantype(type);
        account.realmSet$hr(rate);
        account.realmSet$mip(mip);
        account.realmSet$crb(crb);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    // Returns the stored loan product code
    public static String getCurrentProductCode(){
        // Reads LoanCode, the field that setMinimums writes.
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if( account == null){
            account = new Account();
        }
        return account.realmGet$LoanCode();
    }

    public static String getAF(){
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if(account == null){
            account = new Account();
        }
        // Reads af, which setBasics stores.
        return  account.realmGet$af();
    }

    public static String getCRB(){
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if(account == null){
            account = new Account();
        }
        // Reads CRB, the field that setCRB writes.
        return  account.realmGet$CRB();
    }

    public static String getMip(){
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if(account == null){
            account = new Account();
        }
        return account.realmGet$mip();
    }

    public static String getHRRate(){
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if(account == null){
            account = new Account();
        }
        // Reads hr, where setBasics stores its rate argument.
        return account.realmGet$hr();
    }

    public static String getLoanProduct(){
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if(account == null){
            account = new Account();
        }
        // Joins the loan name and code with a hyphen. String concatenation turns a null part into
        // the text "null", so the name "Salary" with no code gives "Salary-null".
        return account.realmGet$Loanname() + "-"
                + account.realmGet$LoanCode();
    }

    public static String getMaxLoan(){
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if(account == null){
            account = new Account();
        }
        // Reads LoanMaxLoan, which setMinimums fills from its maxLoan argument.
        return account.realmGet$LoanMaxLoan();
    }

    public static String getMinLoan(){
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if(account == null){
            account = new Account();
        }
        // Reads LoanMinLoan, which setMinimums fills from its minLoan argument.
        return account.realmGet$LoanMinLoan();
    }

    public static String getUserType(){
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if(account == null){
            account = new Account();
        }
        // Returns the Officer field that updateAccount copies from every fetched account.
        return account.realmGet$Officer();
    }

    //setters
    public static void setMinimums(String Loanname, String LoanCode, String minLoan, String maxLoan){
        // Stores Loanname, LoanCode, LoanMinLoan and LoanMaxLoan together in one transaction.
        // getLoanProduct, getCurrentProductCode, getMinLoan and getMaxLoan read them back.
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if(account == null){
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$Loanname(Loanname);
        account.realmSet$LoanCode(LoanCode);
        account.realmSet$LoanMinLoan(minLoan);
        account.realmSet$LoanMaxLoan(maxLoan);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static void setCRB(String crb){
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if(account == null){
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$CRB(crb);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static void setCommission(String commission){
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if(account == null){
            account = new Account();
        }
        realm.beginTransaction();
        // commission is stored in commissionrate, the field that getInsurance returns.
        account.realmSet$commissionrate(commission);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static void setProcessing(String processingFee){
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if(account == null){
            account = new Account();
        }
        realm.beginTransaction();
        account.realmSet$processing(processingFee);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static String getProcessing(){
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if(account == null){
            account = new Account();
        }
        // Returns the value from setProcessing unchanged.
        return account.realmGet$processing();
    }

    public static String getInsurance(){
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if(account == null){
            account = new Account();
        }
        // Returns commissionrate, the value stored by setCommission.
        return account.realmGet$commissionrate();
    }

    public static void setCurrentLoanCode(String code){
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null){
            account = new Account();
        }
        realm.beginTransaction();
        // currentCode is separate from LoanCode and loancode, and only getCurrentCode reads it.
        account.realmSet$currentCode(code);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static String getCurrentCode(){
        Realm realm = RealmUtils.getRealm();
        Account account = realm.where(Account.class).findFirst();
        if (account == null){
            account = new Account();
        }
        return account.realmGet$currentCode();
    }

}
