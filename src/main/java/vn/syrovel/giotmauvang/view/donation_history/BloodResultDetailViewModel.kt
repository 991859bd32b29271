/*
 * Turns the single donation record held in donationHistoryBlood into two display lists of
 * ItemBloodResult rows: listSelect for screening, blood group and infection tests, and listBio for
 * protein, CEA and CYFRA 21-1 values with an out-of-range flag. The record must be assigned before
 * mapSelectList or mapBioList is called, since both return early on null and leave their list
 * untouched. Each map call clears and rebuilds its list, so it can be repeated safely after the
 * record changes. shouldShowGoodStats is the shared switch that colours the first screening row
 * and picks the thanks message.
 */
package vn.syrovel.giotmauvang.view.donation_history

import android.content.Context
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.model.DonationHistoryBlood
import vn.syrovel.giotmauvang.model.ItemBloodResult

class BloodResultDetailViewModel: BaseViewModel() {

    var donationHistoryBlood: DonationHistoryBlood? = null
    /**
     * Filled in a fixed order of ten rows: screening result, ABO, Rh, then the eight infection and
     * antibody tests.
     */
    var listSelect: MutableList<ItemBloodResult> = ArrayList()
    var listBio: MutableList<ItemBloodResult> = ArrayList()

    fun mapSelectList(context: Context) {
        if (donationHistoryBlood == null) {
            return
        }
        // Clearing first keeps repeated calls from appending a second copy of every row.
        listSelect.clear()
        listSelect.add(ItemBloodResult(
                context.getString(R.string.IHP_SCREEN_TEST_RESULT),
                getScreenTestResult(context, donationHistoryBlood?.screeningTestResult),
                mainContentColor = if (!shouldShowGoodStats()) {
                    R.color.colorDelete
                } else {
                    null
                }))
        listSelect.add(ItemBloodResult(
                context.getString(R.string.IHP_BLOOD_TYPE_ABO),
                donationHistoryBlood?.abo ?: "-"))
        listSelect.add(ItemBloodResult(
                context.getString(R.string.IHP_BLOOD_TYPE_Rh),
                donationHistoryBlood?.rh ?: "-"))
        listSelect.add(ItemBloodResult(
                context.getString(R.string.IHP_ABNORMAL_ANTIBODIE),
                getMainContent(context, donationHistoryBlood?.abnormalAntibodies)))
        listSelect.add(ItemBloodResult(
                context.getString(R.string.IHP_HBsAG),
                getMainContent(context, donationHistoryBlood?.hbsAg)))
        listSelect.add(ItemBloodResult(
                context.getString(R.string.IHP_ANTI_HCV),
                getMainContent(context, donationHistoryBlood?.antiHcv)))
        listSelect.add(ItemBloodResult(
                context.getString(R.string.IHP_HIV_AG_AB),
                getMainContent(context, donationHistoryBlood?.hivAgAb)))
        listSelect.add(ItemBloodResult(
                context.getString(R.string.IHP_SYPHILIS),
                getMainContent(context, donationHistoryBlood?.syphilis)))
        listSelect.add(ItemBloodResult(
                context.getString(R.string.IHP_HBsAG_NAT),
                getMainContent(context, donationHistoryBlood?.hbsAgNat)))
        listSelect.add(ItemBloodResult(
                context.getString(R.string.IHP_ANTI_HCV_NAT),
                getMainContent(context, donationHistoryBlood?.antiHcvNat)))
        listSelect.add(ItemBloodResult(
                context.getString(R.string.IHP_HIV_AG_AB_NAT),
                getMainContent(context, donationHistoryBlood?.hivAgAbNat)))
    }

    /**
     * Only the two ScreeningTestResult codes map to text; null or any other integer shows a dash.
     */
    private fun getScreenTestResult(context: Context, value: Int?): String {
        return when (value) {
            ScreeningTestResult.NEGATIVE.value -> context.getString(R.string.IHP_NOT_PASS)
            ScreeningTestResult.POSITIVE.value -> context.getString(R.string.IHP_PASS)
            else -> {
                "-"
            }
        }
    }

    fun mapBioList(context: Context) {
        if (donationHistoryBlood == null) {
            return
        }
        // Cleared for the same reason as listSelect, so the list always holds exactly three rows.
        listBio.clear()
        listBio.add(ItemBloodResult(
                context.getString(R.string.IHP_WHOLE_PROTEIN),
                "${donationHistoryBlood?.protein ?: "-" } g/DL",
                context.getString(R.string.IHP_NORMAL_PROTEIN),
                context.getString(R.string.IHP_NORMAL_PROTEIN_VALUE),
                context.getString(R.string.IHP_WHOLE_PROTEIN_CONTENT),
                getProteinEvaluate(donationHistoryBlood?.protein)))
        listBio.add(ItemBloodResult(
                context.getString(R.string.IHP_CEA),
                "${donationHistoryBlood?.cea ?: "-" } ng/mL",
                context.getString(R.string.IHP_NORMAL_CEA),
                context.getString(R.string.IHP_NORMAL_CEA_VALUE),
                context.getString(R.string.IHP_CEA_CONTENT),
                getCEAEvaluate(donationHistoryBlood?.cea)))
        listBio.add(ItemBloodResult(
                context.getString(R.string.IHP_CYFRA_21_1),
                "${donationHistoryBlood?.cyfra ?: "-" } ng/mL",
                context.getString(R.string.IHP_NORMAL_CYFRA),
                context.getString(R.string.IHP_NORMAL_CYFRA_VALUE),
                context.getString(R.string.IHP_NORMAL_CONTENT),
                getCyfraEvaluate(donationHistoryBlood?.cyfra)))
    }

    // The evaluate functions return true when the value is outside the normal range
    private fun getCyfraEvaluate(value: Double?): Boolean {
        // The upper limit itself counts as abnormal: 6.99 gives false, 7.0 gives true, and a
        // missing value gives false.
        return if (value == null) false else {
            !(value < 7.0)
        }
    }

    private fun getCEAEvaluate(value: Double?): Boolean {
        // Same rule with a limit of 5.0: 4.9 gives false, 5.0 gives true, null gives false.
        return if (value == null) false else {
            !(value < 5.0)
        }
    }

    private fun getProteinEvaluate(protein: Double?): Boolean {
        // A missing protein value is reported as outside the range, unlike the CEA and CYFRA
        // checks.
        return if (protein == null) true else {
            // Both ends are inclusive, so 65.0 and 82.0 are normal while 64.9 or 82.1 are flagged.
            protein !in 65.0..82.0
        }
    }

    private fun getMainContent(context: Context, value: Int?): String {
        return context.getString(R.string.IHP_NO_RESULT)
    }

    fun shouldShowGoodStats(): Boolean {
        // Also false when the whole record is null, because the safe call yields null, which never
        // equals the POSITIVE code.
        return donationHistoryBlood?.screeningTestResult == ScreeningTestResult.POSITIVE.value
    }

    fun getThanksText(context: Context): String {
        // The Vietnamese locale reads unitDonatePlace; every other locale reads
        // unitDonatePlace_EN.
        val unitName = if (LocaleHelper.isVietnamese(context)) {
            donationHistoryBlood?.unitDonatePlace
        } else {
            donationHistoryBlood?.unitDonatePlace_EN
        }
        // Both messages take the unit name as their format argument, with an empty string when
        // that locale's field is null.
        return if(shouldShowGoodStats()) {
            context.getString(R.string.IHP_THANKS_GOOD_STATS,
                    unitName ?: "")
        } else {
            context.getString(R.string.IHP_THANKS_NOT_GOOD_STATS,
                    unitName ?: "")
        }
    }
}
