// Stands in for the synthetic view properties that the Kotlin Android Extensions Gradle plugin
// generates for layout activity_search_action.xml; one property per view id that the activity uses.
package kotlinx.android.synthetic.main.activity_search_action

import android.app.Activity
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import com.facebook.drawee.view.SimpleDraweeView

import fit.mohot.andriodapp.R

val Activity.toolbar: Toolbar
    get() = findViewById<Toolbar>(R.id.toolbar)!!

val Activity.listview: ListView
    get() = findViewById<ListView>(R.id.listview)!!

val Activity.ad_layout: LinearLayout
    get() = findViewById<LinearLayout>(R.id.ad_layout)!!

val Activity.nornetro_ad_view: SimpleDraweeView
    get() = findViewById<SimpleDraweeView>(R.id.nornetro_ad_view)!!
