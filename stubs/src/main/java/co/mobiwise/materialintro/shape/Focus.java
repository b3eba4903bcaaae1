// Stand-in for MaterialIntroView (co.mobiwise.materialintro) used by CurriculumMainFragment;
// not the real library.
// How large the focus circle is: MINIMUM fits the target's shorter side.
package co.mobiwise.materialintro.shape;

public enum Focus {
    MINIMUM
}
