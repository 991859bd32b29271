/*
 * Holds one blood donation certificate record as read-only values; dob and the created/modified
 * timestamps are Long values and status is an Int code.
 */
package vn.syrovel.giotmauvang.model

class CertificateDetail(
    val id: String,
    val bloodCertId: String,
    val photo: String,
    val name: String,
    val dob: Long,
    val personalId: String,
    val address: String,
    val donatePlace: String,
    val bloodVol: String,
    val status: Int,
    val createdAt: Long,
    val createdBy: String,
    val modifiedAt: Long,
    val modifiedBy: String,
    val userId: String)
