/*
 * Collects the answers from the qlvTest question list when btnTest is tapped. It stores them on
 * the User decoded lazily from the "User" argument, then logs both the answers and the re-encoded
 * user.
 */
package vn.syrovel.giotmauvang.view.questions

import android.widget.Button
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.QuestListView
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat

class FragmentQuestions: BaseFragment() {
    val user: User? by lazy { JSON.decode(arguments?.getString("User"), User::class.java) }

    override fun initViewModel() {

    }

    override fun initView() {
        requireView().findViewById<Button>(R.id.btnTest).setOnClickListener { submit() }
    }

    private fun submit() {
        LogCat.d(requireView().findViewById<QuestListView>(R.id.qlvTest).getAnswer())
        // When no User was decoded, the safe call skips the assignment and the answers are only
        // logged.
        user?.userAnswer = requireView().findViewById<QuestListView>(R.id.qlvTest).getAnswer()
        LogCat.d(JSON.encode(user))


    }

    override fun clickView() {

    }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_questions
    }
}
