// Stands in for the synthetic view properties that the Kotlin Android Extensions Gradle plugin
// generates for layout activity_edit_comment.xml; one property per view id that the activity uses.
package kotlinx.android.synthetic.main.activity_edit_comment

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import fit.mohot.andriodapp.R

val Activity.toolbar: Toolbar
    get() = findViewById<Toolbar>(R.id.toolbar)!!

val Activity.commend_ET: EditText
    get() = findViewById<EditText>(R.id.commend_ET)!!

val Activity.add_action_tv: TextView
    get() = findViewById<TextView>(R.id.add_action_tv)!!

val Activity.action_ll: LinearLayout
    get() = findViewById<LinearLayout>(R.id.action_ll)!!

val Activity.delete_action_IV: ImageView
    get() = findViewById<ImageView>(R.id.delete_action_IV)!!

val Activity.ac_list: RecyclerView
    get() = findViewById<RecyclerView>(R.id.ac_list)!!
