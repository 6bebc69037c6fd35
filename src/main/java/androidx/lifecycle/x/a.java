/*
 * Declares one integer id constant named for the view-tree view-model store owner.
 */
package androidx.lifecycle.x;

public final class a {

    public static final int view_tree_view_model_store_owner = 2131363103;
}
