package vn.syrovel.giotmauvang.model

/**
 * Thông tin phiếu hứa hiến máu.
 */
class Contract(
    val bloodContractId: String,        // Mã hợp đồng hiến máu
    val minPressure: String,            // Huyết áp tối thiểu
    val maxPressure: String,            // Huyết áp tối đa
    val temperature: String,            // Nhiệt độ lúc hiến
    val weight: String,                 // Cân nặng
    val vessel: String,                 // Huyết quản
    val nurseNote: String,              // Điều dưỡng ghi chú
    val doctor: String                  // Bác sỹ thực hiện
)
