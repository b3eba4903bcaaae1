// Stand-in for SaveState (io.github.prototypez.savestate) used by the fragments and activities whose
// *AutoSaveState helper classes save and restore the marked fields; not the real library.
// Marks a field kept across instance-state saves. The *AutoSaveState classes read and write the fields
// directly, so the mark is only kept in the class file, not at run time.
package io.github.prototypez.savestate.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface AutoRestore {
}
