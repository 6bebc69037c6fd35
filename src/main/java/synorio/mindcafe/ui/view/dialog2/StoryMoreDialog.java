/*
 * A full-width options menu for one story post, drawn on a transparent window background. The
 * constructor inflates the layout, hides the rows that do not fit ownership, labels the bookmark
 * row from the reference map, and wires a click handler to each row. Copy link, share and edit act
 * right away through the passed context. Bookmark, delete, declare and exclude only store a
 * keyword in action and close the dialog, so their outcome is read back through getAction. Delete,
 * declare and exclude first ask for confirmation in a separate AlertDialog.
 */
package synorio.mindcafe.ui.view.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;

import synorio.mindcafe.R;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryEditActivityKt;
import synorio.mindcafe.util.DebouncedClickListener;
import synorio.mindcafe.volley.counseling.CounselingPost;
import synorio.mindcafe.volley.counseling.StoryReference;

import java.util.Map;

public class StoryMoreDialog extends Dialog {
    /**
     * Starts as "" and stays so unless bookmark, or the positive button of delete, declare or
     * exclude, stores its keyword; copy, share, edit, cancel and close leave it untouched.
     */
    private String action = "";
    /**
     * Recomputed on every edit click just before it is put into the edit intent.
     */
    private String storyType = "default";
    /**
     * Holds the latest confirmation dialog; each delete, declare or exclude click builds a new one
     * and overwrites this reference.
     */
    private AlertDialog dialog;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * isMine must be non-null because it is unboxed by the if below, post.id must be the key used
     * in storyReferenceMap, and the share row needs context to be an Activity.
     */
    public StoryMoreDialog(final Context context, final Boolean isMine, final CounselingPost post, Map<String, StoryReference> storyReferenceMap) {
        super(context);

        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_story_more);

        // Set after the content view so the window fills the width but only wraps its height, and
        // the transparent background lets only the layout's own drawing show.
        if (getWindow() != null) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        RelativeLayout bookmarkLayout = (RelativeLayout) findViewById(R.id.bookmark_layout);
        TextView bookmarkTextView = (TextView) findViewById(R.id.bookmark_text_view);
        RelativeLayout copyLinkLayout = (RelativeLayout) findViewById(R.id.copy_link_layout);
        RelativeLayout shareLayout = (RelativeLayout) findViewById(R.id.share_layout);
        RelativeLayout editLayout = (RelativeLayout) findViewById(R.id.edit_layout);
        RelativeLayout deleteLayout = (RelativeLayout) findViewById(R.id.delete_layout);
        RelativeLayout declareLayout = (RelativeLayout) findViewById(R.id.declare_layout);
        RelativeLayout excludeLayout = (RelativeLayout) findViewById(R.id.exclude_layout);
        RelativeLayout closeLayout = (RelativeLayout) findViewById(R.id.close_layout);

        // Owners get edit and delete; everyone else gets declare and exclude instead, never both
        // pairs.
        if (isMine) {
            declareLayout.setVisibility(View.GONE);
            excludeLayout.setVisibility(View.GONE);
        } else {
            editLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
        }

        // Any entry for post.id, whatever it holds, counts as bookmarked and makes the row offer
        // removal; the click itself only records "bookmark", so the actual toggle happens wherever
        // the action is read.
        StoryReference storyReference = storyReferenceMap.get(post.id);
        if (storyReference != null) {
            bookmarkTextView.setText("북마크 해제");
        } else {
            bookmarkTextView.setText("북마크");
        }

        bookmarkLayout.setOnClickListener(view -> {
            setAction("bookmark");
            dismiss();
        });

