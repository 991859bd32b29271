/*
 * Holds a title and two content strings, all reassignable later.
 */
package vn.syrovel.giotmauvang.model

class Benefit(var title: String, var content1: String, var content2: String)
