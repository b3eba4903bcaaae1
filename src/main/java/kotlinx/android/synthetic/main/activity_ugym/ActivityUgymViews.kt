// Stands in for the synthetic view properties that the Kotlin Android Extensions Gradle plugin
// generates for layout activity_ugym.xml; one property per view id that the activity uses.
package kotlinx.android.synthetic.main.activity_ugym

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView

import fit.mohot.andriodapp.R

val Activity.toolbar: Toolbar
    get() = findViewById<Toolbar>(R.id.toolbar)!!

val Activity.ug_ac_image_view: SimpleDraweeView
    get() = findViewById<SimpleDraweeView>(R.id.ug_ac_image_view)!!

val Activity.ug_ac_title: TextView
    get() = findViewById<TextView>(R.id.ug_ac_title)!!

val Activity.timeShowTV: TextView
    get() = findViewById<TextView>(R.id.timeShowTV)!!

val Activity.timer_BT: Button
    get() = findViewById<Button>(R.id.timer_BT)!!

val Activity.doneBT: Button
    get() = findViewById<Button>(R.id.doneBT)!!

val Activity.ac_rv: RecyclerView
    get() = findViewById<RecyclerView>(R.id.ac_rv)!!
