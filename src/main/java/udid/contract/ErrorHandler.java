/*
 * Empty handler type; fetchUdid casts it to ExceptionLogger before reporting store errors.
 */
package udid.contract;

public interface ErrorHandler {
}
