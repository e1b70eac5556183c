/*
 * A Realm-stored record of the signed-in user's account and app state, read from server JSON by
 * Gson. Fields marked @Expose and @SerializedName take their values from the JSON keys named in
 * the annotation. The unannotated fields hold local state, and the constructor gives most of them
 * defaults. Each realmGet$ and realmSet$ method from the implemented proxy interface reads or
 * writes its field directly. Every new instance gets primary key 1.
 */
package tormetra.mobile.apps.gncc.models;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.salvon_mobile_apps_gncc_models_AccountRealmProxyInterface;

public class Account extends RealmObject implements salvon_mobile_apps_gncc_models_AccountRealmProxyInterface {
    /**
     * JSON key matching is case-sensitive, so "crb" fills this field and "CRB" fills the separate
     * CRB field below.
     */
    @Expose
    @SerializedName("crb")
    @Nullable
    public String crb;
    @Expose
    @SerializedName("hr")
    @Nullable
    public String hr;
    @Expose
    @SerializedName("Totalshares")
    @Nullable
    public String totalshares;
    @Expose
    @SerializedName("commissionrate")
    @Nullable
    public String commissionrate;
    @Expose
    @SerializedName("ShareContibution")
    @Nullable
    public String shareContibution;
    /**
     * The JSON keys here start with a capital letter, while the Java names start lowercase; the
     * annotation links the two.
     */
    @Expose
    @SerializedName("Email")
    @Nullable
    public String email;
    @Expose
    @SerializedName("IdNumber")
    @Nullable
    public String idNumber;
    @Expose
    @SerializedName("Phone")
    @Nullable
    public String phone;
    @Expose
    @SerializedName("Name")
    @Nullable
    public String name;
    @Expose
    @SerializedName("Officer")
    @Nullable
    public String Officer;
    @Expose
    @SerializedName("Accountno")
    @Nullable
    public String accountNo;
    @Expose
    @SerializedName("CRB")
    @Nullable
    public String CRB;
    @Expose
    @SerializedName("mip")
    @Nullable
    public String mip;
    @Expose
    @SerializedName("af")
    @Nullable
    public String af;
    @Expose
    @SerializedName("Status")
    @Nullable
    public String status;
    @Expose
    @SerializedName("LoanLimit")
    @Nullable
    public String loanLimit;
    @Expose
    @SerializedName("currentCode")
    @Nullable
    public String currentCode;
    /**
     * Loancode, LoanCode and loancode are three separate fields, filled from three keys that
     * differ only in case.
     */
    @Expose
    @SerializedName("Loanname")
    @Nullable
    public String Loanname;
    @Expose
    @SerializedName("Loancode")
    @Nullable
    public String Loancode;
    @Expose
    @SerializedName("LoanMinLoan")
    @Nullable
    public String LoanMinLoan;
    @Expose
    @SerializedName("LoanMaxLoan")
    @Nullable
    public String LoanMaxLoan;
    @Expose
    @SerializedName("LoanCode")
    @Nullable
    public String LoanCode;
    @Expose
    @SerializedName("idphoto")
    @Nullable
    public String idPhoto;
    @Expose
    @SerializedName("code")
    @Nullable
    public String code;
    @Expose
    @SerializedName("idphotoback")
    @Nullable
    public String idPhotoBack;
    @Expose
    @SerializedName("loantype")
    @Nullable
    public String loantype;
    @Expose
    @SerializedName("photo")
    @Nullable
    public String photo;
    @Expose
    @SerializedName("processing")
    @Nullable
    public String processing;
    @Expose
    @SerializedName("maxloan")
    @Nullable
    public String maxloan;
    @Expose
    @SerializedName("minloan")
    @Nullable
    public String minloan;
    @Expose
    @SerializedName("loancode")
    @Nullable
    public String loancode;
    /**
     * Unannotated: with a Gson built by excludeFieldsWithoutExposeAnnotation, these fields are
     * neither read from nor written to JSON.
     */
    public String wifiId;
    /**
     * Not set by the constructor, so welcomed and loggedIn start as false.
     */
    public boolean welcomed;
    public String shoppingAdvanceAdminFee;
    public String shoppingAdvanceInterestRate;
    public String cashAdvanceAdminFee;
    public String cashAdvanceInterestRate;
    public String fbProfile;
    public boolean loggedIn;
    public String deviceId;
    public String deviceUniqId;
    public boolean firstTime;
    public boolean passCodeSet;
    public String recoveryPhone;
    public String recoveryQuestion;
    public String profileURL;
    public String idFrontURL;
    public String idBackURL;
    public String fullName;
    /**
     * The constructor sets it to 1, so every new Account gets the same key.
     */
    @PrimaryKey
    int realmId;

