package vn.syrovel.giotmauvang.dialog

enum class TypeDialog{
    DIALOG_SINGLE, DIALOG_DOUBLE, DIALOG_2_BUTTON,
    DIALOG_NOTIFICATION,
    DIALOG_YES_NO,
    DIALOG_LOADING, DIALOG_LEFTGROUP, DIALOG_1_BUTTON;

    /**
     * Each constant is one shared instance, so values set here persist across uses.
     */
    var title : String? = null
    var message:String? = null
    var resImage:Int? = null
    var btnMessage:String? = null
    var btnMessageNegative:String? = null
    var action: () -> Unit = { }

}
