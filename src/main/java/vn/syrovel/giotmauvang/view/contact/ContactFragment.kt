/*
 * Shows the signed-in user's contact details as read-only text and goes back one screen when the
 * header's back control is tapped. initView fills five TextViews from a User that is decoded from
 * the "userInfo" entry of DataAccess.
 */
package vn.syrovel.giotmauvang.view.contact

import android.widget.TextView
import androidx.navigation.fragment.findNavController
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.JSON

class ContactFragment : BaseFragment() {

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_contact
    }

    override fun initViewModel() {
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tvEmail).text = user?.email
        requireView().findViewById<TextView>(R.id.tvPhone).text = user?.phone
        requireView().findViewById<TextView>(R.id.tvPhoneTable).text = user?.landline
        requireView().findViewById<TextView>(R.id.tvPermanentAddress).text = user?.permanentAddress
        requireView().findViewById<TextView>(R.id.tvAddress).text = user?.address
    }

    override fun clickView() {
        requireView().findViewById<SyrovelHeader>(R.id.header).setBackClick {
            findNavController().popBackStack()
        }
    }

    /**
     * The JSON is decoded once, on first access in initView. If the result is null, the safe calls
     * give every TextView null text.
     */
    private val user by lazy {
        JSON.decode(
            DataAccess.get("userInfo").toString(),
            User::class.java
        )
    }
}
