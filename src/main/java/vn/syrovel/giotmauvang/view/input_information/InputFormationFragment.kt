/*
 * Collects personal details in a form fragment. initView stops the date of birth, blood type and
 * gender fields from taking focus on touch. clickView wires taps on those fields to a date picker
 * and two list dialogs, which write the chosen text into the field and store gender and dob on the
 * fragment. submit checks six fields in order and moves focus to the first empty one.
 */
package vn.syrovel.giotmauvang.view.input_information

import android.app.DatePickerDialog
import android.widget.Button

import com.google.android.material.textfield.TextInputEditText

import java.util.Calendar

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.dialog.DialogList
import vn.syrovel.giotmauvang.util.Times

class InputFormationFragment: BaseFragment() {
    /**
     * Holds the position picked in the gender list: 0 for "Female" and 1 for "Male". It stays 0
     * until a choice is made.
     */
    var gender= 0
    /**
     * Holds the picked date as the timeInMillis of Times.newInstance, and stays 0 until a date is
     * picked.
     */
    var dob=0L
    override fun initIdLayoutFragment(): Int = R.layout.fragment_input_formation

    override fun initViewModel() {
    }

    override fun initView() {
        // With focusableInTouchMode off, the first tap fires the click listener instead of
        // focusing the field and raising the keyboard.
        requireView().findViewById<TextInputEditText>(R.id.etDOB).isFocusableInTouchMode=false
        requireView().findViewById<TextInputEditText>(R.id.etBloodType).isFocusableInTouchMode=false
        requireView().findViewById<TextInputEditText>(R.id.etGender).isFocusableInTouchMode=false
    }

    override fun clickView() {
        requireView().findViewById<TextInputEditText>(R.id.etDOB).setOnClickListener {
            datePickerDialog()
        }
        requireView().findViewById<TextInputEditText>(R.id.etGender).setOnClickListener {
            dialogGender()
        }
        requireView().findViewById<TextInputEditText>(R.id.etBloodType).setOnClickListener {
            dialogBloodType()
        }
        requireView().findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            submit()
        }
    }

    fun datePickerDialog()
    {
        // Takes today's year, month and day so the picker opens on the current date.
        val c = Calendar.getInstance()

        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // date picker dialog
        DatePickerDialog(requireContext(), -1,
            { view, year, monthOfYear, dayOfMonth ->
                // on below line we are setting
                // date to our text view.
                val date:String  =dayOfMonth.toString()+"/"+(monthOfYear + 1).toString()+"/"+year.toString()
                // The shown text is day/month/year with the month shifted by one, because the
                // picker's month is zero-based. For example, 5 March 2000 arrives as (2000, 2, 5)
                // and shows "5/3/2000".
                requireView().findViewById<TextInputEditText>(R.id.etDOB).setText(date)
                // Times is given the zero-based month unchanged, not the shifted one shown in the
                // field.
                dob = Times.newInstance(year, monthOfYear, dayOfMonth).timeInMillis
            },
            year,
            month,
            day
        ).show()
    }

    fun dialogGender()
    {
        DialogList(requireContext(),listOf("Female","Male")).apply {
            // The list position sets gender directly, so reordering the list would change the
            // stored value.
            setClickView { item, position ->
                gender = position
                requireView().findViewById<TextInputEditText>(R.id.etGender).setText(item)
            }
        }.show()
    }

    fun dialogBloodType()
    {
        DialogList(requireContext(),listOf("A","B","AB","O","BD")).apply {
            // Only the text is kept here; the blood type has no field apart from the view.
            setClickView { item, _ ->
                requireView().findViewById<TextInputEditText>(R.id.etBloodType).setText(item)
            }
        }.show()
    }
    fun submit()
    {
        // The checks run top to bottom, and each returns early, so only the first empty field gets
        // focus and later fields are not checked.
        if(requireView().findViewById<TextInputEditText>(R.id.etFullName).text.isNullOrEmpty())
        {
            requireView().findViewById<TextInputEditText>(R.id.etFullName).requestFocus()
            return
        }
        if(requireView().findViewById<TextInputEditText>(R.id.etID).text.isNullOrEmpty())
        {
            requireView().findViewById<TextInputEditText>(R.id.etID).requestFocus()
            return
        }
        if(requireView().findViewById<TextInputEditText>(R.id.etDOB).text.isNullOrEmpty())
        {
            requireView().findViewById<TextInputEditText>(R.id.etDOB).requestFocus()
            return
        }
        if(requireView().findViewById<TextInputEditText>(R.id.etGender).text.isNullOrEmpty())
        {
            requireView().findViewById<TextInputEditText>(R.id.etGender).requestFocus()
            return
        }
        if(requireView().findViewById<TextInputEditText>(R.id.etJob).text.isNullOrEmpty())
        {
            requireView().findViewById<TextInputEditText>(R.id.etJob).requestFocus()
            return
        }
        if(requireView().findViewById<TextInputEditText>(R.id.etBloodType).text.isNullOrEmpty())
        {
            requireView().findViewById<TextInputEditText>(R.id.etBloodType).requestFocus()
            return
        }
    }
}
