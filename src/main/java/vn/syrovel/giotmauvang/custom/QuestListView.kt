/*
 * Builds an interactive questionnaire inside the llQuestion container inflated from
 * layout_list_view, and can also render already given answers read-only. createQuestion appends,
 * for each Question, a title TextView followed by a vertical block of MaterialCheckBox answers,
 * plus a reason EditText after each INPUT-type answer. Checkbox state is mirrored in listAnswers,
 * one Boolean list per question; selectAnswer updates it and refreshAnswer pushes it back onto the
 * boxes. After every change, checkFullAnswer has doubleCheckAnswer decide per question whether it
 * is complete, showError repaints incomplete questions, and the notFinishedAnswering callback
 * receives the overall result. getAnswer serialises the checked answers to JSON, and
 * createFormAnswers draws answers without checkboxes.
 */
package vn.syrovel.giotmauvang.custom

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.get

import com.google.android.material.checkbox.MaterialCheckBox

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.Language
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.model.Question
import vn.syrovel.giotmauvang.model.SubQuestions
import vn.syrovel.giotmauvang.model.TypeQuestion
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Validation

class QuestListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : LinearLayout(context, attrs) {

    private var countListQuestion = 0
    /**
     * Assigned only in createQuestion. initListAnswer, getPositionOfNoAnswer and doubleCheckAnswer
     * read it, so they throw UninitializedPropertyAccessException if they run before
     * createQuestion.
     */
    private lateinit var listQuestion: List<Question>;
    private var smallestQuestionUnAnswered = 0;

