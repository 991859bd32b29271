/*
 * Declares an empty class with no members or constructor parameters.
 */
package vn.syrovel.giotmauvang.model

class LogOut
