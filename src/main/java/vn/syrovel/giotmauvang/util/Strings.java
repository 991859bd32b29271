/*
 * Declares an empty public class with no fields or methods of its own.
 */
package vn.syrovel.giotmauvang.util;

public class Strings {
}
