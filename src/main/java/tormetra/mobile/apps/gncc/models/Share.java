/*
 * Statement subtype holding three Gson-mapped values. totalshares is a long, so the JSON
 * "Totalshares" value must be a whole number, and it stays 0 when the key is absent.
 */
package tormetra.mobile.apps.gncc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Share extends Statement
{
    @SerializedName("Month")
    @Expose
    public String month;
    @SerializedName("Monthlycontribution")
    @Expose
    public String monthlycontribution;
    @SerializedName("Totalshares")
    @Expose
    public long totalshares;

    public Share()
    {

    }
}
