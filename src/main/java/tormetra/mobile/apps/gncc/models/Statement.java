/*
 * Empty base class extended by Loan and Share. It declares no members.
 */
package tormetra.mobile.apps.gncc.models;

public class Statement {
}
