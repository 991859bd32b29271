/*
 * Holds CertificateDetail items plus a total stored separately from the list's size.
 */
package vn.syrovel.giotmauvang.model

class ListCertificate (
    var list: List<CertificateDetail>,
    var total: Int
)
