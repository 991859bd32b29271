/*
 * Shows the user's blood donation certificates and lets them open one, add one or read a hint.
 * initView requests certificates from CertificateViewModel and fills the donor header from the
 * user stored under userInfo. Each emitted State goes through handleGetCertificate, which stores
 * the decoded list and switches to the empty layout when nothing is found. Only a non-empty
 * success result leads to initRecyclerViewData building the list. Tapping an item serializes it to
 * JSON and navigates to the detail screen with it.
 */
package vn.syrovel.giotmauvang.view.blood_donation_certificate

import android.util.Log
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_bd_certificate.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.DialogBottomHint
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.CertificateDetail
import vn.syrovel.giotmauvang.model.CertificateFilter
import vn.syrovel.giotmauvang.model.ListCertificate
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Strings

class BloodDonationCertificateFragment : BaseFragment() {

    /**
     * Decoded once, on first access, from the stored userInfo string; setUserData treats a null
     * result as no user and returns.
     */
    private val userInit by lazy {
        JSON.decode("${DataAccess.get("userInfo")}", User::class.java)
    }

    /**
     * Assigned only in handleGetCertificate's success branch. initRecyclerViewData reads it, so it
     * must not run before a success result.
     */
    private lateinit var listCertificateDetail: List<CertificateDetail>
    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_bd_certificate
    }


    private val certificateViewModel: CertificateViewModel by viewModels {
        ViewModelFactory(requireContext())
    }

    override fun initViewModel() {
        Log.d("getuserdata1113", JSON.encode(userInit).toString())
    }

    override fun initView() {
        getUserCertificate()
        setUserData()
    }

    private fun setUserData() {
        if (userInit == null) return
        // Each header field falls back to "-" when the matching user value is null.
        tvDonorName.text =
            if (userInit!!.name != null) Strings.getDisplayTextFromString(userInit!!.name.toString()) else "-"
        tvDonorBD.text =
            if (userInit!!.dob != null) Strings.getBirthDayDisplay(userInit!!.dob!!) else "-"
        tvDonorIdentity.text =
            if (userInit!!.personalId != null) Strings.getDisplayTextFromString(userInit!!.personalId.toString()) else "-"

    }

    /**
     * Returns true only for a success whose decoded list is non-empty, which tells the observer to
     * build the list. Error, an undecodable body and an empty list show the empty state and return
     * false. Loading only toggles the progress bar, and any other state is ignored.
     */
    private fun handleGetCertificate(value: State): Boolean {
        return when (value) {
            is State.Success -> {
                Log.d("refffff", value.response.data())
                val list = JSON.decode(value.response.data(), ListCertificate::class.java)
                if (list != null) {
                    return if (list.list.isEmpty()) {
                        // The empty list is still stored, so the property is initialized even when
                        // no certificates exist.
                        listCertificateDetail = list.list
                        handleNoCertificate()
                        false
                    } else {
                        listCertificateDetail = list.list
                        Log.d("refffff2222", listCertificateDetail.size.toString())
                        true
                    }

                } else {
                    handleNoCertificate()
                    false
                }
            }
            is State.Error -> {
                handleNoCertificate()
                false
            }
            is State.Loading -> {
                progressBar(value.boolean)
                false
            }
            else -> false
        }
    }

    private fun initRecyclerViewData() {
        // The observer calls this only after a non-empty result, so the empty branch runs only if
        // it is called some other way.
        if (listCertificateDetail.isEmpty()) {
            handleNoCertificate()
        } else {
            handleHaveCertificate()
            rvCertificate.adapter = CertificateAdapter(requireContext(), listCertificateDetail).apply {
                onItemClicked = {
                    viewDetail(it)
                }
            }
            rvCertificate.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // Nested scrolling is off so that the surrounding container handles scrolling rather
            // than the list itself.
            rvCertificate.isNestedScrollingEnabled = false
        }
    }

    override fun clickView() {
        headerCertificate.setBackClick_2 {
            findNavController().popBackStack()
        }
        btnHint.onClick {
            showHint()
        }
        btnAddCertificate.onClick {
            addCertificate()
        }
        btnAddCertificateNo.onClick {
            addCertificate()
        }
    }

    private fun getUserCertificate() {
        // Requests bloodCert entries sorted by createdAt descending. The fragment itself is the
        // lifecycle owner, so updates stop once it is destroyed.
        certificateViewModel.getUserCertificate(CertificateFilter("bloodCert", 0, 0, "createdAt", "desc"))
            .observe(this@BloodDonationCertificateFragment, { value ->
                if (handleGetCertificate(value)) {
                    initRecyclerViewData()
                }
            })
    }

    private fun addCertificate() {
        findNavController().navigate(R.id.action_certificateFragment_to_addCertificateFragment)
    }

    private fun showHint() {
        DialogBottomHint(requireContext(), "Chứng nhận hiến máu", 2).show()
    }


    private fun viewDetail(cert: CertificateDetail) {
        // The selected certificate reaches the detail screen as a JSON string under the key
        // CERTIFICATE_DETAIL.
        val args = bundleOf("CERTIFICATE_DETAIL" to JSON.encode(cert))
        findNavController().navigate(R.id.action_certificateFragment_to_certificateDetailFragment, args)
    }


    private fun handleNoCertificate() {
        // Shows the empty-state panel and hides the header, title, list and top add button;
        // handleHaveCertificate sets each of these to the opposite.
        clNoCertificate.visible()
        clCommonInformation.gone()
        tvCertificated.gone()
        rvCertificate.gone()
        btnAddCertificate.gone()
    }

    private fun handleHaveCertificate() {
        clNoCertificate.gone()
        clCommonInformation.visible()
        tvCertificated.visible()
        rvCertificate.visible()
        btnAddCertificate.visible()
    }
}
