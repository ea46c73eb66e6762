/*
 * Declares an interface whose implementers expose a title string through a single getter.
 */
package app.base.contract;

public interface Titled {
    String getTitle();
}
