/*
 * Gson-mapped record of four String fields keyed by their @SerializedName values. minLoan and
 * maxLoan arrive as text, not numbers, so callers must parse them.
 */
package tormetra.mobile.apps.gncc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Salary {

    @SerializedName("Code")
    @Expose
 public   String Code;
    @SerializedName("Name")
    @Expose
 public   String Name;
    @SerializedName("minLoan")
    @Expose
  public String minLoan;
    @SerializedName("maxLoan")
    @Expose
    public String maxLoan;

}
