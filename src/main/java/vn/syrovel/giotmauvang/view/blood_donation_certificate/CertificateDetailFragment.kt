/*
 * Shows one blood donation certificate on a full screen: owner details, donation place and volume,
 * serial, photo and a status badge. The certificate arrives as a JSON string under the
 * CERTIFICATE_DETAIL argument and is decoded lazily on first use. initView reads the language flag
 * and then calls setData, which fills the views, using "-" for empty text, for a zero birth date
 * and for the fields it always leaves blank. clickView wires the header's back action to pop the
 * navigation stack.
 */
package vn.syrovel.giotmauvang.view.blood_donation_certificate

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.custom.loadImage
import vn.syrovel.giotmauvang.model.CertStatus
import vn.syrovel.giotmauvang.model.CertificateDetail
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Times

class CertificateDetailFragment : BaseFragment() {

    /**
     * Decoded on first access inside setData; the result is nullable, and setData stops early when
     * it is null.
     */
    private val certificateDetail by lazy {
        JSON.decode(arguments?.getString("CERTIFICATE_DETAIL"), CertificateDetail::class.java)
    }
    /**
     * Must be set before setData runs, because setCertificateStatus reads it for the
     * unknown-status text; initView keeps that order.
     */
    private var isVietnamese = true

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_certificate_detail
    }

    override fun initView() {
        isVietnamese = LocaleHelper.isVietnamese(requireContext())
        setData()
    }

    override fun clickView() {
        requireView().findViewById<SyrovelHeader>(R.id.headerCertificateDetail)
            .setBackClick_2 {
                findNavController().popBackStack()
            }
    }

    override fun initViewModel() {

    }

    private fun setData() {
        // The status label is set before the null check, so it still shows when no certificate
        // could be decoded.
        val title = "${getString(R.string.IHP_STATUS)}:"
        requireView().findViewById<TextView>(R.id.tvTitleStatus).text = title
        // On a null certificate, every other view keeps its layout default.
        if (certificateDetail == null) return
        requireView().findViewById<TextView>(R.id.tvNameCertificateDetail).text =
            getDisplayTextFromString(certificateDetail!!.name)
        requireView().findViewById<TextView>(R.id.tvBirthDayCertificateDetail)
            .text = getBirthDayDisplay(certificateDetail!!.dob)
        requireView().findViewById<TextView>(R.id.tvIDCertificateDetail).text =
            getDisplayTextFromString(certificateDetail!!.personalId)
        requireView().findViewById<TextView>(R.id.tvAddressCertificateDetail).text =
            getDisplayTextFromString(certificateDetail!!.address)

        requireView().findViewById<TextView>(R.id.tvDonatePlace).text =
            getDisplayTextFromString(certificateDetail!!.donatePlace)
        // An empty volume shows as "- ml".
        requireView().findViewById<TextView>(R.id.tvBloodDonateVol).text =
            getDisplayTextFromString(certificateDetail!!.bloodVol) + " ml"

        // Passes the decoded photo string; setCertificatePhoto picks a placeholder when it is
        // empty.
        setCertificatePhoto(certificateDetail!!.photo)

        // 2 dòng này mặc định hiển thị dấu -
        requireView().findViewById<TextView>(R.id.tvDonateDate).text = "-"
        requireView().findViewById<TextView>(R.id.tvBloodType).text = "-"

        requireView().findViewById<TextView>(R.id.tvSerieNumber).text =
            getDisplayTextFromString(certificateDetail!!.bloodCertId)

        // 3 dòng này mặc định hiển thị dấu -
        requireView().findViewById<TextView>(R.id.tvDonatePlaceReceive).text =
            "-"
        requireView().findViewById<TextView>(R.id.tvBloodDonateVolReceive).text =
            "-"
        requireView().findViewById<TextView>(R.id.tvDonateDateReceive).text =
            "-"
        // set background, text for certificate status
        setCertificateStatus(certificateDetail!!.status)

    }

    // Tuỳ theo trang thái của chứng chỉ, sẽ đổi nền cho phù hợp.
    private fun setCertificateStatus(status: Int) {
        // Same status mapping as the list adapter, but here each state sets a bordered background
        // drawable instead of a text colour.
        if (status == CertStatus.WAITING.type) {//waiting
            requireView().findViewById<TextView>(R.id.tvCertificateStatus).text =
                requireContext().getString(
                    R.string.IHP_WAIT_VERIFY
                )

            requireView().findViewById<TextView>(R.id.tvCertificateStatus).background =
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_border_yellow
                )

        } else if (status == CertStatus.APPROVE.type) {//approve
            requireView().findViewById<TextView>(R.id.tvCertificateStatus).text =
                requireContext().getString(
                    R.string.IHP_VERIFIED
                )
            requireView().findViewById<TextView>(R.id.tvCertificateStatus).background =
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_border_approve
                )
        } else if (status == CertStatus.DECLINE.type) {//decline
            requireView().findViewById<TextView>(R.id.tvCertificateStatus).text =
                requireContext().getString(
                    R.string.IHP_INVALID
                )
            requireView().findViewById<TextView>(R.id.tvCertificateStatus).background =
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_border_red
                )
        } else if (status == CertStatus.USED.type) {//chứng chỉ đã được sử dụng
            requireView().findViewById<TextView>(R.id.tvCertificateStatus).text =
                requireContext().getString(
                    R.string.IHP_USED
                )
            requireView().findViewById<TextView>(R.id.tvCertificateStatus).background =
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_border_light_blue
                )
        } else {
            // Unknown codes use hard-coded text picked by isVietnamese, with the yellow border
            // shared with the waiting state.
            requireView().findViewById<TextView>(R.id.tvCertificateStatus).text =
                if (isVietnamese) "Không xác định" else "Unknown"

            requireView().findViewById<TextView>(R.id.tvCertificateStatus).background =
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_border_yellow
                )
        }
    }

    private fun setCertificatePhoto(photo: String) {
        // An empty photo string shows the id card drawable; loadImage is called with an empty
        // string first, and the resource is set after it.
        if (photo == "") {
            requireView().findViewById<ImageView>(R.id.ivCertificateImage).loadImage("")
            requireView().findViewById<ImageView>(R.id.ivCertificateImage)
                .setImageResource(R.drawable.image_type_id_card)
        } else {
            // Clears the current drawable before loading from certificateDetail's photo, which is
            // the same value setData passes in as photo.
            requireView().findViewById<ImageView>(R.id.ivCertificateImage).setImageDrawable(null)
            requireView().findViewById<ImageView>(R.id.ivCertificateImage)
                .loadImage(certificateDetail!!.photo)
        }
    }

    private fun getBirthDayDisplay(dob: Long): String {
        // Zero stands for no birth date and shows "-"; any other value is formatted as
        // day/month/four-digit year, such as "05/03/1990".
        return if (dob == 0L) {
            "-"
        } else {
            Times.format(dob, "dd/MM/yyyy")
        }
    }

    /**
     * Maps empty text to "-", so "" shows as "-" and "A1" stays "A1".
     */
    private fun getDisplayTextFromString(s: String): String {
        return if (s.isNotEmpty()) {
            s
        } else {
            "-"
        }
    }

}
