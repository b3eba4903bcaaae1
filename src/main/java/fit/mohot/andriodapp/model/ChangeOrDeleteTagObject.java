package fit.mohot.andriodapp.model;

/**
 * EventBus event: a tag renamed or recoloured (oldTag to newTag), or deleted.
 */
public class ChangeOrDeleteTagObject {
    public Tag oldTag;
    public Tag newTag;
}
