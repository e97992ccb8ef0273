/*
 * Declares a package-private class with no fields or methods.
 */
package meldevex.agrid;

class EmptyMarker {
}
