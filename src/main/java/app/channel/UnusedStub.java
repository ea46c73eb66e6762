/*
 * Declares an empty public class with no declared fields or methods.
 */
package app.channel;

public class UnusedStub {
}
