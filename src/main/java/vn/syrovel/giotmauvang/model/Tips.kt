/*
 * Holds a tip made of two integers, a title and two content strings; all are required at
 * construction and mutable afterward.
 */
package vn.syrovel.giotmauvang.model

class Tips {
    var img: Int
    var color: Int
    var title: String
    var content1: String
    var content2: String

    constructor(img: Int, color: Int, title: String, content1: String, content2: String) {
        this.img = img
        this.color = color
        this.title = title
        this.content1 = content1
        this.content2 = content2
    }
}
