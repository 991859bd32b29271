/*
 * Pairs a base64-encoded string with a session id.
 */
package vn.syrovel.giotmauvang.model

class PostImageUser(val base64: String, val sessionId: String)
