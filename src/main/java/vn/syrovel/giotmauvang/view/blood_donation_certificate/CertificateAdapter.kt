/*
 * Shows a list of blood donation certificates as RecyclerView rows, each with status, donation
 * place, serial and volume, plus a button that hands that row's certificate to onItemClicked.
 * onCreateViewHolder inflates one row layout, onBindViewHolder passes the certificate at the
 * position to CertificateHolder.bind, and bind calls the adapter's setCertificateStatus to pick
 * the status text and colour. The list is set only by the constructor, and the language flag is
 * fixed when the adapter is created.
 */
package vn.syrovel.giotmauvang.view.blood_donation_certificate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.model.CertStatus
import vn.syrovel.giotmauvang.model.CertificateDetail

class CertificateAdapter(
    private var context: Context,
    private var listCertificate: List<CertificateDetail>
) : RecyclerView.Adapter<CertificateAdapter.CertificateHolder>() {

    /**
     * Read once at construction and used only by the unknown-status fallback, so a language change
     * after creation shows only in a newly built adapter.
     */
    val isVietnamese = LocaleHelper.isVietnamese(context)
    /**
     * No-op by default; callers replace it to react to the detail button, and the click lambda
     * reads the current value at click time.
     */
    var onItemClicked: (certificate: CertificateDetail) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CertificateHolder {
        return CertificateHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_bd_certificate, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return listCertificate.size
    }

    override fun getItemId(position: Int): Long {
        // The id follows the item's hashCode, so two items whose hashes match get the same id.
        return listCertificate[position].hashCode().toLong()
    }

    override fun onBindViewHolder(holder: CertificateHolder, position: Int) {
        holder.bind(listCertificate[position], position)
    }

    /**
     * Inner so that bind can reach the adapter's onItemClicked and setCertificateStatus.
     */
    inner class CertificateHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(certificate: CertificateDetail, position: Int) {
            val context: Context = itemView.context
            itemView.findViewById<TextView>(R.id.tvStatus)
                .apply {
                    // Tuỳ theo trang thái của chứng chỉ, sẽ đổi màu chữ cho phù hợp.
                    setCertificateStatus(certificate.status, this, context)
                }
            itemView.findViewById<TextView>(R.id.tvDonateHospital).text =
                certificate.donatePlace
            itemView.findViewById<TextView>(R.id.tvSeriNo).text = "${context.getString(R.string.IHP_SERIAL_NO)}:"
            itemView.findViewById<TextView>(R.id.tvSerial).text = certificate.bloodCertId
            itemView.findViewById<TextView>(R.id.tvBloodDonated).text =
                certificate.bloodVol + " ml"

            // Each bind replaces the previous listener, so a recycled row reports the certificate
            // it currently shows.
            itemView.findViewById<Button>(R.id.btnViewDetail)
                .setOnClickListener {
                    onItemClicked(certificate)
                }
        }
    }

    private fun setCertificateStatus(
        certificateStatus: Int,
        textView: TextView,
        context: Context,
    ) {
        // Compared with the CertStatus types in order; any value matching none of them falls to
        // the last branch.
        if (certificateStatus == CertStatus.WAITING.type) {
            textView.apply {
                text = context.getString(R.string.IHP_WAIT_VERIFY)
                setTextColor(ContextCompat.getColor(context, R.color.colorTextYellow))
            }
        } else if (certificateStatus == CertStatus.APPROVE.type) {
            textView.apply {
                text = context.getString(R.string.IHP_VERIFIED)
                setTextColor(ContextCompat.getColor(context, R.color.colorApprove))
            }
        } else if (certificateStatus == CertStatus.DECLINE.type) {
            textView.apply {
                text = context.getString(
                    R.string.IHP_INVALID
                )
                setTextColor(ContextCompat.getColor(context, R.color.colorDelete))
            }
        } else if (certificateStatus == CertStatus.USED.type) {
            textView.apply {
                text = context.getString(R.string.IHP_USED)
                setTextColor(ContextCompat.getColor(context, R.color.colorShould))
            }
        } else {
            // Unknown codes get hard-coded text chosen by isVietnamese rather than a string
            // resource, in the same yellow as the waiting state.
            textView.apply {
                text = if (isVietnamese) "Không xác định" else "Unknown"
                setTextColor(ContextCompat.getColor(context, R.color.colorTextYellow))
            }
        }
    }
}
