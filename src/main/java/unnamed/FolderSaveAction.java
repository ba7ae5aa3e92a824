/*
 * Click callback that reads a text field and either saves it as the project folder (kind 0) or,
 * for every other kind, stores it as a Git account value and starts SSH key generation in Termux.
 * The field is read when call runs, so the current text is used, and each path returns
 * ViewHelper.UNIT.
 */
package unnamed;

import android.widget.EditText;

import com.pelmetix.app.MainActivity;

import java.util.List;

public final class FolderSaveAction implements Callback {
    public final int kind;
    public final EditText folderInput;
    public final LayoutBuilder builder;

    public FolderSaveAction(LayoutBuilder builder, EditText folderInput, int kind) {
        this.kind = kind;
        this.builder = builder;
        this.folderInput = folderInput;
    }

    @Override
    public final Object call() {
        int kind = this.kind;
        EditText input = this.folderInput;
        LayoutBuilder builder = this.builder;
        // Kind 0 is the only special value; negatives and all values above 0 take the default
        // branch.
        switch (kind) {
            case 0:
                {
                    MainActivity activity = (MainActivity) builder.activity;
                    String text = input.getText().toString();
                    FlowController controller = activity.controller;
                    // The message shows the value saveProjectPath returns, which may differ from
                    // the typed text.
                    activity.setStatusAndRefresh("Project folder saved: ".concat(controller.saveProjectPath(text)));
                    return ViewHelper.UNIT;
                }
            default:
                {
                    MainActivity activity = (MainActivity) builder.activity;
                    String text = input.getText().toString();
                    FlowController controller = activity.controller;
                    // Only the second account argument is supplied, and it is saved before the
                    // terminal task that receives the same text is started.
                    controller.saveGitAccount(null, text, null);
                    activity.runTermuxAction("Generating Git SSH key in Termux...", new MultiTask(activity, text, 4));
                    return ViewHelper.UNIT;
                }
        }
    }
}