        copyLinkLayout.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // For post id 123 the clipboard gets the buildApiUrl(true) base followed by
                // "/story?id=123"; if no clipboard service is returned, nothing happens and the
                // dialog stays open.
                clipboard.setText(AppConfig.buildApiUrl(true) + "/story?id=" + post.id);
                Toast.makeText(context, context.getString(R.string.story_link_saved_in_clipboard), Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });

        shareLayout.setOnClickListener(view -> {
            // The unchecked cast throws ClassCastException on click when the dialog was built with
            // a non-Activity context.
            Activity hostActivity = (Activity) context;
            ShareCompat.IntentBuilder sharingBuilder = ShareCompat.IntentBuilder.from(hostActivity);

            // Set the MIME type
            sharingBuilder.setType("text/plain");

            sharingBuilder.setChooserTitle(context.getString(R.string.share_story));

            // Set the share text
            String shareText = AppConfig.buildApiUrl(true) + "/story?id=" + post.id;
            sharingBuilder.setText(shareText);

            // Build the share intent
            Intent chooserIntent = sharingBuilder.createChooserIntent();

            // Check if there's any app available to handle the intent
            if (chooserIntent.resolveActivity(context.getPackageManager()) != null) {
                // Request code 100; when no app can resolve the chooser nothing is launched, yet
                // the dialog still closes below.
                hostActivity.startActivityForResult(chooserIntent, 100);
            }

            dismiss();
        });

        editLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                // Stories with a counselor reply cannot be edited: a toast is shown and the menu
                // closes without opening the editor.
                if (post.hasCounselorReply) {
                    Toast.makeText(context, context.getString(R.string.unable_to_edit_story), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, StoryEditActivityKt.class);
                    intent.putExtra("storyId", post.id);
                    // Only a non-null empty title gives "default"; a null or non-empty title gives
                    // "therapy", e.g. "" goes to default and "Sleep" to therapy.
                    if (post.title != null && post.title.isEmpty()) {
                        storyType = "default";
                    } else {
                        storyType = "therapy";
                    }
                    intent.putExtra("storyType", storyType);
                    // Request code 1; with a non-Activity context nothing is launched, but the
                    // dismiss below still runs.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, 1);
                    }
                }
                dismiss();
            }
        });

        deleteLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is refused the same way as editing when a counselor has replied, and no
                // confirmation is shown.
                if (post.hasCounselorReply) {
                    Toast.makeText(context, context.getString(R.string.unable_to_delete_story), Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    // Only the positive button stores "delete"; both buttons also close this menu,
                    // so cancelling leaves action as it was. The lambda parameter named dialog
                    // shadows the field.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(StoryMoreDialog.this.getContext().getString(R.string.delete_confirm_message))
                            .setPositiveButton(StoryMoreDialog.this.getContext().getString(R.string.delete), (dialog, when) -> {
                                setAction("delete");
                                dismiss();
                            })
                            .setNegativeButton(StoryMoreDialog.this.getContext().getString(R.string.cancel), (dialog, when) -> {
                                dismiss();
                            });
                    dialog = builder.create();
                    dialog.show();
                }
            }
        });

        declareLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Same confirmation pattern as delete: "declare" is stored only on the positive
                // button, and either button closes the menu.
                builder.setMessage(StoryMoreDialog.this.getContext().getString(R.string.declare_confirm_message))
                        .setPositiveButton(StoryMoreDialog.this.getContext().getString(R.string.declare), (dialog, when) -> {
                            setAction("declare");
                            dismiss();
                        })
                        .setNegativeButton(StoryMoreDialog.this.getContext().getString(R.string.cancel), (dialog, when) -> {
                            dismiss();
                        });
                dialog = builder.create();
                dialog.show();
            }
        });

        excludeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Same confirmation pattern: "exclude" is stored only on the positive button, and
                // either button closes the menu.
                builder.setMessage(StoryMoreDialog.this.getContext().getString(R.string.exclude_confirm_message))
                        .setPositiveButton(StoryMoreDialog.this.getContext().getString(R.string.exclude), (dialog, when) -> {
                            setAction("exclude");
                            dismiss();
                        })
                        .setNegativeButton(StoryMoreDialog.this.getContext().getString(R.string.cancel), (dialog, when) -> {
                            dismiss();
                        });
                dialog = builder.create();
                dialog.show();
            }
        });

        closeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without touching action.
                dismiss();
            }
        });

    }
}
