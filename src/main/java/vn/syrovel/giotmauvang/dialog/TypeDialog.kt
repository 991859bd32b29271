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

    // Setter calls for the callers that use them; the JVM names keep them apart from the
    // properties' own setters.
    @JvmName("title") fun setTitle(title: String?) { this.title = title }
    @JvmName("message") fun setMessage(message: String?) { this.message = message }
    @JvmName("resImage") fun setResImage(resImage: Int?) { this.resImage = resImage }
    @JvmName("btnMessage") fun setBtnMessage(btnMessage: String?) { this.btnMessage = btnMessage }
    @JvmName("action") fun setAction(action: () -> Unit) { this.action = action }

}
