/*
 * Holds one mutable ref string, empty by default.
 */
package vn.syrovel.giotmauvang.model

class Ref(var ref:String="")
