/*
 * Shows the user's member card as a QR code. On every resume, renderUI encodes "MT-" followed by
 * the stored token into a 300 by 300 QR bitmap with ZXing's BarcodeEncoder, adds a logo through
 * Helper.addLogo and shows the result in ivCode. The token is read again each time, so the code
 * always reflects the current token.
 */
package fit.mohot.andriodapp.ui.MyData

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder

import fit.mohot.andriodapp.R
import fit.mohot.andriodapp.util.Helper

class MemberCardActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_card)
        // API level 21 is Lollipop, the first level that has setStatusBarColor.
        if(Build.VERSION.SDK_INT >= 21) {
            val window = this.getWindow()
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(this.getResources().getColor(R.color.black))
        }
        // supportActionBar!! throws if the layout has no Toolbar with id toolbar.
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar?)
        supportActionBar!!.setTitle(getString(R.string.member_card))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onStart() {
        this.queryDataBase()
        super.onStart()
    }

    /**
     * The QR bitmap is built again on every resume instead of once in onCreate.
     */
    override fun onResume() {
        this.renderUI()
        super.onResume()
    }

    override fun onRestart() {
        this.restoreObject()
        super.onRestart()
    }

    override fun onStop() {
        this.saveData()
        this.releaseObject()
        super.onStop()
    }

   override fun onOptionsItemSelected(item: MenuItem): Boolean {
       when (item.itemId) {
           android.R.id.home -> {
               super.onBackPressed()
               return true
           }
           else -> return super.onOptionsItemSelected(item)
       }
   }

    public fun initData(){
    }

    public fun renderUI(){
        val multiFormatWriter = BarcodeEncoder()
        try {

            // The whole string, prefix included, is what a scanner reads back.
            val unencodedQRCode = "MT-"+Helper.getToken(this)
            // Both width and height come from Helper.dp2px(300), so the code is square.
            var bitmap  = multiFormatWriter.encodeBitmap(unencodedQRCode,BarcodeFormat.QR_CODE,Helper.dp2px(300),Helper.dp2px(300))
            // The bitmap returned by addLogo replaces the plain QR bitmap before it is shown.
            bitmap = Helper.addLogo(this,bitmap)
            findViewById<ImageView>(R.id.ivCode).setImageBitmap(bitmap)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
    }

    public fun releaseObject(){

    }

    public fun restoreObject(){

    }

    public fun setLinstener(){
    }

    public fun setSystemServices(){

    }

    public fun queryDataBase(){

    }

    public fun saveData(){}

}
