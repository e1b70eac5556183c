/*
 * Saves the registration answers to a private preferences file named "datapreference" and reads
 * them back one key at a time. savePersonal and saveKinOne each write their whole group through
 * one editor, and every getter reads a single key. Keys starting "personal_" hold the member's own
 * details and keys starting "kinone_" hold the first next of kin. A getter only finds a value if
 * its key string matches the one its save method wrote, so renaming a key on one side alone makes
 * that getter return "" for good.
 */
package tormetra.mobile.apps.gncc.bridge;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the personal details and the first next of kin between the steps of BridgeActivity, in
 * their own preferences file. Every getter returns "" for a value never saved, since Volley
 * rejects null parameters.
 */
public class DataPreference {
    /**
     * The one handle every method uses, opened once in the constructor.
     */
    private final SharedPreferences sharedPreferences;

    public DataPreference(Context context) {
        // SharedPreferences returns the same data for the same file name, so a DataPreference
        // built on one screen reads what an instance on another screen saved.
        sharedPreferences = context.getSharedPreferences("datapreference", Context.MODE_PRIVATE);
    }

    /**
     * The member's own details, step one.
     */
    public void savePersonal(String country, String division, String location, String subLocation, String houseNo, String nationality, String profession, String street, String marital, String education) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after this sees the new values. A null argument removes that key
        // rather than storing null, and its getter then falls back to "".
        sharedPreferences.edit()
                .putString("personal_country", country)
                .putString("personal_division", division)
                .putString("personal_location", location)
                .putString("personal_subLocation", subLocation)
                .putString("personal_houseNo", houseNo)
                .putString("personal_nationality", nationality)
                .putString("personal_profession", profession)
                .putString("personal_street", street)
                .putString("personal_marital", marital)
                .putString("personal_education", education)
                .apply();
    }

    /**
     * The first next of kin, step two.
     */
    public void saveKinOne(String dob, String firstname, String lastname, String email, String idno, String relation, String mobile, String country, String nationality, String profession, String street, String education, String gender, String marital) {
        // There is only one kin slot: calling this again overwrites all fourteen keys. The last
        // name goes under "kinone_lastname", which getSurnameOne reads.
        sharedPreferences.edit()
                .putString("kinone_dob", dob)
                .putString("kinone_firstname", firstname)
                .putString("kinone_lastname", lastname)
                .putString("kinone_email", email)
                .putString("kinone_idno", idno)
                .putString("kinone_relation", relation)
                .putString("kinone_mobile", mobile)
                .putString("kinone_country", country)
                .putString("kinone_nationality", nationality)
                .putString("kinone_profession", profession)
                .putString("kinone_street", street)
                .putString("kinone_education", education)
                .putString("kinone_gender", gender)
                .putString("kinone_marital", marital)
                .apply();
    }

    public String getCountry() {
        return sharedPreferences.getString("personal_country", "");
    }

    public String getDivision() {
        return sharedPreferences.getString("personal_division", "");
    }

    public String getLocation() {
        return sharedPreferences.getString("personal_location", "");
    }

    public String getSubLocation() {
        return sharedPreferences.getString("personal_subLocation", "");
    }

    /**
     * Reads the "personal_houseNo" key that savePersonal fills from houseNo.
     */
    public String getHouse() {
        return sharedPreferences.getString("personal_houseNo", "");
    }

    public String getNationality() {
        return sharedPreferences.getString("personal_nationality", "");
    }

    public String getProfession() {
        return sharedPreferences.getString("personal_profession", "");
    }

    /**
     * The member's street; the next of kin's street is a separate key read by getStreetOne.
     */
    public String getUserStreet() {
        return sharedPreferences.getString("personal_street", "");
    }

    public String getUserMarital() {
        return sharedPreferences.getString("personal_marital", "");
    }

    public String getEducation() {
        return sharedPreferences.getString("personal_education", "");
    }

    public String getDobOne() {
        return sharedPreferences.getString("kinone_dob", "");
    }

    public String getFirstnameOne() {
        return sharedPreferences.getString("kinone_firstname", "");
    }

    /**
     * Surname here is the lastname argument of saveKinOne.
     */
    public String getSurnameOne() {
        return sharedPreferences.getString("kinone_lastname", "");
    }

    public String getEmailOne() {
        return sharedPreferences.getString("kinone_email", "");
    }

    /**
     * Reads "kinone_idno", the idno argument of saveKinOne.
     */
    public String getIdOne() {
        return sharedPreferences.getString("kinone_idno", "");
    }

    public String getRelationshipOne() {
        return sharedPreferences.getString("kinone_relation", "");
    }

    public String getMobileOne() {
        return sharedPreferences.getString("kinone_mobile", "");
    }

    public String getCountryOne() {
        return sharedPreferences.getString("kinone_country", "");
    }

    public String getNationalityOne() {
        return sharedPreferences.getString("kinone_nationality", "");
    }

    public String getProfessionOne() {
        return sharedPreferences.getString("kinone_profession", "");
    }

    public String getStreetOne() {
        return sharedPreferences.getString("kinone_street", "");
    }

    public String getEducationOne() {
        return sharedPreferences.getString("kinone_education", "");
    }

    public String getGenderOne() {
        return sharedPreferences.getString("kinone_gender", "");
    }

    public String getMaritalOne() {
        return sharedPreferences.getString("kinone_marital", "");
    }
}