    /**
     * Gson uses this no-arg constructor, so when the JSON leaves out a field, the field keeps the
     * default set here, for example an empty phone.
     */
    public Account() {
        // When this object is a Realm proxy subclass, its object context is injected first, so the
        // realmSet$ calls below, which a proxy subclass may override, have the context they need.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Set to empty, not null, though phone is marked @Nullable.
        realmSet$phone("");
        realmSet$deviceId("");
        realmSet$deviceUniqId("");
        realmSet$wifiId("");
        realmSet$fbProfile("");
        // The rates and fees are stored as text; code that parses them reads 0.0 until real values
        // are written.
        realmSet$cashAdvanceInterestRate("0.0");
        realmSet$cashAdvanceAdminFee("0.0");
        realmSet$shoppingAdvanceInterestRate("0.0");
        realmSet$shoppingAdvanceAdminFee("0.0");
        realmSet$recoveryPhone("");
        realmSet$recoveryQuestion("");
        realmSet$profileURL("");
        realmSet$idFrontURL("");
        realmSet$idBackURL("");
        realmSet$fullName("");
        // A new account starts as first-time with no passcode set.
        realmSet$firstTime(true);
        realmSet$passCodeSet(false);
        // Fixed at 1, so two Account objects saved to one Realm share one primary key.
        realmSet$realmId(1);
    }

    /**
     * Getters for the JSON-mapped fields return the raw field, so each gives null when the server
     * sent null or never sent the key.
     */
    @Nullable
    public String realmGet$crb() {
        return this.crb;
    }

    @Nullable
    public String realmGet$hr() {
        return this.hr;
    }

    @Nullable
    public String realmGet$totalshares() {
        return this.totalshares;
    }

    @Nullable
    public String realmGet$commissionrate() {
        return this.commissionrate;
    }

    @Nullable
    public String realmGet$shareContibution() {
        return this.shareContibution;
    }

    @Nullable
    public String realmGet$email() {
        return this.email;
    }

    @Nullable
    public String realmGet$idNumber() {
        return this.idNumber;
    }

    /**
     * Returns an empty string, not null, on a new object that Gson has not filled, because of the
     * constructor default.
     */
    @Nullable
    public String realmGet$phone() {
        return this.phone;
    }

    @Nullable
    public String realmGet$name() {
        return this.name;
    }

    @Nullable
    public String realmGet$Officer() {
        return this.Officer;
    }

    @Nullable
    public String realmGet$accountNo() {
        return this.accountNo;
    }

    @Nullable
    public String realmGet$CRB() {
        return this.CRB;
    }

    @Nullable
    public String realmGet$mip() {
        return this.mip;
    }

    @Nullable
    public String realmGet$af() {
        return this.af;
    }

    @Nullable
    public String realmGet$status() {
        return this.status;
    }

    @Nullable
    public String realmGet$loanLimit() {
        return this.loanLimit;
    }

    @Nullable
    public String realmGet$currentCode() {
        return this.currentCode;
    }

    @Nullable
    public String realmGet$Loanname() {
        return this.Loanname;
    }

    @Nullable
    public String realmGet$Loancode() {
        return this.Loancode;
    }

    @Nullable
    public String realmGet$LoanMinLoan() {
        return this.LoanMinLoan;
    }

