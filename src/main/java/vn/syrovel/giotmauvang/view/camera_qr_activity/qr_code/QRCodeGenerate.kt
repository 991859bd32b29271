/*
 * Parses a QR payload one record at a time. For each leading record, getQRCode copies the content
 * into any QRId field of QRCode whose ID matches, then convert logs the record and strips it off.
 * A non-numeric length or a record that runs past the end of the string makes getQRCode return
 * null. The content of records 26 and 62 is parsed once more as a nested record, but only for
 * logging.
 */
package vn.syrovel.giotmauvang.view.camera_qr_activity.qr_code

import vn.syrovel.giotmauvang.util.LogCat

/**
 * Reads a QR payload made of records: a 2-character ID, a 2-digit length and the content.
 */
object QRCodeGenerate {

    @Throws(IllegalAccessException::class)
    fun getQRCode(input: String): QRCode? {
        var strQRCode = input
        val response = QRCode()
        try {
            while (strQRCode.isNotEmpty()) {
                val fields = response.javaClass.declaredFields
                for (field in fields) {
                    field.isAccessible = true
                    if (field.isAnnotationPresent(QRId::class.java)) {
                        // The ID comparison ignores case. For "0205ABCDE", the ID is "02", the
                        // length is 5 and eventId becomes "ABCDE".
                        if (field.getAnnotation(QRId::class.java)?.value.equals(getById(strQRCode), true)) {
                            field[response] = getContent(strQRCode, getLength(strQRCode))
                        }
                    }
                }
                // A single complete record leaves an empty remainder, which ends the loop. A
                // 1-character leftover makes getById throw, and the catch below then yields null.
                strQRCode = convert(strQRCode) ?: return null
            }

            return response
        } catch (e: NullPointerException) {
            LogCat.e(e.message)
        } catch (e: NumberFormatException) {
            LogCat.e(e.message)
        } catch (e: IndexOutOfBoundsException) {
            LogCat.e(e.message)
        }
        return null
    }

    /**
     * Index errors are not caught here, so they reach getQRCode's catch blocks.
     */
    private fun convert(strQRCode: String): String? {
        try {
            val id = getById(strQRCode)
            val length = getLength(strQRCode)
            val content = getContent(strQRCode, length)

            LogCat.d("ID: $id")
            LogCat.d("Length:$length")
            LogCat.d("Content: $content")

            // Records 26 and 62 carry nested sub-records; only the first sub-record is logged.
            if (id.equals("26", true) || id.equals("62", true)) {
                try {
                    LogCat.d("Sub String: " + getBySubId(content))
                } catch (e: NumberFormatException) {
                    LogCat.e(e.message)
                } catch (e: IndexOutOfBoundsException) {
                    LogCat.e(e.message)
                }
            }

            // Skips the 4-character header plus the content. For example, "0205ABCDE0102XY" leaves
            // "0102XY".
            return strQRCode.substring(4 + length)
        } catch (e: NumberFormatException) {
            LogCat.e(e.message)
        }
        return null
    }

    @Throws(NumberFormatException::class)
    private fun getById(strQRCode: String): String {
        return strQRCode.substring(0, 2)
    }

    @Throws(NumberFormatException::class)
    private fun getLength(strQRCode: String): Int {
        return strQRCode.substring(2, 4).toInt()
    }

    @Throws(NumberFormatException::class)
    private fun getContent(strQRCode: String, length: Int): String {
        return strQRCode.substring(4, 4 + length)
    }

    @Throws(NumberFormatException::class)
    private fun getBySubId(strQRCode: String): String {
        val subId = getById(strQRCode)
        val length = getLength(strQRCode)
        val content = getContent(strQRCode, length)

        println("Sub-ID: $subId")
        println("Length:$length")
        println("Content: $content")

        return strQRCode.substring(4 + length)
    }

}