    private var answer: String = "[{\\\"id\\\":1,\\\"qId\\\":\\\"1\\\",\\\"question\\\":\\\"Anh/ch\u1ecb \u0111\u00e3 t\u1eebng hi\u1ebfn m\u00e1u ch\u01b0a?\\\",\\\"qType\\\":1,\\\"answers\\\":[{\\\"qId\\\":\\\"1\\\",\\\"qSubId\\\":\\\"1.2\\\",\\\"question\\\":\\\"Kh\u00f4ng\\\",\\\"qType\\\":2}]},{\\\"id\\\":4,\\\"qId\\\":\\\"2\\\",\\\"question\\\":\\\"Hi\u1ec7n t\u1ea1i, anh/ch\u1ecb c\u00f3 b\u1ecb c\u00e1c b\u1ec7nh: vi\u00eam kh\u1edbp, d\u1ea1 d\u00e0y, vi\u00eam gan/v\u00e0ng da, b\u1ec7nh tim, huy\u1ebft \u00e1p th\u1ea5p/cao, hen, ho k\u00e9o d\u00e0i, b\u1ec7nh m\u00e1u, lao?\\\",\\\"qType\\\":1,\\\"answers\\\":[{\\\"qId\\\":\\\"2\\\",\\\"qSubId\\\":\\\"2.1\\\",\\\"question\\\":\\\"C\u00f3\\\",\\\"qType\\\":2},{\\\"qId\\\":\\\"2\\\",\\\"qSubId\\\":\\\"2.2\\\",\\\"question\\\":\\\"Kh\u00f4ng\\\",\\\"qType\\\":2}]},{\\\"id\\\":8,\\\"qId\\\":\\\"3\\\",\\\"question\\\":\\\"Trong v\u00f2ng 12 th\u00e1ng g\u1ea7n \u0111\u00e2y, anh/ch\u1ecb c\u00f3 m\u1eafc c\u00e1c b\u1ec7nh v\u00e0 \u0111\u00e3 \u0111\u01b0\u1ee3c \u0111i\u1ec1u tr\u1ecb kh\u1ecfi\\\",\\\"qType\\\":1,\\\"answers\\\":[{\\\"qId\\\":\\\"3\\\",\\\"qSubId\\\":\\\"3.1\\\",\\\"question\\\":\\\"S\u1ed1t r\u00e9t, Giang mai, Lao, Vi\u00eam n\u00e3o, Ph\u1eabu thu\u1eadt ngo\u1ea1i khoa?\\\",\\\"qType\\\":2},{\\\"qId\\\":\\\"3\\\",\\\"qSubId\\\":\\\"3.3\\\",\\\"question\\\":\\\"Ti\u00eam Vacxin b\u1ec7nh d\u1ea1i.\\\",\\\"qType\\\":2},{\\\"qId\\\":\\\"3\\\",\\\"qSubId\\\":\\\"3.2\\\",\\\"question\\\":\\\"\u0110\u01b0\u1ee3c truy\u1ec1n m\u00e1u v\u00e0 c\u00e1c ch\u1ebf ph\u1ea9m m\u00e1u?\\\",\\\"qType\\\":2},{\\\"qId\\\":\\\"3\\\",\\\"qSubId\\\":\\\"3.4\\\",\\\"question\\\":\\\"Kh\u00f4ng\\\",\\\"qType\\\":2}]},{\\\"id\\\":14,\\\"qId\\\":\\\"4\\\",\\\"question\\\":\\\"Trong v\u00f2ng 06 th\u00e1ng g\u1ea7n \u0111\u00e2y, anh/ch\u1ecb c\u00f3 b\u1ecb m\u1ed9t trong s\u1ed1 c\u00e1c tri\u1ec7u ch\u1ee9ng sau kh\u00f4ng?\\\",\\\"qType\\\":1,\\\"answers\\\":[{\\\"qId\\\":\\\"4\\\",\\\"qSubId\\\":\\\"4.3\\\",\\\"question\\\":\\\"Ch\u1eefa r\u0103ng, ch\u00e2m c\u1ee9u?\\\",\\\"qType\\\":2},{\\\"qId\\\":\\\"4\\\",\\\"qSubId\\\":\\\"4.2\\\",\\\"question\\\":\\\"N\u1ed5i h\u1ea1ch k\u00e9o d\u00e0i?\\\",\\\"qType\\\":2},{\\\"qId\\\":\\\"4\\\",\\\"qSubId\\\":\\\"4.4\\\",\\\"question\\\":\\\"X\u0103m m\u00ecnh, x\u1ecf l\u1ed7 tai, l\u1ed7 m\u0169i.\\\",\\\"qType\\\":2},{\\\"qId\\\":\\\"4\\\",\\\"qSubId\\\":\\\"4.1\\\",\\\"question\\\":\\\"S\u00fat c\u00e2n nhanh kh\u00f4ng r\u00f5 nguy\u00ean nh\u00e2n?\\\",\\\"qType\\\":2},{\\\"qId\\\":\\\"4\\\",\\\"qSubId\\\":\\\"4.6\\\",\\\"question\\\":\\\"Quan h\u1ec7 t\u00ecnh d\u1ee5c v\u1edbi ng\u01b0\u1eddi nhi\u1ec5m HIV ho\u1eb7c ng\u01b0\u1eddi c\u00f3 h\u00e0nh vi nguy c\u01a1 l\u00e2y nhi\u1ec5m HIV\\\",\\\"qType\\\":2}]},{\\\"id\\\":24,\\\"qId\\\":\\\"5\\\",\\\"question\\\":\\\"Trong 01 th\u00e1ng g\u1ea7n \u0111\u00e2y anh/ch\u1ecb c\u00f3\\\",\\\"qType\\\":1,\\\"answers\\\":[{\\\"qId\\\":\\\"5\\\",\\\"qSubId\\\":\\\"5.1\\\",\\\"question\\\":\\\"Kh\u1ecfi b\u1ec7nh sau khi m\u1eafc b\u1ec7nh vi\u00eam \u0111\u01b0\u1eddng ti\u1ebft ni\u1ec7u, vi\u00eam da nhi\u1ec5m tr\u00f9ng, vi\u00eam ph\u00ea qu\u1ea3n, vi\u00eam ph\u1ed5i, s\u1edfi, quai b\u1ecb, Rubella, Kh\u00e1c\\\",\\\"qType\\\":2},{\\\"qId\\\":\\\"5\\\",\\\"qSubId\\\":\\\"5.2\\\",\\\"question\\\":\\\"Ti\u00eam v\u1eafc xin ph\u00f2ng b\u1ec7nh?\\\",\\\"qType\\\":2},{\\\"qId\\\":\\\"5\\\",\\\"qSubId\\\":\\\"5.3\\\",\\\"question\\\":\\\"\u0110i v\u00e0o v\u00f9ng c\u00f3 d\u1ecbch b\u1ec7nh l\u01b0u h\u00e0nh (s\u1ed1t r\u00e9t, s\u1ed1t xu\u1ea5t huy\u1ebft, Zika, ...)\\\",\\\"qType\\\":2}]},{\\\"id\\\":30,\\\"qId\\\":\\\"6\\\",\\\"question\\\":\\\"Trong 07 ng\u00e0y g\u1ea7n \u0111\u00e2y anh/ch\u1ecb c\u00f3\\\",\\\"qType\\\":1,\\\"answers\\\":[{\\\"qId\\\":\\\"6\\\",\\\"qSubId\\\":\\\"6.1\\\",\\\"question\\\":\\\"B\u1ecb c\u1ea3m c\u00fam (ho, nh\u1ee9c \u0111\u1ea7u, s\u1ed1t...)?\\\",\\\"qType\\\":2},{\\\"qId\\\":\\\"6\\\",\\\"qSubId\\\":\\\"6.2\\\",\\\"question\\\":\\\"D\u00f9ng thu\u1ed1c kh\u00e1ng sinh, Aspirin, Corticoid?\\\",\\\"qType\\\":2},{\\\"qId\\\":\\\"6\\\",\\\"qSubId\\\":\\\"6.3\\\",\\\"question\\\":\\\"Ti\u00eam Vacxin ph\u00f2ng VI\u00eam gan si\u00eau vi B, Human Papilloma Virus.\\\",\\\"qType\\\":2}]},{\\\"id\\\":36,\\\"qId\\\":\\\"7\\\",\\\"question\\\":\\\"C\u00e2u h\u1ecfi d\u00e0nh cho ph\u1ee5 n\u1eef\\\",\\\"qType\\\":1,\\\"answers\\\":[{\\\"qId\\\":\\\"7\\\",\\\"qSubId\\\":\\\"7.1\\\",\\\"question\\\":\\\"Hi\u1ec7n c\u00f3 thai, ho\u1eb7c nu\u00f4i con d\u01b0\u1edbi 12 th\u00e1ng tu\u1ed5i?\\\",\\\"qType\\\":2},{\\\"qId\\\":\\\"7\\\",\\\"qSubId\\\":\\\"7.2\\\",\\\"question\\\":\\\"C\u00f3 kinh nguy\u1ec7t trong v\u00f2ng m\u1ed9t tu\u1ea7n hay kh\u00f4ng?\\\",\\\"qType\\\":2}]},{\\\"id\\\":40,\\\"qId\\\":\\\"8\\\",\\\"question\\\":\\\"Anh/ch\u1ecb c\u00f3 \u0111\u1ed3ng \u00fd x\u00e9t nghi\u1ec7m HIV, nh\u1eadn th\u00f4ng b\u00e1o v\u00e0 \u0111\u01b0\u1ee3c t\u01b0 v\u1ea5n khi k\u1ebft qu\u1ea3 x\u00e9t nghi\u1ec7m HIV nghi ng\u1edd ho\u1eb7c d\u01b0\u01a1ng t\u00ednh?\\\",\\\"qType\\\":1,\\\"answers\\\":[{\\\"qId\\\":\\\"8\\\",\\\"qSubId\\\":\\\"8.1\\\",\\\"question\\\":\\\"C\u00f3\\\",\\\"qType\\\":2}]}]"

