/*
 * Shows the FAQ list on the rvNotice RecyclerView, fetched through FAQViewModel. initView reads
 * the locale into isVietnamese. initViewModel observes the view model's LiveData. Loading states
 * drive the progress bar, and each Success decodes the JSON payload into list and builds a new
 * FAQAdapter. Error states are ignored, so a failed request leaves the list empty.
 */
package vn.syrovel.giotmauvang.view.faq

import android.util.Log
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.FAQ
import vn.syrovel.giotmauvang.util.JSON

class FAQFragment : BaseFragment()  {
    /**
     * Only initFAQ reads this, and only after a Success has assigned it; reading it earlier would
     * throw.
     */
    private lateinit var list: List<FAQ>
    /**
     * Created directly rather than through a ViewModelProvider, so it is not kept across
     * configuration changes and each new fragment instance fetches again.
     */
    private val FAQViewModel = FAQViewModel()
    private var isVietnamese = true

    override fun initViewModel() {
        FAQViewModel.getFAQQuestion().observe(this) {
            handleStateGetFAQQuestion(it)
        }
    }

    private fun handleStateGetFAQQuestion(state: State) {
        when (state) {
            is State.Success -> {
                Log.d("testfaq", state.response.data())
                list = JSON.decodeToList(state.response.data(), Array<FAQ>::class.java)
                Log.d("testfaqreceive", list.size.toString() + " and " + list.firstOrNull())
                initFAQ()
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            is State.Error -> {
            }
            else -> {}
        }
    }

    override fun initView() {
        // The adapter takes this Boolean when it is built, so a locale read after initFAQ would
        // not reach rows already shown.
        isVietnamese = LocaleHelper.isVietnamese(requireContext())
    }

    private fun initFAQ() {
        requireView().findViewById<RecyclerView>(R.id.rvNotice).apply {
            // Every Success replaces the adapter, which closes every open answer.
            adapter = FAQAdapter(list, isVietnamese)
            layoutManager = LinearLayoutManager(this@FAQFragment.context, RecyclerView.VERTICAL, false)
        }
    }

    override fun clickView() {
        requireView().findViewById<SyrovelHeader>(R.id.headerFAQ).setBackClick {
            findNavController().popBackStack()
        }
    }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_faq
    }

}
