/*
 * Wraps a single base64-encoded string.
 */
package vn.syrovel.giotmauvang.model

class PostImagePassPort(val base64: String)
