/*
 * Empty class with no fields or methods.
 */
package synorio.mindcafe.model;

public class PlaceholderModel {
}
