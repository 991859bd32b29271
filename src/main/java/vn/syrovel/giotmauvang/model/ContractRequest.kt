package vn.syrovel.giotmauvang.model

/**
 * Thông tin hứa hiến máu của người dùng.
 */
class ContractRequest(
    val bloodContractId: String,
    val userId: String,
    val userAnswer: String,
    val tour: String,
    val donatePlace: String,
    val donatePlace_EN: String,
    val status: Int,
    val createdAt: Long,
    val modifiedAt: Long,
    val donateDate: Long,
    val donateTimeStart: String,
    val donateTimeEnd: String,
    val donateTime: String,
    val donateAcceptTime: String,
    val donateStopTime: String,
    val donateAddress: String,
    val createdBy: String,
    val formatNumber: Long? = null
)
