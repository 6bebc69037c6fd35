/*
 * Declares one integer id constant named for the view-tree lifecycle owner.
 */
package androidx.lifecycle.w;

public final class a {

    public static final int view_tree_lifecycle_owner = 2131363101;
}
