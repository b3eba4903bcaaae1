// Stands in for the synthetic view properties that the Kotlin Android Extensions Gradle plugin
// generates for layout activity_bill_history.xml; one property per view id that the activity uses.
package kotlinx.android.synthetic.main.activity_bill_history

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout

import fit.mohot.andriodapp.R

val Activity.toolbar: Toolbar
    get() = findViewById<Toolbar>(R.id.toolbar)!!

val Activity.swipeToLoadLayout: SwipeToLoadLayout
    get() = findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)!!

val Activity.swipe_target: RecyclerView
    get() = findViewById<RecyclerView>(R.id.swipe_target)!!

val Activity.no_data_tv: TextView
    get() = findViewById<TextView>(R.id.no_data_tv)!!
