/*
 * Declares an empty interface marked deprecated, with no methods or constants.
 */
package g.h.a.d;

@Deprecated
public interface c {
}
