/*
 * Bundles five query parameters; every field is var, so callers can change them after
 * construction.
 */
package vn.syrovel.giotmauvang.model

class CertificateFilter(var what: String, var from: Int, var limit: Int, var order: String, var by: String)
