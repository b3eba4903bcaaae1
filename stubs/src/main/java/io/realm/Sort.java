// Stand-in for Realm (io.realm) used by MergeTemplateFragment, ChangeActionTagActivity, TagEditActivity
// and TemplateActivity; not the real library.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
