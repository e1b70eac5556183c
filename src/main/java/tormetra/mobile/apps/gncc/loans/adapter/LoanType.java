/*
 * Plain data holder that Gson fills from server JSON, one object per loan option. Every field,
 * including rates, limit and fees, arrives as a String, so callers must parse numbers themselves.
 */
package tormetra.mobile.apps.gncc.loans.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoanType {
    @SerializedName("code")
    @Expose
    public String code;
    /**
     * The text RepayPeriodAdapter shows for each option.
     */
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("rate")
    @Expose
    public String rate;
    @SerializedName("lines")
    @Expose
    public String lines;
    @SerializedName("commissionrate")
    @Expose
    public String commissionrate;
    @SerializedName("loanlimit")
    @Expose
    public String loanlimit;
    @SerializedName("Crb")
    @Expose
    public String Crb;
    @SerializedName("Processing")
    @Expose
    public String Processing;
    @SerializedName("adminfee")
    @Expose
    public String adminfee;
}
