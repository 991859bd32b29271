package vn.syrovel.giotmauvang.model

/**
 * Name comes before code, as in District.
 */
class Ward(val wardName: String = "", val wardCode: String = "", val type: String = "")
