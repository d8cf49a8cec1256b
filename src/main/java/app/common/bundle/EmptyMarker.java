/*
 * Declares a final class with no fields, methods or explicit constructor.
 */
package app.common.bundle;

public final class EmptyMarker {
}
