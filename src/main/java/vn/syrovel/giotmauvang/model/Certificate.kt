/*
 * Not a data class, so two instances with equal fields still compare unequal.
 */
package vn.syrovel.giotmauvang.model

class Certificate(
    val bloodCertId: String,
    val photo: String,
    val name: String,
    val dob: Long,
    val personalId: String,
    val address: String,
    val donatePlace: String,
    val bloodVol: String
)