    /**
     * Holds the question currently being built. createLinearParent reads this field instead of
     * taking a parameter, so callers must assign it before building each answer block.
     */
    private var question = Question()
    /**
     * Buffer reused by getAnswer and cleared at the start of each call.
     */
    private var answers = arrayListOf<Question>()
    /**
     * Offset added to the checkbox id to form the reason field's id, for example qSubId "3.4"
     * gives checkbox id 34 and EditText id 133.
     */
    private val ID_EDIT_TEXT = 99


    /**
     * Inflates the layout into this view. Every later findViewById(R.id.llQuestion) depends on
     * that layout containing the container.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_list_view, this, true)
    }

    /**
     * These dimensions come from the named resources through the bindDimen delegate and are used
     * below as Int text sizes, paddings, margins and heights.
     */
    private val textSizeQuestion by bindDimen(R.dimen.sp5)
    private val textSizeAnswer by bindDimen(R.dimen.sp5)
    private val marginTop by bindDimen(R.dimen.dp10)

    private val marginStart by bindDimen(R.dimen.dp6)
    private val marginEnd by bindDimen(R.dimen.dp6)
    private val marginBottom by bindDimen(R.dimen.dp20)
    private val padding by bindDimen(R.dimen.dp11)
    private val linearPadding by bindDimen(R.dimen.dp2)
    private val evelation by bindDimen(R.dimen.dp2)
    private val minWidth by bindDimen(R.dimen.dp7)
    private val textBoxMarginStart by bindDimen(R.dimen.dp30)
    private val textBoxMarginEnd by bindDimen(R.dimen.dp6)
    private val textBoxPadding by bindDimen(R.dimen.dp4)
    private val textBoxHeight by bindDimen(R.dimen.dp45)

    private var notAnswerQuestion = -1

    private val ignoreAnswerIsNo: String by lazy {
        when (Language.find(LocaleHelper.getLanguage(this.context).orEmpty()).code) {
            Language.VIETNAM.code -> "Không"
            else -> "No"
        }
    }

    private val wasnotVaccinated: String by lazy {
        when (Language.find(LocaleHelper.getLanguage(this.context).orEmpty()).code) {
            Language.VIETNAM.code -> "Chưa tiêm"
            else -> "No, I haven’t"
        }
    }

    private val wasVaccinated: String by lazy {
        when (Language.find(LocaleHelper.getLanguage(this.context).orEmpty()).code) {
            Language.VIETNAM.code -> "Đã tiêm"
            else -> "Yes, I got vaccinated"
        }
    }

    private var checkList = mutableSetOf<String>()
    /**
     * Only its size is used: with nine entries, doubleCheckAnswer and showError run only when
     * llQuestion holds exactly 18 children, meaning nine title and answer-block pairs.
     */
    private var fullAnswers = listOf("1","2","3","4","5","6","7","8","9")
    /**
     * Refreshed from LocaleHelper at the start of createQuestion and createFormAnswers, and used
     * to choose between question and question_EN text.
     */
    private var isVietnamese = true