    @Nullable
    public String realmGet$LoanMaxLoan() {
        return this.LoanMaxLoan;
    }

    @Nullable
    public String realmGet$LoanCode() {
        return this.LoanCode;
    }

    @Nullable
    public String realmGet$idPhoto() {
        return this.idPhoto;
    }

    @Nullable
    public String realmGet$code() {
        return this.code;
    }

    @Nullable
    public String realmGet$idPhotoBack() {
        return this.idPhotoBack;
    }

    @Nullable
    public String realmGet$loantype() {
        return this.loantype;
    }

    @Nullable
    public String realmGet$photo() {
        return this.photo;
    }

    @Nullable
    public String realmGet$processing() {
        return this.processing;
    }

    @Nullable
    public String realmGet$maxloan() {
        return this.maxloan;
    }

    @Nullable
    public String realmGet$minloan() {
        return this.minloan;
    }

    @Nullable
    public String realmGet$loancode() {
        return this.loancode;
    }

    /**
     * Setters store the value as given, with no trimming or check; null is allowed for all fields
     * of this group.
     */
    public void realmSet$crb(@Nullable String value) {
        this.crb = value;
    }

    public void realmSet$hr(@Nullable String value) {
        this.hr = value;
    }

    public void realmSet$totalshares(@Nullable String value) {
        this.totalshares = value;
    }

    public void realmSet$commissionrate(@Nullable String value) {
        this.commissionrate = value;
    }

    public void realmSet$shareContibution(@Nullable String value) {
        this.shareContibution = value;
    }

    public void realmSet$email(@Nullable String value) {
        this.email = value;
    }

    public void realmSet$idNumber(@Nullable String value) {
        this.idNumber = value;
    }

    /**
     * The constructor calls this one, so the phone default passes through the same path as a later
     * update.
     */
    public void realmSet$phone(@Nullable String value) {
        this.phone = value;
    }

    public void realmSet$name(@Nullable String value) {
        this.name = value;
    }

    public void realmSet$Officer(@Nullable String value) {
        this.Officer = value;
    }

    public void realmSet$accountNo(@Nullable String value) {
        this.accountNo = value;
    }

    public void realmSet$CRB(@Nullable String value) {
        this.CRB = value;
    }

    public void realmSet$mip(@Nullable String value) {
        this.mip = value;
    }

    public void realmSet$af(@Nullable String value) {
        this.af = value;
    }

    public void realmSet$status(@Nullable String value) {
        this.status = value;
    }

    public void realmSet$loanLimit(@Nullable String value) {
        this.loanLimit = value;
    }

    public void realmSet$currentCode(@Nullable String value) {
        this.currentCode = value;
    }

    public void realmSet$Loanname(@Nullable String value) {
        this.Loanname = value;
    }

    public void realmSet$Loancode(@Nullable String value) {
        this.Loancode = value;
    }

    public void realmSet$LoanMinLoan(@Nullable String value) {
        this.LoanMinLoan = value;
    }

    public void realmSet$LoanMaxLoan(@Nullable String value) {
        this.LoanMaxLoan = value;
    }

    public void realmSet$LoanCode(@Nullable String value) {
        this.LoanCode = value;
    }

    public void realmSet$idPhoto(@Nullable String value) {
        this.idPhoto = value;
    }

    public void realmSet$code(@Nullable String value) {
        this.code = value;
    }

    public void realmSet$idPhotoBack(@Nullable String value) {
        this.idPhotoBack = value;
    }

    public void realmSet$loantype(@Nullable String value) {
        this.loantype = value;
    }

    public void realmSet$photo(@Nullable String value) {
        this.photo = value;
    }

    public void realmSet$processing(@Nullable String value) {
        this.processing = value;
    }

    public void realmSet$maxloan(@Nullable String value) {
        this.maxloan = value;
    }

    public void realmSet$minloan(@Nullable String value) {
        this.minloan = value;
    }

    public void realmSet$loancode(@Nullable String value) {
        this.loancode = value;
    }

