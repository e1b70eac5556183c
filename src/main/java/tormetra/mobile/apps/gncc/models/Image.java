/*
 * Plain holder for a single image URL string, with no annotations or behavior.
 */
package tormetra.mobile.apps.gncc.models;

public class Image
{
public String imageurl;
}
