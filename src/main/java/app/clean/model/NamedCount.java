/*
 * Plain pair of a label and an integer count, with no checks.
 */
package app.clean.model;

public class NamedCount {
    public String label;
    public int count;
}
