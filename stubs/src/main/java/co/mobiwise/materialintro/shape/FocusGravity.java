// Stand-in for MaterialIntroView (co.mobiwise.materialintro) used by CurriculumMainFragment;
// not the real library.
// Where on the target the focus circle sits: CENTER is the target's centre.
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    CENTER
}
