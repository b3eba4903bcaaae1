// Stands in for the synthetic view properties that the Kotlin Android Extensions Gradle plugin
// generates for layout activity_edit_eng_value.xml; one property per view id that the activity uses.
package kotlinx.android.synthetic.main.activity_edit_eng_value

import android.app.Activity
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import fit.mohot.andriodapp.View.RMEditText

import fit.mohot.andriodapp.R

/**
 * Each property is a getter that calls findViewById on every read, with no caching. The !! turns
 * an id missing from the current content view into a NullPointerException where the property is
 * used. Every layout's package declares its own toolbar, and the import decides which one applies.
 */
val Activity.toolbar: Toolbar
    get() = findViewById<Toolbar>(R.id.toolbar)!!

/**
 * evR0 through evR5 are six Spinner lookups that differ only in their id.
 */
val Activity.evR0: Spinner
    get() = findViewById<Spinner>(R.id.evR0)!!

val Activity.evR1: Spinner
    get() = findViewById<Spinner>(R.id.evR1)!!

val Activity.evR2: Spinner
    get() = findViewById<Spinner>(R.id.evR2)!!

val Activity.evR3: Spinner
    get() = findViewById<Spinner>(R.id.evR3)!!

val Activity.evR4: Spinner
    get() = findViewById<Spinner>(R.id.evR4)!!

val Activity.evR5: Spinner
    get() = findViewById<Spinner>(R.id.evR5)!!

/**
 * evT0 through evT5 look up the app's own RMEditText. The type argument fixes the cast, so a
 * different widget under one of these ids fails when it is read.
 */
val Activity.evT0: RMEditText
    get() = findViewById<RMEditText>(R.id.evT0)!!

val Activity.evT1: RMEditText
    get() = findViewById<RMEditText>(R.id.evT1)!!

val Activity.evT2: RMEditText
    get() = findViewById<RMEditText>(R.id.evT2)!!

val Activity.evT3: RMEditText
    get() = findViewById<RMEditText>(R.id.evT3)!!

val Activity.evT4: RMEditText
    get() = findViewById<RMEditText>(R.id.evT4)!!

val Activity.evT5: RMEditText
    get() = findViewById<RMEditText>(R.id.evT5)!!

val Activity.finish_bt: Button
    get() = findViewById<Button>(R.id.finish_bt)!!

val Activity.title_time: TextView
    get() = findViewById<TextView>(R.id.title_time)!!

val Activity.title_eng: TextView
    get() = findViewById<TextView>(R.id.title_eng)!!

val Activity.title_rpe: TextView
    get() = findViewById<TextView>(R.id.title_rpe)!!
