/*
 * Empty subtype of Statement, adding only a no-argument constructor and no fields.
 */
package tormetra.mobile.apps.gncc.models;

public class Loan extends Statement
{
public Loan(){

}
}
