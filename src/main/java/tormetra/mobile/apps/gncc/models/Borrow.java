/*
 * Holds one record that Gson fills from JSON. Every field is a String, so numbers arrive as text
 * and callers must parse them. Each @SerializedName gives the exact, case-sensitive JSON key.
 * @Expose only matters when the Gson instance is built to exclude fields without it. A key missing
 * from the JSON leaves its field null.
 */
package tormetra.mobile.apps.gncc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Borrow {

    @SerializedName("RowNumber")
    @Expose
   public String RowNumber;
    @SerializedName("Paymentdate")
    @Expose
   public String Paymentdate;
    @SerializedName("E_balance")
    @Expose
  public String E_balance;
    @SerializedName("Interestamount")
    @Expose
 public String Interestamount;
    @SerializedName("Principal")
    @Expose
   public String Principal;
    @SerializedName("B_balance")
    @Expose
  public String B_balance;
    @SerializedName("Scheduled_payment")
    @Expose
    public String Scheduled_payment;
    @SerializedName("Extra_payment")
    @Expose
    public String Extra_payment;
    @SerializedName("Total_payment")
    @Expose
    public String Total_payment;
    @SerializedName("Total_insurancefee")
    @Expose
    public String Total_insurancefee;
    @SerializedName("Total_adminfee")
    @Expose
    public String Total_adminfee;
    @SerializedName("Total_crbfee")
    @Expose
    public String Total_crbfee;


}