    private var unAnsweredQuestions = listOf<String>()
    //init list of questions (list of list)
    private var listAnswers = mutableListOf(mutableListOf(true))

    /**
     * One completeness flag per question, with true meaning answered. Every flag starts true, so
     * until doubleCheckAnswer has seen exactly 18 children and updated them, the form counts as
     * complete.
     */
    private var listCheckAnswer = mutableListOf(true,true,true,true,true,true,true,true,true)

    /**
     * Receives the result of doubleCheckAnswer, where true means every question is complete. The
     * default does nothing.
     */
    private var notFinishedAnswering: (isAllAnswered: Boolean) -> Unit = {}

    /**
     * Replaces any previously set callback; only one listener is kept.
     */
    fun setNotFinishedAnswering(action: (isAllAnswered: Boolean) -> Unit) {
        notFinishedAnswering = action
    }

    /**
     * Appends two children per question to llQuestion, title first and then answer block, and
     * keeps any children already there. doubleCheckAnswer and showError depend on this even/odd
     * pairing: question k sits at children 2k and 2k+1.
     */
    fun createQuestion(questionList: List<Question>) {
        isVietnamese = LocaleHelper.isVietnamese(context)
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, 0, 0, 0)
        val layout = findViewById<LinearLayout>(R.id.llQuestion)
        layout.layoutParams = params
        listQuestion = questionList
        // Must run before the loop, because createAnswer calls checkDefaultAnswer, which reads
        // listAnswers to decide each box's starting checked state.
        initListAnswer()
        countListQuestion = questionList.size
        for (i in questionList.indices) {
            // Assigned before createLinearParent, which builds its block from this field.
            question = questionList[i]
            findViewById<LinearLayout>(R.id.llQuestion).addView(createTitle(question,i,false))
            findViewById<LinearLayout>(R.id.llQuestion).addView(createLinearParent())
        }
        // Reports true once, before any box has been touched.
        notFinishedAnswering(true)
        invalidate()
    }

    private fun initListAnswer() {
        listAnswers.clear()
        for (i in listQuestion.indices) {
            val list = ArrayList<Boolean>()
            for (j in listQuestion[i].subQuestions.indices) {
                if (compareYesNo(listQuestion[i].subQuestions[j].question)||compareHasVaccined(listQuestion[i].subQuestions[j].question)) {
                    // j always equals the current size of the list, so add(j, …) behaves like an
                    // append.
                    list.add(j, true)

                } else {
                    list.add(j, false)
                }
            }
            listAnswers.add(i, list)
        }
    }

    /**
     * Numbers the title as pos+1, so position 0 is shown as "1. …". With isInBDForm false it uses
     * the custom_question drawable with white text. With isInBDForm true it draws alternating
     * stripes: odd positions get colorWhite and even positions get colorButton.
     */
    @SuppressLint("Range")
    fun createTitle(question: Question, pos:Int, isInBDForm:Boolean): TextView {
        val dynamicLabel = TextView(context)
        // A null qId gives id 0. A qId that is not an integer makes toInt throw
        // NumberFormatException.
        dynamicLabel.id = question.qId?.toInt() ?: 0
        val newQuestion = if (isVietnamese) question.question else question.question_EN
        val questionNum = "${pos+1}. $newQuestion"
        dynamicLabel.text = Strings.formatFontsRegular(questionNum,context)
        dynamicLabel.setTextColor(ContextCompat.getColor(context, R.color.colorTextSemiBold))
        dynamicLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeQuestion.toFloat())
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        if (!isInBDForm) {
            params.setMargins(0, 0, 0, 0)
            dynamicLabel.background =
                ContextCompat.getDrawable(context, R.drawable.custom_question)
            dynamicLabel.setPadding(padding, padding, padding, padding)
            dynamicLabel.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        }
        else {params.setMargins(0,0,0,0)}
        dynamicLabel.layoutParams = params
        dynamicLabel.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        if (isInBDForm) {
            dynamicLabel.setPadding(padding,padding,padding,padding)

            if (pos%2 != 0) {
                dynamicLabel.setBackgroundColor(resources.getColor(R.color.colorWhite))
            } else {
                dynamicLabel.setBackgroundColor(resources.getColor(R.color.colorButton))
            }
        }
        return dynamicLabel
    }

    /**
     * Builds the answer block for the current question field. Every sub-question becomes a
     * checkbox, optionally followed by its reason field. The qId is passed on as the one-based
     * question number, or 0 when qId is null.
     */
    private fun createLinearParent(): LinearLayout {

        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.background = ContextCompat.getDrawable(context,R.drawable.custom_answer)
        linearLayout.elevation = evelation.toFloat()
        // Animates the block when a reason field is shown or hidden.
        linearLayout.layoutTransition = LayoutTransition()
        // getAnswer later casts this tag back to Question to collect the checked answers.
        linearLayout.tag = question
        linearLayout.setPadding(linearPadding,linearPadding,linearPadding,padding)
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.setMargins(0, 0, 0, marginTop)
        linearLayout.layoutParams = params
        for (questions in question.subQuestions) {
            this.createAnswer(questions, linearLayout, this.question.qId?.toInt() ?: 0)
        }
        return linearLayout
    }

    @SuppressLint("Range", "ResourceAsColor")
    private fun createAnswer(subQuestions: SubQuestions, linearParent: LinearLayout, questionId: Int) {
        val cbAnswer = MaterialCheckBox(context)
        cbAnswer.buttonTintList = ContextCompat.getColorStateList(context,R.color.colorPrimaryNew)
        // Throws NumberFormatException when qSubId is not digits around a single dot.
        cbAnswer.id = subQuestions.qSubId.replace(".", "").toInt()
        val subQuest = if (isVietnamese) subQuestions.question else subQuestions.question_EN
        cbAnswer.text = Strings.formatFontsSemiBold(subQuest,context)
        cbAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeAnswer.toFloat())
        cbAnswer.minWidth = minWidth
        cbAnswer.minHeight = minWidth
        cbAnswer.setPadding(marginStart,marginStart,marginStart,marginStart)

        if (cbAnswer.id % 2 != 0) {
            cbAnswer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite))
        } else {
            cbAnswer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorButton))
        }

        val params =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.setMargins(0, 0, 0, 0)
        cbAnswer.layoutParams = params
        cbAnswer.tag = subQuestions

        // Sets the starting state before the listener is attached, so the default check does not
        // trigger selectAnswer or checkFullAnswer.
        checkDefaultAnswer(cbAnswer, subQuestions,questionId)

        // Records the choice in listAnswers, then reports this box's checked state as the
        // completeness input.
        cbAnswer.setOnCheckedChangeListener { compoundButton, b ->
            selectAnswer(linearParent, subQuestions, questionId, b)

            //if checked all, hide and show error messages
            checkFullAnswer(subQuestions, b)

        }
        linearParent.addView(cbAnswer)
        // The reason field is added directly after its checkbox. doubleCheckAnswer depends on that
        // order when it looks at child j-1.
        if (this.checkTypeAnswerNeedToEdit(subQuestions)) {
            val editText: EditText = this.createInputAnswer(subQuestions)
            editText.inputType = InputType.TYPE_CLASS_TEXT
            editText.imeOptions = EditorInfo.IME_ACTION_DONE
            editText.height = textBoxHeight
            editText.background =
                ContextCompat.getDrawable(context, R.drawable.bg_border_edit_text)
            val params1 = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
            )
            params1.setMargins(
                textBoxMarginStart,
                0,
                textBoxMarginEnd,
                0
            )
            editText.layoutParams = params1
            editText.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            editText.setPadding(textBoxPadding,textBoxPadding,textBoxPadding,textBoxPadding)

            linearParent.addView(editText)

            // A button keeps only one OnCheckedChangeListener, so this one replaces the listener
            // set above. For INPUT answers, the completeness input becomes whether the reason text
            // is non-empty, so checking the box with an empty field reports false.
            cbAnswer.setOnCheckedChangeListener { compoundButton, b ->

                editText.visibility = if (b) VISIBLE else GONE
                editText.hint = context.getString(R.string.IHP_INPUT_REASON)

                Log.d("checkeditetext",editText.text.toString())
                //limit number of chars up to 50
                editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
                editText.setTypeface(null, Typeface.ITALIC)
                this.selectAnswer(linearParent, subQuestions, questionId, b)
                //check if complete answering
                checkFullAnswer(subQuestions,editText.text.isNotEmpty())
            }

            //get errorr messages if the patients type on the unnecessary symbols
            val noAnswer = subQuestions.question
            val noAnswer_EN = subQuestions.question_EN
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i2: Int,
                    i3: Int
                ) {

                }

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i2: Int,
                    i3: Int
                ) {

                }

                // Italic type marks an empty field and normal type marks typed text. Every branch
                // sets qType to 3, which createAnswerWithOutCB later uses to append the
                // description. Text rejected by Validation.validateOtherUnit shows a toast and
                // clears the description, so the invalid text is never stored.
                override fun afterTextChanged(editable: Editable?) {

                    val s = editable.toString()
                    if (s.isNotEmpty()) {
                        editText.setTypeface(null, Typeface.NORMAL)
                    } else {
                        editText.setTypeface(null, Typeface.ITALIC)
                    }
                    if (s.isNotEmpty()) {
                        if (!Validation.validateOtherUnit(s)) {
                            Toast.makeText(
                                this@QuestListView.context,
                                context.getString(R.string.IHP_INPUT_REASON_ERROR),
                                Toast.LENGTH_SHORT
                            ).show()
                            subQuestions.qType = 3
                            subQuestions.description = ""
                            // Typing counts toward completeness only while the field is visible,
                            // that is, while its checkbox is checked.
                            if (editText.visibility == VISIBLE) {
                                checkFullAnswer(subQuestions,false)
                            }
                            cbAnswer.tag = subQuestions
                        } else {
                            subQuestions.qType = 3
                            subQuestions.description = s
                            if (editText.visibility == VISIBLE) {
                                checkFullAnswer(subQuestions,s.isNotEmpty())
                            }
                            // The tag is the same SubQuestions object that was just modified, so
                            // getAnswer sees the stored description.
                            cbAnswer.tag = subQuestions
                        }
                    } else {
                        subQuestions.qType = 3
                        subQuestions.description = s
                        if (editText.visibility == VISIBLE) {
                            checkFullAnswer(subQuestions,s.isNotEmpty())
                        }
                        cbAnswer.tag = subQuestions
                    }
                }
            })
        }

    }

    /**
     * For example, qSubId "3.2" with questionId 3 sets listAnswers[2][1]. When a two-option
     * question gets a box checked, the other option is cleared, so it acts like a radio pair. With
     * more options, checking "No" or "Không" clears all the others, and checking any other option
     * clears only the "No" entry. Unchecking changes just that entry. Entries are addressed by
     * suffix here, by list order in initListAnswer and by box order in refreshAnswer, so
     * sub-questions must be listed as .1, .2, … for these to line up.
     */
    private fun selectAnswer(linearParent: LinearLayout, subQuestions: SubQuestions, questionId: Int, isChecked:Boolean) {
        try {
            val firstIndex = subQuestions.qSubId.indexOf('.')
            val questions = questionId - 1
            // A suffix that is not numeric leaves everything unchanged and skips the refresh.
            val id = try {
                subQuestions.qSubId.substring(firstIndex + 1).toInt()
            } catch (e: Exception) {
                return
            }
            val listAnswer = listAnswers[questions]
            val answerPos = id-1
            listAnswer[answerPos] = isChecked
            if (isChecked && listAnswers[questions].size == 2) {
                for (j in listAnswers[questions].indices) {
                    if (j != answerPos) {
                        listAnswers[questions][j] = false
                    }
                }
            }
            if (isChecked && listAnswers[questions].size > 2) {
                if (compareYesNo(subQuestions.question)) {
                    for (j in listAnswers[questions].indices) {
                        if (j != answerPos) {
                            listAnswers[questions][j] = false
                        }
                    }
                } else {
                    // If the question has no "No" option, the method returns before refreshAnswer
                    // runs.
                    val position = getPositionOfNoAnswer(questions) ?: return
                    listAnswers[questions][position] = false
                }
            }
            // Setting isChecked fires the listener of every box whose state changes, which
            // re-enters this method with false. Those calls only clear their own entry, so the
            // cascade stops once the boxes match listAnswers.
            refreshAnswer(linearParent, questions, id)
        } catch (e: java.lang.Exception) {
            Log.e("selectAnswer", e.message.toString())
        }
    }

    /**
     * Returns the list position of the first sub-question whose question text, not question_EN, is
     * exactly "No" or "Không", or null when none matches.
     */
    private fun getPositionOfNoAnswer(questionId: Int): Int? {
        for ((index, sub) in listQuestion[questionId].subQuestions.withIndex()) {
            if (compareYesNo(sub.question)) {
                return index
            }
        }
        return null
    }

    @SuppressLint("Range")
    private fun refreshAnswer(linearParent: LinearLayout, questionId: Int, subQuestionsId: Int) {
        var cbIndex = 0
        for (count in 0 until linearParent.childCount) {
            val view = linearParent.getChildAt(count)
            if (view is MaterialCheckBox) {
                try {
                    view.isChecked = listAnswers[questionId][cbIndex++]
                } catch (e: java.lang.Exception) {
                    Log.e("refreshAnswer", e.message.toString())
                    return
                }
            }
        }
    }

    /**
     * For example, qSubId "2.2" with questionId 2 reads listAnswers[1][1]. Any failure, such as a
     * bad id or a missing index, is swallowed and leaves the box unchecked.
     */
    private fun checkDefaultAnswer(cbAnswer: MaterialCheckBox, subQuestions: SubQuestions, questionId: Int) {
        try {
            val listAnswer = listAnswers[questionId - 1]
            val indexOfDot = subQuestions.qSubId.indexOf('.')
            val answerId = subQuestions.qSubId.substring(indexOfDot + 1)
            val pos = answerId.toInt()
            cbAnswer.isChecked = listAnswer[pos - 1]
        } catch (e: java.lang.Exception) {
        }
    }

    @SuppressLint("Range")
    private fun createInputAnswer(subQuestions: SubQuestions): EditText {
        val edtAnswer = EditText(context)
        edtAnswer.id = subQuestions.qSubId.replace(".", "").toInt() + ID_EDIT_TEXT
        edtAnswer.gone()
        return edtAnswer
    }

    /**
     * True only when qType equals TypeQuestion.INPUT.type.
     */
    private fun checkTypeAnswerNeedToEdit(subQuestions: SubQuestions) =
        subQuestions.qType == TypeQuestion.INPUT.type


    /**
     * Walks llQuestion from child 1 and keeps only LinearLayout children, which are the answer
     * blocks. It empties the tagged Question's subQuestions and answers lists in place, refills
     * answers with the SubQuestions tags of checked boxes, and encodes only questions that have at
     * least one answer. The tagged Question objects are the ones listQuestion holds, so their
     * subQuestions lists stay empty afterwards. The casts throw if those lists are not mutable.
     */
    fun getAnswer(): String {
        answers.clear()
        val layout = findViewById<LinearLayout>(R.id.llQuestion)
        for (itemQuestionCount in 1 until layout.childCount){
            val view = findViewById<LinearLayout>(R.id.llQuestion).getChildAt(itemQuestionCount)
            if (view is LinearLayout) {
                val linearParent = view
                val questions = linearParent.tag as Question
                (questions.subQuestions as MutableList).clear()
                (questions.answers as MutableList).clear()
                for (count in 0 until linearParent.childCount) {
                    if (linearParent.getChildAt(count)  is MaterialCheckBox) {
                        if ((linearParent.getChildAt(count) as MaterialCheckBox).isChecked) {
                            (questions.answers as MutableList).add(linearParent.getChildAt(count).tag as SubQuestions)
                        }
                    }
                }
                if (questions.answers.isNotEmpty()) {
                    answers.add(questions)
                }
            }
        }
        return JSON.encode(answers)
    }

    @SuppressLint("Range")
    fun createFormAnswers(questionList: List<Question>) {

        isVietnamese = LocaleHelper.isVietnamese(context)
        for (i in questionList.indices) {
            Log.d("checkques", questionList[i].question.toString())
            question = questionList[i]
            findViewById<LinearLayout>(R.id.llQuestion).addView(createTitle(question,i,true))
            for (j in 0 until question.answers.size) {
                createAnswerWithOutCB(i, question.answers[j], j == question.answers.size - 1)
            }
        }
        invalidate()
    }

    @SuppressLint("Range")
    private fun createAnswerWithOutCB(position: Int ,subQuestions: SubQuestions, lastAnswer: Boolean = false) {
        val tvAnswer = TextView(context)
        tvAnswer.id = subQuestions.qSubId.replace(".", "").toInt()
        val subQuestion = if (isVietnamese) subQuestions.question else subQuestions.question_EN
        Log.d("checkdescription", subQuestions.description)
        Log.d("checkdescription", subQuestions.qType.toString())
        val answer = if (subQuestions.qType == 3)
            "$subQuestion: ${subQuestions.description}"
        else subQuestion
        tvAnswer.text = Strings.formatFontsSemiBold(answer,context)
        tvAnswer.setTextColor(ContextCompat.getColor(context,R.color.colorTextSemiBold))
        tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeAnswer.toFloat())
        val params =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        tvAnswer.layoutParams = params
        tvAnswer.setPadding(padding,marginTop,padding,padding)
        tvAnswer.textAlignment = View.TEXT_ALIGNMENT_TEXT_START

        tvAnswer.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_polygon),null,null,null)
        tvAnswer.compoundDrawablePadding = padding

        if (position%2 != 0) {
            tvAnswer.setBackgroundColor(resources.getColor(R.color.colorWhite))
        } else {
            tvAnswer.setBackgroundColor(resources.getColor(R.color.colorButton))
        }
        findViewById<LinearLayout>(R.id.llQuestion).addView(tvAnswer)
    }

    /**
     * The condition reduces to isAnswer || doubleCheckAnswer(). Together with showError and the
     * callback, doubleCheckAnswer runs up to three times per change, and each run rescans the
     * views.
     */
    private fun checkFullAnswer(subQuestions: SubQuestions,isAnswer:Boolean) {
        if (isAnswer || !isAnswer && doubleCheckAnswer()) {
            checkList.add(subQuestions.qId ?:"")
        } else {
            checkList.remove(subQuestions.qId ?: "")
        }

        showError()
        notFinishedAnswering(doubleCheckAnswer())
    }

    /**
     * Does nothing unless llQuestion has exactly 18 children. For each question, the block for qId
     * k is found at child 2k-1; for example, qId 3 uses child 5. Its checked boxes and valid
     * reasons are counted, and the flag becomes count > 0. The result is true only when no flag is
     * false, including flags left over from earlier runs.
     */
    private fun doubleCheckAnswer(): Boolean {
        val layout = findViewById<LinearLayout>(R.id.llQuestion)
        if (layout.childCount == fullAnswers.size*2) {
            for (i in 0 until listQuestion.size) {
                val num = listQuestion[i]
                val list = num.subQuestions
                val pos = ((num.qId?.toInt() ?: 0) -1)*2

                Log.d("checkpos",pos.toString())

                // Child index pos is the question's title.
                val linearParent = findViewById<LinearLayout>(R.id.llQuestion)[pos]
                var emptyCB = 0

                val childAnswer = findViewById<LinearLayout>(R.id.llQuestion)[pos + 1] as LinearLayout

                val quesCountChi = childAnswer.childCount
                Log.d("questioncount","quescountchild $quesCountChi")
                for (j in 0 until quesCountChi) {
                    val childView = childAnswer.getChildAt(j)
                    if (childView is MaterialCheckBox && childView.isChecked) {
                        emptyCB += 1
                    }
                    // Counts a reason field only when its checkbox, the child just before it, is
                    // checked. A checked box with an empty or invalid reason resets the count
                    // gathered so far. For example, checking 3.1 and then checking an input option with no
                    // text leaves the question incomplete.
                    if (childView is EditText) {
                        // A reason field is never the first child, because createAnswer always
                        // adds it right after its checkbox, so j-1 is a valid index.
                        val viewBefore  = childAnswer.getChildAt(j-1)
                        val hasReason = childView.text.isNotEmpty() && Validation.validateOtherUnit(childView.text.toString())
                        if (hasReason && viewBefore is MaterialCheckBox && viewBefore.isChecked)
                            emptyCB += 1
                        else if (!hasReason && viewBefore is MaterialCheckBox && viewBefore.isChecked)
                            emptyCB = 0
                    }

                }

                // For example, a block with only its "No" box checked counts 1 and is marked
                // complete, while a block with nothing checked counts 0 and is marked incomplete.
                listCheckAnswer[i] = emptyCB > 0
                Log.d("checkeachanswer",emptyCB.toString())
            }
        }
        Log.d("checklistanswer",listCheckAnswer.toString())
        return !listCheckAnswer.contains(false)
    }

    /**
     * Exact, case-sensitive match with no trimming. Matching covers both languages because the
     * text may come from either.
     */
    private fun compareYesNo(str: String?): Boolean {
        return str == "No" || str == "Không"
    }

    private fun compareVaccined(str: String?): Boolean {
        return str == "Chưa tiêm" || str == "No, I haven’t"
    }

    /**
     * Used by initListAnswer to make the vaccinated option start checked.
     */
    private fun compareHasVaccined(str: String?): Boolean {
        return str == "Đã tiêm" || str == "Yes, I got vaccinated"
    }

    @SuppressLint("ResourceType")
    private fun showError() {
        doubleCheckAnswer()

        val layout = findViewById<LinearLayout>(R.id.llQuestion)
        if (layout.childCount == fullAnswers.size*2) {
            for (i  in listCheckAnswer.indices)  {
                Log.d("checkshowerror",listCheckAnswer.toString())
                if (!listCheckAnswer[i]) {
                    val pos = (i) * 2
                    findViewById<LinearLayout>(R.id.llQuestion)[pos].setBackgroundResource(R.drawable.bg_queslistview_textview_error)
                    findViewById<LinearLayout>(R.id.llQuestion)[pos+1].setBackgroundResource(R.drawable.bg_linear_layout_error)

                    val lnLayout = findViewById<LinearLayout>(R.id.llQuestion)[pos+1] as LinearLayout
                    for (l in 0 until lnLayout.childCount) {
                        val childAnswer = lnLayout.getChildAt(l)
                        if (childAnswer is MaterialCheckBox) {
                            Log.d("materialcheckbox","mater $l")
                            childAnswer.buttonTintList = ContextCompat.getColorStateList(context,R.color.colorDelete)
                        }
                        }
                }
                else {
                    val pos = (i) * 2
                    findViewById<LinearLayout>(R.id.llQuestion)[pos].setBackgroundResource(R.drawable.custom_question)
                    findViewById<LinearLayout>(R.id.llQuestion)[pos+1].setBackgroundResource(R.drawable.custom_answer)

                    val lnLayout = findViewById<LinearLayout>(R.id.llQuestion)[pos+1] as LinearLayout
                    for (l in 0 until lnLayout.childCount) {
                        val childAnswer = lnLayout.getChildAt(l)
                        if (childAnswer is MaterialCheckBox) {
                            Log.d("materialcheckbox","mater $l")
                            childAnswer.buttonTintList = ContextCompat.getColorStateList(context,R.color.colorPrimaryNew)
                        }
                    }
                }
            }
        }
    }

}
