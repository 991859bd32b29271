/*
 * Lists appointments in a RecyclerView, one item_cancel_appointment row each, showing the place in
 * the app's language and the date as day/month/year. The detail and delete buttons pass the row's
 * appointment to onItemClicked and onItemClickedDelete. Both callbacks do nothing until the host
 * assigns them.
 */
package vn.syrovel.giotmauvang.view.cancelregistration

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.model.Appointment
import vn.syrovel.giotmauvang.util.Times

class AppointmentAdapter(private var context: Context, private var listRegs: List<Appointment>) :
    RecyclerView.Adapter<AppointmentAdapter.UserRegistrationHolder>() {

    var onItemClicked: ((Appointment) -> Unit) = {}
    var onItemClickedDelete: ((Appointment) -> Unit) = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserRegistrationHolder {
        return UserRegistrationHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_cancel_appointment, parent, false))
    }

    override fun getItemCount(): Int {
        return listRegs.size
    }

    /**
     * Uses the appointment's hash code as the item ID, so appointments with equal hash codes share
     * an ID.
     */
    override fun getItemId(position: Int): Long {
        return listRegs[position].hashCode().toLong()
    }

    override fun onBindViewHolder(holder: UserRegistrationHolder, position: Int) {
        holder.bind(listRegs[position], position)
    }

    inner class UserRegistrationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(appointment: Appointment, position: Int) {
            val context = itemView.context

            // Picks donatePlace for Vietnamese and donatePlace_EN for any other locale.
            val isVietnamese = LocaleHelper.isVietnamese(context)

            itemView.findViewById<TextView>(R.id.tvPlaceAppointment).text =
                if (isVietnamese) appointment.donatePlace else appointment.donatePlace_EN
            itemView.findViewById<TextView>(R.id.tvIDAppointment).text =
                appointment.personalId
            itemView.findViewById<TextView>(R.id.tvPhoneAppointment).text =
                appointment.phone
            itemView.findViewById<TextView>(R.id.tvNameAppointment).text =
                appointment.name
            itemView.findViewById<TextView>(R.id.tvDateAppointment).text =
                Times.format(appointment.donateDate, "dd/MM/yyyy")

            itemView.findViewById<Button>(R.id.btnDetail).setOnClickListener {
                // Reads listRegs at the position captured when the row was bound, so the click
                // gets whatever sits at that index when it happens.
                onItemClicked(listRegs[position])
            }

            itemView.findViewById<Button>(R.id.btnDelete).setOnClickListener {
                onItemClickedDelete(listRegs[position])
            }
        }
    }



}