    /**
     * Getters for the local-state fields; most were given defaults in the constructor, so they
     * return empty strings or "0.0" until changed.
     */
    public String realmGet$wifiId() {
        return this.wifiId;
    }

    /**
     * False unless set, as the constructor leaves it alone.
     */
    public boolean realmGet$welcomed() {
        return this.welcomed;
    }

    public String realmGet$shoppingAdvanceAdminFee() {
        return this.shoppingAdvanceAdminFee;
    }

    public String realmGet$shoppingAdvanceInterestRate() {
        return this.shoppingAdvanceInterestRate;
    }

    public String realmGet$cashAdvanceAdminFee() {
        return this.cashAdvanceAdminFee;
    }

    /**
     * Gives the stored text, such as "0.0", and does not parse it.
     */
    public String realmGet$cashAdvanceInterestRate() {
        return this.cashAdvanceInterestRate;
    }

    public String realmGet$fbProfile() {
        return this.fbProfile;
    }

    public boolean realmGet$loggedIn() {
        return this.loggedIn;
    }

    public String realmGet$deviceId() {
        return this.deviceId;
    }

    public String realmGet$deviceUniqId() {
        return this.deviceUniqId;
    }

    /**
     * True on a new object, from the constructor.
     */
    public boolean realmGet$firstTime() {
        return this.firstTime;
    }

    /**
     * False on a new object, from the constructor.
     */
    public boolean realmGet$passCodeSet() {
        return this.passCodeSet;
    }

    public String realmGet$recoveryPhone() {
        return this.recoveryPhone;
    }

    public String realmGet$recoveryQuestion() {
        return this.recoveryQuestion;
    }

    public String realmGet$profileURL() {
        return this.profileURL;
    }

    public String realmGet$idFrontURL() {
        return this.idFrontURL;
    }

    public String realmGet$idBackURL() {
        return this.idBackURL;
    }

    public String realmGet$fullName() {
        return this.fullName;
    }

    /**
     * 1 on every new object, from the constructor.
     */
    public int realmGet$realmId() {
        return this.realmId;
    }

    /**
     * Setters for the local-state fields; the constructor uses most of them to write its defaults.
     */
    public void realmSet$wifiId(String value) {
        this.wifiId = value;
    }

    public void realmSet$welcomed(boolean value) {
        this.welcomed = value;
    }

    public void realmSet$shoppingAdvanceAdminFee(String value) {
        this.shoppingAdvanceAdminFee = value;
    }

    public void realmSet$shoppingAdvanceInterestRate(String value) {
        this.shoppingAdvanceInterestRate = value;
    }

    public void realmSet$cashAdvanceAdminFee(String value) {
        this.cashAdvanceAdminFee = value;
    }

    public void realmSet$cashAdvanceInterestRate(String value) {
        this.cashAdvanceInterestRate = value;
    }

    public void realmSet$fbProfile(String value) {
        this.fbProfile = value;
    }

    public void realmSet$loggedIn(boolean value) {
        this.loggedIn = value;
    }

    public void realmSet$deviceId(String value) {
        this.deviceId = value;
    }

    public void realmSet$deviceUniqId(String value) {
        this.deviceUniqId = value;
    }

    /**
     * The constructor sets it to true.
     */
    public void realmSet$firstTime(boolean value) {
        this.firstTime = value;
    }

    public void realmSet$passCodeSet(boolean value) {
        this.passCodeSet = value;
    }

    public void realmSet$recoveryPhone(String value) {
        this.recoveryPhone = value;
    }

    public void realmSet$recoveryQuestion(String value) {
        this.recoveryQuestion = value;
    }

    public void realmSet$profileURL(String value) {
        this.profileURL = value;
    }

    public void realmSet$idFrontURL(String value) {
        this.idFrontURL = value;
    }

    public void realmSet$idBackURL(String value) {
        this.idBackURL = value;
    }

    public void realmSet$fullName(String value) {
        this.fullName = value;
    }

    /**
     * Writes the primary key; the constructor uses it to set 1.
     */
    public void realmSet$realmId(int value) {
        this.realmId = value;
    }
}
