/*
 * Declares a marker interface with no methods, so implementing it adds no obligations.
 */
package tormetra.mobile.apps.gncc.listeners;

public interface AccountListener {
}
