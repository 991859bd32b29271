/*
 * Bitmap helpers for the app's UI and for a shareable QR card. They cover rasterising a vector
 * drawable, downloading an image, center-crop scaling, undoing camera rotation, building a QR code
 * and setting up a live blur behind a view. The QR path is stateful: qr() stores its bitmap in the
 * shared bmp field, and storeImage() only works after a successful qr(). It reads bmp and passes
 * it through drawTextQRImage and changeQRImageSize to get a 400x500 card with the donor's details,
 * then writes it as a PNG under DCIM/Camera. Inside drawTextQRImage, the y1 field carries the name
 * block's last baseline down to the ID row.
 */
package vn.syrovel.giotmauvang.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.media.ExifInterface
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.net.URL
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.nio.charset.Charset

import vn.syrovel.giotmauvang.model.Appointment
import vn.syrovel.giotmauvang.model.UserSubmitPublic

object Images {

    /**
     * Horizontal padding on each side of the card. With the 400 px card from changeQRImageSize, a
     * label line must measure under 400 - 2*20 = 360 px, or it is wrapped.
     */
    private const val MARGIN_START_TEXTVIEW_IN_QR_CODE = 20
    /**
     * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap. The !! throws if the
     * resource id yields no drawable. A drawable with no intrinsic size reports -1, which
     * Bitmap.createBitmap rejects.
     */
    @JvmStatic
    fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): Bitmap {
        // A Drawable only paints inside its bounds, so without setBounds the draw call below would
        // produce an empty bitmap.
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)
        vectorDrawable!!.setBounds(
            0,
            0,
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight
        )
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return bitmap
    }

    /**
     * Opens the URL and decodes the response body. Any exception, such as a null or malformed src
     * or a network error, is logged and turns into null. BitmapFactory also returns null for data
     * it cannot decode.
     */
    suspend fun getImageFromUrl(src: String?): Bitmap? {
        return try {
            val url = URL(src)
            val connection = url.openConnection()
            val stream = connection.getInputStream()
            // use closes the stream once decoding ends, even if decodeStream throws.
            val output = stream.use { BitmapFactory.decodeStream(it) }
            output
        } catch (e: Exception) {
            LogCat.e(e.message)
            null
        }
    }

    @JvmOverloads
    fun copy(source: String?, target: String = DEFAULT_BG_LOCATION): String {
        return target
    }

    @JvmOverloads
    fun save(bitmap: Bitmap?, location: String = DEFAULT_BG_LOCATION): String {
        return location
    }

    /**
     * The parameter order is height before width. The result is exactly newWidth x newHeight and
     * fully covered. Example: a 100x50 source into 231x231 gives xScale 2.31 and yScale 4.62, so
     * the scale is 4.62 and the scaled size is 462x231. left = (231 - 462) / 2 = -115.5 and top =
     * 0, so the overflowing left and right parts fall outside the canvas and are cut off.
     */
    fun scaleCenterCrop(source: Bitmap, newHeight: Int, newWidth: Int): Bitmap {
        val sourceWidth = source.width
        val sourceHeight = source.height

        LogCat.d("w: ${source.width}, h: ${sourceHeight}")

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        val xScale = newWidth.toFloat() / sourceWidth
        val yScale = newHeight.toFloat() / sourceHeight
        // Taking the larger factor guarantees both scaled sides reach the target. The smaller
        // factor would leave empty bands instead of cropping.
        val scale = xScale.coerceAtLeast(yScale)

        // Now get the size of the source bitmap when scaled
        val scaledWidth = scale * sourceWidth
        val scaledHeight = scale * sourceHeight

        LogCat.d("sw: ${scaledWidth}, sh: ${scaledHeight}")
        LogCat.d("nw: ${newWidth}, nh: ${newHeight}")

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        val left = (newWidth - scaledWidth) / 2
        val top = (newHeight - scaledHeight) / 2

        LogCat.d("l: ${left}, t: ${top}")

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        val targetRect = RectF(left, top, left + scaledWidth, top + scaledHeight)

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        val dest = Bitmap.createBitmap(newWidth, newHeight, source.config!!)
        val canvas = Canvas(dest)
        canvas.drawBitmap(source, null, targetRect, null)
        return dest
    }

    /**
     * Returns a copy turned upright, or img itself when no rotation is known. For content URIs the
     * MediaStore orientation column is used; for any other scheme the EXIF tag is read from the
     * URI path. ExifInterface can throw IOException, which is passed on to the caller.
     */
    @Throws(IOException::class)
    fun rotateImageIfRequired(img: Bitmap, context: Context, selectedImage: Uri): Bitmap {
        // Kotlin's String?.equals accepts a null scheme and yields false, so URIs without a scheme
        // take the EXIF branch.
        if (selectedImage.scheme.equals("content")) {
            val projection = arrayOf(MediaStore.Images.ImageColumns.ORIENTATION)
            // The !! throws if the resolver returns no cursor.
            val c = context.contentResolver.query(selectedImage, projection, null, null, null)!!
            c.use {
                if (c.moveToFirst()) {
                    // The column holds degrees and is passed straight to rotateImage, so a value
                    // of 0 still goes through the matrix copy.
                    val rotation = c.getInt(0)
                    // Returning from inside use still closes the cursor first. An empty cursor
                    // falls through and the bitmap is returned unchanged.
                    return rotateImage(img, rotation)
                }
            }
            return img
        } else {
            // With no path, ei and orientation are both null and the when below falls to else.
            val ei = selectedImage.path?.let { ExifInterface(it) }
            val orientation = ei?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // Only the three pure rotations are handled; mirrored and transposed EXIF orientations
            // leave the image as it is.
            return when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(img, 90)
                ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(img, 180)
                ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(img, 270)
                else -> img
            }
        }
    }
    /**
     * createBitmap with a matrix sizes the result to the rotated bounds, so 90 or 270 degrees swap
     * the sides, for example 400x300 becomes 300x400. The filter flag smooths the resampling.
     */
    private fun rotateImage(img: Bitmap, degree: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        val rotatedImg = Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
        return rotatedImg
    }

    //create qr
    var bmp: Bitmap? = null

    /**
     * Encodes content as a QR code, paints it module by module into a new bitmap, shows it in iv
     * and keeps it in bmp for storeImage. Only WriterException is caught, and it clears bmp.
     * Anything else thrown by encode propagates and leaves bmp at its previous value, since the
     * assignment comes after encoding.
     */
    fun qr(iv: ImageView, content: String?) {
        val writer = QRCodeWriter()
        try {
            // The UTF-8 bytes are re-read as ISO-8859-1, one char per byte. ZXing writes byte-mode
            // QR data in ISO-8859-1 by default, so the stored bytes are the original UTF-8 bytes;
            // a two-byte character becomes two chars here and two identical bytes in the code.
            val s1 = content?.let { String(it.toByteArray(Charset.forName("UTF-8")), Charset.forName("ISO-8859-1")) }
            // ZXing sizes the output to at least the requested 512x512, so the real size is read
            // back from the matrix below rather than assumed.
            val bitMatrix = writer.encode(s1, BarcodeFormat.QR_CODE, 512, 512)

// Tạo bitmap

            val width = bitMatrix.width
            val height = bitMatrix.height
            // RGB_565 has no alpha and uses half the memory of ARGB_8888, which is enough for pure
            // black and white.
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            for (x in 0 until width) {
                for (y in 0 until height) {
                    // A set bit becomes a black pixel and a clear bit a white one. For a 512x512
                    // matrix that is 262,144 setPixel calls.
                    bmp?.setPixel(x, y,  if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }

            val myPaint = Paint()
            myPaint.setColor(Color.RED)
            myPaint.setTextSize(30f)

            iv.setImageBitmap(bmp)

        } catch (e : WriterException) {
            bmp = null
            LogCat.e(e)
        }

    }


    /**
     * Returns true only after the composed card has been written. It returns false when the folder
     * cannot be made, when bmp is null, or when opening or writing the file throws
     * FileNotFoundException or IOException. Other exceptions from drawing propagate. When
     * userSubmit is non-null it wins over appointment for the text.
     */
    fun storeImage(context : Context, userSubmit: UserSubmitPublic?, appointment: Appointment?): Boolean {
        //get the media file directory
        val pictureFile = getOutputMediaFile()
        // Null means the DCIM/Camera folder was missing and mkdirs failed.
        if (pictureFile == null) {
            LogCat.d("Error creating media file, check storage permissions: ")
            return false
        }

        //write the bytes into a file

        return try {
            // With no QR code (qr has not run or failed), nothing is saved and false is returned.
            val image = drawTextQRImage(
                bmp ?: return false,
                context,
                userSubmit,
                appointment
            )
            // Opening the stream is what creates the file, so it happens only after the card is
            // drawn. A FileNotFoundException here comes before the inner try, so there is no file
            // to delete.
            val fos = FileOutputStream(pictureFile)
            try {
                // PNG is lossless and Bitmap.compress ignores the quality value for it. use closes
                // the stream whether compression succeeds or throws.
                fos.use { image.compress(Bitmap.CompressFormat.PNG, 90, it) }
            } catch (e: Exception) {
                // Removes the partly written file, then rethrows so the outer catches turn the
                // error into false.
                pictureFile.delete()
                throw e
            }
            true
        } catch (e: FileNotFoundException) {
            LogCat.e("File not found: " + e.message)
            false
        } catch (e: IOException) {
            LogCat.e("Error accessing file: " + e.message)
            false
        }
    }


    /** Create a file for saving an image  */
    private fun getOutputMediaFile(): File? {
        // Resolves DCIM/Camera under the external storage root and creates it if needed; null
        // means it could not be created. The name is IMG_QR followed by the current epoch
        // milliseconds and .png. The file itself is not created here.
        val mediaStorageDir = File(Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera")

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }
        // Create a media file name
        val timeStamp = System.currentTimeMillis()
        val mediaFile: File = File(mediaStorageDir.path + File.separator + "IMG_QR" + timeStamp +".png")
        return mediaFile
    }

    /**
     * Returns a new mutable bitmap with the same size, config and pixels, staging the pixels in a
     * memory-mapped temp file. After a successful call imgIn has been recycled and must not be
     * used. If the temp file or mapping fails before recycle, imgIn itself comes back. Example: a
     * 400x500 ARGB_8888 image has rowBytes 1600, so 1600 * 500 = 800,000 bytes are mapped.
     */
    fun convertToMutable(imgIn: Bitmap): Bitmap {

        val file: File
        try {
            file = File.createTempFile("temp", ".tmp")
            val randomAccessFile = RandomAccessFile(file, "rw")
            val width = imgIn.width
            val height = imgIn.height
            val type = imgIn.config!!
            val channel = randomAccessFile.channel
            // A READ_WRITE mapping grows the temp file to the requested size, rowBytes * height,
            // which is exactly what copyPixelsToBuffer writes.
            val map: MappedByteBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, (imgIn.rowBytes * height).toLong())
            imgIn.copyPixelsToBuffer(map)
            // The input's native pixels are freed before the second bitmap is allocated, so only
            // one copy lives in the heap at a time; the other is in the mapped file.
            imgIn.recycle()
            System.gc()
            // Bitmap.createBitmap(width, height, config) always returns a mutable bitmap, which is
            // the reason for the round trip.
            val result = Bitmap.createBitmap(width, height, type)
            // Once the new bitmap exists, it is returned even if restoring the pixels fails
            try {
                // copyPixelsToBuffer left the position at the end. Without rewinding, the
                // read-back would find no remaining bytes and throw.
                map.position(0)
                result.copyPixelsFromBuffer(map)
                channel.close()
                randomAccessFile.close()
                file.delete()
            } catch (e: FileNotFoundException) {
                LogCat.e(e.message)
            } catch (e: IOException) {
                LogCat.e(e.message)
            }
            // The temp file is deleted only when every step succeeds.
            return result
        } catch (e: FileNotFoundException) {
            LogCat.e(e.message)
        } catch (e: IOException) {
            LogCat.e(e.message)
        }
        return imgIn
    }


    private fun drawTextToBitmap(gContext: Context, bmp: Bitmap, gText: String): Bitmap? {
        val resources: Resources = gContext.getResources()
        val scale: Float = resources.getDisplayMetrics().density
        val bitmap: Bitmap = changeQRImageSize(bmp)!!

        // Chuyển đổi bitmap thành mutable Bitmap
        val mutableBitmap: Bitmap = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)

// Tạo Canvas để vẽ lên mutable Bitmap
        val canvas = Canvas(mutableBitmap)

        var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // text color
        paint.color = Color.rgb(61, 61, 61)
        // text size in pixels
        paint.textSize = (8 * scale)

        // draw text to the Canvas center
        var bounds: Rect = Rect()
        paint.getTextBounds(gText, 0, gText.length, bounds)
        var x: Int = (mutableBitmap.width - bounds.width()) / 2
        var y: Int = (mutableBitmap.height + bounds.height()) / 2
        canvas.drawText(gText, x.toFloat(), y.toFloat(), paint)

        //name
        var paint2: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // text color
        paint2.color = Color.rgb(61, 61, 61)
        // text size in pixels
        paint2.textSize = (8 * scale)
        var bounds_name: Rect = Rect()
        paint2.getTextBounds(gText, 0, gText.length, bounds_name)
        var x_name: Int = (mutableBitmap.width - bounds_name.width()) / 2
        var y_name: Int = (mutableBitmap.height + bounds_name.height()*3) / 2
        canvas.drawText(gText, x_name.toFloat(), y_name.toFloat(), paint2)
        //name_End

        return mutableBitmap


    }

    /**
     * Draws four rows onto the 400x500 card from changeQRImageSize: name, personal ID, donation
     * time and donation place. Each row is a regular-weight label followed by a bold value, both
     * 13 px. The name and place rows wrap onto a second centered line when they reach 360 px. Each
     * next baseline sits 1.5 times the measured value height below the previous one. The value
     * fields come from userSubmit, else from appointment, else stay empty. The bmp argument is
     * only read.
     */
    private fun drawTextQRImage(bmp: Bitmap, context: Context, userSubmit: UserSubmitPublic?, appointment: Appointment?): Bitmap {
        var bitmap: Bitmap = changeQRImageSize(bmp)!!

        //UserSubmitPublic
        var name: String = ""
        var personalID: String = ""
        var donateTime: String = ""
        var donatePlace: String = ""
        var labelName: String = ""
        var labelPid: String = ""
        var labelDTime: String = ""
        var labelDPlace: String = ""
        // userSubmit takes precedence; appointment is only used when userSubmit is null.
        if (userSubmit != null) {
            name = addingSpace(userSubmit.name)
            personalID = addingSpace(userSubmit.personalId)
            // Every "-" in the time range is replaced by the connecting word with no spaces added.
            // The date is formatted dd/MM/yyyy and appended after " - ".
            donateTime = "Từ ${userSubmit.donateTime.replace("-", "đến")} - ${Times.format(userSubmit.donateDate, "dd/MM/yyyy")}"
            donateTime = addingSpace(donateTime)
            donatePlace = addingSpace(userSubmit.donatePlace)
        } else {
            if (appointment != null) {
                name = addingSpace(appointment!!.name)
            }
            if (appointment != null) {
                personalID = addingSpace(appointment.personalId)
            }
            if (appointment != null) {
                donateTime = "Từ ${appointment.donateTime.replace("-", "đến")} - ${Times.format(appointment.donateDate, "dd/MM/yyyy")}"
                donateTime = addingSpace(donateTime)
            }
            if (appointment != null) {
                donatePlace = addingSpace(appointment.donatePlace)
            }
        }

        //Collect data

        //label
        labelName = "Họ và tên: "
        // These label strings are drawn as they are, and their measured widths set where each bold
        // value starts.
        labelPid = "Giấy tờ tùy thân: "
        labelDTime = "Thời gian: "
        labelDPlace = "Địa điểm hiến: "
        //UserPublic
        var lineName = labelName + " " + name
        // These combined lines are used only to measure widths. Because values start with a space
        // from addingSpace, the label's trailing space plus this " " plus that space make three
        // spaces before the value.
        var linePid = labelPid + " " + personalID
        var lineDtime = labelDTime + " " + donateTime
        var lineDplace = labelDPlace + " " + donatePlace

        // The card is a freshly created, mutable bitmap, so it can back a Canvas; all drawing
        // below lands on it.
        val canvas = Canvas(bitmap!!)
        //name

        //paint label for name
        var paintLabel: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // text color
        paintLabel.color = Color.rgb(20, 20, 20)
        // text size in pixels
        paintLabel.textSize = (13.0f)
        var firstTextChecker : Rect = Rect()
        // Measures the whole name row to decide whether it needs wrapping.
        paintLabel.getTextBounds(lineName, 0, lineName.length, firstTextChecker)

        // Wraps when the row is at least 360 px wide on the 400 px card.
        if (firstTextChecker.width() >= bitmap.width - MARGIN_START_TEXTVIEW_IN_QR_CODE*2) {
            //get full name it consist of multi test

                var nameArr : List<String> = name.trimStart().split(" ")

                // Several words are wrapped at a word boundary; a single word takes the branch
                // below and is split by character count.
                if (nameArr.size != 1) {
                    // Add words until the line no longer fits, then keep only the words before that one
                    var count: Int = 1
                    // Example: for the words A, B and C, where "label A B" fits and "label A B C"
                    // does not, count stops at 2 and the first line is rebuilt from the first two
                    // words. If the loop never overflows, nameText holds every word and the second
                    // line is empty.
                    var nameText: String = addingSpace(nameArr[0])
                    while (count < nameArr.size) {
                        nameText += addingSpace(nameArr[count])
                        var check: String = "${labelName} ${nameText}"
                        paintLabel.getTextBounds(check, 0, check.length, firstTextChecker)
                        if (firstTextChecker.width() < bitmap.width - MARGIN_START_TEXTVIEW_IN_QR_CODE*2) {
                            count += 1
                            continue
                        }
                        nameText = ""
                        for (i in 0..count-1) {
                            nameText += addingSpace(nameArr[i])
                        }
                        break
                    }

                    //name

                    var withd: String = name.replace(nameText.trimStart(), "")
                    // The first-line text is re-measured together with the label so the pair can
                    // be centered. The remainder is the name with the first-line words removed by
                    // text replacement.
                    var textLine: String = "${labelName} ${nameText}"
                    paintLabel.getTextBounds(textLine, 0, textLine.length, firstTextChecker)
                    // Tạo đối tượng Paint cho văn bản
                    var paintLabel: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    paintLabel.color = Color.rgb(20, 20, 20)
                    paintLabel.textSize = 13.0f
                    // Tính toán kích thước của labelName
                    var labelNameBounds = Rect()
                    paintLabel.getTextBounds(labelName, 0, labelName.length, labelNameBounds)

                    // Định dạng cho name
                    var paintName: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    paintName.color = Color.rgb(0, 0, 0)
                    paintName.textSize = 13.0f
                    paintName.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

                    var nameBounds = Rect()
                    paintName.getTextBounds(nameText, 0, nameText.length, nameBounds)

                    Log.d("checkwithd", "${bitmap.width} and ${firstTextChecker.width()}")

                    // Centers the label plus first-line text horizontally, using the measurement
                    // just taken.
                    var x_labeName = (bitmap.width - firstTextChecker.width()) / 2

                    // Puts the baseline half a text height below the card's vertical middle. With
                    // a 500 px card and text about 12 px high, y is about 256.
                    var y = (bitmap.height + firstTextChecker.height()) / 2
                    // The bold value starts right where the measured label ends.
                    var x = x_labeName + labelNameBounds.width()
                    canvas.drawText(labelName, x_labeName.toFloat(), y.toFloat(), paintLabel)
                    canvas.drawText(nameText, x.toFloat(), y.toFloat(), paintName)
                    //name2

                    // Tạo đối tượng Paint cho văn bản
                    var paintName2: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    paintName2.color = Color.rgb(0, 0, 0)
                    paintName2.textSize = 13.0f
                    paintName2.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                    var name2Bounds = Rect()
                    paintName2.getTextBounds(withd, 0, withd.length, name2Bounds)

                    // The second line is centered by its own width, not aligned with the value
                    // above.
                    var x_n2 = (bitmap.width - name2Bounds.width()) / 2

                    // Stores the second line's baseline in y1 so the ID row is placed below it.
                    y1 = (y + nameBounds.height() * 1.5)
                    canvas.drawText(withd, x_n2.toFloat(), y1.toFloat(), paintName2)
                    //Specical case Text is too large
                } else {
                    //get text
                    var nameTxt : String = nameArr[0]
                    // A single word is cut at a third of its length, with integer division. The
                    // first part is drawn on the label line and the text from index count/3 + 1 on
                    // a second centered line.
                    var count: Int = nameTxt.length
                    var nameText: String = nameTxt.substring(0, 1* count/3)

                    nameText = addingSpace(nameText)

                    var withd: String = nameTxt.substring(1 * count/3 + 1, count)
                    Log.d("checkfirstText", "${nameText}////////////${withd}")
                    var textLine: String = "${labelName} ${nameText}"
                    paintLabel.getTextBounds(textLine, 0, textLine.length, firstTextChecker)
                    // Tạo đối tượng Paint cho văn bản
                    var paintLabel: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    paintLabel.color = Color.rgb(20, 20, 20)
                    paintLabel.textSize = 13.0f
                    // Tính toán kích thước của labelName
                    var labelNameBounds = Rect()
                    paintLabel.getTextBounds(labelName, 0, labelName.length, labelNameBounds)

                    // Định dạng cho name
                    var paintName: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    paintName.color = Color.rgb(0, 0, 0)
                    paintName.textSize = 13.0f
                    paintName.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                    var nameBounds = Rect()
                    paintName.getTextBounds(nameText, 0, nameText.length, nameBounds)

                Log.d("checkwithd", "${bitmap.width} and ${firstTextChecker.width()}")

                var x_labeName = (bitmap.width - firstTextChecker.width()) / 2

                var y = (bitmap.height + firstTextChecker.height()) / 2
                var x = x_labeName + labelNameBounds.width()
                canvas.drawText(labelName, x_labeName.toFloat(), y.toFloat(), paintLabel)
                canvas.drawText(nameText, x.toFloat(), y.toFloat(), paintName)
                //name2

                // Tạo đối tượng Paint cho văn bản
                var paintName2: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paintName2.color = Color.rgb(0, 0, 0)
                paintName2.textSize = 13.0f
                paintName2.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                var name2Bounds = Rect()
                paintName2.getTextBounds(withd, 0, withd.length, name2Bounds)

                var x_n2 = (bitmap.width - name2Bounds.width()) / 2

                // y1 again records the lower line's baseline for the ID row.
                y1 = (y + nameBounds.height()*1.5)
                canvas.drawText(withd, x_n2.toFloat(), y1.toFloat(), paintName2)

                }
        } else {

            // Tạo đối tượng Paint cho văn bản
            var paintLabel: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paintLabel.color = Color.rgb(20, 20, 20)
            paintLabel.textSize = 13.0f

            // Tính toán kích thước của labelName
            var labelNameBounds = Rect()
            paintLabel.getTextBounds(labelName, 0, labelName.length, labelNameBounds)

            // Định dạng cho name
            var paintName: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paintName.color = Color.rgb(0, 0, 0)
            paintName.textSize = 13.0f
            paintName.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            var nameBounds = Rect()
            paintName.getTextBounds(name, 0, name.length, nameBounds)

            // Tính toán vị trí của labelName và name
            var x = (bitmap.width - firstTextChecker.width()) / 2
            var y = (bitmap.height + nameBounds.height()) / 2
            y1 = y.toDouble()
            var labelNameX = x
            var nameX = labelNameX + labelNameBounds.width()

            // Vẽ labelName trước khi vẽ name
            canvas.drawText(labelName, labelNameX.toFloat(), y1.toFloat(), paintLabel)
            canvas.drawText(name, nameX.toFloat(), y1.toFloat(), paintName)
            }

        //name end

        //personalID
        //paint

        // Tạo đối tượng Paint cho văn bản
        var paintLabel1: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The ID row has no wrap check, so a long ID stays on a single line.
        paintLabel1.color = Color.rgb(20, 20, 20)
        paintLabel1.textSize = 13.0f

        // Đo kích thước của lineText
        var firstTextChecker1: Rect = Rect()
        paintLabel1.getTextBounds(linePid, 0, linePid.length, firstTextChecker1)

        // Tính toán kích thước của labelName
        var labelNameBounds = Rect()
        paintLabel1.getTextBounds(labelPid, 0, labelPid.length, labelNameBounds)

        // Định dạng cho name
        var paintName: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paintName.color = Color.rgb(0, 0, 0)
        paintName.textSize = 13.0f
        paintName.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        var nameBounds = Rect()
        paintName.getTextBounds(personalID, 0, personalID.length, nameBounds)

        // Tính toán vị trí của labelName và name
        var x1 = (bitmap.width - firstTextChecker1.width()) / 2
        // One and a half times the ID value's height below the name block. Example: with y1 at 256
        // and a 10 px tall value, y2 is 271.
        var y2 = (y1 + nameBounds.height() * 1.5)
        var labelNameX = x1
        var nameX = labelNameX + labelNameBounds.width()

        // Vẽ labelName trước khi vẽ name
        canvas.drawText(labelPid, labelNameX.toFloat(), y2.toFloat(), paintLabel1)
        canvas.drawText(personalID, nameX.toFloat(), y2.toFloat(), paintName)

        //personalID_End

        //donateTime

        // Định dạng cho lineText
        var paintLabel2: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paintLabel2.color = Color.rgb(20, 20, 20)
        paintLabel2.textSize = 13.0f

        // Đo kích thước của lineText
        var firstTextChecker2: Rect = Rect()
        paintLabel2.getTextBounds(lineDtime, 0, lineDtime.length, firstTextChecker2)

        // Tính toán kích thước của labelName
        var labelNameBounds2 = Rect()
        paintLabel2.getTextBounds(labelDTime, 0, labelDTime.length, labelNameBounds2)

        // Định dạng cho name
        var paintName2: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paintName2.color = Color.rgb(0, 0, 0)
        paintName2.textSize = 13.0f
        paintName2.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        var nameBounds2 = Rect()
        // The time value is measured with the ID row's paint, which has the same 13 px bold
        // settings as paintName2.
        paintName.getTextBounds(donateTime, 0, donateTime.length, nameBounds2)

        // Tính toán vị trí của labelName và name
        var x2 = (bitmap.width - firstTextChecker2.width()) / 2
        // y3 is the time row's baseline; the place row steps down from it.
        var y3 = (y2 + nameBounds2.height() * 1.5)
        var labelNameX2 = x2
        var nameX2 = labelNameX2 + labelNameBounds2.width()

        // Vẽ labelName trước khi vẽ name
        canvas.drawText(labelDTime, labelNameX2.toFloat(), y3.toFloat(), paintLabel2)
        canvas.drawText(donateTime, nameX2.toFloat(), y3.toFloat(), paintName2)

        //donateTime end

        //donatePlace

        // Định dạng cho lineText
        var paintLabel4: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paintLabel4.color = Color.rgb(20, 20, 20)
        paintLabel4.textSize = 13.0f

        // Đo kích thước của lineText
        var firstTextChecker4: Rect = Rect()
        // Measures the whole place row for the same 360 px wrap test used for the name.
        paintLabel4.getTextBounds(lineDplace, 0, lineDplace.length, firstTextChecker4)

        // Same wrapping scheme as the name row. Here both place lines step down by 1.5 times the
        // time value's height (nameBounds2), not their own height.
        if (firstTextChecker4.width() >= bitmap.width - MARGIN_START_TEXTVIEW_IN_QR_CODE*2) {
            //get full place it consist of multi test
            Log.d("checkdrawt4", "runhere")
            var donatePlaceArr : List<String> = donatePlace.trimStart().split(" ")
            if (donatePlaceArr.size != 1) {
                // Add words until the line no longer fits, then keep only the words before that one
                var count: Int = 1
                // Word-by-word fitting works exactly as for the name: stop at the first word that
                // overflows and keep the words before it.
                var donatePlaceText: String = addingSpace(donatePlaceArr[0])
                while (count < donatePlaceArr.size) {
                    donatePlaceText += addingSpace(donatePlaceArr[count])
                    var check: String = "${labelDPlace} ${donatePlaceText}"
                    paintLabel4.getTextBounds(check, 0, check.length, firstTextChecker4)
                    if (firstTextChecker4.width() < bitmap.width - MARGIN_START_TEXTVIEW_IN_QR_CODE*2) {
                        count += 1
                        continue
                    }
                    donatePlaceText = ""
                    for (i in 0..count-1) {
                        donatePlaceText += addingSpace(donatePlaceArr[i])
                    }
                    break
                }

                //place

                var withd: String = donatePlace.replace(donatePlaceText.trimStart(), "")
                Log.d("checkdrawt4case2", "${donatePlaceText}/////${withd}")
                var textLine: String = "${labelDPlace} ${donatePlaceText}"
                paintLabel4.getTextBounds(textLine, 0, textLine.length, firstTextChecker4)
                // Tạo đối tượng Paint cho văn bản
                var paintLabel5: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paintLabel5.color = Color.rgb(20, 20, 20)
                paintLabel5.textSize = 13.0f
                // Tính toán kích thước của labelName
                var labelNameBounds5 = Rect()
                paintLabel5.getTextBounds(labelDPlace, 0, labelDPlace.length, labelNameBounds5)

                // Định dạng cho name
                var paintName5: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paintName5.color = Color.rgb(0, 0, 0)
                paintName5.textSize = 13.0f
                paintName5.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                var nameBounds4 = Rect()
                paintName5.getTextBounds(donatePlaceText, 0, donatePlaceText.length, nameBounds4)

                Log.d("checkwithd", "${bitmap.width} and ${firstTextChecker4.width()}")

                var x_labelDPlace = (bitmap.width - firstTextChecker4.width()) / 2

                // The first place line sits one step below the time row.
                var y4 : Double = (y3 + nameBounds2.height() * 1.5)
                var x_labelDplace_enLeft = x_labelDPlace + labelNameBounds5.width()
                canvas.drawText(labelDPlace, x_labelDPlace.toFloat(), y4.toFloat(), paintLabel5)
                canvas.drawText(donatePlaceText, x_labelDplace_enLeft.toFloat(), y4.toFloat(), paintName5)
                //place2

                // Tạo đối tượng Paint cho văn bản
                var paintName6: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paintName6.color = Color.rgb(0, 0, 0)
                paintName6.textSize = 13.0f
                paintName6.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                var name6Bounds = Rect()
                paintName6.getTextBounds(withd, 0, withd.length, name6Bounds)

                var x_n3 = (bitmap.width - name6Bounds.width()) / 2

                // y2 is reused here only as the second place line's baseline; the ID row has
                // already been drawn.
                y2 = (y4 + nameBounds2.height()*1.5)
                canvas.drawText(withd, x_n3.toFloat(), y2.toFloat(), paintName6)
                //Specical case Text is too large
            } else {
                //get text
                var textTemp : String = donatePlaceArr[0]
                var count: Int = textTemp.length
                // A single overlong word is cut at a third of its length, as in the name branch.
                var nameText: String = textTemp.substring(0, 1* count/3)

                nameText = addingSpace(nameText)

                var withd: String = textTemp.substring(1 * count/3 + 1, count)
                Log.d("checkfirstText", "${nameText}////////////${withd}")
                var textLine: String = "${labelDPlace} ${nameText}"
                paintLabel4.getTextBounds(textLine, 0, textLine.length, firstTextChecker4)
                // Tạo đối tượng Paint cho văn bản
                var paintLabel5: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paintLabel5.color = Color.rgb(20, 20, 20)
                paintLabel5.textSize = 13.0f
                // Tính toán kích thước của labelName
                var labelNameBounds5 = Rect()
                paintLabel5.getTextBounds(labelDPlace, 0, labelDPlace.length, labelNameBounds5)

                // Định dạng cho name
                var paintName5: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paintName5.color = Color.rgb(0, 0, 0)
                paintName5.textSize = 13.0f
                paintName5.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                var nameBounds5 = Rect()
                paintName5.getTextBounds(nameText, 0, nameText.length, nameBounds5)

                Log.d("checkwithd", "${bitmap.width} and ${firstTextChecker4.width()}")

                var x_labelDplace = (bitmap.width - firstTextChecker4.width()) / 2

                var y4 : Double = (y3 + nameBounds2.height() * 1.5)
                var x_labelDplace_enLeft = x_labelDplace + labelNameBounds5.width()
                canvas.drawText(labelDPlace, x_labelDplace.toFloat(), y4.toFloat(), paintLabel5)
                canvas.drawText(nameText, x_labelDplace_enLeft.toFloat(), y4.toFloat(), paintName5)
                //place2

                // Tạo đối tượng Paint cho văn bản
                var paintName6: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paintName6.color = Color.rgb(0, 0, 0)
                paintName6.textSize = 13.0f
                paintName6.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                var name6Bounds = Rect()
                paintName6.getTextBounds(withd, 0, withd.length, name6Bounds)

                var x_n3 = (bitmap.width - name6Bounds.width()) / 2

                y2 = (y4 + nameBounds2.height()*1.5)
                canvas.drawText(withd, x_n3.toFloat(), y2.toFloat(), paintName6)

            }
        } else {
            Log.d("checkdrawt4", "runnormalcase")
            // Tạo đối tượng Paint cho văn bản
            var paintLabel5: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paintLabel5.color = Color.rgb(20, 20, 20)
            paintLabel5.textSize = 13.0f

            // Tính toán kích thước của labelName
            var labelNameBounds5 = Rect()
            paintLabel5.getTextBounds(labelDPlace, 0, labelDPlace.length, labelNameBounds5)

            // Định dạng cho name
            var paintName5: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paintName5.color = Color.rgb(0, 0, 0)
            paintName5.textSize = 13.0f
            paintName5.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            var nameBounds5 = Rect()
            paintName5.getTextBounds(donatePlace, 0, donatePlace.length, nameBounds5)

            Log.d("checkwithd", "${bitmap.width} and ${firstTextChecker4.width()}")

            var x_labelDplace = (bitmap.width - firstTextChecker4.width()) / 2

            // In the non-wrapping case the place row takes exactly one step below the time row.
            var y4 : Double = (y3 + nameBounds2.height() * 1.5)
            var x_labelDplace_enLeft = x_labelDplace + labelNameBounds5.width()
            canvas.drawText(labelDPlace, x_labelDplace.toFloat(), y4.toFloat(), paintLabel5)
            canvas.drawText(donatePlace, x_labelDplace_enLeft.toFloat(), y4.toFloat(), paintName5)
        }


        //donatePlace_end
        return bitmap
    }

    /**
     * Prepends one space. Every value and wrapped word starts with a space, so joining words gives
     * " A" + " B" = " A B", and trimStart strips the leading one where needed.
     */
    private fun addingSpace(str : String) : String {
        var str1 : String = ""
        str1 = " " + str
        return str1
    }


    /**
     * Builds a new white 400x500 ARGB_8888 card and draws the QR, center-cropped to 231x231,
     * horizontally centered and 30 px from the top. The x offset is (400 - 231) / 2 = 84 with
     * integer division, so the QR covers x 84..315 and y 30..261.
     */
    private fun changeQRImageSize(bmp : Bitmap) : Bitmap {
        val width = 400
        val height = 500
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        output.eraseColor(Color.WHITE)
        // output is never null, so this always yields a Canvas.
        val canvas = output?.let { Canvas(it) }

        // A square 512x512 QR scaled to 231x231 uses a factor of about 0.45 on both axes, so
        // nothing is cropped.
        val qrBitmap = scaleCenterCrop(bmp, 231, 231)

// Vẽ QR Code bitmap lên canvas
        val x = (output.width - qrBitmap.width) / 2
        canvas?.drawBitmap(qrBitmap, x.toFloat(), 30f, null)
        return output


    }

    /**
     * Attaches a live blur of the view tree under rootViewId to blurView. The window background
     * fills areas that are not drawn, and the blur refreshes automatically. Any exception is
     * logged and the view is left without blur, for example a missing window, an id that finds
     * nothing or a view that is not a ViewGroup. The suppression covers the deprecated
     * RenderScript API.
     */
    @Suppress("DEPRECATION")
    fun blurView(activity: Activity, blurView: BlurView, context: Context, rootViewId: Int, radius: Float = 16f) {
        try {
            val decorView = activity.window!!.decorView
            val rootView = decorView.findViewById<View>(rootViewId) as ViewGroup
            val windowBackground = decorView.background

            // Clipping to the background outline keeps the blur inside the view's background
            // shape, such as rounded corners.
            blurView.outlineProvider = ViewOutlineProvider.BACKGROUND
            blurView.clipToOutline = true
            blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(RenderScriptBlur(context))
                .setBlurRadius(radius)
                .setBlurAutoUpdate(true)
        } catch (e: Exception) {
            LogCat.e(e.message.toString())
        }
    }
    interface IAlreadyImage {
        fun error()
        fun success()
    }

    private const val DEFAULT_BG_LOCATION = ""
    var iAlreadyImage: IAlreadyImage? = null

    // Baseline of the last drawn name line in the QR image
    private var y1: Double = 0.0
}
