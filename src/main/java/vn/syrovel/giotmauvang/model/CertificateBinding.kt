/*
 * Has the same eight fields as Certificate but is a separate type, with no conversion between
 * them.
 */
package vn.syrovel.giotmauvang.model

class CertificateBinding(
    val bloodCertId: String,
    val photo: String,
    val name: String,
    val dob: Long,
    val personalId: String,
    val address: String,
    val donatePlace: String,
    val bloodVol: String
)
