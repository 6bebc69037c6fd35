/*
 * Connects a presenter that loads a bookmarked-story feed to a view that holds the data and to
 * listeners that redraw the screen. renderItems copies every presenter collection into the view
 * and fires the change listener. It then tells the optional state listener whether to show the
 * list or the empty state. setEditMode starts a load through presenter.refresh, and markEdited and
 * unmarkEdited write a like result straight into the view's maps. The view and change listener
 * must be set before those methods run, since they use them without null checks.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.controller;

import synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.presenter.BookmarkPresenter;
import synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.view.BookmarkView;
import synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.view.ChangeListener;
import synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.view.StateListener;
import synorio.mindcafe.volley.counseling.CounselingPost;
import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.StoryReference;

public class BookmarkController {
    private BookmarkPresenter presenter;
    private BookmarkView view;
    private ChangeListener changeListener;
    /**
     * Optional for renderItems, which skips it when null; setEditMode needs it set.
     */
    private StateListener stateListener;


    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void clearStateListener() {
        this.stateListener = null;
    }

    public boolean isEditing() {
        return presenter.isEditing();
    }

    public String getNextPage() {
        return presenter.getNextPage();
    }

    public void setPresenter(BookmarkPresenter presenter) {
        this.presenter = presenter;
    }

    public boolean isLoading() {
        return presenter.isLoading();
    }

    /**
     * Called by the presenter after each successful page; does nothing until a presenter is set.
     */
    public void renderItems() {
        if (presenter != null) {
            view.setItems(presenter.getItems());
            view.setStories(presenter.getStories());
            view.setCounselings(presenter.getCounselings());
            view.setCategories(presenter.getCategories());
            view.setUsers(presenter.getUsers());
            view.setCommentInfos(presenter.getCommentInfos());
            view.setLikes(presenter.getLikes());
            changeListener.onChanged();
            if (stateListener != null) {
                // A null or empty item list counts as empty, and onUpdated follows either
                // showItems or showEmpty.
                if (view.getItems() != null && !view.getItems().isEmpty()) {
                    stateListener.showItems();
                } else {
                    stateListener.showEmpty();
                }
                stateListener.onUpdated();
            }
        }
    }

    public void deleteItem(int index) {
        view.removeItem(index);
    }

    /**
     * Passing editable as false shows the loading state first. With reset, the view is also
     * cleared and redrawn before the presenter is asked to load; the presenter then drops its own
     * model and cursor and requests the first page.
     */
    public void setEditMode(boolean editable, boolean reset){
        if (!editable) {
            stateListener.showLoading();
        }
        if (reset) {
            stateListener.onReset();
            view.clearItems();
            changeListener.onChanged();
        }
        presenter.refresh(reset);
    }

    public void sendLike(String id, String flag) {
        presenter.sendLike(id, flag);
    }

    public void setView(BookmarkView view) {
        this.view = view;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void markEdited(String id, int agreeNum) {
        EmptyStub value = new EmptyStub();
        view.getLikes().put(id, value);
        // also update it in view.getStories
        for (StoryReference item : view.getItems()) {
            // Items are matched ignoring case, but the story map is then looked up by the item's
            // own storyId, so the map key must match that spelling.
            if (item.storyId != null && item.storyId.equalsIgnoreCase(id)) {
                CounselingPost itemDetail = view.getStories().get(item.storyId);
                if (itemDetail != null) {
                    // The count comes from the server reply, not from a local increment.
                    itemDetail.nEmpathies = agreeNum;
                }
            }
        }
        changeListener.onChanged();
        // Ends the edit that the like request began.
        setEditing(false);
    }

    public void setLoading(Boolean loading) {
        presenter.setLoading(loading);
    }

    public void setEditing(boolean editing) {
        presenter.setEditing(editing);
    }

    public void unmarkEdited(String id, int agreeNum) {
        // Removing the id is how the view learns the story is no longer liked; counts are updated
        // as in markEdited.
        view.getLikes().remove(id);
        // also update it in view.getStories
        for (StoryReference item : view.getItems()) {
            if (item.storyId != null && item.storyId.equalsIgnoreCase(id)) {
                CounselingPost itemDetail = view.getStories().get(item.storyId);
                if (itemDetail != null) {
                    itemDetail.nEmpathies = agreeNum;
                }
            }
        }
        changeListener.onChanged();
        setEditing(false);
    }


}
